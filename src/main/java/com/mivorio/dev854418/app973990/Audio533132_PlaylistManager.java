/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread and
 * reports each outcome as a local broadcast. The three actions share the static loadedPlaylist: a
 * load sets it, an expand reads it and replaces it with a larger playlist, and a save writes it to
 * a file, so expand and save only do work after a successful load. Progress is written to a
 * private SharedPreferences file as a status name, which the static readStatus helpers read
 * without reaching the service. A cancel request is caught in onStartCommand on the main thread,
 * where it flags the run and cancels the current file store and builder; the worker checks these
 * after each step.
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

// Audio533132 service for loading, expanding and saving playlists
public class Audio533132_PlaylistManager extends IntentService
{
    /**
     * Every action and broadcast name below is built from this prefix, and the getter lets
     * receivers build or match them.
     */
    private static final String ACTION_PREFIX = "com.mivorio.dev854418.app973990.Audio533132.PlaylistManager.";
    public static String getActionPrefix()   { return ACTION_PREFIX; }

    /**
     * This preferences file holds only the status entry, so readStatus can read it through any
     * ContextWrapper.
     */
    private static final String PREFERENCES_NAME = "com.mivorio.dev854418.app973990.Audio533132.PlaylistManager";

    private static final String ACTION_LOAD =   ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE =   ACTION_PREFIX + "action.SAVE";
    /**
     * Cancel is acted on in onStartCommand before it is queued, so it can take effect while
     * another request is still running.
     */
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    private static final String  EXTRA_FILENAME = "com.mivorio.dev854418.app973990.PlaylistManager.extra.FILENAME";
    private static final String  EXTRA_FILES_RES_ID = "com.mivorio.dev854418.app973990.PlaylistManager.extra.FILES_RES_ID";
    private static final String  EXTRA_TITLES_RES_ID = "com.mivorio.dev854418.app973990.PlaylistManager.extra.TITLES_RES_ID";
    private static final String  EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev854418.app973990.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String  EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev854418.app973990.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * An expand saves afterwards only when this flag is true and the filename extra is not empty.
     */
    private static final String  EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev854418.app973990.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * A value of 0 or less turns off the age check; a load intent without this extra uses one day.
     */
    private static final String  EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev854418.app973990.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String  EXTRA_STATUS = "com.mivorio.dev854418.app973990.PlaylistManager.extra.STATUS";
    private static final String  EXTRA_PLAYLIST_ID = "com.mivorio.dev854418.app973990.PlaylistManager.extra.PLAYLIST_ID";

    private static final String PLAYLIST_EVENTS = ACTION_PREFIX + "broadcast.";
    private static final String PLAYLIST_LOADED =       PLAYLIST_EVENTS + "PLAYLIST_LOADED";
    private static final String PLAYLIST_NOT_LOADED =   PLAYLIST_EVENTS + "PLAYLIST_NOT_LOADED";
    private static final String PLAYLIST_EXPANDED =     PLAYLIST_EVENTS + "PLAYLIST_EXPANDED";
    private static final String PLAYLIST_SAVED =        PLAYLIST_EVENTS + "PLAYLIST_SAVED";
    private static final String ERROR =                 PLAYLIST_EVENTS + "ERROR";
    /**
     * Set in onCreate; the broadcasts reach only receivers registered in this app's process.
     */
    private LocalBroadcastManager  broadcastManager;

    // Playlist loaded by the playlist manager.
    // Initially null. Set to the loaded playlist when PLAYLIST_LOADED is sent.
    private static Playlist loadedPlaylist = null;
    /**
     * Static, so the playlist outlives this service instance for as long as the process lives.
     */
    static void setLoadedPlaylist(Playlist p) { loadedPlaylist = p; }
    static Playlist getLoadedPlaylist() { return loadedPlaylist; }

    // Last known status of this playlist manager; a copy is kept in the shared preferences.
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * The stored value is the enum constant's name().
     */
    private static final String STATUS_KEY = "STATUS";

    /**
     * Written on the main thread by a cancel and read on the worker thread, hence volatile.
     */
    private volatile boolean cancelled;
    /**
     * File store of the current load or save, kept in a field so that cancel and onDestroy can
     * mark it cancelled.
     */
    private volatile Playlist.PlaylistFile store;
    /**
     * Builder of the current expansion, kept in a field so that cancel and onDestroy can cancel
     * it.
     */
    private volatile Playlist.PlaylistBuilder expander;

    /**
     * The field and the stored copy are updated together, so broadcasts, which read the field, and
     * readStatus agree.
     */
    private void setStatus(PlaylistStatus newstatus)
    {
        status = newstatus;
        saveStatus(STATUS_KEY, status);
    }
    private void saveStatus(String key, PlaylistStatus status)
    {
        SharedPreferences preferences = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null)
            {
                editor.putString(key, status.name());
                // commit() writes synchronously on the worker thread, so the new status is stored
                // before any broadcast that follows is sent.
                editor.commit();
            }
        }
    }
    /**
     * Returns UNKNOWN when the preferences or the key are missing; a stored name that matches no
     * constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper context)
    {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
        if (preferences != null && preferences.contains(STATUS_KEY))
        {
            String status = preferences.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name());
            result = PlaylistStatus.valueOf(status);
        }
        return result;
    }
    static boolean isExpanding(ContextWrapper context)
    {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    // Construct load intent
    static Intent createLoadIntent(Context context, String filename)
    {
        // The explicit component targets this service, and a max age of 0 skips the age check, so
        // a stored playlist of any age is accepted.
        Intent intent = new Intent(ACTION_LOAD, null, context, Audio533132_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    public Audio533132_PlaylistManager()
    {
        // The name is given to the worker thread that runs onHandleIntent.
        super("Audio533132_PlaylistManager");
    }

    /**
     * Create local broadcast manager for sending playlist events
     */
    @Override
    public void onCreate()
    {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        // A running save is left to finish, while a running load is marked cancelled and a pending
        // or running expansion is cancelled.
        if (status != PlaylistStatus.SAVING && store != null && (store.isLoading() || store.isSaving()))
            store.state = Playlist.PlaylistFile.PlaylistFileState.CANCELLED;
        if (expander != null && (expander.isPending() || expander.isRunning()))
            expander.cancel();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
            final String action = intent.getAction();
            // onStartCommand runs on the main thread before the intent is queued, so this flags
            // the request the worker is busy with.
            if (ACTION_CANCEL.equals(action))
            {
                cancelled = true;
                if (store != null)
                    store.state = Playlist.PlaylistFile.PlaylistFileState.CANCELLED;
                if (expander != null)
                    expander.cancel();
                // stopSelf() without a start id asks to stop the service whatever is still queued;
                // the cancel intent itself is still passed to super below.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /*
     * Handles the load, expand and save requests on the worker thread.
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action))
            {
                // Set first so that isLoadingOrExpanding reports true for the whole load.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The default is 24*60*60*1000 = 86,400,000 ms; createLoadIntent always passes 0
                // instead.
                final long maxage = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000); // a day
                if (filename == null || "".equals(filename))
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    // A null filename gives an error broadcast without a filename extra; an empty
                    // one is sent as "".
                    broadcastError(filename, null);
                }
                else
                {
                    Playlist playlist = loadPlaylist(filename, maxage);
                    // Checked after loadPlaylist returns, so a cancel overrides whatever status
                    // the load set.
                    if (cancelled || store != null && store.isCancelled() || expander != null && expander.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (playlist != null)
                    {
                        if (playlist != null)
                        {
                            Intent i = new Intent();
                            i.setAction(PLAYLIST_LOADED);
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            // Stored before the broadcast, so a receiver that calls
                            // getLoadedPlaylist gets this playlist.
                            loadedPlaylist = playlist;
                            i.putExtra(EXTRA_FILENAME, filename);
                            i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(i);
                        }
                    }
                    else
                    {
                        Intent i = new Intent();
                        i.setAction(PLAYLIST_NOT_LOADED);
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        // Here status was set by loadPlaylist to STALE, NOT_FOUND or
                        // ERROR_LOADING, which tells the receiver why no playlist came back.
                        i.putExtra(EXTRA_STATUS, status.name());
                        i.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(i);
                    }
                }
            }
            else if (ACTION_EXPAND.equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = loadedPlaylist;
                if (playlist != null)
                {
                    // Error broadcasts below report this id, the one of the playlist being
                    // expanded.
                    String originalPlaylistId = playlist.id;
                    // Each id defaults to 0, and getStringArray throws Resources.NotFoundException
                    // for an id that is not found, so callers must supply all four arrays.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descrsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this test, but savePlaylist then rejects it and
                    // broadcasts ERROR_SAVING.
                    final boolean save = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    Playlist expansion = null;
                    // A cancel that arrived before the expansion started returns here, before any
                    // builder is made.
                    if (cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    }
                    else if (playlist != null)
                    {
                        Resources resources = getResources();
                        if (resources != null)
                        {
                            // The builder keeps the loaded playlist's id and title, and the lines
                            // below copy its other metadata.
                            expander = new Playlist.PlaylistBuilder(playlist.id, playlist.title);
                            if (expander != null)
                            {
                                final String[] files = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descrs = resources.getStringArray(descrsResId);
                                final String[] types  = resources.getStringArray(typesResId);
                                expander.description = playlist.description;
                                expander.artwork = playlist.artwork;
                                expander.author = playlist.author;
                                expander.type = playlist.type;

                                // Expand the loaded playlist
                                expansion = expander.addTracks(files, titles, descrs, types).build();
                            }
                        }
                    }
                    // Expansion was cancelled
                    if (expander != null && expander.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, originalPlaylistId);
                    }
                    else if (expansion != null)
                    {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService gets the expansion before the broadcast is sent.
                        AudioService.onPlaylistExpanded(expansion);
                        if (expansion != null)
                        {
                            Intent i = new Intent();
                            i.setAction(PLAYLIST_EXPANDED);
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replacing loadedPlaylist means a later SAVE writes the expanded
                            // playlist.
                            loadedPlaylist = expansion;
                            i.putExtra(EXTRA_PLAYLIST_ID, expansion.id);
                            broadcastManager.sendBroadcast(i);
                        }
                        // Save the expanded playlist if requested
                        if (save)
                            savePlaylist(expansion, filename);
                    }
                    else
                    {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, originalPlaylistId);
                    }
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action))
            {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever playlist was last loaded or expanded; a null playlist or filename
                // ends in ERROR_SAVING.
                final Playlist playlist = loadedPlaylist;
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            }
            else if (ACTION_CANCEL.equals(action))
            {
                // Cancellation is handled in onStartCommand().
            }
        }
    }

    // Load playlist
    private Playlist loadPlaylist(String filename, long maxage)
    {
        Playlist result = null;
        // Stored in the field before loading so that a cancel can reach it during load().
        store = new Playlist.PlaylistFile();
        if (store != null)
        {
            try
            {
                // Taken before load(), so the time spent reading does not add to the file's age.
                long now = System.currentTimeMillis();
                store.load(this, filename);
                if (!store.isCancelled() && !store.isFailed())
                {
                    long fileAge = now - store.timestamp;
                    // A negative age, from a timestamp later than now, also counts as stale.
                    if (maxage > 0L && (fileAge < 0 || fileAge > maxage))
                        setStatus(PlaylistStatus.STALE);
                    else
                    {
                        // The stored playlist is fresh enough
                        result = store.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(result);
                    }
                }
                else if (store.isFailed())
                    setStatus(PlaylistStatus.ERROR_LOADING);
            }
            catch (FileNotFoundException e)
            {
                // FileNotFoundException is caught before IOException, its superclass, so a missing
                // file gets its own NOT_FOUND status.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }


    // Save playlist
    private void savePlaylist(Playlist playlist, String filename)
    {
        // A null or empty playlist or filename skips the write and goes on to the error report at
        // the end.
        if (playlist != null && filename != null && !"".equals(filename))
        {
            setStatus(PlaylistStatus.SAVING);
            // The status was just set to SAVING, so onDestroy leaves this store alone while it
            // writes.
            store = new Playlist.PlaylistFile(playlist);
            if (store == null)
                return;
            try
            {
                store.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
                // Returning here is what keeps a successful save from reaching the error report
                // below.
                return;
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /*
     * Event broadcasts
     */

    private void broadcastSaved(String filename)
    {
        Intent i = new Intent();
        i.setAction(PLAYLIST_SAVED);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(i);
    }

    private void broadcastError(String filename, String id)
    {
        Intent i = new Intent();
        i.setAction(ERROR);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        // The current status goes with the error, so receivers can tell which step failed;
        // filename and id are added only when not null.
        i.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            i.putExtra(EXTRA_FILENAME, filename);
        if (id != null)
            i.putExtra(EXTRA_PLAYLIST_ID, id);
        broadcastManager.sendBroadcast(i);
    }

}
