package com.mivorio.dev854418.app973990;

final class Shoutcastradio1582649522D032af80d1Closure17 implements Runnable {
	final Shoutcastradio_1582649522_d032af80d1 this$0;
	final AudioItem val$item;

	Shoutcastradio1582649522D032af80d1Closure17(Shoutcastradio_1582649522_d032af80d1 this$0, AudioItem item) {
		this.this$0 = this$0;
		this.val$item = item;
	}

	@Override
	public final void run() {
		this$0.removeDialog(3);
		Shoutcastradio_1582649522_d032af80d1.access$4300(this$0);
		Shoutcastradio_1582649522_d032af80d1.access$4500(this$0);
		this$0.trackInfoTitle = val$item.title;
		this$0.trackInfoArtist = "";
		this$0.trackInfoAlbum = "";
		this$0.trackInfoYear = "";
		this$0.trackInfoShoutcast = "";
		this$0.trackInfoDescription = val$item.description;
		Shoutcastradio_1582649522_d032af80d1.access$4100(this$0);
		this$0.showingTrackInfo = true;
		this$0.showDialog(2);
	}
}
