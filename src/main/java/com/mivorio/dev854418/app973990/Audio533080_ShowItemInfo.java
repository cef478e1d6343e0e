/*
 * Runnable that closes the activity's dialog 3 and opens dialog 2 with only the item's title and
 * description. It blanks the other track fields and clears the pending item and task.
 */
package com.mivorio.dev854418.app973990;

// Shows the track dialog without track details.
final class Audio533080_ShowItemInfo implements Runnable {

	final Audio533080 activity;
	final AudioItem item;
	
	Audio533080_ShowItemInfo(Audio533080 activity, AudioItem item) {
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
		// Set before showDialog, so the dialog is built from the fields above.
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
