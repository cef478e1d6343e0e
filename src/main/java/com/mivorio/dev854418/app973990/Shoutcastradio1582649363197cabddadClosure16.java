package com.mivorio.dev854418.app973990;

final class Shoutcastradio1582649363197cabddadClosure16 implements TrackDetailsListener {
    final Shoutcastradio_1582649363_197cabddad activity;
    final AudioItem item;

    Shoutcastradio1582649363197cabddadClosure16(Shoutcastradio_1582649363_197cabddad activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackDetails(TrackDetails details) {
        this.activity.removeDialog(3);
        Shoutcastradio_1582649363_197cabddad.access$4300(this.activity);
        this.activity.trackInfoTitle = this.item.title;
        if (details != null) {
            this.activity.trackInfoArtist = details.artist;
            this.activity.trackInfoAlbum = details.album;
            this.activity.trackInfoYear = details.year;
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.description;
        Shoutcastradio_1582649363_197cabddad.access$4100(this.activity);
        this.activity.showingTrackInfo = true;
        Shoutcastradio_1582649363_197cabddad.access$4500(this.activity);
        this.activity.showDialog(2);
    }
}
