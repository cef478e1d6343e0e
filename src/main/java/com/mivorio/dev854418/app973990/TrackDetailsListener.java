package com.mivorio.dev854418.app973990;

// Receives the tags of a track on the UI thread (null when they could not be read)
public interface TrackDetailsListener {
    void onTrackDetails(TrackDetails details);
}
