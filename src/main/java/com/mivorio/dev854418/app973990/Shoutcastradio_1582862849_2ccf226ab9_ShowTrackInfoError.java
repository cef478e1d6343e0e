/*
 * Closes dialog 3 on the owner and shows a long toast saying that track info could not be fetched.
 * The owner also serves as the Context for the toast.
 */
package com.mivorio.dev854418.app973990;

import android.widget.Toast;

final class Shoutcastradio_1582862849_2ccf226ab9_ShowTrackInfoError implements Runnable {
	final Shoutcastradio_1582862849_2ccf226ab9 owner;

	Shoutcastradio_1582862849_2ccf226ab9_ShowTrackInfoError(final Shoutcastradio_1582862849_2ccf226ab9 owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
