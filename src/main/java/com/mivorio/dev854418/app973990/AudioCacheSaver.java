/*
 * Writes the AudioCacheMap that AudioCacheService holds for a file name back to that file on the
 * IntentService worker thread. It then reports SAVED, CANCELLED or ERROR through a local
 * broadcast. On Android O and later, each start first puts the service in the foreground with a
 * saving notification, and onDestroy takes it down again using the foreground flag. onDestroy also
 * cancels a save in progress through the volatile worker field, which is shared with the worker
 * thread.
 */
package com.mivorio.dev854418.app973990;

import android.app.IntentService;
import android.app.Notification;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

/**
 <b>AudioCacheSaver</b>
 <p>
 Used as a foreground intent service, this class saves the audio cache map registered under a file name to that file.
 </p>
 **/
public class AudioCacheSaver extends IntentService {
    private static String channelId = "audio_cache";

    private boolean foreground;
    private volatile CacheWorker cacheWorker;

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    public void onDestroy() {
        CacheWorker worker = cacheWorker;
        if (worker != null) {
            worker.cancel();
            cacheWorker = null;
        }
        // The service only leaves the foreground if onStartCommand entered it, which happens only
        // on O and later with a non-null intent; true also removes the notification.
        if (foreground) {
            stopForeground(true);
            foreground = false;
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int sid) {
        // Going foreground happens here, on the start call, because onHandleIntent runs later on
        // the worker thread.
        if (intent != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification runningNotification = new NotificationCompat.Builder(getApplicationContext(), channelId)
                    .setContentTitle(getString(R.string.audio_notification_saving))
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .setSmallIcon(R.drawable.ic_save_white_24dp)
                    .setShowWhen(false)
                    .build();
            foreground = true;
            startForeground(R.id.audio_cache_save_notification, runningNotification);
        }
        return super.onStartCommand(intent, flags, sid);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) return;
        String fileName = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
        AudioCacheMap map = AudioCacheService.findMap(fileName);
        String result = "ERROR";
        // When no map is registered for the name, nothing is written and the result stays ERROR.
        if (map != null) {
            CacheWorker worker = new CancelSignal();
            cacheWorker = worker;
            try {
                map.saveCache(this, fileName, worker);
                // A cancelled save returns normally, so only the flag tells it apart from a
                // finished one.
                result = worker.isCancelled() ? "CANCELLED" : "SAVED";
            } catch (IOException e) {
                // An IOException leaves the result as ERROR; the broadcast below is still sent.
                e.printStackTrace();
            }
            cacheWorker = null;
        }
        Intent i = new Intent();
        i.setAction("com.mivorio.dev854418.app973990.AudioCacheSaver.broadcast." + result);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(AudioCacheService.EXTRA_FILENAME, fileName);
        LocalBroadcastManager.getInstance(this).sendBroadcast(i);
    }
}
