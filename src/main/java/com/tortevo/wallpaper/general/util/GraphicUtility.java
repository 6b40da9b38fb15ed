/*
 * Reads the screen orientation and pixel size from the application context's resources, and
 * converts dp to pixels.
 */
package com.tortevo.wallpaper.general.util;

import android.content.Context;

import com.tortevo.core.ApplicationContext;

public class GraphicUtility {

    /**
     * One of Configuration.ORIENTATION_PORTRAIT (1) or ORIENTATION_LANDSCAPE (2).
     */
    public static int getScreenOrientation() {
        return ApplicationContext.getContext().getResources().getConfiguration().orientation;
    }

    public static int getDeviceScreenWidthInPixel() {
        return ApplicationContext.getContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDeviceScreenHeightInPixel() {
        return ApplicationContext.getContext().getResources().getDisplayMetrics().heightPixels;
    }

    public static int convertDpToPixel(float dp, Context context) {
        // Adding 0.5 before the int cast rounds to nearest: 10 dp at density 1.5 gives 15, and 3
        // dp at 1.5 gives 4.5 + 0.5, which becomes 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
