/*
 * Listener that, once track details arrive for its item, fills the owner's track-info fields,
 * clears the pending item and current task, resets the scroll position and opens the owner's
 * dialog registered as 2.
 */
package com.mivorio.dev854418.app973990;

final class Shoutcastradio_1582649011_f8f4e6bcd6_TrackDetailsListener
		implements TrackDetailsListener
{
	final Shoutcastradio_1582649011_f8f4e6bcd6 owner;
	final AudioItem item;

	Shoutcastradio_1582649011_f8f4e6bcd6_TrackDetailsListener(Shoutcastradio_1582649011_f8f4e6bcd6 ref, AudioItem item)
	{
		owner = ref;
		this.item = item;
	}

	// Fills in the track info from the looked-up details and shows the track info dialog.
	@Override
	public final void onTrackDetails(TrackDetails details)
	{
		owner.removeDialog(3);
		owner.pendingItem = null;
		owner.trackInfoTitle = item.title;
		// With null details the artist, album and year are set to empty strings rather than null,
		// and the item's own title and description are still shown.
		if (details != null)
		{
			owner.trackInfoArtist = details.artist;
			owner.trackInfoAlbum = details.album;
			owner.trackInfoYear = details.year;
		} else
		{
			owner.trackInfoArtist = "";
			owner.trackInfoAlbum = "";
			owner.trackInfoYear = "";
		}
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;
		owner.trackInfoScrollY = 0;
		owner.showingTrackInfo = true;
		owner.currentTask = null;
		owner.showDialog(2);
	}
}
