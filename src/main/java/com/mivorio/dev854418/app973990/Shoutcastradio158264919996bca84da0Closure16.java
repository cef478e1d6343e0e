package com.mivorio.dev854418.app973990;

final class Shoutcastradio158264919996bca84da0Closure16 implements TrackDetailsListener {
	final Shoutcastradio_1582649199_96bca84da0 outer;

	final AudioItem item;

	Shoutcastradio158264919996bca84da0Closure16(final Shoutcastradio_1582649199_96bca84da0 outer, final AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onTrackDetails(final TrackDetails details) {
		outer.removeDialog(3);
		Shoutcastradio_1582649199_96bca84da0.access$4300(outer);
		outer.trackInfoTitle = item.title;
		if (details != null) {
			outer.trackInfoArtist = details.artist;
			outer.trackInfoAlbum = details.album;
			outer.trackInfoYear = details.year;
		} else {
			outer.trackInfoArtist = "";
			outer.trackInfoAlbum = "";
			outer.trackInfoYear = "";
		}

		outer.trackInfoShoutcast = "";
		outer.trackInfoDescription = item.description;
		Shoutcastradio_1582649199_96bca84da0.access$4100(outer);
		outer.showingTrackInfo = true;
		Shoutcastradio_1582649199_96bca84da0.access$4500(outer);
		outer.showDialog(2);
	}
}
