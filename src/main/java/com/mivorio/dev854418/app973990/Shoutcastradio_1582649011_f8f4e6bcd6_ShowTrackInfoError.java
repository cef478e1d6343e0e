/*
 * Runnable that closes the owner's dialog registered as 3 and shows a long toast saying the track
 * info could not be fetched.
 */
package com.mivorio.dev854418.app973990;

import android.widget.Toast;

final class Shoutcastradio_1582649011_f8f4e6bcd6_ShowTrackInfoError
		implements Runnable
{
	final Shoutcastradio_1582649011_f8f4e6bcd6 owner;

	Shoutcastradio_1582649011_f8f4e6bcd6_ShowTrackInfoError(Shoutcastradio_1582649011_f8f4e6bcd6 ref)
	{
		owner = ref;
	}

	@Override
	public final void run()
	{
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
