/*
 * Passes stream lookup results for one item on to the outer activity's showTrackInfo.
 */
package com.mivorio.dev854418.app973990;

final class Shoutcastradio_1582649199_96bca84da0_StreamInfoListener implements StreamInfoTask.TrackLookupListener {
	final Shoutcastradio_1582649199_96bca84da0 outer;

	final AudioItem item;

	Shoutcastradio_1582649199_96bca84da0_StreamInfoListener(final Shoutcastradio_1582649199_96bca84da0 outer, final AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onResult(final StreamStats result) {
		outer.showTrackInfo(item, result);
	}

	@Override
	public final void onError(final String html, final int error) {
		// Only error codes -3 and -1 keep the returned HTML; other errors leave everything
		// unchanged.
		if (error == -3 || error == -1) {
			outer.lastBadHtml = html;
		}
	}
}
