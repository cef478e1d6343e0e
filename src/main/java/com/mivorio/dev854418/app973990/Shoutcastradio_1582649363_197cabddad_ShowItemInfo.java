/*
 * Fills the activity's track-info fields from the item alone, with artist, album, year and the
 * other text blank, then swaps dialog 3 for dialog 2.
 */
package com.mivorio.dev854418.app973990;

final class Shoutcastradio_1582649363_197cabddad_ShowItemInfo implements Runnable {
    final Shoutcastradio_1582649363_197cabddad activity;
    final AudioItem item;

    Shoutcastradio_1582649363_197cabddad_ShowItemInfo(Shoutcastradio_1582649363_197cabddad activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        // Both pending fields are reset to null before the dialog shows, so the activity holds no
        // lookup in progress.
        this.activity.pendingItem = null;
        this.activity.pendingLoader = null;
        this.activity.trackInfoTitle = this.item.title;
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.description;
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
