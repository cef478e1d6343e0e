/*
 * A listener that fills the activity's track-info fields from the returned details, then clears
 * the pending item and task and shows dialog 2.
 */
package com.mivorio.dev854418.app973990;

final class Audio533132_TrackDetailsListener implements TrackDetailsListener {
	final Audio533132 activity;
	final AudioItem item;

	Audio533132_TrackDetailsListener(Audio533132 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackDetails(TrackDetails details) {
		activity.removeDialog(3);
		activity.pendingTrackItem = null;
		activity.trackInfoTitle = item.title;
		// Null details still open the dialog, with artist, album and year left empty and the
		// item's title and description shown.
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
