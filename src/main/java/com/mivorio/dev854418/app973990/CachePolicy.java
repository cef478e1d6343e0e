package com.mivorio.dev854418.app973990;

public class CachePolicy {
    // Downloads to the audio cache are allowed.
    public static boolean isAllowed() {
        return true;
    }

    // Downloaded files are kept.
    public static boolean isCachingEnabled() {
        return true;
    }

    // Items left QUEUED are queued again.
    public static boolean isAutoDownloadEnabled() {
        return true;
    }
}
