/*
 * Fills the outer activity's track-info fields when TrackDetails arrive for an item, clears the
 * pending item and task, resets scrolling, then removes dialog 3 and shows dialog 2.
 */
package com.mivorio.dev854418.app973990;

final class Shoutcastradio_1582649450_139cf545eb_TrackDetailsListener implements TrackDetailsListener {

    final Shoutcastradio_1582649450_139cf545eb outer;
    final AudioItem item;

    Shoutcastradio_1582649450_139cf545eb_TrackDetailsListener(Shoutcastradio_1582649450_139cf545eb outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onTrackDetails(TrackDetails details) {
        outer.removeDialog(3);
        outer.pendingItem = null;
        outer.trackInfoTitle = item.title;

        // A null result still opens the dialog, with artist, album and year left blank; title and
        // description always come from the item.
        if (details != null) {
            outer.trackInfoArtist = details.artist;
            outer.trackInfoAlbum = details.album;
            outer.trackInfoYear = details.year;
        } else {
            outer.trackInfoArtist = "";
            outer.trackInfoAlbum = "";
            outer.trackInfoYear = "";
        }
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        outer.trackInfoScrollY = 0;
        outer.showingTrackInfo = true;
        outer.trackInfoTask = null;
        outer.showDialog(2);
    }
}
