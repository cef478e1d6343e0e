package com.mivorio.dev854418.app973990;

final class Shoutcastradio15828628492ccf226ab9Closure17 implements Runnable {
	final Shoutcastradio_1582862849_2ccf226ab9 owner;
	final AudioItem item;

	Shoutcastradio15828628492ccf226ab9Closure17(final Shoutcastradio_1582862849_2ccf226ab9 owner, final AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		Shoutcastradio_1582862849_2ccf226ab9.access$4300(owner);
		Shoutcastradio_1582862849_2ccf226ab9.access$4500(owner);
		owner.trackInfoTitle = item.title;
		owner.trackInfoArtist = "";
		owner.trackInfoAlbum = "";
		owner.trackInfoYear = "";
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;
		Shoutcastradio_1582862849_2ccf226ab9.access$4100(owner);
		owner.showingTrackInfo = true;
		owner.showDialog(2);
	}
}
