package com.mivorio.dev854418.app973990;

final class Shoutcastradio1582649277D053023625Closure16 implements TrackDetailsListener {
	// Activity
	final Shoutcastradio_1582649277_d053023625 activity;

	// Audio item to look up
	final AudioItem item;

	// Constructor
	Shoutcastradio1582649277D053023625Closure16( final Shoutcastradio_1582649277_d053023625 activity, final AudioItem item ) {
		this.activity = activity;
		this.item = item;
	}

	@Override
    public final void onTrackDetails( final TrackDetails details ) {
		this.activity.removeDialog( 3 );
		Shoutcastradio_1582649277_d053023625.access$4300( this.activity );
		this.activity.trackInfoTitle = this.item.title;
		if ( details != null ) {
			this.activity.trackInfoArtist = details.artist;
			this.activity.trackInfoAlbum = details.album;
			this.activity.trackInfoYear = details.year;
		} else {
			this.activity.trackInfoArtist = "";
			this.activity.trackInfoAlbum = "";
			this.activity.trackInfoYear = "";
		}
		this.activity.trackInfoShoutcast = "";
		this.activity.trackInfoDescription = this.item.description;
		Shoutcastradio_1582649277_d053023625.access$4100( this.activity );
		this.activity.showingTrackInfo = true;
		Shoutcastradio_1582649277_d053023625.access$4500( this.activity );
		this.activity.showDialog( 2 );
	}
}
