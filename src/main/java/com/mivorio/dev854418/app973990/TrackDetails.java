/*
 * Holds the artist, album and year tags of one file as the raw strings MediaMetadataRetriever
 * returns.
 */
package com.mivorio.dev854418.app973990;

import android.media.MediaMetadataRetriever;

// Tags of an audio file
public class TrackDetails {
    String artist;
    String album;
    String year;

    /**
     * Each field is null when the source lacks that tag.
     */
    static TrackDetails from(MediaMetadataRetriever retriever) {
        TrackDetails details = new TrackDetails();
        details.artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
        details.album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
        details.year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
        return details;
    }
}
