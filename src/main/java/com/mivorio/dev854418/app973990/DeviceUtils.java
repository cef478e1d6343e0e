/*
 * Reads screen facts from the context's resources: whether the screen size class is large or
 * bigger, and the display width in pixels.
 */
package com.mivorio.dev854418.app973990;

import android.content.Context;
import android.content.res.Configuration;

public class DeviceUtils {

    // Large and extra-large screens (tablets) lay out more columns.
    public static boolean isLargeScreen(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // The size classes are ordered constants, so >= LARGE also matches XLARGE.
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
