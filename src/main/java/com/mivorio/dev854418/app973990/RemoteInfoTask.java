/*
 * Reads the artist, album and year tags of the URL given to execute on a background thread, then
 * hands them, or null on failure, to the listener on the UI thread.
 */
package com.mivorio.dev854418.app973990;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

// Reads the tags of a file on the network
public class RemoteInfoTask extends AsyncTask<String, Void, TrackDetails> implements BackgroundTask {
    private final TrackDetailsListener listener;

    RemoteInfoTask(TrackDetailsListener listener) {
        this.listener = listener;
    }

    @Override
    protected TrackDetails doInBackground(String... urls) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Only urls[0] is read, and the empty header map adds no request headers; an
            // unreadable source throws a RuntimeException, which yields null.
            retriever.setDataSource(urls[0], new HashMap<String, String>());
            return TrackDetails.from(retriever);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPostExecute(TrackDetails details) {
        listener.onTrackDetails(details);
    }
}
