package com.mivorio.dev854418.app973990;

// Track details callback
final class Audio533080Closure17 implements TrackDetailsListener {

	final Audio533080 activity;
	final AudioItem item;
	
	Audio533080Closure17(Audio533080 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void onTrackDetails(TrackDetails trackDetails) {
		activity.removeDialog(3);
		Audio533080.access$4500(activity);
		activity.trackInfoTitle = item.title;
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
		Audio533080.access$4300(activity);
		activity.showingTrackInfo = true;
		Audio533080.access$4700(activity);

		activity.showDialog(2);
	}
}
