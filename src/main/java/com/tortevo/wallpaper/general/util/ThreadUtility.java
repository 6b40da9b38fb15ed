/*
 * Singleton with one static check, which compares the current thread with the main Looper's
 * thread.
 */
package com.tortevo.wallpaper.general.util;

import android.os.Looper;

public class ThreadUtility {

    private final static ThreadUtility instance = new ThreadUtility();

    private ThreadUtility() {

    }

    public static ThreadUtility getInstance() { return instance; }

    public static boolean isOnUIThread(){
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }
}
