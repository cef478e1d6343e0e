package com.mivorio.dev854418.app973990;

final class Shoutcastradio1582649450139cf545ebClosure17 implements Runnable {

    final Shoutcastradio_1582649450_139cf545eb outer;
    final AudioItem item;

    Shoutcastradio1582649450139cf545ebClosure17(Shoutcastradio_1582649450_139cf545eb outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Shoutcastradio_1582649450_139cf545eb.access$4300(outer);
        Shoutcastradio_1582649450_139cf545eb.access$4500(outer);
        outer.trackInfoTitle = item.title;
        outer.trackInfoArtist = "";
        outer.trackInfoAlbum = "";
        outer.trackInfoYear = "";
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        Shoutcastradio_1582649450_139cf545eb.access$4100(outer);
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }
}
