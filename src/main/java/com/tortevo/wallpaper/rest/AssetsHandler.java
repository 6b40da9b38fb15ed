/*
 * Fetches assets over REST with the shared getJson helper and maps the JSON into model objects
 * with this handler's Jackson mapper. A single asset and the daily asset are parsed directly.
 * Asset lists pass through process, which treats an empty, too short or error-looking body as a
 * lost session: it clears the stored auth token and opens the welcome screen. Every fetch method
 * returns null when the request or the parsing fails, logging or printing the error instead of
 * throwing.
 */
package com.tortevo.wallpaper.rest;

import android.content.Intent;
import android.util.Log;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tortevo.core.ApplicationContext;
import com.tortevo.wallpaper.activity.WelcomeActivity;
import com.tortevo.wallpaper.configuration.Configuration;
import com.tortevo.wallpaper.core.Performance;
import com.tortevo.wallpaper.core.Settings;
import com.tortevo.wallpaper.general.util.StringUtility;
import com.tortevo.wallpaper.model.Asset;
import com.tortevo.wallpaper.model.Assets;
import com.tortevo.wallpaper.model.DailyAsset;

import java.io.IOException;

public class AssetsHandler extends BaseHandler
{
    private static final String TAG = AssetsHandler.class.getName();
    private ObjectMapper mapper = new ObjectMapper();

    public Asset fetchAsset(String baseUrl) {
        Asset result = null;
        try {
            String assetJson = getJson(baseUrl);
            Log.i(TAG, "fetchAsset(url): " + assetJson);
            result = mapper.readValue(assetJson, Asset.class);
        } catch (IOException e) {
            Log.e("AssetPullService", "e:" + e.getLocalizedMessage());
        }
        return result;
    }

    /**
     * Adds paging to the query, e.g. page 2 and per_page 20 give baseUrl?page=2&per_page=20; the
     * parameters start with '?', so baseUrl is expected to have no query of its own.
     */
    public Assets fetchAssets(String baseUrl, int page, int per_page) {
        String url = baseUrl + "?page=" + page + "&per_page=" + per_page;
        return fetchAssets(url);
    }

    public Assets fetchAssets(String url) {
        Assets result = null;
        try {
            String assetsJson = getJson(url);
            Log.i(TAG, "fetchAssets(url): " + assetsJson);
            result = process(assetsJson);
        }
        catch (IOException e) {
            Log.e("AssetPullService", "e:" + e.getLocalizedMessage());
        }
        return result;
    }

    /**
     * A body that is null, empty, shorter than two characters, starts with an error or message
     * object, or contains "invalid date" counts as an error. A parse failure on any other body
     * only prints a stack trace and returns null, without logging the user out.
     */
    private Assets process(String json) {
        Assets result = null;
        boolean error = false;
        if (StringUtility.isNullOrEmpty(json) || json.startsWith("{\"error") ||
            json.startsWith("{\"message") || json.contains("invalid date") ||
            json.length() < 2) {
            error = true;
        }
        if (!error) {
            Performance.mark("assets start");
            try {
                result = mapper.readValue(json, Assets.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Performance.mark("assets end");
        }
        else {
            Log.e(AssetsHandler.class.getSimpleName(), "assets result: " + json);

            // The token is cleared before the welcome screen opens; FLAG_ACTIVITY_NEW_TASK is
            // needed because the start comes from the application context rather than from an
            // activity.
            Settings.setAuthToken(null);
            Intent intent = new Intent(ApplicationContext.getContext(), WelcomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ApplicationContext.getContext().startActivity(intent);
        }
        return result;
    }

    public DailyAsset fetchDailyAsset() {
        DailyAsset dailyAsset = null;

        try {
            String url = Configuration.getDailyPhotosEndPoint();
            String resultJson = getJson(url);
            dailyAsset = mapper.readValue(resultJson, DailyAsset.class);
        } catch (JsonParseException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return dailyAsset;
    }
}
