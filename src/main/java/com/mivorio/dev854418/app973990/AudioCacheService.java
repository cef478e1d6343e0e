/*
 * Keeps a map of audio URIs to locally cached files and drives the download, save, load and merge
 * work around it by starting helper services and listening for their local broadcasts. Requests
 * arrive as onStartCommand actions or as direct calls on the bound instance. Results come back to
 * four inner receivers, which update the map and re-send them as this service's own AudioCache
 * broadcasts. The active map belongs to currentFileName, and a static registry lets maps be looked
 * up by file name. Timestamps decide whether a save is due, and a count of active downloads
 * decides when to save and drop the foreground notification.
 */
package com.mivorio.dev854418.app973990;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import com.mivorio.dev854418.app973990.CacheItem.CacheState;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Bound clients get a ServiceBinder wrapping this instance, so they call the public methods below
 * directly, on top of the start actions handled in onStartCommand.
 */
public class AudioCacheService extends Service implements PlaylistLoadTask {
    public AudioCacheService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A new binder is built on every bind; each one wraps the same service instance.
        return new ServiceBinder<>(this);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks the system to call onRebind, not onBind, when clients bind again
        // after all of them have unbound.
        return true;
    }

    /**
     * Name of the cache file that owns cacheMap. While it is empty, setCurrentFile carries the
     * existing entries into the first named map instead of saving them.
     */
    private String currentFileName = "";
    /**
     * File handed to AudioCacheSaver and still awaiting its result. startSave ignores a second
     * request for the same name, and any saver result for it resets this to empty.
     */
    private String savingFileName;
    /**
     * File handed to AudioCacheLoader for an ordinary load. startLoad ignores repeats of it, and a
     * LOADED, CANCELLED or error result for it resets this to empty.
     */
    private String loadingFileName;
    /**
     * A load that waits for the running save; the saver receiver starts it after the save ends,
     * whatever the outcome.
     */
    private String pendingLoadFileName = "";
    /**
     * Handles AudioCacheSaver results. A result for any file other than savingFileName is dropped,
     * so a late reply from an earlier save cannot clear the current one.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A successful save stamps lastSaveTime, so needsSave stays false until the next
            // status change moves lastChangeTime past it.
            if ("com.mivorio.dev854418.app973990.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                if (filename != null && filename.equals(savingFileName)) {
                    lastSaveTime = System.currentTimeMillis();
                    Intent savedIntent = new Intent();
                    savedIntent.setAction(BROADCAST_SAVED);
                    savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    savedIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcastManager.sendBroadcast(savedIntent);
                    // The save is cleared before the waiting load starts, so a later save of the
                    // same file is no longer mistaken for a repeat by startSave.
                    savingFileName = "";
                    // For example, if a load of "b" was waiting while "a" was being saved, the
                    // SAVED result for "a" starts the load of "b" here and empties the slot.
                    if (pendingLoadFileName != null && pendingLoadFileName.length() > 0) {
                        startLoad(pendingLoadFileName);
                        pendingLoadFileName = "";
                    }
                }
            } else if ("com.mivorio.dev854418.app973990.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                if (filename != null && filename.equals(savingFileName)) {
                    broadcastCancelled(filename);
                    savingFileName = "";
                    if (pendingLoadFileName != null && pendingLoadFileName.length() > 0) {
                        startLoad(pendingLoadFileName);
                        pendingLoadFileName = "";
                    }
                }
            } else if ("com.mivorio.dev854418.app973990.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                if (filename != null && filename.equals(savingFileName)) {
                    broadcastError();
                    savingFileName = "";
                    if (pendingLoadFileName != null && pendingLoadFileName.length() > 0) {
                        startLoad(pendingLoadFileName);
                        pendingLoadFileName = "";
                    }
                }
            }
        }
    };
    /**
     * Handles AudioCacheLoader results for two kinds of request: an ordinary load started by
     * startLoad, and a merge request from mergeAndDelete, told apart by the merge flag echoed back
     * in the intent.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev854418.app973990.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                if (filename != null && filename.length() > 0) {
                    boolean mergeAndDelete = intent.getBooleanExtra(EXTRA_MERGE_AND_DELETE, false);
                    if (mergeAndDelete) {
                        // For a merge, the loaded map absorbs the current entries and becomes the
                        // current map; only a successful merge counts as a change and is
                        // announced.
                        if (mergeFromCache(filename)) {
                            lastChangeTime = System.currentTimeMillis();
                            broadcastLoaded(filename);
                        }
                    } else {
                        // An ordinary load is applied only if its file is still current; results
                        // for a file the service has since left are ignored.
                        if (filename.equals(currentFileName)) {
                            // loadingFileName still names this file here, so if no map is
                            // registered for it, the startLoad inside switchCache returns at once
                            // instead of starting the same load again. It is cleared only
                            // afterwards.
                            switchCache(filename, true);
                            if (filename.equals(pendingLoadFileName)) pendingLoadFileName = "";
                            lastChangeTime = System.currentTimeMillis();
                            broadcastLoaded(filename);
                            loadingFileName = "";
                        }
                    }
                }
            } else if ("com.mivorio.dev854418.app973990.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                if (filename != null && filename.equals(loadingFileName)) {
                    broadcastCancelled(filename);
                    loadingFileName = "";
                }
            } else if ("com.mivorio.dev854418.app973990.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                boolean mergeAndDelete = intent.getBooleanExtra(EXTRA_MERGE_AND_DELETE, false);
                if (mergeAndDelete) {
                    markNotFound(AudioCacheService.this, filename);
                } else {
                    if (filename != null && filename.equals(loadingFileName)) {
                        broadcastError();
                        loadingFileName = "";
                    }
                }
            } else if ("com.mivorio.dev854418.app973990.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                boolean mergeAndDelete = intent.getBooleanExtra(EXTRA_MERGE_AND_DELETE, false);
                // Errors from merge requests are dropped without marking the file, so a later
                // mergeAndDelete can try the same file again.
                if (!mergeAndDelete) {
                    if (filename != null && filename.equals(loadingFileName)) {
                        broadcastError();
                        loadingFileName = "";
                    }
                }
            }
        }
    };
    /**
     * Handles FileDownloader events. The cache-file extra carries the file that was current when
     * the download or cancel was requested, so isCurrent tells whether the download belongs to the
     * active map.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String filename = intent.getStringExtra("com.mivorio.dev854418.app973990.extra.AUDIO_CACHE_FILENAME");
            boolean isCurrent = filename != null && filename.equals(currentFileName);
            if ("com.mivorio.dev854418.app973990.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                String fromUrl = intent.getStringExtra(EXTRA_FROM_URI);
                if (fromUrl != null && fromUrl.length() > 0) {
                    // An event is applied to the active map if the download was started for it, or
                    // if the URI already has an entry there anyway.
                    if (isCurrent || cacheMap.hasItem(fromUrl)) {
                        String toPath = intent.getStringExtra(EXTRA_TO_PATH);
                        cacheMap.setState(fromUrl, CacheState.DOWNLOADING);
                        // Marks the URI pending, so its later DOWNLOADED, CANCELLED or ERROR event
                        // ends one active download. The set ignores repeats.
                        addPending(fromUrl);
                        Intent downloadingIntent = new Intent();
                        downloadingIntent.setAction("com.mivorio.dev854418.app973990.AudioCache.broadcast.DOWNLOADING");
                        downloadingIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        downloadingIntent.putExtra(EXTRA_FROM_URI, fromUrl);
                        downloadingIntent.putExtra(EXTRA_TO_PATH, toPath);
                        broadcastManager.sendBroadcast(downloadingIntent);
                    }
                }
            } if ("com.mivorio.dev854418.app973990.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                String fromUrl = intent.getStringExtra(EXTRA_FROM_URI);
                if (fromUrl != null && fromUrl.length() > 0) {
                    if (isCurrent || cacheMap.hasItem(fromUrl)) {
                        String toPath = intent.getStringExtra(EXTRA_TO_PATH);
                        // This flag is the one deleteCache clears after removing the file.
                        cacheMap.setFlag(fromUrl, true);
                        cacheMap.setState(fromUrl, CacheState.DOWNLOADED);
                        boolean autoplay = intent.getBooleanExtra("com.mivorio.dev854418.app973990.extra.AUTOPLAY", false);
                        if (autoplay) {
                            // The autoplay PendingIntent travels with the download request. If its
                            // sender has cancelled it, playback is skipped and the download is
                            // still recorded.
                            PendingIntent autoplayIntent = intent.getParcelableExtra("com.mivorio.dev854418.app973990.extra.AUTOPLAY_INTENT");
                            if (autoplayIntent != null) {
                                try {
                                    autoplayIntent.send();
                                } catch (PendingIntent.CanceledException e) {
                                    // Absorb the exception.
                                }
                            }
                        }
                        // finished is read before removePending, because once the URI is removed
                        // isPending would return false and the download count would never drop.
                        boolean finished = isCurrent || isPending(fromUrl);
                        removePending(fromUrl);
                        broadcastDownloaded(fromUrl, toPath);
                        if (finished) {
                            onDownloadFinished();
                        }
                    }
                    // A download queued under another cache file is handed to AudioCacheUpdater to
                    // record in that file. Its reply arrives at AudioCacheUpdaterReceiver. A URI
                    // that is also in the active map gets updated in both places.
                    if (!isCurrent) {
                        String toPath = intent.getStringExtra(EXTRA_TO_PATH);
                        requestUpdate(filename, fromUrl, toPath, intent);
                    }
                }
            } else if ("com.mivorio.dev854418.app973990.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String fromUrl = intent.getStringExtra(EXTRA_FROM_URI);
                if (fromUrl != null && fromUrl.length() > 0) {
                    if (isCurrent || cacheMap.hasItem(fromUrl)) {
                        // Both sizes default to 0 when missing. The int casts keep only the low 32
                        // bits, so values above Integer.MAX_VALUE wrap.
                        long progress = intent.getLongExtra("com.mivorio.dev854418.app973990.extra.PROGRESS_BYTES", 0);
                        long total = intent.getLongExtra("com.mivorio.dev854418.app973990.extra.TOTAL_BYTES", 0);
                        String toPath = intent.getStringExtra(EXTRA_TO_PATH);
                        // Only the last path segment is shown. For example, "/x/cache/a1.mp3"
                        // appears as "a1.mp3".
                        String filenamePart = toPath != null ? AudioCacheService.getFileName(toPath) : "";
                        Notification notification = getProgressBuilder()
                                .setContentText(filenamePart)
                                .setProgress((int) total, (int) progress, false)
                                .build();
                        // The notification uses the same id as the foreground notification, so
                        // each progress update replaces it rather than adding a second one.
                        notificationManager.notify(R.id.audio_download_notification, notification);
                    }
                }
            } else if ("com.mivorio.dev854418.app973990.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String fromUrl = intent.getStringExtra(EXTRA_FROM_URI);
                if (fromUrl != null && fromUrl.length() > 0) {
                    if (isCurrent || cacheMap.hasItem(fromUrl)) {
                        cacheMap.setState(fromUrl, CacheState.CANCELLED);
                        // A cancel ends an active download only if it belongs to the current file
                        // or was marked pending; otherwise only its state changes.
                        if (isCurrent || isPending(fromUrl)) {
                            removePending(fromUrl);
                            onDownloadFinished();
                        }
                    }
                }
            } else if ("com.mivorio.dev854418.app973990.FileDownloader.broadcast.ERROR".equals(action)) {
                String fromUrl = intent.getStringExtra(EXTRA_FROM_URI);
                if (fromUrl != null && fromUrl.length() > 0) {
                    if (isCurrent || cacheMap.hasItem(fromUrl)) {
                        cacheMap.setState(fromUrl, CacheState.ERROR);
                        String errorMessage = intent.getStringExtra(EXTRA_ERROR_MESSAGE);
                        // A non-empty message is sent with the URI; otherwise the generic error
                        // goes out with an empty file extra.
                        if (errorMessage != null && errorMessage.length() > 0) {
                            broadcastErrorMessage(fromUrl, errorMessage);
                        } else {
                            broadcastError();
                        }
                        if (isCurrent || isPending(fromUrl)) {
                            removePending(fromUrl);
                            onDownloadFinished();
                        }
                    }
                }
            }
        }
    }
    /**
     * Handles AudioCacheUpdater replies to requestUpdate. The key extra is the download URI and
     * the path extra is the downloaded file.
     */
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals("com.mivorio.dev854418.app973990.AudioCacheUpdater.broadcast.SAVED")) {
                String key = intent.getStringExtra("com.mivorio.dev854418.app973990.extra.KEY");
                if (key != null && key.length() > 0) {
                    String fn = intent.getStringExtra("com.mivorio.dev854418.app973990.extra.PATH");
                    boolean autoplay = intent.getBooleanExtra("com.mivorio.dev854418.app973990.extra.AUTOPLAY", false);
                    if (autoplay) {
                        PendingIntent autoplayIntent = intent.getParcelableExtra("com.mivorio.dev854418.app973990.extra.AUTOPLAY_INTENT");
                        if (autoplayIntent != null) {
                            try {
                                autoplayIntent.send();
                            } catch (PendingIntent.CanceledException e) {
                                // Absorb the exception
                            }
                        }
                    }
                    // The URI is pending only if this service saw its DOWNLOADING event. In that
                    // case the reply also ends one active download; in either case listeners hear
                    // about the download.
                    if (isPending(key)) {
                        removePending(key);
                        broadcastDownloaded(key, fn);
                        onDownloadFinished();
                    } else {
                        broadcastDownloaded(key, fn);
                    }
                }
            } else if (action != null && action.equals("com.mivorio.dev854418.app973990.AudioCacheUpdater.broadcast.CANCELLED")) {
                String key = intent.getStringExtra("com.mivorio.dev854418.app973990.extra.KEY");
                // A cancel or error from the updater only releases the pending URI and its
                // download count; nothing is broadcast.
                if (key != null && key.length() > 0) {
                    if (isPending(key)) {
                        removePending(key);
                        onDownloadFinished();
                    }
                }
            } else if (action != null && action.equals("com.mivorio.dev854418.app973990.AudioCacheUpdater.broadcast.ERROR")) {
                String key = intent.getStringExtra("com.mivorio.dev854418.app973990.extra.KEY");
                if (key != null && key.length() > 0) {
                    if (isPending(key)) {
                        removePending(key);
                        onDownloadFinished();
                    }
                }
            }
        }
    };

    /**
     * Each receiver reference is null while unregistered. onCreate registers only null ones, and
     * onDestroy unregisters and nulls them.
     */
    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;
    private AudioCacheUpdaterReceiver updaterReceiver;
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;
    /**
     * Incremented by showForegroundNotification and decremented by onDownloadFinished. When it
     * reaches zero, the cache is saved and the notification removed.
     */
    private int activeDownloads;
    /**
     * Broadcasts here stay inside the app process. The helper services' results are expected on
     * this same manager.
     */
    LocalBroadcastManager broadcastManager;
    /**
     * Given to every map this service creates and re-attached to maps taken from the registry, so
     * delete outcomes become DELETED or ERROR broadcasts.
     */
    private AudioCacheMap.DeleteResultListener deleteListener = new AudioCacheMap.DeleteResultListener() {
        @Override
        public void onDeleteResult(String uri, String cacheFile, boolean succeeded) {
            if (succeeded) {
                broadcastDeleted(uri, cacheFile);
            } else {
                String message = getString(R.string.unable_to_delete_file, cacheFile);
                broadcastErrorMessage(uri, message);
            }
        }
    };
    /**
     * A map exists from construction, so the public getters work even before onCreate. onCreate
     * replaces it only if it is null or the shared EMPTY map.
     */
    private AudioCacheMap cacheMap = new AudioCacheMap(defaultCacheSize(), deleteListener);
    private StatusListener statusListener;
    /**
     * Milliseconds of the last status change and of the last confirmed save. needsSave compares
     * the two.
     */
    private long lastChangeTime;
    private long lastSaveTime;

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
        notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O on. The "audio_cache" id here must match the one
        // getProgressBuilder uses.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = getString(R.string.audio_manager_notification_channel);
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel mChannel = new NotificationChannel("audio_cache", name, importance);
            // Download progress is kept off the lock screen and silent: no badge, lights or
            // vibration.
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            mChannel.setShowBadge(false);
            mChannel.enableLights(false);
            mChannel.enableVibration(false);
            notificationManager.createNotificationChannel(mChannel);
        }

        if (cacheMap == null || cacheMap == AudioCacheMap.EMPTY) {
            cacheMap = new AudioCacheMap(defaultCacheSize(), deleteListener);
        }
        // Without this listener, status changes would neither stamp lastChangeTime nor be
        // broadcast, and needsSave would stay false.
        cacheMap.statusListener = cacheStatusListener;

        if (downloaderReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev854418.app973990.FileDownloader.broadcast.DOWNLOADED");
            intentFilter.addAction("com.mivorio.dev854418.app973990.FileDownloader.broadcast.DOWNLOADING");
            intentFilter.addAction("com.mivorio.dev854418.app973990.FileDownloader.broadcast.PROGRESS");
            intentFilter.addAction("com.mivorio.dev854418.app973990.FileDownloader.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev854418.app973990.FileDownloader.broadcast.ERROR");
            // Senders add CATEGORY_DEFAULT, and an intent matches a filter only if the filter
            // lists every category the intent carries.
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver();
            broadcastManager.registerReceiver(downloaderReceiver, intentFilter);
        }
        if (saverReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev854418.app973990.AudioCacheSaver.broadcast.SAVED");
            intentFilter.addAction("com.mivorio.dev854418.app973990.AudioCacheSaver.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev854418.app973990.AudioCacheSaver.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver();
            broadcastManager.registerReceiver(saverReceiver, intentFilter);
            // Registration starts with no save in flight, so the first startSave is not taken for
            // a repeat.
            savingFileName = "";
        }
        if (loaderReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev854418.app973990.AudioCacheLoader.broadcast.LOADED");
            intentFilter.addAction("com.mivorio.dev854418.app973990.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            intentFilter.addAction("com.mivorio.dev854418.app973990.AudioCacheLoader.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev854418.app973990.AudioCacheLoader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver();
            broadcastManager.registerReceiver(loaderReceiver, intentFilter);
            loadingFileName = "";
        }
        if (updaterReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev854418.app973990.AudioCacheUpdater.broadcast.SAVED");
            intentFilter.addAction("com.mivorio.dev854418.app973990.AudioCacheUpdater.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev854418.app973990.AudioCacheUpdater.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            updaterReceiver = new AudioCacheUpdaterReceiver();
            broadcastManager.registerReceiver(updaterReceiver, intentFilter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The action is compared with equals, so every start intent must carry one.
        String action = intent.getAction();
        if (action.equals(ACTION_START)) {
            // Does nothing.
        } else if (action.equals(ACTION_SAVE_CACHE)) {
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            if (filename == null || filename.length() == 0) {
                if (currentFileName != null && currentFileName.length() > 0) filename = currentFileName;
            }
            boolean ifChanged = intent.getBooleanExtra(EXTRA_ONLY_IF_CHANGED, false);
            if (!ifChanged || needsSave()) saveCache(filename);
        } else if (action.equals(ACTION_LOAD_CACHE)) {
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            if (filename == null || filename.length() == 0) {
                if (currentFileName != null && currentFileName.length() > 0) filename = currentFileName;
            }
            startLoad(filename);
        } else if (action.equals(ACTION_SET_ITEM)) {

        } else if (action.equals(ACTION_DOWNLOAD)) {
            String fromUrl = intent.getStringExtra(EXTRA_FROM_URI);
            boolean overwrite = intent.getBooleanExtra(EXTRA_OVERWRITE, false);
            boolean autoplay = intent.getBooleanExtra("com.mivorio.dev854418.app973990.extra.AUTOPLAY", false);
            PendingIntent autoplayIntent = intent.getParcelableExtra("com.mivorio.dev854418.app973990.extra.AUTOPLAY_INTENT");
            queueDownload(fromUrl, overwrite, autoplay, autoplayIntent);
        } else if (action.equals(ACTION_DELETE)) {
            String fromUrl = intent.getStringExtra(EXTRA_FROM_URI);
            deleteCache(fromUrl);
        }
        // The system will not recreate the service with a null intent after killing it; it
        // restarts only on a new start request.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Receivers come off first, so no result arrives while the map is being torn down.
        if (downloaderReceiver != null) {
            broadcastManager.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            broadcastManager.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            // Clearing savingFileName lets the final saveIfChanged go ahead even if the same file
            // was already being saved.
            savingFileName = "";
        }
        if (loaderReceiver != null) {
            broadcastManager.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loadingFileName = "";
        }
        if (updaterReceiver != null) {
            broadcastManager.unregisterReceiver(updaterReceiver);
            updaterReceiver = null;
        }
        // The save runs before cacheMap is nulled. startSave registers the map in the static
        // registry, which keeps it reachable by file name after this field is gone.
        saveIfChanged();
        if (cacheMap != null) {
            cacheMap.statusListener = null;
            cacheMap.deleteListener = null;
        }
        cacheMap = null;
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * Every call adds one active download, even while the notification is already shown, and must
     * be matched by one onDownloadFinished.
     */
    private void showForegroundNotification(Notification status) {
        activeDownloads++;
        startForeground(R.id.audio_download_notification, status);
    }

    private void saveIfChanged() {
        if (needsSave()) {
            saveCache(currentFileName);
        }
    }

    private void saveCache(String filename) {
        startSave(filename, cacheMap);
    }

    /**
     * Does nothing for a blank name, a null map, or a file already being saved. The map is
     * registered under the file name before the saver starts, so it can be found with findMap.
     */
    private void startSave(String filename, AudioCacheMap map) {
        if (filename == null || filename.length() == 0 || map == null || filename.equals(savingFileName)) return;

        Intent saveIntent = new Intent(this, AudioCacheSaver.class);
        registerMap(filename, map);
        saveIntent.putExtra(EXTRA_FILENAME, filename);
        savingFileName = filename;
        // From Android O on, a service started this way has to call startForeground shortly after
        // starting.
        ContextCompat.startForegroundService(this, saveIntent);
    }

    /**
     * Does nothing for a blank name or a file already loading. A matching waiting load is cleared,
     * since it is now running.
     */
    void startLoad(String filename) {
        if (filename == null || filename.length() == 0 || filename.equals(loadingFileName)) return;

        Intent loadIntent = new Intent(this, AudioCacheLoader.class);
        loadIntent.putExtra(EXTRA_FILENAME, filename);
        loadingFileName = filename;
        startService(loadIntent);

        if (filename.equals(pendingLoadFileName)) pendingLoadFileName = "";
    }

    /**
     * Static, so it is shared by every instance in the process and outlives onDestroy. It is
     * created lazily, and registering a null map removes the name.
     */
    private static Map<String, AudioCacheMap> cacheMaps;
    public static void registerMap(String filename, AudioCacheMap map) {
        if (filename == null || filename.length() == 0) {
            return;
        }
        if (cacheMaps == null) {
            cacheMaps = new ConcurrentHashMap<>();
        }
        if (map != null) {
            cacheMaps.put(filename, map);
        } else {
            cacheMaps.remove(filename);
        }
    }

    public static AudioCacheMap findMap(String filename) {
        if (filename == null || filename.length() == 0) return null;
        if (cacheMaps == null) return null;
        return cacheMaps.get(filename);
    }

    /**
     * filename must not be null. Blank, current and previously not-found names are skipped;
     * otherwise the loader gets the file with the merge flag and answers through
     * AudioCacheLoaderReceiver.
     */
    public void mergeAndDelete(String filename) {
        if (filename.length() == 0 || isMarkedNotFound(this, filename)) return;
        if (filename.equals(currentFileName)) return;
        Intent mergeIntent = new Intent(this, AudioCacheLoader.class);
        mergeIntent.putExtra(EXTRA_FILENAME, filename);
        mergeIntent.putExtra(EXTRA_MERGE_AND_DELETE, true);
        startService(mergeIntent);
    }

    private void persistCurrent() {
        // The registry entry goes in before the save, so the map outlives the switch under its old
        // name.
        registerMap(currentFileName, cacheMap);
        saveCache(currentFileName);
    }

    /**
     * A registered map for the file is reused, optionally after absorbing the current entries.
     * Otherwise a fresh map is made, optionally seeded from the current one, registered, and
     * loaded from disk. Either way the file becomes current.
     */
    private void switchCache(String filename, boolean copyFromCurrent) {
        AudioCacheMap map = findMap(filename);
        if (map == null) {
            AudioCacheMap current = cacheMap;
            cacheMap = new AudioCacheMap(defaultCacheSize(), deleteListener);
            if (copyFromCurrent && current != null) cacheMap.mergeFrom(current);
            cacheMap.statusListener = cacheStatusListener;
            registerMap(filename, cacheMap);
            startLoad(filename);
        } else {
            map.deleteListener = deleteListener;
            map.statusListener = cacheStatusListener;
            if (copyFromCurrent) {
                if (cacheMap != null && map != cacheMap) map.mergeFrom(cacheMap);
            }
            cacheMap = map;
        }
        currentFileName = filename;
    }

    /**
     * filename must not be null. With no current file yet, the existing entries move into the new
     * file's map. Switching from "a" to "b" saves "a" first, and "b" starts without a's entries.
     */
    public void setCurrentFile(String filename) {
        if (filename.length() == 0) return;
        if (cacheMap != null) {
            if (filename.equals(currentFileName)) return;
            // Without a current file, the existing entries carry over into the new map.
            if (currentFileName == null || currentFileName.length() <= 0) {
                switchCache(filename, true);
                return;
            }
            persistCurrent();
        }
        switchCache(filename, false);
    }

    /**
     * Every map change passes through here: it stamps the change time for needsSave, broadcasts
     * the new state, then tells the optional outside listener.
     */
    private PlaylistLoadTask.StatusListener cacheStatusListener = new PlaylistLoadTask.StatusListener() {
        @Override
        public void onStatusChanged(String uri, CacheState status) {
            lastChangeTime = System.currentTimeMillis();
            broadcastStateChange(uri, status);
            if (statusListener != null) statusListener.onStatusChanged(uri, status);
        }
    };

    private boolean needsSave() {
        // For example, a change at 9000 after a save at 8000 gives true; at equal times nothing is
        // due.
        return lastChangeTime > lastSaveTime;
    }

    /**
     * URIs whose download still has to end an active download. It is null rather than empty once
     * the last one is removed.
     */
    private Set<String> pendingUrls;

    private void addPending(String uri) {
        if (pendingUrls == null) pendingUrls = new ArraySet<>();
        pendingUrls.add(uri);
    }

    boolean isPending(String uri) {
        if (pendingUrls == null) return false;
        if (uri == null) return false;
        return pendingUrls.contains(uri);
    }

    public boolean startDownload(String uri) {
        // A plain download: existing files are kept, and there is no autoplay.
        return queueDownload(uri, false, false, null);
    }

    private NotificationCompat.Builder getProgressBuilder() {
        // A single builder is kept and reused. Each caller overwrites the content text or progress
        // before building, so stale values do not carry over.
        if (notificationBuilder == null) {
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "audio_cache")
                    .setContentTitle(getString(R.string.status_downloading))
                    .setCategory("service")
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setTicker("")
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .setShowWhen(false);
        }
        return notificationBuilder;
    }

    public boolean queueDownload(String uri, boolean overwrite, boolean autoplay, PendingIntent autoplayIntent) {
        // A URI already pending returns true at once, without showing the notification or counting
        // another active download.
        if (isPending(uri)) return true;
        Notification notification = getProgressBuilder()
                .setContentText("")
                .build();
        // The count goes up before any check, so each exit below either calls onDownloadFinished
        // at once or leaves a pending URI whose later result does.
        showForegroundNotification(notification);

        if (cacheMap != null && uri != null && uri.length() > 0) {
            // A cached entry counts only if its file still exists; if the file has gone, the URI
            // is downloaded again.
            if (!overwrite && cacheMap.isCached(uri)) {
                String filename = cacheMap.getFilePath(uri);
                File f = new File(filename);
                if (f.exists()) {
                    cacheMap.setState(uri, CacheState.READY);
                    broadcastAlreadyInCache(uri, filename);
                    onDownloadFinished();
                    return true;
                }
            }

            if (CachePolicy.isAllowed()) {
                cacheMap.setState(uri, CacheState.QUEUED);
                String dirPath = cacheMap.getCacheDirectory();
                File dir = new File(dirPath);
                // The mkdirs result is not checked; a directory that already exists is fine.
                dir.mkdirs();

                // The generated path is stored in the map first, and the request reads it back
                // from the map.
                String filePath = cacheMap.generatePath(uri);
                cacheMap.setFilePath(uri, filePath);

                Intent downloadIntent = new Intent(this, FileDownloader.class);
                downloadIntent.putExtra(EXTRA_FROM_URI, uri);
                downloadIntent.putExtra(EXTRA_TO_PATH, cacheMap.getFilePath(uri));
                downloadIntent.putExtra("com.mivorio.dev854418.app973990.extra.ACCEPT_HEADER", "audio/*");
                downloadIntent.putExtra("com.mivorio.dev854418.app973990.extra.AUTOPLAY", autoplay);
                // Records which cache file the download belongs to; FileDownloaderReceiver
                // compares it with currentFileName.
                downloadIntent.putExtra("com.mivorio.dev854418.app973990.extra.AUDIO_CACHE_FILENAME", currentFileName);
                downloadIntent.putExtra("com.mivorio.dev854418.app973990.extra.TIMESTAMP", System.currentTimeMillis());
                if (autoplayIntent != null) {
                    downloadIntent.putExtra("com.mivorio.dev854418.app973990.extra.AUTOPLAY_INTENT", autoplayIntent);
                }
                downloadIntent.putExtra(EXTRA_OVERWRITE, overwrite);
                ArrayList<String> unacceptable = new ArrayList<>();
                // Responses typed text/html are listed as unacceptable for the download.
                unacceptable.add("text/html");
                downloadIntent.putStringArrayListExtra("com.mivorio.dev854418.app973990.extra.UNACCEPTABLE_MIME_TYPES", unacceptable);
                startService(downloadIntent);
                addPending(uri);
                return true;
            }
        }
        onDownloadFinished();
        return false;
    }

    /**
     * Only QUEUED or DOWNLOADING entries get a cancel request. The outcome comes back as a
     * FileDownloader CANCELLED event.
     */
    public void cancelDownload(String uri) {
        if (cacheMap == null) return;
        if (uri == null || uri.length() == 0) return;

        CacheState currentState = cacheMap.getState(uri);
        if (currentState == CacheState.QUEUED || currentState == CacheState.DOWNLOADING) {
            Intent cancelIntent = new Intent("com.mivorio.dev854418.app973990.FileDownloader.action.CANCEL", null,
                    getApplicationContext(), FileDownloader.class);
            cancelIntent.putExtra(EXTRA_FROM_URI, uri);
            cancelIntent.putExtra("com.mivorio.dev854418.app973990.extra.TIMESTAMP", System.currentTimeMillis());
            cancelIntent.putExtra("com.mivorio.dev854418.app973990.extra.AUDIO_CACHE_FILENAME", currentFileName);
            startService(cancelIntent);
        }
    }

    /**
     * Returns true for any cached URI, even when its path is empty or the file is already gone.
     * The delete itself runs asynchronously, and the callback updates the map captured here even
     * if the current map has changed in between.
     */
    public boolean deleteCache(final String uri) {
        if (cacheMap != null && uri != null && uri.length() > 0 && CachePolicy.isAllowed()) {
            if (cacheMap.isCached(uri)) {
                final String filename = cacheMap.getFilePath(uri);
                if (filename != null && filename.length() > 0) {
                    File f = new File(filename);
                    if (f.exists()) {
                        final AudioCacheMap map = cacheMap;
                        FileDeleteTask deleteTask = new FileDeleteTask(new FileDeleteTask.FileDeleteCallback() {
                            @Override
                            public void onDeleteFinished(boolean success) {
                                if (success) {
                                    map.setFlag(uri, false);
                                    map.setState(uri, CacheState.READY);
                                    broadcastDeleted(uri, filename);
                                } else {
                                    String message = getString(R.string.unable_to_delete_file, filename);
                                    broadcastErrorMessage(uri, message);
                                }
                            }
                        });
                        deleteTask.execute(filename);
                    } else {
                        // The file is already gone, so the entry is reset at once and no DELETED
                        // broadcast is sent.
                        cacheMap.setFlag(uri, false);
                        cacheMap.setState(uri, CacheState.READY);
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * The delegates below fall back to empty results or do nothing once onDestroy has nulled
     * cacheMap.
     */
    public String getCacheDirectory() {
        if (cacheMap != null) {
            return cacheMap.getCacheDirectory();
        }
        return "";
    }

    public CacheItem getCacheItem(String uri) {
        if (cacheMap != null) {
            return cacheMap.getCacheItem(uri);
        }
        return CacheItem.empty();
    }

    public boolean hasItem(String uri) {
        if (cacheMap != null) {
            return cacheMap.hasItem(uri);
        }
        return false;
    }

    public boolean isCached(String uri) {
        if (cacheMap != null) {
            return cacheMap.isCached(uri);
        }
        return false;
    }

    public void setFlag(String uri, boolean value) {
        if (cacheMap != null) {
            cacheMap.setFlag(uri, value);
        }
    }

    public void setIndex(String uri, int index) {
        if (cacheMap != null) {
            cacheMap.setIndex(uri, index);
        }
    }

    public void setState(String uri, CacheState state) {
        if (cacheMap != null) {
            cacheMap.setState(uri, state);
        }
    }

    public void setIndexState(String uri, int index, CacheState state) {
        if (cacheMap != null) {
            cacheMap.setIndexState(uri, index, state);
        }
    }

    public String getFilePath(String uri) {
        if (cacheMap != null) {
            return cacheMap.getFilePath(uri);
        }
        return "";
    }

    public String getDisplayName(String uri) {
        if (cacheMap != null) {
            return cacheMap.getDisplayName(uri);
        }
        return "";
    }

    void broadcastDownloaded(String uri, String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_DOWNLOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FROM_URI, uri);
        intent.putExtra(EXTRA_TO_PATH, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastAlreadyInCache(String uri, String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ALREADY_IN_CACHE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FROM_URI, uri);
        intent.putExtra(EXTRA_TO_PATH, filename);
        broadcastManager.sendBroadcast(intent);
    }

    void broadcastLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    void broadcastCancelled(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_CANCELLED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastStateChange(String file, CacheState state) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_STATUS_CHANGE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, state.name());
        intent.putExtra(EXTRA_FILE, file);
        broadcastManager.sendBroadcast(intent);
    }

    void broadcastDeleted(String uri, String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_DELETED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FROM_URI, uri);
        intent.putExtra(EXTRA_TO_PATH, filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * The empty EXTRA_FILE separates this generic error from broadcastErrorMessage, which sends
     * the same action with a file and a message.
     */
    void broadcastError() {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILE, "");
        broadcastManager.sendBroadcast(intent);
    }

    void broadcastErrorMessage(String file, String message) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_ERROR_MESSAGE, message);
        intent.putExtra(EXTRA_FILE, file);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Stored as "notfound_" plus the file name in private preferences; apply writes
     * asynchronously.
     */
    private static void markNotFound(Context context, String filename) {
        if (filename == null || filename.length() == 0) return;
        SharedPreferences prefs = context.getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
        if (prefs == null) return;
        SharedPreferences.Editor editor = prefs.edit();
        if (editor == null) return;
        editor.putBoolean("notfound_" + filename, true);
        editor.apply();
    }

    private static boolean isMarkedNotFound(Context context, String filename) {
        if (filename == null || filename.length() == 0) return false;
        SharedPreferences prefs = context.getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
        if (prefs == null) return false;
        return prefs.getBoolean("notfound_" + filename, false);
    }

    private boolean mergeFromCache(String filename) {
        // The file must be named, not current, and registered. The loaded map absorbs the current
        // entries, takes over as the active map, and is registered under currentFileName.
        if (filename == null || filename.length() == 0 || filename.equals(currentFileName)) return false;
        AudioCacheMap map = findMap(filename);
        if (map == null) return false;
        map.deleteListener = deleteListener;
        map.statusListener = cacheStatusListener;
        if (map != cacheMap && cacheMap != null) {
            map.mergeFrom(cacheMap);
        }
        cacheMap = map;
        registerMap(currentFileName, cacheMap);
        // The merged file lives in the app's private files directory. It is deleted in the
        // background, and only a failure is broadcast.
        File f = getFileStreamPath(filename);
        final String path = f.getAbsolutePath();
        if (f.exists()) {
            FileDeleteTask deleteTask = new FileDeleteTask(new FileDeleteTask.FileDeleteCallback() {
                @Override
                public void onDeleteFinished(boolean success) {
                    if (success) {
                        // Do nothing
                    } else {
                        String filename = AudioCacheService.getFileName(path);
                        String message = getString(R.string.unable_to_delete_file, filename);
                        broadcastErrorMessage(path, message);
                    }
                }
            });
            deleteTask.execute(path);
        }
        // The source file is marked and unregistered, so it is neither merged again nor found by
        // name.
        markNotFound(this, filename);
        if (filename != null && filename.length() > 0 && cacheMaps != null) {
            cacheMaps.remove(filename);
        }
        return true;
    }

    private void removePending(String uri) {
        if (pendingUrls != null) {
            pendingUrls.remove(uri);
            // The set is dropped once empty, which is why isPending checks for null.
            if (pendingUrls.isEmpty()) pendingUrls = null;
        }
    }

    private void onDownloadFinished() {
        // The count is clamped at zero. When no download is left, pending changes are saved and
        // the notification is removed.
        activeDownloads--;
        if (activeDownloads <= 0) {
            activeDownloads = 0;
            saveIfChanged();
            stopForeground(true);
        }
    }

    /**
     * Does nothing if any of the three values is blank. All extras from the downloader's intent,
     * including autoplay, are copied, and then the three updater fields are set.
     */
    private void requestUpdate(String filename, String key, String path, Intent intent) {
        if (filename == null || filename.isEmpty()) return;
        if (key == null || key.isEmpty()) return;
        if (path == null || path.isEmpty()) return;

        Intent updateIntent = new Intent("com.mivorio.dev854418.app973990.AudioCacheUpdater.action.SET_DOWNLOADED", null,
                getApplicationContext(), AudioCacheUpdater.class);
        if (intent != null) {
            Bundle extras = intent.getExtras();
            updateIntent.putExtras(extras);
        }
        updateIntent.putExtra("com.mivorio.dev854418.app973990.extra.AUDIO_CACHE_FILENAME", filename);
        updateIntent.putExtra("com.mivorio.dev854418.app973990.extra.KEY", key);
        updateIntent.putExtra("com.mivorio.dev854418.app973990.extra.PATH", path);
        ContextCompat.startForegroundService(AudioCacheService.this, updateIntent);
    }

    /**
     * Cuts at the last '/', or at the last '\' only if there is no '/'. For example, "C:\a\b.ogg"
     * gives "b.ogg", and "song" with no separator is returned whole.
     */
    static String getFileName(String path) {
        if (path == null) return "";
        int pos = path.lastIndexOf('/');
        if (pos < 0) pos = path.lastIndexOf('\\');
        if (pos >= 0) {
            return path.substring(pos + 1);
        }
        return path;
    }

    static int defaultCacheSize() {
        // This is the size every new AudioCacheMap here is built with.
        return 1024;
    }

    /**
     * BROADCAST values are what this service sends; ACTION values are what onStartCommand accepts;
     * EXTRA values are the intent keys they share.
     */
    public static final String BROADCAST_STATUS_CHANGE = "com.mivorio.dev854418.app973990.AudioCache.broadcast.STATUS_CHANGE";
    public static final String BROADCAST_SAVED = "com.mivorio.dev854418.app973990.AudioCache.broadcast.SAVED";
    public static final String BROADCAST_DELETED = "com.mivorio.dev854418.app973990.AudioCache.broadcast.DELETED";
    public static final String BROADCAST_LOADED = "com.mivorio.dev854418.app973990.AudioCache.broadcast.LOADED";
    public static final String BROADCAST_CANCELLED = "com.mivorio.dev854418.app973990.AudioCache.broadcast.CANCELLED";
    public static final String BROADCAST_DOWNLOADED = "com.mivorio.dev854418.app973990.AudioCache.broadcast.DOWNLOADED";
    public static final String BROADCAST_ALREADY_IN_CACHE = "com.mivorio.dev854418.app973990.AudioCache.broadcast.ALREADY_IN_CACHE";
    public static final String BROADCAST_ERROR = "com.mivorio.dev854418.app973990.AudioCache.broadcast.ERROR";
    public static final String EXTRA_STATUS = "com.mivorio.dev854418.app973990.extra.STATUS";
    public static final String EXTRA_FILE = "com.mivorio.dev854418.app973990.extra.FILE";
    public static final String EXTRA_FILENAME = "com.mivorio.dev854418.app973990.extra.FILENAME";
    public static final String EXTRA_FROM_URI = "com.mivorio.dev854418.app973990.extra.FROM_URI";
    public static final String EXTRA_TO_PATH = "com.mivorio.dev854418.app973990.extra.TO_PATH";
    public static final String EXTRA_ERROR_MESSAGE = "com.mivorio.dev854418.app973990.extra.ERROR_MESSAGE";
    public static final String EXTRA_OVERWRITE = "com.mivorio.dev854418.app973990.extra.OVERWRITE";
    public static final String EXTRA_ONLY_IF_CHANGED = "com.mivorio.dev854418.app973990.extra.ONLY_IF_CHANGED";
    public static final String EXTRA_MERGE_AND_DELETE = "com.mivorio.dev854418.app973990.extra.MERGE_AND_DELETE";
    public static final String ACTION_START = "com.mivorio.dev854418.app973990.AudioCache.action.START";
    public static final String ACTION_SAVE_CACHE = "com.mivorio.dev854418.app973990.AudioCache.action.SAVE_CACHE";
    public static final String ACTION_LOAD_CACHE = "com.mivorio.dev854418.app973990.AudioCache.action.LOAD_CACHE";
    public static final String ACTION_SET_ITEM = "com.mivorio.dev854418.app973990.AudioCache.action.SET_ITEM";
    public static final String ACTION_DOWNLOAD = "com.mivorio.dev854418.app973990.AudioCache.action.DOWNLOAD";
    public static final String ACTION_DELETE = "com.mivorio.dev854418.app973990.AudioCache.action.DELETE";
}
