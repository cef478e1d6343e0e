package com.mivorio.dev854418.app973990;

final class Shoutcastradio15826491102ee89f1b0aClosure15 implements StreamInfoTask.TrackLookupListener {
    private final AudioItem item;
    private final Shoutcastradio_1582649110_2ee89f1b0a activity;

    Shoutcastradio15826491102ee89f1b0aClosure15(Shoutcastradio_1582649110_2ee89f1b0a activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onError(final String message, final int httpResponse) {
        // Keep the raw response only for these two failure codes
        if (httpResponse == -3 || httpResponse == -1) {
            activity.lastBadHtml = message;
        }
    }

    @Override
    public final void onResult(final StreamStats streamStats) {
        Shoutcastradio_1582649110_2ee89f1b0a.access$2700(activity, item, streamStats);
    }
}
