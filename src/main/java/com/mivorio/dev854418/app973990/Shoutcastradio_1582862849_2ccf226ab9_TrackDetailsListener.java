/*
 * Fills the owner's track-info fields once the details for one item arrive. The title and
 * description come from the item, and the artist, album and year come from the details, or are
 * blank strings when the details are null. It then closes dialog 3, clears the pending track and
 * lookup task, and opens dialog 2.
 */
package com.mivorio.dev854418.app973990;

final class Shoutcastradio_1582862849_2ccf226ab9_TrackDetailsListener implements TrackDetailsListener {
	final Shoutcastradio_1582862849_2ccf226ab9 owner;
	final AudioItem item;

	Shoutcastradio_1582862849_2ccf226ab9_TrackDetailsListener(final Shoutcastradio_1582862849_2ccf226ab9 owner, final AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onTrackDetails(final TrackDetails details) {
		owner.removeDialog(3);
		owner.pendingTrack = null;
		owner.trackInfoTitle = item.title;
		if (details != null) {
			owner.trackInfoArtist = details.artist;
			owner.trackInfoAlbum = details.album;
			owner.trackInfoYear = details.year;
		} else {
			owner.trackInfoArtist = "";
			owner.trackInfoAlbum = "";
			owner.trackInfoYear = "";
		}
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;
		owner.trackInfoScrollY = 0;
		owner.showingTrackInfo = true;
		owner.trackInfoTask = null;
		owner.showDialog(2);
	}
}
