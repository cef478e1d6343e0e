package com.mivorio.dev854418.app973990;

final class Shoutcastradio1582649522D032af80d1Closure15 implements StreamInfoTask.TrackLookupListener {
	final Shoutcastradio_1582649522_d032af80d1 this$0;
	final AudioItem val$item;

	Shoutcastradio1582649522D032af80d1Closure15(Shoutcastradio_1582649522_d032af80d1 this$0, AudioItem item) {
		this.this$0 = this$0;
		this.val$item = item;
	}

	@Override
	public final void onResult(StreamStats stats) {
		Shoutcastradio_1582649522_d032af80d1.access$2700(this$0, val$item, stats);
	}

	@Override
	public final void onError(String html, int errorCode) {
		if (errorCode == -3 || errorCode == -1) {
			this$0.lastBadHtml = html;
		}
	}
}
