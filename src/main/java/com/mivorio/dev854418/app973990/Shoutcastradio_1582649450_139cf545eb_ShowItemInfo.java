/*
 * Runnable that fills the outer activity's track-info fields from an AudioItem alone: it removes
 * dialog 3, clears the pending item and task, blanks the artist, album, year and shoutcast fields,
 * resets scrolling, then shows dialog 2.
 */
package com.mivorio.dev854418.app973990;

final class Shoutcastradio_1582649450_139cf545eb_ShowItemInfo implements Runnable {

    final Shoutcastradio_1582649450_139cf545eb outer;
    final AudioItem item;

    Shoutcastradio_1582649450_139cf545eb_ShowItemInfo(Shoutcastradio_1582649450_139cf545eb outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        outer.pendingItem = null;
        outer.trackInfoTask = null;
        outer.trackInfoTitle = item.title;
        outer.trackInfoArtist = "";
        outer.trackInfoAlbum = "";
        outer.trackInfoYear = "";
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        outer.trackInfoScrollY = 0;
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }
}
