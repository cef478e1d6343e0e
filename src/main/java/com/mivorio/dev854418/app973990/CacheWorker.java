/*
 * A cancel flag that one thread sets and a cache load or save polls between entries.
 */
package com.mivorio.dev854418.app973990;

public interface CacheWorker {
    void cancel();

    boolean isCancelled();
}
