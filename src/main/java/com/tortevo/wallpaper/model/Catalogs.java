/*
 * JSON wrapper for a list of catalogs; the list stays null when the key is absent.
 */
package com.tortevo.wallpaper.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Catalogs {
    private List<Catalog> catalogs;

    public List<Catalog> getCatalogs() {
        return catalogs;
    }
}
