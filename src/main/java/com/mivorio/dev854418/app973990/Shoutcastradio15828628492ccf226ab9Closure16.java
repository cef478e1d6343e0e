package com.mivorio.dev854418.app973990;

final class Shoutcastradio15828628492ccf226ab9Closure16 implements TrackDetailsListener {
	final Shoutcastradio_1582862849_2ccf226ab9 owner;
	final AudioItem item;

	Shoutcastradio15828628492ccf226ab9Closure16(final Shoutcastradio_1582862849_2ccf226ab9 owner, final AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onTrackDetails(final TrackDetails details) {
		owner.removeDialog(3);
		Shoutcastradio_1582862849_2ccf226ab9.access$4300(owner);
		owner.trackInfoTitle = item.title;
		if (details != null) {
			owner.trackInfoArtist = details.artist;
			owner.trackInfoAlbum = details.album;
			owner.trackInfoYear = details.year;
		} else {
			owner.trackInfoArtist = "";
			owner.trackInfoAlbum = "";
			owner.trackInfoYear = "";
		}
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;
		Shoutcastradio_1582862849_2ccf226ab9.access$4100(owner);
		owner.showingTrackInfo = true;
		Shoutcastradio_1582862849_2ccf226ab9.access$4500(owner);
		owner.showDialog(2);
	}
}
