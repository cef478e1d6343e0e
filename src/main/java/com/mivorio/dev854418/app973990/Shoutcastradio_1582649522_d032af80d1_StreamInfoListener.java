/*
 * Routes one item's stream-stats lookup back to the activity: results go to loadTrackInfo with
 * that item, and the string sent with a -1 or -3 error is kept in lastBadHtml.
 */
package com.mivorio.dev854418.app973990;

final class Shoutcastradio_1582649522_d032af80d1_StreamInfoListener implements StreamInfoTask.TrackLookupListener {
	final Shoutcastradio_1582649522_d032af80d1 activity;
	final AudioItem item;

	Shoutcastradio_1582649522_d032af80d1_StreamInfoListener(Shoutcastradio_1582649522_d032af80d1 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onResult(StreamStats stats) {
		activity.loadTrackInfo(item, stats);
	}

	@Override
	public final void onError(String html, int errorCode) {
		if (errorCode == -3 || errorCode == -1) {
			activity.lastBadHtml = html;
		}
	}
}
