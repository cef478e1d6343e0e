/*
 * A CacheWorker whose volatile flag makes one thread's cancel visible to the polling thread.
 */
package com.mivorio.dev854418.app973990;

public class CancelSignal implements CacheWorker {
    private volatile boolean cancelled;

    @Override
    public void cancel() {
        cancelled = true;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }
}
