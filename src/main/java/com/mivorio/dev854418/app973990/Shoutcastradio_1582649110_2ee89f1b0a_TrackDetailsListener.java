/*
 * Callback for a track-details lookup: closes dialog 3, fills the activity's track-info fields
 * from the item and the returned details, clears the pending lookup references and opens dialog 2.
 */
package com.mivorio.dev854418.app973990;

final class Shoutcastradio_1582649110_2ee89f1b0a_TrackDetailsListener
        implements TrackDetailsListener {
    private final AudioItem item;
    private final Shoutcastradio_1582649110_2ee89f1b0a activity;

    Shoutcastradio_1582649110_2ee89f1b0a_TrackDetailsListener(Shoutcastradio_1582649110_2ee89f1b0a activity,
            AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackDetails(final TrackDetails td) {
        activity.removeDialog(3);
        activity.gettingTrackInfoItem = null;
        activity.trackInfoTitle = item.title;
        // A null result still opens the dialog, with empty strings rather than nulls for artist,
        // album and year, matching the state ShowItemInfo leaves.
        if (td != null) {
            activity.trackInfoArtist = td.artist;
            activity.trackInfoAlbum = td.album;
            activity.trackInfoYear = td.year;
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.trackInfoTask = null;
        activity.showDialog(2);
    }
}
