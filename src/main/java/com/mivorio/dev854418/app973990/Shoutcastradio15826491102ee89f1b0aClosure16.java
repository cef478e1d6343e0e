package com.mivorio.dev854418.app973990;

final class Shoutcastradio15826491102ee89f1b0aClosure16
        implements TrackDetailsListener {
    private final AudioItem item;
    private final Shoutcastradio_1582649110_2ee89f1b0a activity;

    Shoutcastradio15826491102ee89f1b0aClosure16(Shoutcastradio_1582649110_2ee89f1b0a activity,
            AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackDetails(final TrackDetails td) {
        activity.removeDialog(3);
        Shoutcastradio_1582649110_2ee89f1b0a.access$4300(activity);
        activity.trackInfoTitle = item.title;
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
        Shoutcastradio_1582649110_2ee89f1b0a.access$4100(activity);
        activity.showingTrackInfo = true;
        Shoutcastradio_1582649110_2ee89f1b0a.access$4500(activity);
        activity.showDialog(2);
    }
}
