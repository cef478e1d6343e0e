/*
 * Reads one named audio cache file into a fresh AudioCacheMap on the IntentService worker thread.
 * It registers the map with AudioCacheService unless the load was cancelled. It reports the
 * outcome as a local broadcast whose action ends in LOADED, CANCELLED, FILE_NOT_FOUND or ERROR.
 * The cancel handle is a volatile field because onDestroy runs on the main thread while
 * onHandleIntent may still be loading.
 */
package com.mivorio.dev854418.app973990;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 <b>AudioCacheLoader</b>
 <p>
 Used as an intent service, this class loads an audio cache map from its file and registers it with AudioCacheService.
 </p>
 **/
public class AudioCacheLoader extends IntentService {
    private volatile CacheWorker cacheWorker;

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    public void onDestroy() {
        CacheWorker worker = cacheWorker;
        if (worker != null) {
            worker.cancel();
            cacheWorker = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) return;
        String fileName = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
        String result = "ERROR";
        // A missing or empty name skips loading but still broadcasts ERROR, so every non-null
        // request gets an answer.
        if (fileName != null && fileName.length() > 0) {
            AudioCacheMap map = new AudioCacheMap();
            CacheWorker worker = new CancelSignal();
            cacheWorker = worker;
            try {
                map.loadCache(this, fileName, worker);
                // Cancellation ends the load without an exception, so this flag keeps a map whose
                // load was cut short from being registered.
                if (worker.isCancelled()) {
                    result = "CANCELLED";
                } else {
                    AudioCacheService.registerMap(fileName, map);
                    result = "LOADED";
                }
            } catch (FileNotFoundException e) {
                result = "FILE_NOT_FOUND";
            } catch (IOException e) {
                e.printStackTrace();
            }
            cacheWorker = null;
        }
        Intent i = new Intent();
        i.setAction("com.mivorio.dev854418.app973990.AudioCacheLoader.broadcast." + result);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(AudioCacheService.EXTRA_FILENAME, fileName);
        // The merge-and-delete flag from the request is passed back unchanged, defaulting to
        // false.
        i.putExtra(AudioCacheService.EXTRA_MERGE_AND_DELETE, intent.getBooleanExtra(AudioCacheService.EXTRA_MERGE_AND_DELETE, false));
        LocalBroadcastManager.getInstance(this).sendBroadcast(i);
    }
}
