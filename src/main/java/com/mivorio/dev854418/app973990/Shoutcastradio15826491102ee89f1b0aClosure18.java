package com.mivorio.dev854418.app973990;

import android.widget.Toast;

final class Shoutcastradio15826491102ee89f1b0aClosure18 implements Runnable {
    private final Shoutcastradio_1582649110_2ee89f1b0a activity;

    Shoutcastradio15826491102ee89f1b0aClosure18(Shoutcastradio_1582649110_2ee89f1b0a activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

}
