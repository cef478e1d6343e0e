/*
 * Track details callback that fills the activity's track info fields from the item and the
 * returned details, then removes dialog 3 and shows dialog 2.
 */
package com.mivorio.dev854418.app973990;

final class Shoutcastradio_1582649277_d053023625_TrackDetailsListener implements TrackDetailsListener {
	// Activity
	final Shoutcastradio_1582649277_d053023625 activity;

	// Audio item to look up
	final AudioItem item;

	// Constructor
	Shoutcastradio_1582649277_d053023625_TrackDetailsListener( final Shoutcastradio_1582649277_d053023625 activity, final AudioItem item ) {
		this.activity = activity;
		this.item = item;
	}

	@Override
    public final void onTrackDetails( final TrackDetails details ) {
		this.activity.removeDialog( 3 );
		this.activity.trackInfoItem = null;
		this.activity.trackInfoTitle = this.item.title;
		// A null details result still shows the info, with artist, album and year set to empty
		// strings rather than left from a previous lookup.
		if ( details != null ) {
			this.activity.trackInfoArtist = details.artist;
			this.activity.trackInfoAlbum = details.album;
			this.activity.trackInfoYear = details.year;
		} else {
			this.activity.trackInfoArtist = "";
			this.activity.trackInfoAlbum = "";
			this.activity.trackInfoYear = "";
		}
		// The shoutcast field is never taken from details; it is emptied on both paths.
		this.activity.trackInfoShoutcast = "";
		this.activity.trackInfoDescription = this.item.description;
		this.activity.trackInfoScrollY = 0;
		this.activity.showingTrackInfo = true;
		this.activity.trackInfoTask = null;
		this.activity.showDialog( 2 );
	}
}
