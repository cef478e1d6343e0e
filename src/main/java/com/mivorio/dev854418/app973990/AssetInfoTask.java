/*
 * Reads the metadata tags of one asset file on a background thread and passes the resulting
 * TrackDetails, or null on failure, to a listener on the main thread.
 */
package com.mivorio.dev854418.app973990;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

// Reads the tags of an asset
public class AssetInfoTask extends AsyncTask<AssetFileDescriptor, Void, TrackDetails> implements BackgroundTask {
    private final TrackDetailsListener listener;

    AssetInfoTask(TrackDetailsListener listener) {
        this.listener = listener;
    }

    @Override
    protected TrackDetails doInBackground(AssetFileDescriptor... files) {
        // Only the first descriptor is read, and any others are ignored.
        AssetFileDescriptor afd = files[0];
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // The offset and length pick out this asset's bytes inside the shared descriptor of
            // the packed file.
            retriever.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            return TrackDetails.from(retriever);
        } catch (RuntimeException e) {
            // A RuntimeException while opening or reading the tags becomes a null result, so the
            // listener must accept null.
            return null;
        } finally {
            // Runs on success and on failure, so the retriever is released and the descriptor
            // closed either way; an IOException from close is only printed.
            try {
                retriever.release();
                afd.close();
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
