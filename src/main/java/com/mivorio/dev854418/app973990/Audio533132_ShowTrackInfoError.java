/*
 * A Runnable that removes dialog 3 and shows a long toast saying the track info could not be
 * fetched.
 */
package com.mivorio.dev854418.app973990;

import android.widget.Toast;

final class Audio533132_ShowTrackInfoError implements Runnable {
	final Audio533132 activity;

	Audio533132_ShowTrackInfoError(Audio533132 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, 
			Toast.LENGTH_LONG).show();
	}
}
