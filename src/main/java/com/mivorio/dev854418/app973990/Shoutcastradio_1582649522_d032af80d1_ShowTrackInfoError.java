/*
 * Runnable that closes dialog 3 and shows the unable_to_get_track_info string as a long toast,
 * leaving the activity's track-info fields untouched.
 */
package com.mivorio.dev854418.app973990;

import android.widget.Toast;

final class Shoutcastradio_1582649522_d032af80d1_ShowTrackInfoError implements Runnable {
	final Shoutcastradio_1582649522_d032af80d1 activity;

	Shoutcastradio_1582649522_d032af80d1_ShowTrackInfoError(Shoutcastradio_1582649522_d032af80d1 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
