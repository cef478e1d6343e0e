/*
 * Loads, expands and saves one shared playlist on the IntentService worker thread, and reports
 * each outcome through local broadcasts whose actions start with getActionPrefix(). LOAD, EXPAND
 * and SAVE intents run one at a time in onHandleIntent. CANCEL is handled earlier, in
 * onStartCommand on the main thread, so it can flag a job that is already running. The current
 * playlist is a static field that load and expand replace and other classes read through
 * getPlaylist. Each step's status is kept in a volatile field and also written to
 * SharedPreferences, so the static helpers can read it from any context.
 */
package com.mivorio.dev854418.app973990;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Shoutcastradio_1582649110_2ee89f1b0a_PlaylistManager extends IntentService {
    /**
     * Written on the worker thread and read in onDestroy, which runs on the main thread. It is
     * also sent as the STATUS extra in error broadcasts.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Replaced by each load or save and by each expand. The fields are volatile so the main thread
     * sees the current instance when it cancels it.
     */
    private volatile Playlist.PlaylistFile loader;
    private volatile Playlist.PlaylistBuilder expander;
    /**
     * Set only by a CANCEL intent and never cleared in this class, so it affects every later LOAD
     * or EXPAND handled by this service instance.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcaster;
    /**
     * Static, so the playlist outlives any one service instance; LOAD and EXPAND replace it only
     * on success.
     */
    private static Playlist playlist;
    static void setPlaylist(Playlist result) {
        playlist = result;
    }
    static Playlist getPlaylist() {
        return playlist;
    }
    public Shoutcastradio_1582649110_2ee89f1b0a_PlaylistManager() {
        super("Shoutcastradio_1582649110_2ee89f1b0a_PlaylistManager");
    }
    @Override
    public void onCreate() {
        super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance(this);
    }
    @Override
    public void onDestroy() {
        // A running save is deliberately not cancelled when status is SAVING, so that destroying
        // the service does not cut off a write that savePlaylist has started.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isLoading() || loader.isSaving())) {
            loader.state = Playlist.PlaylistFile.PlaylistFileState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startID) {
        if (intent != null) {
            String action = intent.getAction();
            if ((getActionPrefix() + "action.CANCEL").equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistFile.PlaylistFileState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Stopping the service also triggers onDestroy, which cancels the loader and
                // expander again.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startID);
    }
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if ((getActionPrefix() + "action.LOAD").equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.FILENAME");
                // If the extra is absent, maxAge is 86,400,000 ms (24 hours). createLoadIntent
                // passes 0, which turns off the age check in loadPlaylist.
                long maxAge = intent.getLongExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000);
                Playlist loaded = null;
                if (filename != null && !"".equals(filename)) {
                    loaded = loadPlaylist(filename, maxAge);
                    // All three cancellation sources are checked after the load returns. If any is
                    // set, the result is dropped even when non-null, and the error broadcast
                    // reports CANCELLED_LOADING.
                    if (!cancelled && (loader == null || !loader.isCancelled()) && (expander == null || !expander.isCancelled())) {
                        if (loaded != null) {
                            if (loaded != null) {
                                Intent loadIntent = new Intent();
                                loadIntent.setAction(getActionPrefix() + "broadcast." + "PLAYLIST_LOADED");
                                loadIntent.addCategory("android.intent.category.DEFAULT");
                                // The static playlist is set before the broadcast, so a receiver
                                // that calls getPlaylist sees the new list.
                                playlist = loaded;
                                loadIntent.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.FILENAME", filename);
                                loadIntent.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.PLAYLIST_ID", loaded.id);
                                broadcaster.sendBroadcast(loadIntent);
                            }
                        } else {
                            // A null result with no cancellation carries the status that
                            // loadPlaylist set, such as STALE, NOT_FOUND or ERROR_LOADING.
                            // Receivers get that status through the STATUS extra.
                            Intent loadFailed = new Intent();
                            loadFailed.setAction(getActionPrefix() + "broadcast." + "PLAYLIST_NOT_LOADED");
                            loadFailed.addCategory("android.intent.category.DEFAULT");
                            loadFailed.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.STATUS", status.name());
                            loadFailed.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.FILENAME", filename);
                            broadcaster.sendBroadcast(loadFailed);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    // A null or empty filename is reported as ERROR_LOADING without touching the
                    // loader.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ((getActionPrefix() + "action.EXPAND").equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // The current static playlist supplies the id, title, folder, link, type and
                // category of the expanded one.
                Playlist basePlaylist = playlist;
                if (basePlaylist != null) {
                    Playlist expanded = null;
                    String oldID = basePlaylist.id;
                    // All four resource IDs default to 0 when absent, and getStringArray is called
                    // on each, so the caller must pass real array resources.
                    int filesResId = intent.getIntExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.FILENAME");
                    // A save needs a non-empty filename and SAVE_AFTER_EXPANDING set to true. A
                    // null filename passes this test, but savePlaylist then reports ERROR_SAVING.
                    boolean persist = (!"".equals(filename) && intent.getBooleanExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, basePlaylist.id);
                        return;
                    } else if (basePlaylist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            expander = new Playlist.PlaylistBuilder(basePlaylist.id, basePlaylist.title);
                            if (expander != null) {
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);
                                expander.folder = basePlaylist.folder;
                                expander.link = basePlaylist.link;
                                expander.type = basePlaylist.type;
                                expander.category = basePlaylist.category;
                                expanded = expander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // A cancelled builder takes priority over any result it built, and the error
                    // carries the id the base playlist had before expansion.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, oldID);
                    } else if (expanded != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService is told before the static playlist is replaced and before
                        // the PLAYLIST_EXPANDED broadcast.
                        AudioService.onPlaylistExpanded(expanded);
                        if (expanded != null) {
                            Intent expandedIntent = new Intent();
                            expandedIntent.setAction(getActionPrefix() + "broadcast." + "PLAYLIST_EXPANDED");
                            expandedIntent.addCategory("android.intent.category.DEFAULT");
                            playlist = expanded;
                            expandedIntent.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.PLAYLIST_ID", expanded.id);
                            broadcaster.sendBroadcast(expandedIntent);
                        }
                        if (persist) {
                            // This runs after the expanded broadcast. savePlaylist sends its own
                            // PLAYLIST_SAVED or ERROR broadcast.
                            savePlaylist(expanded, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, oldID);
                    }
                } else {
                    // With no base playlist there is nothing to expand, so the error has neither a
                    // filename nor an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ((getActionPrefix() + "action.SAVE").equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // This saves the current static playlist. If the playlist or filename is null, or
                // the filename is empty, the result is an ERROR_SAVING broadcast.
                savePlaylist(playlist, intent.getStringExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.FILENAME"));
            } else if ((getActionPrefix() + "action.CANCEL").equals(action)) {
                // cancelling is done in onStartCommand
            }
        }
    }
    /**
     * Returns a playlist only when the file loaded without being cancelled or failing and is fresh
     * enough. Otherwise it returns null and leaves the reason in status.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist loaded = null;
        loader = new Playlist.PlaylistFile();
        if (loader != null) {
            try {
                // The age is measured from the time before loading. A timestamp later than that
                // gives a negative age, which also counts as stale.
                long now = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.isFailed()) {
                    long lastModifiedAge = now - loader.timestamp;
                    // For example, with maxAge 86,400,000 and a file 90,000,000 ms old, the age
                    // exceeds maxAge and the status becomes STALE. A maxAge of 0 or less skips
                    // this check.
                    if (maxAge > 0 && (lastModifiedAge < 0 || lastModifiedAge > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        loaded = loader.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is notified here, before onHandleIntent checks the
                        // cancellation flags.
                        AudioService.onPlaylistLoaded(loaded);
                    }
                } else if (loader.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return loaded;
    }
    private void savePlaylist(Playlist playlist, String filename) {
        boolean saved = false;
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // The new PlaylistFile goes into loader while status is SAVING, and that status is
            // what keeps onDestroy from cancelling it.
            loader = new Playlist.PlaylistFile(playlist);
            if (loader != null) {
                try {
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    saved = true;
                    // The SAVED status and broadcast happen only if save returns without throwing.
                    broadcastSaved(filename);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                return;
            }
        }
        // Invalid arguments and a thrown IOException both reach this point and are reported as
        // ERROR_SAVING.
        if (!saved) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }
    /**
     * The status is written both to the field and to SharedPreferences, so the static getStatus
     * helpers see it from other components.
     */
    private void setStatus(PlaylistStatus value) {
        status = value;
        putStatus("STATUS", value);
    }
    private void putStatus(String key, PlaylistStatus value) {
        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev854418.app973990.Shoutcastradio_1582649110_2ee89f1b0a.PlaylistManager", Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                // commit writes synchronously, so the stored status is current before the next
                // step runs.
                editor.commit();
            }
        }
    }
    /**
     * Returns UNKNOWN when no status has been written yet.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus value = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = context.getSharedPreferences("com.mivorio.dev854418.app973990.Shoutcastradio_1582649110_2ee89f1b0a.PlaylistManager", Context.MODE_PRIVATE);
        if (preferences != null && preferences.contains("STATUS")) {
            value = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return value;
    }
    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }
    /**
     * maxAge is 0, so a playlist loaded through this intent is accepted whatever its timestamp.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(getActionPrefix() + "action.LOAD", null, context, Shoutcastradio_1582649110_2ee89f1b0a_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.FILENAME", filename);
        intent.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }
    /**
     * Every action and broadcast name is this prefix plus a suffix, for example prefix +
     * "action.LOAD" or prefix + "broadcast.ERROR".
     */
    public static String getActionPrefix() {
        return "com.mivorio.dev854418.app973990.Shoutcastradio_1582649110_2ee89f1b0a.PlaylistManager.";
    }
    private void broadcastSaved(String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction(getActionPrefix() + "broadcast." + "PLAYLIST_SAVED");
        broadcast.addCategory("android.intent.category.DEFAULT");
        broadcast.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.FILENAME", filename);
        broadcaster.sendBroadcast(broadcast);
    }
    /**
     * The status name is always included, while filename and id are added only when non-null, so
     * receivers must allow for either extra to be missing.
     */
    private void broadcastError(String filename, String id) {
        Intent errorIntent = new Intent();
        errorIntent.setAction(getActionPrefix() + "broadcast." + "ERROR");
        errorIntent.addCategory("android.intent.category.DEFAULT");
        errorIntent.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            errorIntent.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.FILENAME", filename);
        }
        if (id != null) {
            errorIntent.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.PLAYLIST_ID", id);
        }
        broadcaster.sendBroadcast(errorIntent);
    }
}
