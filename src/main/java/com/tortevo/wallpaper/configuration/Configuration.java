package com.tortevo.wallpaper.configuration;

import com.tortevo.wallpaper.BuildConfig;
import com.tortevo.wallpaper.core.Settings;

/**
 * Debug switches and the photo server's endpoints, all built on the base server URL in Settings.
 */
public class Configuration {

    /**
     * Starts as the build's flag; the tenth tap on the version in settings turns it on.
     */
    public static boolean DEBUG = BuildConfig.DEBUG;

    /**
     * Debug switches, off unless set at runtime.
     */
    public static boolean testLowMemory = false;

    public static boolean showDatabase = false;

    public static boolean loadFreeLibrary = false;

    /**
     * Forces one daily photo fetch; the daily task clears it after use.
     */
    public static boolean alwaysDaily = false;

    /**
     * Placeholder key for the billing helper; no real key is kept here.
     */
    public static final String BILLING_KEY = "YOUR_BILLING_KEY";

    /**
     * Survey page on the photo server, formatted with the account name.
     */
    public static final String SURVEY_PATH = "/survey?email=%s";

    /**
     * Built on every call, so a change to the base server URL affects the next request. Example:
     * base plus "/api/v3/catalogs" for the catalogs endpoint.
     */
    private static String getApiUrl() {
        return Settings.getBaseServerUrl() + "/api/v3";
    }

    public static String getTokensEndPoint() {
        return getApiUrl() + "/tokens";
    }

    public static String getCatalogsEndPoint() {
        return getApiUrl() + "/catalogs";
    }

    /**
     * A format: %s is the catalog uuid; page and per_page are appended by AssetsHandler.
     */
    public static String getAssetsEndPoint() {
        // Fill with String.format(getAssetsEndPoint(), uuid).
        return getApiUrl() + "/catalogs/%s/assets";
    }

    /**
     * A format: %s is the asset uuid.
     */
    public static String getAssetEndPoint() {
        // Fill with String.format(getAssetEndPoint(), uuid).
        return getApiUrl() + "/assets/%s";
    }

    public static String getDailyPhotosEndPoint() {
        return getApiUrl() + "/daily_photos";
    }

    public static String getDailyPhotosEndPointAsAssets() {
        return getApiUrl() + "/daily_photos/assets";
    }

    public static String getDevicesEndPoint() {
        return getApiUrl() + "/devices";
    }
}
