package com.mivorio.dev854418.app973990;

final class Audio533132Closure17 implements TrackDetailsListener {
	final Audio533132 audio;
	final AudioItem item;

	Audio533132Closure17(Audio533132 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void onTrackDetails(TrackDetails details) {
		audio.removeDialog(3);
		Audio533132.access$4500(audio);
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
		Audio533132.access$4300(audio);
		audio.showingTrackInfo = true;
		Audio533132.access$4700(audio);
		audio.showDialog(2);
	}
}
