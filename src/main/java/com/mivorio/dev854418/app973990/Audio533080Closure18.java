package com.mivorio.dev854418.app973990;

// Shows the track dialog without track details.
final class Audio533080Closure18 implements Runnable {

	final Audio533080 activity;
	final AudioItem item;
	
	Audio533080Closure18(Audio533080 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void run() {
		activity.removeDialog(3);
		Audio533080.access$4500(activity);
		Audio533080.access$4700(activity);
		activity.trackInfoTitle = item.title;
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		Audio533080.access$4300(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
