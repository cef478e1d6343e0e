package com.mivorio.dev854418.app973990;

import android.app.Activity;
import android.widget.LinearLayout;

// Stand-in for the ad service, which can't be had here: it shows no ads and leaves the container empty.
public class AdHelper {

    static void show(Activity activity, LinearLayout container) {
    }

    static void refresh() {
    }
}
