/*
 * Runnable that removes dialog 3 from the activity and shows the unable_to_get_track_info string
 * as a long toast.
 */
package com.mivorio.dev854418.app973990;

import android.widget.Toast;

final class Shoutcastradio_1582649277_d053023625_ShowTrackInfoError implements Runnable {
	// Activity
	final Shoutcastradio_1582649277_d053023625 activity;

	// Constructor
	Shoutcastradio_1582649277_d053023625_ShowTrackInfoError( final Shoutcastradio_1582649277_d053023625 activity ) {
		this.activity = activity;
	}

	@Override
    public final void run() {
		this.activity.removeDialog( 3 );
		// The toast uses the activity as its context, so the activity must still exist when this
		// runs.
		Toast.makeText( this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG ).show();
	}
}
