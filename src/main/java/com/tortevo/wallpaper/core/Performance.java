/*
 * Logs the milliseconds between successive mark calls; the first mark measures from class load,
 * and synchronization keeps the shared timestamp consistent across threads.
 */
package com.tortevo.wallpaper.core;

import android.util.Log;

/**
 * Logs the milliseconds passed since the previous mark.
 */
public class Performance {
    private static final String TAG = Performance.class.getName();

    private static long last = System.currentTimeMillis();

    public static synchronized void mark(String label) {
        long now = System.currentTimeMillis();
        Log.i(TAG, label + ": " + (now - last) + " ms");
        last = now;
    }
}
