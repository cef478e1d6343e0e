/*
 * Resets the owner's track-info fields to the item's title and description, blanks the artist,
 * album, year and shoutcast fields, and scrolls back to the top before swapping dialog 3 for
 * dialog 2.
 */
package com.mivorio.dev854418.app973990;

final class Shoutcastradio_1582862849_2ccf226ab9_ShowItemInfo implements Runnable {
	final Shoutcastradio_1582862849_2ccf226ab9 owner;
	final AudioItem item;

	Shoutcastradio_1582862849_2ccf226ab9_ShowItemInfo(final Shoutcastradio_1582862849_2ccf226ab9 owner, final AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		// Leaves the owner with no pending track and no running lookup.
		owner.pendingTrack = null;
		owner.trackInfoTask = null;
		owner.trackInfoTitle = item.title;
		owner.trackInfoArtist = "";
		owner.trackInfoAlbum = "";
		owner.trackInfoYear = "";
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;
		owner.trackInfoScrollY = 0;
		owner.showingTrackInfo = true;
		owner.showDialog(2);
	}
}
