/*
 * Runnable that removes dialog 3 from the outer activity and shows a long toast saying track info
 * could not be fetched.
 */
package com.mivorio.dev854418.app973990;

import android.widget.Toast;

final class Shoutcastradio_1582649450_139cf545eb_ShowTrackInfoError implements Runnable {

    final Shoutcastradio_1582649450_139cf545eb outer;

    Shoutcastradio_1582649450_139cf545eb_ShowTrackInfoError(Shoutcastradio_1582649450_139cf545eb outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
