package com.mivorio.dev854418.app973990;

final class Audio533132_StreamInfoListener implements StreamInfoTask.TrackLookupListener {
	final Audio533132 audio;
	final AudioItem item;

	Audio533132_StreamInfoListener(Audio533132 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void onResult(StreamStats rsp) {
		audio.onTrackInfoFetched(item, rsp);
	}

	@Override
	public final void onError(String msg, int reason) {
		if (reason == -3 || reason == -1) {
			audio.lastErrorHtml = msg;
		}
	}
}
