/*
 * Registered device record read from JSON, with getters only; external_id is the one value
 * adjusted on the way out.
 */
package com.tortevo.wallpaper.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Device {

    private String uuid;
    private String owner_uuid;
    private String name;
    private String external_id;
    private String push_token;
    private String created_at;
    private String updated_at;
    private Boolean is_active;


    //region getters and setters
    public String getUuid() {
        return uuid;
    }

    public Boolean getIs_active() {
        return is_active;
    }

    public String getName() {
        return name;
    }

    public String getOwner_uuid() {
        return owner_uuid;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    /**
     * Trims surrounding whitespace, so a padded value reads the same as an unpadded one; null
     * passes through unchanged.
     */
    public String getExternal_id() {
        return external_id != null ? external_id.trim() : external_id;
    }

    public String getPush_token() {
        return push_token;
    }
    //endregion

}
