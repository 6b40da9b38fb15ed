/*
 * Holds one image asset as the server describes it in JSON, filled by Jackson through the
 * no-argument constructor and the setters. Timestamps stay raw strings and are parsed into Dates
 * only on request through TimeUtilities. Identity rests on uuid alone: equals and hashCode ignore
 * every other field, so two copies of one asset with different titles or flags are equal and
 * collapse in sets and maps. formThumbnailUrl derives a thumbnail address from short_url.
 */
package com.tortevo.wallpaper.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.tortevo.wallpaper.general.util.StringUtility;
import com.tortevo.wallpaper.general.util.TimeUtilities;

import java.util.Date;

/**
 * Unknown JSON properties are skipped rather than failing the whole parse.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Asset {

    /**
     * Field names keep the JSON keys' underscore spelling, which Jackson matches through the
     * same-named getters and setters.
     */
    private String album_uuid;
    private String catalog_uuid;
    private String external_id;
    /**
     * Boxed types throughout, so a key absent from the JSON leaves null rather than false or 0;
     * unboxing such a value throws.
     */
    private Boolean is_active;
    private Boolean is_private;
    private Boolean is_favorite;
    private String original_filename;
    private String owner_uuid;
    private String short_url;
    private Integer size_in_kb;
    private String title;
    /**
     * getCreatedAtDate and getPhoto_taken_at_Date parse created_at and photo_taken_at on each
     * call, while updated_at is only ever a string here.
     */
    private String created_at;
    private String updated_at;
    private String photo_taken_at;
    private S3Parameters s3_parameters;
    private String md5;
    private String title_fragment;
    private String url;
    private Boolean is_desktopitem;
    private String source_uuid;
    private String state;
    private String tag;
    private String alt_text;
    private String vendor;
    private String expire;
    private String channel;
    private String channel_fragment;
    /**
     * A String, unlike the other is_ flags, so it carries whatever text the JSON gives.
     */
    private String is_front_page;
    private Boolean is_free;
    private String publish_on;
    private String uuid;
    private Integer height;
    private Integer width;


    /**
     * Pre-creates s3_parameters so getS3_parameters returns an object even when the JSON lacks
     * that key.
     */
    public Asset() {
        s3_parameters = new S3Parameters();
    }

    /**
     * For a hand-built asset with only uuid, title and size; unlike the no-argument constructor it
     * leaves s3_parameters null.
     */
    public Asset (String uuid, String title, Integer width, Integer height) {
        this.uuid = uuid;
        this.height = height;
        this.width = width;
        this.title = title;
    }
    /**
     * Appends a fixed 212x212 segment to short_url, and returns null whenever
     * StringUtility.isNotNullAndNotEmpty rejects short_url.
     */
    public String formThumbnailUrl() {
        String result = null;
        if (StringUtility.isNotNullAndNotEmpty(getShort_url())) {
            result = getShort_url() + "/" + "212x212";
        }
        return result;
    }

    /**
     * Hashes only uuid, matching equals; a null uuid gives 31*1+0 = 31.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((uuid == null) ? 0 : uuid.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Exact class comparison: a subclass instance never equals an Asset, even with the same
        // uuid.
        if (getClass() != obj.getClass()) {
            return false;
        }
        Asset other = (Asset)obj;
        // Two null uuids are equal; a null and a non-null uuid never are.
        if (this.uuid == null) {
            if (other.uuid != null) {
                return false;
            }
        } else if (!uuid.equals(other.uuid)) {
            return false;
        }

        return true;
    }

    /**
     * Parses on each call through TimeUtilities.extractDate with a null second argument, returning
     * whatever that method gives for a missing or unparsable string.
     */
    public Date getCreatedAtDate() {
        return TimeUtilities.extractDate(created_at, null);
    }
    public Date getPhoto_taken_at_Date() {
        return TimeUtilities.extractDate(photo_taken_at, null);
    }

    //region getters and setters

    public String getCatalog_uuid() {
        return catalog_uuid;
    }

    public String getUuid() {
        return uuid;
    }

    public String getAlbum_uuid() {
        return album_uuid;
    }

    public String getExternal_id() {
        return external_id;
    }

    public Integer getHeight() {
        return height;
    }

    public Integer getWidth() {
        return width;
    }

    public Boolean getIs_active() {
        return is_active;
    }

    public Boolean getIs_private() {
        return is_private;
    }

    public Boolean getIs_favorite() {
        return is_favorite;
    }

    public String getOriginal_filename() {
        return original_filename;
    }

    public String getOwner_uuid() {
        return owner_uuid;
    }

    public Integer getSize_in_kb() {
        return size_in_kb;
    }

    public String getShort_url() {
        return short_url;
    }

    public String getTitle() {
        return title;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public String getPhoto_taken_at() {
        return photo_taken_at;
    }

    /**
     * Returns the held object itself, so changes made through it alter this asset.
     */
    public S3Parameters getS3_parameters() {
        return s3_parameters;
    }

    public String getMd5() {
        return md5;
    }

    public String getTitle_fragment() {
        return title_fragment;
    }

    public String getUrl() {
        return url;
    }

    public Boolean getIs_desktopitem() {
        return is_desktopitem;
    }

    public String getSource_uuid() {
        return source_uuid;
    }

    public String getState() {
        return state;
    }

    public String getTag() {
        return tag;
    }

    public String getAlt_text() {
        return alt_text;
    }

    public String getVendor() {
        return vendor;
    }

    public String getExpire() {
        return expire;
    }

    public String getChannel() {
        return channel;
    }

    public String getChannel_fragment() {
        return channel_fragment;
    }

    public String getIs_front_page() {
        return is_front_page;
    }

    public Boolean getIs_free() {
        return is_free;
    }

    public String getPublish_on() {
        return publish_on;
    }

    public void setCatalog_uuid(String catalog_uuid) {
        this.catalog_uuid = catalog_uuid;
    }

    /**
     * Changing uuid changes equals and hashCode, so an asset must not be re-keyed while it sits in
     * a hash-based set or map.
     */
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setAlbum_uuid(String album_uuid) {
        this.album_uuid = album_uuid;
    }

    public void setExternal_id(String external_id) {
        this.external_id = external_id;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public void setIs_active(Boolean is_active) {
        this.is_active = is_active;
    }

    public void setIs_private(Boolean is_private) {
        this.is_private = is_private;
    }


    public void setIs_favorite(Boolean is_favorite) {
        this.is_favorite = is_favorite;
    }

    public void setOriginal_filename(String original_filename) {
        this.original_filename = original_filename;
    }

    public void setOwner_uuid(String owner_uuid) {
        this.owner_uuid = owner_uuid;
    }

    public void setSize_in_kb(Integer size_in_kb) {
        this.size_in_kb = size_in_kb;
    }

    public void setShort_url(String short_url) {
        this.short_url = short_url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public void setPhoto_taken_at(String photo_taken_at) {
        this.photo_taken_at = photo_taken_at;
    }

    public void setS3_parameters(S3Parameters s3_parameters) {
        this.s3_parameters = s3_parameters;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setTitle_fragment(String title_fragment) {
        this.title_fragment = title_fragment;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setIs_desktopitem(Boolean is_desktopitem) {
        this.is_desktopitem = is_desktopitem;
    }

    public void setSource_uuid(String source_uuid) {
        this.source_uuid = source_uuid;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setAlt_text(String alt_text) {
        this.alt_text = alt_text;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public void setExpire(String expire) {
        this.expire = expire;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setChannel_fragment(String channel_fragment) {
        this.channel_fragment = channel_fragment;
    }

    public void setIs_front_page(String is_front_page) {
        this.is_front_page = is_front_page;
    }

    public void setIs_free(Boolean is_free) {
        this.is_free = is_free;
    }

    public void setPublish_on(String publish_on) {
        this.publish_on = publish_on;
    }

    //endregion
}
