package com.tortevo.core;

import android.content.Context;

/**
 * This class stores and interacts with the application context. The static {@link Context} field stored in
 * this class ensures that any calls not made within an Activity instance can still provide a {@link Context}
 * instance for interaction with Android.
 */
public class ApplicationContext {

    /**
     * Holds an application-wide {@link Context} instance.
     */
    public static Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        ApplicationContext.context = context;
    }
}
