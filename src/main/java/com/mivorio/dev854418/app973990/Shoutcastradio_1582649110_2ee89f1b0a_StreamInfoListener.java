/*
 * Stream lookup callback tied to one item: a result is passed with that item to the activity's
 * onTrackInfoLoaded, while an error only stores its message in lastBadHtml, and only for codes -3
 * and -1; other errors are dropped.
 */
package com.mivorio.dev854418.app973990;

final class Shoutcastradio_1582649110_2ee89f1b0a_StreamInfoListener implements StreamInfoTask.TrackLookupListener {
    private final AudioItem item;
    private final Shoutcastradio_1582649110_2ee89f1b0a activity;

    Shoutcastradio_1582649110_2ee89f1b0a_StreamInfoListener(Shoutcastradio_1582649110_2ee89f1b0a activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onError(final String message, final int httpResponse) {
        // Keep the raw response only for these two failure codes
        if (httpResponse == -3 || httpResponse == -1) {
            // Overwrites any earlier stored message; nothing in this class clears it.
            activity.lastBadHtml = message;
        }
    }

    @Override
    public final void onResult(final StreamStats streamStats) {
        activity.onTrackInfoLoaded(item, streamStats);
    }
}
