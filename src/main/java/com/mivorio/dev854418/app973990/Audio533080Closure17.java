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
		activity.itemName = item.name;
		if (trackDetails != null) {
			activity.trackTitle = trackDetails.title;
			activity.trackArtist = trackDetails.artist;
			activity.trackAlbum = trackDetails.album;
		} else {
			activity.trackTitle = "";
			activity.trackArtist = "";
			activity.trackAlbum = "";
		}
		activity.trackExtra = "";
		activity.itemDetail = item.detail;
		Audio533080.access$4300(activity);
		activity.trackInfoLoaded = true;
		Audio533080.access$4700(activity);

		activity.showDialog(2);
	}
}
