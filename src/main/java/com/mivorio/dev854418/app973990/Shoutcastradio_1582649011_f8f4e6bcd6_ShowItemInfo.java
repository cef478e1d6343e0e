/*
 * Runnable that fills the owner's track-info fields from the item alone, blanking the artist,
 * album, year and Shoutcast fields, then swaps the owner's dialogs.
 */
package com.mivorio.dev854418.app973990;

final class Shoutcastradio_1582649011_f8f4e6bcd6_ShowItemInfo
		implements Runnable
{	
	final Shoutcastradio_1582649011_f8f4e6bcd6 owner;
	final AudioItem item;

	Shoutcastradio_1582649011_f8f4e6bcd6_ShowItemInfo(Shoutcastradio_1582649011_f8f4e6bcd6 ref, AudioItem item)
	{
		owner = ref;
		this.item = item;
	}

	// Shows the track info dialog with only the item's own title and description.
	@Override
	public final void run()
	{
		owner.removeDialog(3);
		// Clears the pending lookup and its task so the owner treats the lookup as finished.
		owner.pendingItem = null;
		owner.currentTask = null;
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
