/*
 * A Jackson-mapped catalog record whose unknown JSON fields are ignored and whose cover asset is
 * attached in code. Identity rests on uuid alone: equals and hashCode both use it, so two catalogs
 * with the same uuid but different titles or status are equal and collide in sets and maps, and
 * two catalogs with null uuids are equal too.
 */
package com.tortevo.wallpaper.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A pack of photos; equal by uuid. The first asset is the cover, set after loading, not read from
 * JSON.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Catalog {
    public static final String FREE = "free";
    public static final String PAID = "paid";
    public static final String PENDING = "pending";

    private String uuid;
    private String title;
    private String status;
    private String apple_id;
    private String android_id;

    /**
     * JsonIgnore on the field and on both accessors keeps the cover out of JSON reading and
     * writing.
     */
    @JsonIgnore
    private Asset firstAsset;

    @Override
    public int hashCode() {
        // A null uuid hashes to 0, which stays consistent with equals treating two null uuids as
        // equal.
        return uuid == null ? 0 : uuid.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Comparing getClass rather than using instanceof means a subclass instance never equals a
        // plain Catalog.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        Catalog other = (Catalog) obj;
        return uuid == null ? other.uuid == null : uuid.equals(other.uuid);
    }

    //region getters and setters
    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getApple_id() {
        return apple_id;
    }

    public void setApple_id(String apple_id) {
        this.apple_id = apple_id;
    }

    public String getAndroid_id() {
        return android_id;
    }

    public void setAndroid_id(String android_id) {
        this.android_id = android_id;
    }

    @JsonIgnore
    public Asset getFirstAsset() {
        return firstAsset;
    }

    @JsonIgnore
    public void setFirstAsset(Asset firstAsset) {
        this.firstAsset = firstAsset;
    }
    //endregion
}
