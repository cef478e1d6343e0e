/*
 * A mutable record of one URI's cache entry (state, pinned flag, file path, index), starting as
 * NONE and unpinned.
 */
package com.mivorio.dev854418.app973990;

public class CacheItem {
    public enum CacheState { NONE, QUEUED, DOWNLOADING, DOWNLOADED, READY, CANCELLED, ERROR, PLAYING, STREAMING, PAUSED, STOPPED }

    public CacheState state = CacheState.NONE;
    public boolean pinned;
    public String fileName = "";
    public int index;

    public static CacheItem empty() {
        return new CacheItem();
    }
}
