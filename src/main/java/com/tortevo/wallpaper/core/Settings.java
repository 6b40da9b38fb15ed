/*
 * Static accessors over one private SharedPreferences file hold the server address, account and
 * device identifiers, push registration data, preferred image sizes and the state of several
 * one-time prompts. Each setter opens a new editor and calls commit(), which writes to disk on the
 * calling thread before returning. Several getters also change state: getGCMRegistrationID returns
 * an empty ID once the app version or the expiry no longer fit, getMemoryCategory can store the
 * category it derives, and shouldPopupRating and isAskSurvey write a counter or a flag. clear()
 * resets the account-related keys and then empties the local catalog and asset database.
 */
package com.tortevo.wallpaper.core;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.tortevo.core.ApplicationContext;
import com.tortevo.wallpaper.db.TortevoLibraryDatabase;

import java.util.concurrent.TimeUnit;

/**
 * This class is responsible for extracting the current user account data.
 */
public final class Settings {
    /**
     * Every value in this class is kept in one preferences file, "SMILE_PREFS".
     */
    public static SharedPreferences get() {
        // Android caches one SharedPreferences instance per file name within a process, so every
        // accessor below can call get() again without reloading the file.
        return ApplicationContext.getContext().getSharedPreferences("SMILE_PREFS", Context.MODE_PRIVATE);
    }

    public static String getBaseServerUrl() {
        SharedPreferences preferences = get();
        // The default is assigned before the try so that it is still returned if getString throws,
        // for example a ClassCastException when the key holds a value that is not a string.
        String server = "http://app.photoserver.example";
        try {
            server = preferences.getString("smile_server_url", "http://app.photoserver.example");
        } catch (Exception e) {
        }
        return server;
    }

    public static void setBaseServerUrl(String server) {
        SharedPreferences.Editor userPreferenceEditor = Settings.get().edit();
        userPreferenceEditor.putString("smile_server_url", server);
        // commit() is synchronous, so the new value is visible to any later get() as soon as this
        // returns; every setter in this class uses the same pattern.
        userPreferenceEditor.commit();
    }

    public static String getAuthToken() {
        return get().getString("smile_auth_token", null);
    }

    public static void setAuthToken(String token) {
        SharedPreferences.Editor userPreferenceEditor = Settings.get().edit();
        userPreferenceEditor.putString("smile_auth_token", token);
        userPreferenceEditor.commit();
    }

    public static String getUserUuid() {
        return get().getString("smile_user_uuid", null);
    }

    public static void setUserUuid(String userUuid) {
        SharedPreferences.Editor userPreferenceEditor = Settings.get().edit();
        userPreferenceEditor.putString("smile_user_uuid", userUuid);
        userPreferenceEditor.commit();
    }

    public static String getDailyDate() {
        return get().getString("daily_photo_date", null);
    }

    public static void setDailyDate(String date) {
        SharedPreferences.Editor userPreferenceEditor = Settings.get().edit();
        userPreferenceEditor.putString("daily_photo_date", date);
        userPreferenceEditor.commit();
    }

    public static String getDailyUuid() {
        // Unlike the other string getters, the fallback here is "x" rather than null, so callers
        // get a non-null value before any daily photo UUID has been stored and again after clear()
        // removes the key.
        return get().getString("daily_photo_uuid", "x");
    }

    public static void setDailyUuid(String uuid) {
        SharedPreferences.Editor userPreferenceEditor = Settings.get().edit();
        userPreferenceEditor.putString("daily_photo_uuid", uuid);
        userPreferenceEditor.commit();
    }

    public static String getDeviceExternalID() {
        return get().getString("device_external_id", null);
    }

    public static void setDeviceExternalID(String duuid) {
        SharedPreferences.Editor userPreferenceEditor = Settings.get().edit();
        userPreferenceEditor.putString("device_external_id", duuid);
        userPreferenceEditor.commit();
    }

    public static String getDeviceUuid() {
        return get().getString("duuid", null);
    }

    public static void setDeviceUuid(String duuid) {
        SharedPreferences.Editor userPreferenceEditor = Settings.get().edit();
        userPreferenceEditor.putString("duuid", duuid);
        userPreferenceEditor.commit();
    }

    public static void setEmail(String email) {
        SharedPreferences.Editor userPreferenceEditor = Settings.get().edit();
        userPreferenceEditor.putString("smile_email", email);
        userPreferenceEditor.commit();
    }

    public static String getGCMRegistrationID() {
        // An empty-string default lets a missing key and a stored empty value take the same branch
        // below.
        String registration_id = get().getString("gcm_registration_id", "");

        // if no such value is found in our storage
        if (registration_id.isEmpty()) {
            Log.v(Settings.class.getName(), "GCM Registration not found.");
            registration_id = "";
        } else {
            // check if app was updated; if so, it must clear the registration ID
            // since the existing regID is not guaranteed to work with the new
            // app version.
            int registeredVersion = Settings.getGCMRegisteredAppVersion();
            // getCurrentAppVersion throws a RuntimeException if the package lookup fails, so only
            // this branch can throw.
            int currentVersion = Settings.getCurrentAppVersion();

            // Example: stored version 12 and current version 13 gives an empty ID; with matching
            // versions but an expiry never set, the expiry reads 0, the current time exceeds it,
            // and the result is also empty.
            if (registeredVersion != currentVersion || isRegistrationExpired()) {
                Log.v(Settings.class.getName(), "App version changed or registration expired.");
                registration_id = "";
            }
        }

        return registration_id;
    }


    /**
     * Checks if the registration has expired.
     *
     * @return true if the registration has expired.
     */
    private static boolean isRegistrationExpired() {
        // checks if the information is not stale
        long expirationTime = Settings.getGCMExpirationExpiryTimeMS();
        // The test is strictly greater, so an expiry equal to the current millisecond still counts
        // as valid; the stored default of 0 always reads as expired.
        return System.currentTimeMillis() > expirationTime;
    }


    /**
     * Storing the ID alone is not enough for getGCMRegistrationID to return it: the matching app
     * version and a future expiry time must be stored as well.
     */
    public static void setGCMRegistrationID(String registration_id) {
        SharedPreferences.Editor userPreferenceEditor = Settings.get().edit();
        userPreferenceEditor.putString("gcm_registration_id", registration_id);
        userPreferenceEditor.commit();
    }

    public static long getGCMExpirationExpiryTimeMS() {
        return get().getLong("gcm_expiration_time_ms", 0);
    }

    public static void setGCMExpirationExpirtyTimeMS(long expiration_time_ms) {
        SharedPreferences.Editor userPreferenceEditor = Settings.get().edit();
        userPreferenceEditor.putLong("gcm_expiration_time_ms", expiration_time_ms);
        userPreferenceEditor.commit();
    }

    public static int getGCMRegisteredAppVersion() {
        // Defaults to 0 when nothing is stored, which differs from any real versionCode above 0
        // and so makes getGCMRegistrationID return an empty ID.
        return get().getInt("gcm_registered_app_version", 0);
    }

    public static void setGCMRegisteredAppVersion(int registered_app_version) {
        SharedPreferences.Editor userPreferenceEditor = Settings.get().edit();
        userPreferenceEditor.putInt("gcm_registered_app_version", registered_app_version);
        userPreferenceEditor.commit();
    }


    public static boolean isNotificationEnabled() {
        // Notifications count as on until explicitly turned off; clear() also puts this back to
        // true.
        return get().getBoolean("app_notifications_global", true);
    }

    public static void setNotificationEnabled(boolean on) {
        SharedPreferences.Editor userPreferenceEditor = Settings.get().edit();
        userPreferenceEditor.putBoolean("app_notifications_global", on);
        userPreferenceEditor.commit();
    }

    public static boolean isFirstTimeOnTortevo() {
        return get().getBoolean("is_first_time_on_tortevo", true);
    }

    public static void setFirstTimeOnTortevo(boolean on) {
        SharedPreferences.Editor userPreferenceEditor = Settings.get().edit();
        userPreferenceEditor.putBoolean("is_first_time_on_tortevo", on);
        userPreferenceEditor.commit();
    }

    public static boolean hasRatedApp() {
        return get().getBoolean("has_rated_app", false);
    }

    public static void setRatedApp(boolean done) {
        SharedPreferences.Editor userPreferenceEditor = Settings.get().edit();
        userPreferenceEditor.putBoolean("has_rated_app", done);
        userPreferenceEditor.commit();
    }

    public static String getMemoryCategory() {
        // A stored category is returned as is; otherwise the per-app heap limit from
        // ActivityManager decides. Example: a memory class of 64 gives "small", which is stored;
        // 128 gives "large", which is returned but not stored, so the heap check runs again on
        // each later call.
        String cat = get().getString("memory_category", null);
        if (cat == null) {
            cat = "large";
            Context context = ApplicationContext.getContext();
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am.getMemoryClass() <= 64) {
                cat = "small";
                setMemoryCategory(cat);
            }
        }
        return cat;
    }

    public static void setMemoryCategory(String string) {
        SharedPreferences.Editor userPreferenceEditor = Settings.get().edit();
        userPreferenceEditor.putString("memory_category", string);
        userPreferenceEditor.commit();
    }

    public static boolean shouldPopupRating() {
        boolean shouldPopup;
        // The counter reads 1 when absent. Example on a fresh install: reads 1 and stores 2,
        // returns false; reads 2 and stores 3, returns false; reads 3 and returns true without
        // writing, so every later call is true. After clear() sets it to 0, three calls return
        // false first.
        int numOfDailyPhotoDisplayed = get().getInt("num_of_daily_photo_displayed", 1);
        if (numOfDailyPhotoDisplayed >= 3) {
            shouldPopup = true;
        } else {
            SharedPreferences.Editor userPreferenceEditor = Settings.get().edit();
            userPreferenceEditor.putInt("num_of_daily_photo_displayed", numOfDailyPhotoDisplayed + 1);
            userPreferenceEditor.commit();
            shouldPopup = false;
        }
        return shouldPopup;
    }

    public static boolean rateApp() {
        return get().getBoolean("rate_app", false);
    }

    public static void activateRateApp(boolean activate) {
        SharedPreferences.Editor userPreferenceEditor = Settings.get().edit();
        userPreferenceEditor.putBoolean("rate_app", activate);
        userPreferenceEditor.commit();
    }

    public static boolean isAskSurvey() {
        boolean result = false;
        // survey_complete is written only by this method and is left untouched by clear(), so true
        // is returned at most once for as long as the key exists.
        boolean survey_complete = get().getBoolean("survey_complete", false);

        // survey still hasn't been marked as complete
        if (survey_complete == false) {

            // determine if enough time has passed to begin asking questions
            PackageInfo packageInfo = null;
            try {
                packageInfo = ApplicationContext.getContext().getPackageManager().getPackageInfo(ApplicationContext.getContext().getPackageName(), 0);
                // lastUpdateTime is the time this package was installed or last updated, in
                // milliseconds since the epoch.
                long lastUpdate = packageInfo.lastUpdateTime;

                // get current time
                long now = System.currentTimeMillis();

                // determine days between the last update and now
                long days = TimeUnit.MILLISECONDS.toDays(now - lastUpdate);

                // if more than 3 days, mark survey_complete as true and return true
                if (days > 3) {
                    SharedPreferences.Editor userPreferenceEditor = Settings.get().edit();
                    userPreferenceEditor.putBoolean("survey_complete", true);
                    userPreferenceEditor.commit();
                    result = true;
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        }

        return result;
    }

    public static int getCurrentAppVersion() {
        try {
            PackageInfo packageInfo = ApplicationContext.getContext().getPackageManager().getPackageInfo(ApplicationContext.getContext().getPackageName(), 0);
            // versionCode is the value compared with the stored GCM registered version in
            // getGCMRegistrationID.
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    public static String getFullSizeOfHorizontalImage() {
        return get().getString("full_size_of_horizontal_image", null);
    }

    public static void setFullSizeOfHorizontalImage(String sizeOfFullImage) {
        SharedPreferences.Editor userPreferenceEditor = Settings.get().edit();
        userPreferenceEditor.putString("full_size_of_horizontal_image", sizeOfFullImage);
        userPreferenceEditor.commit();
    }

    public static String getFullSizeOfVerticalImage() {
        return get().getString("full_size_of_vertical_image", null);
    }

    public static void setFullSizeOfVerticalImage(String sizeOfFullImage) {
        SharedPreferences.Editor userPreferenceEditor = Settings.get().edit();
        userPreferenceEditor.putString("full_size_of_vertical_image", sizeOfFullImage);
        userPreferenceEditor.commit();
    }

    public static String getFullSizeOfSquareImage() {
        return get().getString("full_size_of_square_image", null);
    }

    public static void setFullSizeOfSquareImage(String sizeOfFullImage) {
        SharedPreferences.Editor userPreferenceEditor = Settings.get().edit();
        userPreferenceEditor.putString("full_size_of_square_image", sizeOfFullImage);
        userPreferenceEditor.commit();
    }

    /**
     * putString with null removes a key, so the getters for these strings fall back to their
     * defaults afterwards; the booleans are written back to their default values explicitly. Keys
     * such as the daily photo date, the GCM version and expiry, the memory category, rate_app and
     * survey_complete are left as they are.
     */
    public static void clear() {
        SharedPreferences.Editor userPreferenceEditor = Settings.get().edit();
        userPreferenceEditor.putString("smile_server_url", null);
        userPreferenceEditor.putString("smile_auth_token", null);
        userPreferenceEditor.putString("smile_user_uuid", null);
        userPreferenceEditor.putString("device_external_id", null);
        userPreferenceEditor.putString("duuid", null);
        userPreferenceEditor.putString("smile_email", null);
        userPreferenceEditor.putString("gcm_registration_id", null);
        userPreferenceEditor.putBoolean("app_notifications_global", true);
        userPreferenceEditor.putBoolean("is_first_time_on_tortevo", true);
        userPreferenceEditor.putString("full_size_of_horizontal_image", null);
        userPreferenceEditor.putString("full_size_of_vertical_image", null);
        userPreferenceEditor.putString("full_size_of_square_image", null);
        userPreferenceEditor.putString("daily_photo_uuid", null);
        userPreferenceEditor.putBoolean("has_rated_app", false);
        userPreferenceEditor.putInt("num_of_daily_photo_displayed", 0);
        userPreferenceEditor.commit();

        // clear the local library database
        TortevoLibraryDatabase database = new TortevoLibraryDatabase(ApplicationContext.getContext());
        // The preferences are committed before the database is touched, so they are already reset
        // even if opening or clearing the database throws.
        database.clear();
    }
}
