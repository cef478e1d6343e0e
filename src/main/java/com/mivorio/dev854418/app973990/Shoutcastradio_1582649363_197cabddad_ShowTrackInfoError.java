/*
 * Removes dialog 3 and shows the unable_to_get_track_info string as a long toast; unlike the
 * success paths, it leaves the activity's pending fields untouched.
 */
package com.mivorio.dev854418.app973990;

import android.widget.Toast;

final class Shoutcastradio_1582649363_197cabddad_ShowTrackInfoError implements Runnable {
    final Shoutcastradio_1582649363_197cabddad activity;

    Shoutcastradio_1582649363_197cabddad_ShowTrackInfoError(Shoutcastradio_1582649363_197cabddad activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
