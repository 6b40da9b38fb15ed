/*
 * Holds the plumbing the handlers share: getJson logs the URL and performs a GET through the
 * RestClient singleton, and the two parse helpers map a response string with a new Gson instance,
 * into Errors or into the given class.
 */
package com.tortevo.wallpaper.rest;

import android.util.Log;

import com.google.gson.Gson;
import com.tortevo.wallpaper.core.RestClient;
import com.tortevo.wallpaper.model.Errors;

import java.io.IOException;

public class BaseHandler {
    private static final String TAG = BaseHandler.class.getName();

    public static String getJson(String url) throws IOException {
        RestClient restClient = RestClient.getInstance();
        Log.i(TAG, "Url: " + url);
        return restClient.doGet(url);
    }

    protected static <T> Object parseErrors(String response) {
        Gson gson = new Gson();
        return gson.fromJson(response, Errors.class);
    }

    protected static <T> Object parseWSResponse(String response, Class<T> returnClass) {
        Gson gson = new Gson();
        return gson.fromJson(response, returnClass);
    }
}
