/*
 * Runnable that closes the activity's dialog 3 and shows a long toast saying track info could not
 * be obtained; it changes no other activity state.
 */
package com.mivorio.dev854418.app973990;

import android.widget.Toast;

final class Shoutcastradio_1582649110_2ee89f1b0a_ShowTrackInfoError implements Runnable {
    private final Shoutcastradio_1582649110_2ee89f1b0a activity;

    Shoutcastradio_1582649110_2ee89f1b0a_ShowTrackInfoError(Shoutcastradio_1582649110_2ee89f1b0a activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

}
