/*
 * JSON response pairing a token string with a User object, read through getters only.
 */
package com.tortevo.wallpaper.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Token {
    private String token;
    private User user;


    //region getters and setters

    public String getToken() {
        return token;
    }

    public User getUser() {
        return user;
    }

    //endregion
}
