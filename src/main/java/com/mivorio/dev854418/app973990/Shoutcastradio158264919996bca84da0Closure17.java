package com.mivorio.dev854418.app973990;

final class Shoutcastradio158264919996bca84da0Closure17 implements Runnable {
	final Shoutcastradio_1582649199_96bca84da0 outer;

	final AudioItem item;

	Shoutcastradio158264919996bca84da0Closure17(final Shoutcastradio_1582649199_96bca84da0 outer, final AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);
		Shoutcastradio_1582649199_96bca84da0.access$4300(outer);
		Shoutcastradio_1582649199_96bca84da0.access$4500(outer);
		outer.trackInfoTitle = item.title;
		outer.trackInfoArtist = "";
		outer.trackInfoAlbum = "";
		outer.trackInfoYear = "";
		outer.trackInfoShoutcast = "";
		outer.trackInfoDescription = item.description;
		Shoutcastradio_1582649199_96bca84da0.access$4100(outer);
		outer.showingTrackInfo = true;
		outer.showDialog(2);
	}
}
