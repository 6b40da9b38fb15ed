/*
 * Groups of catalogs parsed from JSON, pruned in place. One method drops catalogs already present
 * in a local database list, one drops catalogs whose Android id is among given SKUs, and one
 * removes groups left with no catalogs.
 */
package com.tortevo.wallpaper.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Iterator;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CatalogGroups {

    private List<CatalogGroup> catalog_groups;

    public List<CatalogGroup> getCatalog_groups() {
        return catalog_groups;
    }

    /**
     * Also consumes the caller's list: each database catalog found in a group is removed from
     * both, so it is matched at most once across all groups. List.remove uses Catalog equality and
     * removes only the first equal entry.
     */
    public synchronized void synchronizeCatalogGroupWithLocalDB(List<Catalog> dbCatalogs) {
        if (dbCatalogs != null && !dbCatalogs.isEmpty()) {
            Iterator<CatalogGroup> catalogGroupIterator = catalog_groups.iterator();
            while (catalogGroupIterator.hasNext()) {
                CatalogGroup catalogGroup = catalogGroupIterator.next();

                List<Catalog> catalogs = catalogGroup.getCatalogs();

                Iterator<Catalog> iter = dbCatalogs.iterator();
                while (iter.hasNext()) {
                    Catalog dbCatalog = iter.next();
                    if (catalogs.remove(dbCatalog)) {
                        iter.remove();
                    }
                }
            }
        }
    }

    /**
     * Removes every catalog, in every group, whose Android id equals any given SKU; null or empty
     * input does nothing.
     */
    public void removePurchasedCatalogs(String[] skus) {
        if (skus != null && skus.length > 0) {
            Iterator<CatalogGroup> catalogGroupIterator = catalog_groups.iterator();
            while (catalogGroupIterator.hasNext()) {

                CatalogGroup catalogGroup = catalogGroupIterator.next();

                List<Catalog> catalogs = catalogGroup.getCatalogs();

                for (int i = 0; i < skus.length; i++) {
                    Iterator<Catalog> iter = catalogs.iterator();
                    while(iter.hasNext()) {
                        Catalog catalog = iter.next();
                        if(catalog.getAndroid_id().equals(skus[i])) {
                            iter.remove();
                        }
                    }
                }
            }
        }
    }

    /**
     * Only this method drops groups, so groups emptied by the removals above disappear only once
     * it runs.
     */
    public void removeEmptyCatalogGroup() {
        Iterator<CatalogGroup> iter = catalog_groups.iterator();
        while (iter.hasNext()) {
            CatalogGroup catalogGroup = iter.next();

            List<Catalog> catalogs = catalogGroup.getCatalogs();
            if (catalogs.size() == 0) {
                iter.remove();
            }
        }
    }
}
