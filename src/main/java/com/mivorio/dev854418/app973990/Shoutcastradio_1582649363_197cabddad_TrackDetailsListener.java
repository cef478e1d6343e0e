/*
 * Receives the result of a track-details lookup and shows it: it removes dialog 3, copies the
 * item's title and description and the artist, album and year from the details into the activity,
 * resets scrolling and shows dialog 2.
 */
package com.mivorio.dev854418.app973990;

final class Shoutcastradio_1582649363_197cabddad_TrackDetailsListener implements TrackDetailsListener {
    final Shoutcastradio_1582649363_197cabddad activity;
    final AudioItem item;

    Shoutcastradio_1582649363_197cabddad_TrackDetailsListener(Shoutcastradio_1582649363_197cabddad activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackDetails(TrackDetails details) {
        this.activity.removeDialog(3);
        this.activity.pendingItem = null;
        this.activity.trackInfoTitle = this.item.title;
        // A null result still shows the dialog, with artist, album and year set blank so values
        // from an earlier track do not remain.
        if (details != null) {
            this.activity.trackInfoArtist = details.artist;
            this.activity.trackInfoAlbum = details.album;
            this.activity.trackInfoYear = details.year;
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        // This field is always blank on this path, whatever the details hold.
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.description;
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        // Cleared last, just before the dialog is shown, after all the fields are filled.
        this.activity.pendingLoader = null;
        this.activity.showDialog(2);
    }
}
