/*
 * Receives looked-up details for one item and copies them into the activity's track-info fields.
 * It then clears the pending item and task, closes dialog 3 and opens dialog 2.
 */
package com.mivorio.dev854418.app973990;

// Track details callback
final class Audio533080_TrackDetailsListener implements TrackDetailsListener {

	final Audio533080 activity;
	final AudioItem item;
	
	Audio533080_TrackDetailsListener(Audio533080 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void onTrackDetails(TrackDetails trackDetails) {
		activity.removeDialog(3);
		activity.pendingTrackItem = null;
		activity.trackInfoTitle = item.title;
		// A null result still opens the dialog, with artist, album and year blank and only the
		// item's title and description shown.
		if (trackDetails != null) {
			activity.trackInfoArtist = trackDetails.artist;
			activity.trackInfoAlbum = trackDetails.album;
			activity.trackInfoYear = trackDetails.year;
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
