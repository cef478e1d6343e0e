/*
 * Runnable that fills dialog 2 from the item alone, with no lookup: it closes dialog 3, clears the
 * pending track and lookup task, takes the item's title and description, blanks the other fields
 * and resets scrolling.
 */
package com.mivorio.dev854418.app973990;

final class Shoutcastradio_1582649522_d032af80d1_ShowItemInfo implements Runnable {
	final Shoutcastradio_1582649522_d032af80d1 activity;
	final AudioItem item;

	Shoutcastradio_1582649522_d032af80d1_ShowItemInfo(Shoutcastradio_1582649522_d032af80d1 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		activity.pendingTrack = null;
		activity.trackInfoTask = null;
		activity.trackInfoTitle = item.title;
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
