/*
 * Carries a user account read from JSON, with unknown JSON properties ignored, and derives display
 * text from it. The name and email getters turn null into an empty string. formDisplayName and
 * formShortDisplayName read the raw fields instead and fall back to the email only when asked.
 */
package com.tortevo.wallpaper.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.tortevo.wallpaper.core.Settings;
import com.tortevo.wallpaper.general.util.StringUtility;

@JsonIgnoreProperties(ignoreUnknown = true)
public class User {
    private String authentication_token;
    private String email;
    private String last_name;
    private String first_name;
    private String created_at;
    private String updated_at;
    private String uuid;
    private String avatar_url;

    public String getUuid() {
        return uuid;
    }

    public String getFirst_name() {
        return first_name == null ? "" : first_name;
    }

    public String getLast_name() {
        return last_name == null ? "" : last_name;
    }

    public String getEmail() {
        return email == null ? "" : email;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getAuthentication_token() {
        return authentication_token;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    /**
     * Returns false when Settings holds no user uuid, and otherwise true only when that uuid
     * equals this user's uuid exactly.
     */
    public boolean isMe() {
        boolean result = false;
        String userid = Settings.getUserUuid();
        if (userid != null) {
            result = userid.equals(uuid);
        }
        return result;
    }

    /**
     * Builds "first last", or just the first name when the last is empty; without a first name no
     * name is built even if a last name exists. Example: first "Ann", last null gives "Ann"; an
     * empty first name with useEmailIfEmpty true gives the raw email field.
     */
    public static String formDisplayName(User user, boolean useEmailIfEmpty) {
        String result = "";
        if (user != null && StringUtility.isNotNullAndNotEmpty(user.first_name)) {
            result = user.first_name;
            if (StringUtility.isNotNullAndNotEmpty(user.last_name)) {
                result += " " + user.last_name;
            }
        }
        if (result.isEmpty() && useEmailIfEmpty && user != null) {
            result = user.email;
        }
        return result;
    }

    public static String formShortDisplayName(User user, boolean useEmailIfEmpty) {
        String result = "";
        if (user != null && StringUtility.isNotNullAndNotEmpty(user.first_name)) {
            result = user.first_name;
            if (StringUtility.isNotNullAndNotEmpty(user.last_name)) {
                // Keeps only the first character of the last name, so "Ann" and "Lee" give "Ann
                // L".
                result += " " + user.last_name.charAt(0);
            }
        }
        if (result.isEmpty() && useEmailIfEmpty && user != null) {
            result = user.email;
        }
        return result;
    }

    /**
     * Appends a size suffix to a non-empty avatar URL; a null or empty one yields "".
     */
    public String formAvatarUrl() {
        String result = "";
        if (StringUtility.isNotNullAndNotEmpty(getAvatar_url())) {
            result = getAvatar_url() + "/212x212";
        }
        return result;
    }
}
