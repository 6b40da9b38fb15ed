/*
 * One page of a paged asset listing parsed from JSON, with paging counters and links plus the
 * page's assets. The list is edited in place by add, updateAsset and deleteAsset, the last two
 * matching by uuid. getAssets exposes that same list, while getCopyOfAssets gives a detached one.
 */
package com.tortevo.wallpaper.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Assets {

    private Integer page_number;
    private Integer per_page;
    private Integer total_count;
    private String next_page;
    private String previous_page;
    private String first_page;
    private String last_page;
    private String oldest_created;
    private List<Asset> assets;


    /**
     * Starts with an empty list so add works on a page built in code.
     */
    public Assets() {
        assets = new ArrayList<Asset>();
    }

    public void add(Asset asset) {
        assets.add(asset);
    }


    //region getters and setters

    public Integer getPage_number() {
        return page_number;
    }

    public Integer getPer_page() {
        return per_page;
    }

    public Integer getTotal_count() {
        return total_count;
    }

    public String getNext_page() {
        return next_page;
    }

    public String getPrevious_page() {
        return previous_page;
    }

    public String getFirst_page() {
        return first_page;
    }

    public String getLast_page() {
        return last_page;
    }

    /**
     * Rounds up, so a last page that is only partly full counts: 201/100 gives 3. Throws if either
     * count is null, and per_page 0 produces Infinity, which becomes Integer.MAX_VALUE.
     */
    public Integer getTotalPagesCount() {
        Double pages = Math.ceil(total_count.doubleValue() / per_page.doubleValue());
        return pages.intValue();
    }

    public String getOldest_created() {
        return oldest_created;
    }


    public List<Asset> getAssets() {
        return assets;
    }


    /**
     * Shallow copy: the new list can be reordered or trimmed without touching this page, but it
     * holds the same Asset objects.
     */
    public ArrayList<Asset> getCopyOfAssets() {
        ArrayList<Asset> copy = new ArrayList();
        for (Asset asset: assets) {
            copy.add(asset);
        }
        return copy;
    }

    /**
     * Replaces only the first asset whose uuid equals the new one's, null matching null, and keeps
     * its position; nothing changes when none matches.
     */
    public void updateAsset(Asset newAsset) {
        ListIterator<Asset> pageAssets = assets.listIterator();
        while (pageAssets.hasNext()) {
            Asset asset = pageAssets.next();
            String assetUuid = asset.getUuid();
            String newUuid = newAsset.getUuid();
            if (assetUuid == null ? newUuid == null : assetUuid.equals(newUuid)) {
                pageAssets.set(newAsset);
                break;
            }
        }
    }

    /**
     * Removes only the first asset with that uuid, null matching null; an unknown uuid leaves the
     * list as it was.
     */
    public void deleteAsset(String uuid) {
        ListIterator<Asset> pageAssets = assets.listIterator();
        while (pageAssets.hasNext()) {
            Asset asset = pageAssets.next();
            String assetUuid = asset.getUuid();
            if (assetUuid == null ? uuid == null : assetUuid.equals(uuid)) {
                pageAssets.remove();
                break;
            }
        }
    }
    //endregion

}
