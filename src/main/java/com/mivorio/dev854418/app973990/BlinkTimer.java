/*
 * Repeats a Runnable on the main thread every 500 ms between start() and stop().
 */
package com.mivorio.dev854418.app973990;

import android.os.Handler;
import android.os.Looper;

// Runs a Runnable on the main thread every half second until stopped
public class BlinkTimer {
    private static final long INTERVAL = 500L;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick;

    BlinkTimer(final Runnable runnable) {
        tick = new Runnable() {
            @Override
            public void run() {
                runnable.run();
                // It posts itself again after each run, so successive runs begin 500 ms after the
                // previous one ends.
                handler.postDelayed(this, INTERVAL);
            }
        };
    }

    void start() {
        // Removing first keeps a repeated start from creating a second chain; the first run is
        // posted without delay.
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    void stop() {
        handler.removeCallbacks(tick);
    }
}
