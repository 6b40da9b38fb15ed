package com.tortevo.wallpaper.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the store: a group of catalogs, the first of which is shown.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CatalogGroup {
    /**
     * Starts empty when the JSON has no catalogs field.
     */
    private List<Catalog> catalogs = new ArrayList<Catalog>();

    /**
     * Returns the list itself, so changes by callers change this group.
     */
    public List<Catalog> getCatalogs() {
        return catalogs;
    }
}
