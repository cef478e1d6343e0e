/*
 * Receives StreamInfoTask lookup results for one AudioItem and passes successful stats, together
 * with that item, to the outer activity's onTrackInfoLoaded.
 */
package com.mivorio.dev854418.app973990;

final class Shoutcastradio_1582649450_139cf545eb_StreamInfoListener implements StreamInfoTask.TrackLookupListener {

    final Shoutcastradio_1582649450_139cf545eb outer;
    final AudioItem item;

    Shoutcastradio_1582649450_139cf545eb_StreamInfoListener(Shoutcastradio_1582649450_139cf545eb outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onResult(StreamStats stats) {
        outer.onTrackInfoLoaded(item, stats);
    }

    @Override
    public final void onError(String badHtml, int errorCode) {
        // Only error codes -3 and -1 keep the returned HTML in lastBadHtml; other errors are
        // ignored here.
        if (errorCode == -3 || errorCode == -1) {
            outer.lastBadHtml = badHtml;
        }
    }
}
