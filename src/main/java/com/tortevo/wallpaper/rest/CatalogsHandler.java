/*
 * Fetches catalog groups with the shared getJson helper and maps them with Jackson, screening the
 * body in the same way as the asset list fetch. An error-looking body clears the auth token and
 * opens the welcome screen; a failed request or a parse failure returns null.
 */
package com.tortevo.wallpaper.rest;

import android.content.Intent;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.tortevo.core.ApplicationContext;
import com.tortevo.wallpaper.activity.WelcomeActivity;
import com.tortevo.wallpaper.core.Performance;
import com.tortevo.wallpaper.core.Settings;
import com.tortevo.wallpaper.general.util.StringUtility;
import com.tortevo.wallpaper.model.CatalogGroups;

import java.io.IOException;

public class CatalogsHandler extends BaseHandler
{
    private static final String TAG = CatalogsHandler.class.getName();
    private ObjectMapper mapper = new ObjectMapper();

    public CatalogGroups fetchCatalogs(String url) {
        CatalogGroups result = null;
        try {
            String catalogsJson = getJson(url);
            Log.i(TAG, "fetchCatalogs(url): " + catalogsJson);
            result = process(catalogsJson);
        }
        catch (IOException e) {
            Log.e("CatalogPullService", "e:" + e.getLocalizedMessage());
        }
        return result;
    }

    /**
     * A body that is null or empty, under two characters, starts with an error or message object,
     * or contains "invalid date" is treated as a lost session and never parsed.
     */
    private CatalogGroups process(String json) {
        CatalogGroups result = null;
        boolean error = false;
        if (StringUtility.isNullOrEmpty(json) || json.startsWith("{\"error") ||
            json.startsWith("{\"message") || json.contains("invalid date") ||
            json.length() < 2) {
            error = true;
        }
        if (!error) {
            Performance.mark("catalogs start");
            try {
                result = mapper.readValue(json, CatalogGroups.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Performance.mark("catalogs end");
        }
        else {
            Log.e(CatalogsHandler.class.getSimpleName(), "catalogs result: " + json);

            Settings.setAuthToken(null);
            // The new-task flag is required when an activity is started from the application
            // context.
            Intent intent = new Intent(ApplicationContext.getContext(), WelcomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ApplicationContext.getContext().startActivity(intent);
        }
        return result;
    }

}
