package com.mivorio.dev854418.app973990;

final class Audio533132Closure18 implements Runnable {
	final Audio533132 audio;
	final AudioItem item;

	Audio533132Closure18(Audio533132 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void run() {
		audio.removeDialog(3);
		Audio533132.access$4500(audio);
		Audio533132.access$4700(audio);
		audio.trackInfoTitle = item.title;
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.description;
		Audio533132.access$4300(audio);
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}
}
