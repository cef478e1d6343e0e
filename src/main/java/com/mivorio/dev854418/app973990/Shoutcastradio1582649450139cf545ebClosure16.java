package com.mivorio.dev854418.app973990;

final class Shoutcastradio1582649450139cf545ebClosure16 implements TrackDetailsListener {

    final Shoutcastradio_1582649450_139cf545eb outer;
    final AudioItem item;

    Shoutcastradio1582649450139cf545ebClosure16(Shoutcastradio_1582649450_139cf545eb outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onTrackDetails(TrackDetails details) {
        outer.removeDialog(3);
        Shoutcastradio_1582649450_139cf545eb.access$4300(outer);
        outer.trackInfoTitle = item.title;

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
        Shoutcastradio_1582649450_139cf545eb.access$4100(outer);
        outer.showingTrackInfo = true;
        Shoutcastradio_1582649450_139cf545eb.access$4500(outer);
        outer.showDialog(2);
    }
}
