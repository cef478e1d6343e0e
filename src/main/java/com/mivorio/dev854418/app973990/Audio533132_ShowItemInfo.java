/*
 * A Runnable that shows the info dialog for an item using only the item's own title and
 * description, with artist, album, year and Shoutcast blank, and clears any pending lookup state
 * first.
 */
package com.mivorio.dev854418.app973990;

final class Audio533132_ShowItemInfo implements Runnable {
	final Audio533132 activity;
	final AudioItem item;

	Audio533132_ShowItemInfo(Audio533132 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		activity.pendingTrackItem = null;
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
