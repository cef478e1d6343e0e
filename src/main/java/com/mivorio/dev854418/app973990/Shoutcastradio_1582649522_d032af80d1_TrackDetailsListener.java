/*
 * Fills the activity's track-info fields when details for an item arrive, then swaps dialog 3 for
 * dialog 2. Null details leave artist, album and year empty, while the title and description
 * always come from the item and scrolling restarts at the top.
 */
package com.mivorio.dev854418.app973990;

final class Shoutcastradio_1582649522_d032af80d1_TrackDetailsListener implements TrackDetailsListener {
	final Shoutcastradio_1582649522_d032af80d1 activity;
	final AudioItem item;

	Shoutcastradio_1582649522_d032af80d1_TrackDetailsListener(Shoutcastradio_1582649522_d032af80d1 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackDetails(TrackDetails details) {
		activity.removeDialog(3);
		activity.pendingTrack = null;
		activity.trackInfoTitle = item.title;
		if (details != null) {
			activity.trackInfoArtist = details.artist;
			activity.trackInfoAlbum = details.album;
			activity.trackInfoYear = details.year;
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.trackInfoTask = null;
		activity.showDialog(2);
	}
}
