/*
 * Bridges a stream-info lookup back to the activity: a result starts the track-details load for
 * the same item, and only error codes -3 and -1 record the message in lastBadHtml.
 */
package com.mivorio.dev854418.app973990;

final class Shoutcastradio_1582649363_197cabddad_StreamInfoListener implements StreamInfoTask.TrackLookupListener {
    final Shoutcastradio_1582649363_197cabddad activity;
    final AudioItem item;

    Shoutcastradio_1582649363_197cabddad_StreamInfoListener(Shoutcastradio_1582649363_197cabddad activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onResult(StreamStats stats) {
        // The item captured at construction is passed on, so the details load applies to the same
        // entry that started the lookup.
        this.activity.startTrackInfoLoad(this.item, stats);
    }

    @Override
    public final void onError(String message, int code) {
        if (code == -3 || code == -1) {
            this.activity.lastBadHtml = message;
        }
    }
}
