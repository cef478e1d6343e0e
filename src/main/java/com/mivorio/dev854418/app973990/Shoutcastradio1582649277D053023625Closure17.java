package com.mivorio.dev854418.app973990;

final class Shoutcastradio1582649277D053023625Closure17 implements Runnable {
	// Activity
	final Shoutcastradio_1582649277_d053023625 activity;

	// Audio item to show info for
	final AudioItem item;

	// Constructor
	Shoutcastradio1582649277D053023625Closure17( final Shoutcastradio_1582649277_d053023625 activity, final AudioItem item ) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		this.activity.removeDialog( 3 );
		Shoutcastradio_1582649277_d053023625.access$4300( this.activity );
		Shoutcastradio_1582649277_d053023625.access$4500( this.activity );
		this.activity.trackInfoTitle = this.item.title;
		this.activity.trackInfoArtist = "";
		this.activity.trackInfoAlbum = "";
		this.activity.trackInfoYear = "";
		this.activity.trackInfoShoutcast = "";
		this.activity.trackInfoDescription = this.item.description;
		Shoutcastradio_1582649277_d053023625.access$4100( this.activity );
		this.activity.showingTrackInfo = true;
		this.activity.showDialog( 2 );
	}
}
