/*
 * Immutable snapshot of a stream server's listener counts, status, bitrate and song title.
 */
package com.mivorio.dev854418.app973990;

// The figures of a SHOUTCAST v1 server's /7.html
public class StreamStats {
    /**
     * Shared by empty(); another instance built from zeros is not == to it, so code meaning no
     * figures must use empty().
     */
    private static final StreamStats EMPTY = new StreamStats(0, 0, 0, 0, 0, 0, "");

    final int currentListeners;
    final int status;
    final int peakListeners;
    final int maxListeners;
    final int uniqueListeners;
    final int bitrate;
    private final String songTitle;

    StreamStats(int currentListeners, int status, int peakListeners, int maxListeners, int uniqueListeners, int bitrate, String songTitle) {
        this.currentListeners = currentListeners;
        this.status = status;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        this.bitrate = bitrate;
        // Null is stored as an empty string, so getSongTitle never returns null.
        this.songTitle = songTitle != null ? songTitle : "";
    }

    // No figures: the one instance the screens compare with ==
    static StreamStats empty() {
        return EMPTY;
    }

    String getSongTitle() {
        return songTitle;
    }
}
