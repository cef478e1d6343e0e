/*
 * Runs as an IntentService that marks one item as downloaded in a stored audio cache map and
 * reports the outcome through local broadcasts. Each queued request reaches onHandleIntent on a
 * worker thread. There it loads the named cache file, records the item's path, flag and DOWNLOADED
 * state, saves the file back, and replies with SAVED, CANCELLED or ERROR. The cacheWorker field is
 * shared with the main-thread callbacks, so the CANCEL action in onStartCommand, and onDestroy,
 * can cancel whichever load or save is running. On Android O and later each start puts the service
 * in the foreground, and both the cancel path and the end of each handled intent leave it again.
 */
package com.mivorio.dev854418.app973990;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 <b>AudioCacheUpdater</b>
 <p>
 Used as an intent service, this class updates the audio cache for an item.
 </p>
 **/
public class AudioCacheUpdater extends IntentService {
    /**
     * Notification channel for the foreground notification; it is created in onCreate on Android O
     * and later.
     */
    private static String channelId = "audio_cache";
    private static int notificationId = R.id.audio_cache_save_notification;

    /**
     * Set when startForeground is called, and checked in onDestroy and at the end of
     * onHandleIntent so that stopForeground runs there only after the service has entered the
     * foreground.
     */
    private boolean foreground;
    private LocalBroadcastManager broadcaster;

    /**
     * Cancel handle for the load or save in progress; it is written on the worker thread and read
     * by main-thread callbacks, hence volatile.
     */
    private volatile CacheWorker cacheWorker;

    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance(this);

        NotificationManager manager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from Android O; this one is low importance and hidden on the lock
        // screen, with no badge, lights or vibration, so the saving notification stays quiet.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel =
                    new NotificationChannel(channelId,
                            getString(R.string.audio_manager_notification_channel),
                            NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            notificationChannel.setShowBadge(false);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);

            manager.createNotificationChannel(notificationChannel);
        }
    }

    @Override
    public void onDestroy() {
        // The volatile field is read once so that the null check and cancel act on the same worker
        // even if the worker thread replaces it meanwhile.
        CacheWorker worker = cacheWorker;
        if (worker != null) {
            worker.cancel();
            cacheWorker = null;
        }

        if (foreground) {
            stopForeground(true);
            foreground = false;
        }

        super.onDestroy();
    }

    /**
     * Runs on the main thread for each start, before the intent is queued, which lets CANCEL act
     * while onHandleIntent is still busy with an earlier request.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int sid) {
        if (intent != null) {
            // From Android O every non-null start, CANCEL included, shows the saving notification
            // and enters the foreground.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Notification runningNotification = new NotificationCompat.Builder(getApplicationContext(), channelId)
                        .setContentTitle(getString(R.string.audio_notification_saving))
                        .setContentText("")
                        .setCategory(Notification.CATEGORY_SERVICE)
                        .setSmallIcon(R.drawable.ic_save_white_24dp)
                        .setShowWhen(false)
                        .build();
                foreground = true;
                startForeground(notificationId, runningNotification);
            }

            String action = intent.getAction();
            if (action != null) {
                // Cancelling the shared worker makes the running load or save report cancelled;
                // the service then leaves the foreground and stops itself.
                if (action.equals("com.mivorio.dev854418.app973990.AudioCacheUpdater.action.CANCEL")) {
                    // An action cancel was requested from a notification.
                    CacheWorker worker = cacheWorker;
                    if (worker != null)
                        worker.cancel();

                    stopForeground(true);
                    foreground = false;
                    stopSelf();
                }
            }
        }

        // The superclass queues the intent for onHandleIntent, CANCEL intents included.
        return super.onStartCommand(intent, flags, sid);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The label lets every failure or cancellation exit with break handle and still reach the
        // foreground cleanup at the end.
        handle:
        if (intent != null) {
            final String action = intent.getAction();

            // Needs non-empty file name, key and path extras; a missing or empty one sends ERROR
            // and no file work is done.
            if ("com.mivorio.dev854418.app973990.AudioCacheUpdater.action.SET_DOWNLOADED".equals(action)) {
                // Mark the given item as downloaded in the audio cache map.
                final String fileName = intent.getStringExtra("com.mivorio.dev854418.app973990.extra.AUDIO_CACHE_FILENAME");
                if (fileName == null || fileName.length() <= 0) {
                    broadcastError(intent);
                    break handle;
                }
                final String key = intent.getStringExtra("com.mivorio.dev854418.app973990.extra.KEY");
                if (key == null || key.length() <= 0) {
                    broadcastError(intent);
                    break handle;
                }
                final String path = intent.getStringExtra("com.mivorio.dev854418.app973990.extra.PATH");
                if (path == null || path.length() <= 0) {
                    broadcastError(intent);
                    break handle;
                }

                AudioCacheMap audioCacheMap = new AudioCacheMap();

                // Load the main audio cache
                CacheWorker loader = new CancelSignal();
                // Publishing the signal before loading lets onStartCommand or onDestroy cancel the
                // load from the main thread.
                cacheWorker = loader;
                try {
                    audioCacheMap.loadCache(this, fileName, loader);
                    // A cancelled load ends the request with CANCELLED, and the save is never
                    // attempted.
                    if (loader.isCancelled()) {
                        broadcastCancelled(intent);
                        cacheWorker = null;
                        break handle;
                    }
                    cacheWorker = null;
                } catch (FileNotFoundException e) {
                    // No cache file exists yet.
                } catch (IOException e) {
                    // Any read failure other than a missing file sends ERROR and skips the update
                    // and save.
                    e.printStackTrace();
                    broadcastError(intent);
                    cacheWorker = null;
                    break handle;
                }

                // Records the item's path, sets its flag and marks it DOWNLOADED before the map is
                // written back to the same file it was loaded from.
                audioCacheMap.setFilePath(key, path);
                audioCacheMap.setFlag(key, true);
                audioCacheMap.setState(key, CacheItem.CacheState.DOWNLOADED);

                if (fileName != null && fileName.length() > 0) {
                    // Update the cache.
                    CacheWorker saver = new CancelSignal();
                    // A fresh signal for the save, published again so a cancel can reach it.
                    cacheWorker = saver;
                    try {
                        audioCacheMap.saveCache(this, fileName, saver);
                        if (saver.isCancelled()) {
                            // The operation was cancelled
                            broadcastCancelled(intent);
                            break handle;
                        }

                        cacheWorker = null;
                        // On success the SAVED broadcast carries the request's extras, so
                        // receivers get back the same file name, key and path.
                        Intent i = new Intent();
                        i.setAction("com.mivorio.dev854418.app973990.AudioCacheUpdater.broadcast.SAVED");
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        if (intent != null)
                            i.putExtras(intent.getExtras());
                        this.broadcaster.sendBroadcast(i);
                        break handle;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Reached after saveCache throws an IOException, because every other path leaves
                // the block earlier.
                broadcastError(intent);

            } else if ("com.mivorio.dev854418.app973990.AudioCacheUpdater.action.CANCEL".equals(action)) {
                // Nothing to do here; cancellation is handled in onStartCommand.
            }
        }

        // Stop foreground progress notification.
        if (foreground) {
            stopForeground(true);
            foreground = false;
        }
    }

    /**
     * Sends CANCELLED through the app-local broadcaster with a copy of the request's extras, so
     * receivers can tell which item was cancelled.
     */
    private void broadcastCancelled(Intent intent) {
        Intent i = new Intent();
        i.setAction("com.mivorio.dev854418.app973990.AudioCacheUpdater.broadcast.CANCELLED");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        if (intent != null)
            i.putExtras(intent.getExtras());
        this.broadcaster.sendBroadcast(i);
    }

    /**
     * Sends ERROR the same way, with the request's extras, whether a required extra was missing or
     * a read or write failed.
     */
    private void broadcastError(Intent intent) {
        Intent i = new Intent();
        i.setAction("com.mivorio.dev854418.app973990.AudioCacheUpdater.broadcast.ERROR");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        if (intent != null)
            i.putExtras(intent.getExtras());
        this.broadcaster.sendBroadcast(i);
    }

}
