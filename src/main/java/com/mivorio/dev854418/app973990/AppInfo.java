/*
 * Reads the application's theme resource id and its display label from the manifest's application
 * info, both through the given context.
 */
package com.mivorio.dev854418.app973990;

import android.content.Context;

public class AppInfo {

    static int getThemeId(Context context) {
        return context.getApplicationInfo().theme;
    }

    // The app's name, shared when nothing plays
    static String getAppName(Context context, int themeId) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
