/*
 * Formats durations as minutes and zero-padded seconds, without hours: 3,725,400 ms gives "62:05".
 */
package com.mivorio.dev854418.app973990;

import java.util.Locale;

public class TimeFormatter {

    // Milliseconds as "m:ss"
    static String format(int ms) {
        int seconds = ms / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
