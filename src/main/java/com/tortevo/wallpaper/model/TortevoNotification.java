/*
 * Holds one notification's data: the constructor fixes title, collapse key, action, uuid and the
 * two dates, while the profile and asset image URLs start null and are filled in later through
 * their setters. The string constants name the action kinds, but the constructor stores any action
 * string without checking it against them.
 */
package com.tortevo.wallpaper.model;

import java.util.Date;

public class TortevoNotification
{
    /**
     * Action kind names; getAction() returns whatever string was passed in, so compare it with
     * equals against these.
     */
    public static final String NEW_PHOTO = "new_photo";
    public static final String PHOTO_HEARTED = "photo_hearted";
    public static final String EMAIL_VIEWED = "email_viewed";
    public static final String YOU_WERE_INVITED = "you_were_invited";
    public static final String BUDDY_ACCEPTED_INVITATION = "buddy_accepted_invitation";
    public static final String NEW_NOTE = "new_note";

    private String title;
    private String collapse_key;
    private String action;
    private String uuid;
    private Date from;
    private Date date;

    /**
     * Only the setters write these, so they stay null until a caller fills them.
     */
    private String profileImageUrl;
    private String assetImageUrl;

    public TortevoNotification(String title, String collapse_key, String action, String uuid, Date from, Date date) {
        this.title = title;
        this.collapse_key = collapse_key;
        this.action = action;
        this.uuid = uuid;
        this.from = from;
        this.date = date;
    }

    public String getTitle() {
        return title;
    }

    public String getCollapse_key() {
        return collapse_key;
    }

    public String getAction() {
        return action;
    }

    public String getUuid() {
        return uuid;
    }

    public Date getFrom() {
        return from;
    }

    public Date getDate() {
        return date;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }

    public void setAssetImageUrl(String assetImageUrl) {
        this.assetImageUrl = assetImageUrl;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public String getAssetImageUrl() {
        return assetImageUrl;
    }
}
