package com.mivorio.dev854418.app973990;

final class Shoutcastradio15826491102ee89f1b0aClosure17 implements Runnable {
    private final AudioItem item;
    private final Shoutcastradio_1582649110_2ee89f1b0a activity;

    Shoutcastradio15826491102ee89f1b0aClosure17(Shoutcastradio_1582649110_2ee89f1b0a activity,
            AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Shoutcastradio_1582649110_2ee89f1b0a.access$4300(activity);
        Shoutcastradio_1582649110_2ee89f1b0a.access$4500(activity);
        activity.trackInfoTitle = item.title;
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        Shoutcastradio_1582649110_2ee89f1b0a.access$4100(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
