/*
 * Runnable that shows the activity's track-info dialog for an item using only the item's own title
 * and description, after closing dialog 3 and clearing the pending lookup references.
 */
package com.mivorio.dev854418.app973990;

final class Shoutcastradio_1582649110_2ee89f1b0a_ShowItemInfo implements Runnable {
    private final AudioItem item;
    private final Shoutcastradio_1582649110_2ee89f1b0a activity;

    Shoutcastradio_1582649110_2ee89f1b0a_ShowItemInfo(Shoutcastradio_1582649110_2ee89f1b0a activity,
            AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.gettingTrackInfoItem = null;
        activity.trackInfoTask = null;
        activity.trackInfoTitle = item.title;
        // Reset to empty so values left by an earlier lookup are not shown for this item.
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
