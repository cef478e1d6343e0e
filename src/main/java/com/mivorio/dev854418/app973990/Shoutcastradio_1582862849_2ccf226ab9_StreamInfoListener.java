/*
 * Binds a stream lookup to one audio item. A result is passed with that item to the owner's
 * loadTrackInfo, while an error only records the returned HTML on the owner, and only for reason
 * codes -3 and -1.
 */
package com.mivorio.dev854418.app973990;

final class Shoutcastradio_1582862849_2ccf226ab9_StreamInfoListener implements StreamInfoTask.TrackLookupListener {
	final Shoutcastradio_1582862849_2ccf226ab9 owner;
	final AudioItem item;

	Shoutcastradio_1582862849_2ccf226ab9_StreamInfoListener(final Shoutcastradio_1582862849_2ccf226ab9 owner, final AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onResult(final StreamStats stats) {
		owner.loadTrackInfo(item, stats);
	}

	@Override
	public final void onError(final String html, final int reason) {
		if (reason == -3 ||
			reason == -1) {
			owner.lastBadHtml = html;
		}
	}
}
