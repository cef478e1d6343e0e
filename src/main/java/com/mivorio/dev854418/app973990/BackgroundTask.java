package com.mivorio.dev854418.app973990;

// A running lookup the screens may cancel (AsyncTask's cancel fits)
public interface BackgroundTask {
    boolean cancel(boolean mayInterruptIfRunning);
}
