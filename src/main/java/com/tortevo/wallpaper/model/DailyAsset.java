/*
 * Paged JSON response listing assets under the free key, with page counters and getters only.
 * Unlike Assets it has no page links and no editing methods.
 */
package com.tortevo.wallpaper.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DailyAsset {

    private Integer page_number;
    private Integer per_page;
    private Integer total_count;
    private List<Asset> free;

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

    public List<Asset> getFree() {
        return free;
    }


    //endregion
}
