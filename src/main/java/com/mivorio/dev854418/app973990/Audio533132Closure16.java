package com.mivorio.dev854418.app973990;

final class Audio533132Closure16 implements StreamInfoTask.TrackLookupListener {
	final Audio533132 audio;
	final AudioItem item;

	Audio533132Closure16(Audio533132 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void onResult(StreamStats rsp) {
		Audio533132.access$2900(audio, item, rsp);
	}

	@Override
	public final void onError(String msg, int reason) {
		if (reason == -3 || reason == -1) {
			audio.lastErrorHtml = msg;
		}
	}
}
