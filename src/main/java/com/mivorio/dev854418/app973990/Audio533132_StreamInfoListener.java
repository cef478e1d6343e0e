/*
 * A lookup listener that passes the stream stats, together with its item, to onTrackInfoFetched;
 * on an error it stores the message only when the reason is -3 or -1 and ignores all other
 * reasons.
 */
package com.mivorio.dev854418.app973990;

final class Audio533132_StreamInfoListener implements StreamInfoTask.TrackLookupListener {
	final Audio533132 activity;
	final AudioItem item;

	Audio533132_StreamInfoListener(Audio533132 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onResult(StreamStats rsp) {
		activity.onTrackInfoFetched(item, rsp);
	}

	@Override
	public final void onError(String msg, int reason) {
		if (reason == -3 || reason == -1) {
			activity.lastErrorHtml = msg;
		}
	}
}
