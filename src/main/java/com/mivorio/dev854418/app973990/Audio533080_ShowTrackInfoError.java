/*
 * Runnable that closes the activity's dialog 3 and shows a long toast saying track info could not
 * be fetched.
 */
package com.mivorio.dev854418.app973990;

import android.widget.Toast;

final class Audio533080_ShowTrackInfoError implements Runnable {

	final Audio533080 activity;
	Audio533080_ShowTrackInfoError(Audio533080 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
			.show();
		
	}
}
