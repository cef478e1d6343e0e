package com.mivorio.dev854418.app973990;

final class Audio533132_TrackDetailsListener implements TrackDetailsListener {
	final Audio533132 audio;
	final AudioItem item;

	Audio533132_TrackDetailsListener(Audio533132 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void onTrackDetails(TrackDetails details) {
		audio.removeDialog(3);
		audio.pendingTrackItem = null;
		audio.trackInfoTitle = item.title;
		if (details != null) {
			audio.trackInfoArtist = details.artist;
			audio.trackInfoAlbum = details.album;
			audio.trackInfoYear = details.year;
		} else {
			audio.trackInfoArtist = "";
			audio.trackInfoAlbum = "";
			audio.trackInfoYear = "";
		}
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.description;
		audio.trackInfoScrollY = 0;
		audio.showingTrackInfo = true;
		audio.trackInfoTask = null;
		audio.showDialog(2);
	}
}
