package com.mivorio.dev854418.app973990;

final class Shoutcastradio15828628492ccf226ab9Closure15 implements StreamInfoTask.TrackLookupListener {
	final Shoutcastradio_1582862849_2ccf226ab9 owner;
	final AudioItem item;

	Shoutcastradio15828628492ccf226ab9Closure15(final Shoutcastradio_1582862849_2ccf226ab9 owner, final AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onResult(final StreamStats stats) {
		Shoutcastradio_1582862849_2ccf226ab9.access$2700(owner, item, stats);
	}

	@Override
	public final void onError(final String html, final int reason) {
		if (reason == -3 ||
			reason == -1) {
			owner.lastBadHtml = html;
		}
	}
}
