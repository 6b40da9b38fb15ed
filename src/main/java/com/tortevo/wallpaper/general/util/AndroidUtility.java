/*
 * Logs the device's memory limits and supplies a per-install external device id, created lazily
 * and stored through Settings.
 */
package com.tortevo.wallpaper.general.util;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import com.tortevo.core.ApplicationContext;
import com.tortevo.wallpaper.core.Settings;

import java.util.UUID;

public class AndroidUtility {
    private static final String TAG = AndroidUtility.class.getName();

    public static void printDeviceMemoryClass() {
        ActivityManager am = (ActivityManager) ApplicationContext.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        Log.i(TAG, "Memory class: " + am.getMemoryClass() + " MB");
    }

    public static void printMaxDeviceMemory() {
        // maxMemory is in bytes, so dividing by 1024*1024 gives whole megabytes; 268435456 logs as
        // 256 MB.
        Log.i(TAG, "Max memory: " + (Runtime.getRuntime().maxMemory() / (1024 * 1024)) + " MB");
    }

    /**
     * The device's external id, made once as a random UUID and kept in Settings.
     */
    public static synchronized String getAndroidExternalID() {
        // Synchronized so two threads asking at once cannot each generate and store a different
        // UUID; an empty stored id counts as absent.
        String id = Settings.getDeviceExternalID();
        if (StringUtility.isNullOrEmpty(id)) {
            id = UUID.randomUUID().toString();
            Settings.setDeviceExternalID(id);
        }
        return id;
    }
}
