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
		audio.url = item.url;
		if (details != null) {
			audio.title = details.title;
			audio.artist = details.artist;
			audio.album = details.album;
		} else {
			audio.title = "";
			audio.artist = "";
			audio.album = "";
		}
		audio.lyrics = "";
		audio.imageUrl = item.imageUrl;
		Audio533132.access$4300(audio);
		audio.trackInfoReady = true;
		Audio533132.access$4700(audio);
		audio.showDialog(2);
	}
}
