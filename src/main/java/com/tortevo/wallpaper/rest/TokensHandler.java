/*
 * Requests an auth token by posting credentials to the tokens endpoint and mapping the reply with
 * Gson. The login goes out as an email when it contains '@' and as a username otherwise. Password
 * and oauth token are added only when non-null, and createUser is always "false".
 */
package com.tortevo.wallpaper.rest;

import com.tortevo.wallpaper.configuration.Configuration;
import com.tortevo.wallpaper.core.RestClient;
import com.tortevo.wallpaper.model.Token;

import org.json.JSONObject;

public class TokensHandler extends BaseHandler {
    public static Token createToken(String email, String password, String oauth_token) throws Exception {
        String apiURL = Configuration.getTokensEndPoint();

        JSONObject json = new JSONObject();
        if (email.contains("@")) {
            json.put("email", email);
        } else {
            json.put("tortevo_username", email);
        }
        if (password != null) {
            json.put("password", password);
        }
        if (oauth_token != null) {
            json.put("oauth_token", oauth_token);
        }
        json.put("createUser", "false");
        String response = RestClient.getInstance().doPost(apiURL, json);
        return (Token)parseWSResponse(response, Token.class);
    }
}
