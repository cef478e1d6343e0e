/*
 * Declares only the callback that reports a URI's new cache state.
 */
package com.mivorio.dev854418.app973990;

public interface PlaylistLoadTask {
    interface StatusListener {
        void onStatusChanged(String uri, CacheItem.CacheState state);
    }
}
