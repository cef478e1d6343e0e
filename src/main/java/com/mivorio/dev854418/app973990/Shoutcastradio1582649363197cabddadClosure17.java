package com.mivorio.dev854418.app973990;

final class Shoutcastradio1582649363197cabddadClosure17 implements Runnable {
    final Shoutcastradio_1582649363_197cabddad activity;
    final AudioItem item;

    Shoutcastradio1582649363197cabddadClosure17(Shoutcastradio_1582649363_197cabddad activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Shoutcastradio_1582649363_197cabddad.access$4300(this.activity);
        Shoutcastradio_1582649363_197cabddad.access$4500(this.activity);
        this.activity.trackInfoTitle = this.item.title;
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.description;
        Shoutcastradio_1582649363_197cabddad.access$4100(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
