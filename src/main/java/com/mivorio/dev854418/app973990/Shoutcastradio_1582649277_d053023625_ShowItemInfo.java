/*
 * Runnable that shows dialog 2 for an audio item using only the item's own title and description,
 * after removing dialog 3 and clearing the artist, album, year and shoutcast fields and any stored
 * item or task.
 */
package com.mivorio.dev854418.app973990;

final class Shoutcastradio_1582649277_d053023625_ShowItemInfo implements Runnable {
	// Activity
	final Shoutcastradio_1582649277_d053023625 activity;

	// Audio item to show info for
	final AudioItem item;

	// Constructor
	Shoutcastradio_1582649277_d053023625_ShowItemInfo( final Shoutcastradio_1582649277_d053023625 activity, final AudioItem item ) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		this.activity.removeDialog( 3 );
		// Every field is overwritten, so nothing from an earlier item carries over into this
		// display.
		this.activity.trackInfoItem = null;
		this.activity.trackInfoTask = null;
		this.activity.trackInfoTitle = this.item.title;
		this.activity.trackInfoArtist = "";
		this.activity.trackInfoAlbum = "";
		this.activity.trackInfoYear = "";
		this.activity.trackInfoShoutcast = "";
		this.activity.trackInfoDescription = this.item.description;
		this.activity.trackInfoScrollY = 0;
		this.activity.showingTrackInfo = true;
		this.activity.showDialog( 2 );
	}
}
