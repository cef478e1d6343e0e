package com.mivorio.dev854418.app973990;

import android.graphics.Color;

public class ColorHelper {

    // The colour as it is drawn: fully opaque.
    public static int toDisplayColor(int color) {
        return color | 0xFF000000;
    }

    public static boolean isDark(int color) {
        double luminance = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        return luminance < 128;
    }

    // The two colours mixed half and half.
    public static int blend(int color1, int color2) {
        return Color.argb((Color.alpha(color1) + Color.alpha(color2)) / 2, (Color.red(color1) + Color.red(color2)) / 2,
                (Color.green(color1) + Color.green(color2)) / 2, (Color.blue(color1) + Color.blue(color2)) / 2);
    }
}
