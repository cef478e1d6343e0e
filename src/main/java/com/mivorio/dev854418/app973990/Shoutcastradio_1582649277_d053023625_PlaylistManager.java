/*
 * Runs playlist work one intent at a time on an IntentService worker thread. LOAD reads a playlist
 * file and accepts it only if its timestamp is within a maximum age. EXPAND rebuilds the current
 * playlist with tracks from four resource string arrays, and SAVE writes a playlist back to a
 * file. The static currentPlaylist links these actions, so a LOAD or setCurrentPlaylist must come
 * before EXPAND or SAVE. Each status change goes through setStatus, which also stores it in
 * SharedPreferences for the static readers; outcomes go out as LocalBroadcastManager events, while
 * cancel requests are handled on the main thread in onStartCommand.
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

public class Shoutcastradio_1582649277_d053023625_PlaylistManager extends IntentService {
    /**
     * These four fields are written on the main thread by onStartCommand and onDestroy and read on
     * the worker thread, so they are volatile; playlistFile and expander hold the operation in
     * progress so it can be cancelled.
     */
    private volatile Playlist.PlaylistFile playlistFile;
    private volatile Playlist.PlaylistBuilder expander;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile boolean cancelled = false;
    
    /**
     * Shared by every instance of the service and by callers through the static accessors; LOAD
     * and EXPAND replace it on success, while EXPAND and SAVE read it.
     */
    private static Playlist currentPlaylist;
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
    
    private LocalBroadcastManager broadcaster;
    
    public Shoutcastradio_1582649277_d053023625_PlaylistManager() {
        super("Shoutcastradio_1582649277_d053023625_PlaylistManager");
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        // Every handler and broadcast helper sends through this one instance, obtained once the
        // service context is available.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While status is SAVING the file operation is left alone so a save can complete;
        // otherwise a load or save still in progress is flagged CANCELLED.
        if (status != PlaylistStatus.SAVING) {
            if (playlistFile != null)
                if (playlistFile.isLoading() || playlistFile.isSaving())
                    playlistFile.state = Playlist.PlaylistFile.PlaylistFileState.CANCELLED;
        }
        
        if (expander != null) {
            if (expander.isPending() || expander.isRunning())
                expander.cancel();
        }
        
        super.onDestroy();
    }
    
    /**
     * Each action an intent carries is this prefix followed by one of the ACTION_ suffixes, and
     * the handlers compare against that concatenation, so a bare suffix matches nothing.
     */
    public static String getActionPrefix() {
        return "com.mivorio.dev854418.app973990.Shoutcastradio_1582649277_d053023625.PlaylistManager.";
    }
    
    private final static String ACTION_CANCEL = "action.CANCEL";
    private final static String ACTION_LOAD = "action.LOAD";
    private final static String ACTION_EXPAND = "action.EXPAND";
    private final static String ACTION_SAVE = "action.SAVE";

    /**
     * Broadcast actions and extra keys are full strings, not built from the prefix, so receivers
     * must register for these exact values.
     */
    private final static String EVENT_PLAYLIST_LOADED = "com.mivorio.dev854418.app973990.Shoutcastradio_1582649277_d053023625.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private final static String EVENT_PLAYLIST_NOT_LOADED = "com.mivorio.dev854418.app973990.Shoutcastradio_1582649277_d053023625.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private final static String EVENT_PLAYLIST_EXPANDED = "com.mivorio.dev854418.app973990.Shoutcastradio_1582649277_d053023625.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private final static String EVENT_PLAYLIST_SAVED = "com.mivorio.dev854418.app973990.Shoutcastradio_1582649277_d053023625.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private final static String EVENT_ERROR = "com.mivorio.dev854418.app973990.Shoutcastradio_1582649277_d053023625.PlaylistManager.broadcast.ERROR";

    private final static String EXTRA_FILENAME = "com.mivorio.dev854418.app973990.PlaylistManager.extra.FILENAME";
    private final static String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev854418.app973990.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private final static String EXTRA_PLAYLIST_ID = "com.mivorio.dev854418.app973990.PlaylistManager.extra.PLAYLIST_ID";
    private final static String EXTRA_STATUS = "com.mivorio.dev854418.app973990.PlaylistManager.extra.STATUS";
    private final static String EXTRA_FILES_RES_ID = "com.mivorio.dev854418.app973990.PlaylistManager.extra.FILES_RES_ID";
    private final static String EXTRA_TITLES_RES_ID = "com.mivorio.dev854418.app973990.PlaylistManager.extra.TITLES_RES_ID";
    private final static String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev854418.app973990.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private final static String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev854418.app973990.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private final static String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev854418.app973990.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * One private preferences file holds only the PREF_STATUS entry, which this service and the
     * static status readers share.
     */
    private final static String PREF_FILENAME = "com.mivorio.dev854418.app973990.Shoutcastradio_1582649277_d053023625.PlaylistManager";
    private final static String PREF_STATUS = "STATUS";
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread before the intent is queued, so a cancel takes effect while
        // onHandleIntent is still busy with a LOAD or EXPAND.
        if (intent != null) {
            String action = intent.getAction();
            
            if ((getActionPrefix() + ACTION_CANCEL).equals(action)) {
                cancelled = true;
                
                if (playlistFile != null)
                    playlistFile.state = Playlist.PlaylistFile.PlaylistFileState.CANCELLED;
                
                if (expander != null)
                    expander.cancel();
                
                // Stopping the service leads to onDestroy, which repeats the cancellation for
                // whatever is still pending or running.
                stopSelf();
            }
        }
        // The superclass call queues every intent, cancel included, for onHandleIntent, where the
        // cancel branch does nothing because its work is already done here.
        return super.onStartCommand(intent, flags, startId);
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            
            if ((getActionPrefix() + ACTION_LOAD).equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                // Parse parameters for file to open
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The default applies only when the extra is absent: 86400000 ms is 24 × 60 × 60 ×
                // 1000, one day. createLoadIntent always sends 0, which loadPlaylist treats as no
                // limit.
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000);
                
                // Validate the parameters
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                
                Playlist p = loadPlaylist(filename, maxAgeMillisecs);
                // A cancel can arrive from the main thread while loadPlaylist runs, so the flag,
                // the file state and the builder are all checked, and any playlist returned is
                // then dropped.
                if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                
                // A null result carries whatever status loadPlaylist set, such as NOT_FOUND or
                // STALE, so receivers can tell why nothing loaded.
                if (p == null) {
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(EVENT_PLAYLIST_NOT_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcaster.sendBroadcast(broadcastIntent);
                    return;
                }
                
                // We finished loading the playlist.  Make it the current playlist and
                // broadcast it so it can be shown.
                if (p != null) {
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(EVENT_PLAYLIST_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // currentPlaylist is set before the broadcast so a receiver calling
                    // getCurrentPlaylist sees the new playlist; status stays FRESH as loadPlaylist
                    // left it.
                    currentPlaylist = p;
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, p.id);
                    broadcaster.sendBroadcast(broadcastIntent);
                }
            }
            else if ((getActionPrefix() + ACTION_EXPAND).equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Retrieve the current playlist and the list of tracks to be expanded 
                final Playlist loaded = currentPlaylist;
                // Expansion needs a playlist already loaded or set; without one there is no id to
                // report, so the error carries neither filename nor id.
                if (loaded == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                Playlist expanded = null;
                // Kept so the later error broadcasts still name the playlist that was being
                // expanded.
                final String loadedId = loaded.id;
                
                // All four resource ids must be supplied; the default 0 is not a valid resource id
                // and getStringArray throws for it.
                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0); 
                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0); 
                final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0); 
                final int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0); 
                final String filename = intent.getStringExtra(EXTRA_FILENAME); 
                // An empty filename turns saving off, for example "" with the flag true gives
                // false; a null filename passes this test, and savePlaylist then reports
                // ERROR_SAVING.
                final boolean saveAfterExpanding = (!"".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
        
                // This check runs before the builder exists, so it only sees a cancel that arrived
                // earlier in this service instance.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, loaded.id);
                    return;
                }
                else {
                    Resources res = getResources();
                    if (res != null) {
                        // Expand the loaded playlist with the tracks from the resource arrays
                        expander = new Playlist.PlaylistBuilder(loaded.id, loaded.title);
                        if (expander != null) {
                            final String[] files = res.getStringArray(filesResId);
                            final String[] titles = res.getStringArray(titlesResId);
                            final String[] descriptions = res.getStringArray(descriptionsResId);
                            final String[] types = res.getStringArray(typesResId);
                            expander.artwork = loaded.artwork;
                            expander.description = loaded.description;
                            expander.author = loaded.author;
                            expander.link = loaded.link;
                            expanded = expander.addTracks(files, titles, descriptions, types).build();
                        }
                    }
                }
                // Cancellation is tested before the null check so a cancelled build is reported as
                // CANCELLED_EXPANDING rather than ERROR_EXPANDING.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, loadedId);
                    return;
                }
                if (expanded == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, loadedId);
                    return;
                }

                // AudioService is told of the new playlist before it becomes current and before
                // the broadcast goes out.
                setStatus(PlaylistStatus.EXPANDED);
                AudioService.onPlaylistExpanded(expanded);

                // We finished expanding the playlist.  Make it the current playlist and
                // broadcast it so it can be shown.
                if (expanded != null) {
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(EVENT_PLAYLIST_EXPANDED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    currentPlaylist = expanded;
                    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
                    broadcaster.sendBroadcast(broadcastIntent);
                }

                // Saving runs after the expanded broadcast, so receivers see EXPANDED first and
                // then SAVED or an error, and status moves from EXPANDED to SAVING.
                if (saveAfterExpanding) {
                    savePlaylist(expanded, filename);
                }
            }
            else if ((getActionPrefix() + ACTION_SAVE).equals(action)) {
                // Status becomes SAVING first so onDestroy leaves the file operation alone, even
                // if the input then turns out invalid.
                setStatus(PlaylistStatus.SAVING);

                // Retrieve the filename from the intent
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever playlist is current; a null one ends in ERROR_SAVING and an error
                // broadcast.
                savePlaylist(currentPlaylist, filename);
            }
            else if ((getActionPrefix() + ACTION_CANCEL).equals(action)) {
            }
        }
    }
    
    /**
     * Returns the playlist only when the file loaded and is fresh enough; every other outcome
     * returns null with the reason left in status, except a cancelled load, which leaves status at
     * LOADING for the caller to detect.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillisecs) {
        Playlist p = null;
        // Held in the field so a cancel on the main thread can mark it CANCELLED while load runs.
        playlistFile = new Playlist.PlaylistFile();
        
        if (playlistFile != null) {
            try {
                // The time is taken before loading so a slow read does not add to the file's
                // measured age.
                final long now = System.currentTimeMillis();
                
                playlistFile.load(this, filename);
                
                if (!playlistFile.isCancelled() && !playlistFile.isFailed()) {
                    long fileTime = playlistFile.timestamp;
                    long age = now - fileTime;
                    
                    // Check if the file is within the maximum age (no limit when it is not positive)
                    if (maxAgeMillisecs <= 0 || (age >= 0 && age <= maxAgeMillisecs)) {
                        // Load the playlist from the file
                        p = playlistFile.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);

                        // AudioService learns of the playlist here, before onHandleIntent makes it
                        // current and broadcasts it.
                        AudioService.onPlaylistLoaded(p);
                    }
                    else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
                else if (playlistFile.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException fnfe) {
                // The file doesn't exist yet.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                // Any other I/O failure is logged and reported as ERROR_LOADING.
                e.printStackTrace();
                
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        
        return p;
    }
    
    /**
     * Success broadcasts SAVED and returns early; a null playlist, a null or empty filename or an
     * IOException falls through to ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        // Validate the parameters
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Stored in the field so onDestroy and a cancel can see the save in progress.
            playlistFile = new Playlist.PlaylistFile(playlist);
            if (playlistFile == null) {
                return;
            }
            try {
                playlistFile.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
                return;
            }
            catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }
    
    /**
     * Each change is persisted at once, so the static readers reflect this service's latest step.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        
        // Persist the status so other components can read it later.
        persistStatus(PREF_STATUS, status);
    }
    
    private void persistStatus(final String key, final PlaylistStatus value) {
        SharedPreferences prefs = getSharedPreferences(PREF_FILENAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString(key, value.name());
                // commit() writes synchronously on the worker thread, so the value is stored by
                // the time setStatus returns.
                prefsEditor.commit();
            }
        }
    }
    
    /**
     * Returns UNKNOWN when nothing has been stored; a stored string must match a current constant
     * name, since valueOf throws IllegalArgumentException otherwise.
     */
    static PlaylistStatus readStatus(final ContextWrapper context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_FILENAME, MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREF_STATUS)) {
            return PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return PlaylistStatus.UNKNOWN;
    }
    
    /**
     * These helpers read the persisted value, so any component with a context can query progress
     * without a reference to the service.
     */
    static boolean isExpanding(final ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }
    
    static boolean isLoadingOrExpanding(final ContextWrapper context) {
        final PlaylistStatus status = readStatus(context); 
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }
    
    static boolean isSavingOrExpanding(final ContextWrapper context) {
        final PlaylistStatus status = readStatus(context); 
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }
    
    /**
     * A max age of 0 turns off the freshness check in loadPlaylist, so a load built here accepts a
     * file of any age.
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        Intent intent = new Intent(getActionPrefix() + ACTION_LOAD, null, context, Shoutcastradio_1582649277_d053023625_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }
    
    private void broadcastSaved(final String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(EVENT_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(broadcastIntent);
    }
    
    /**
     * The status extra is the field's current value, so each caller sets status first; a null
     * filename or id is left out rather than sent as a null extra.
     */
    private void broadcastError(final String filename, final String id) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(EVENT_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        if (id != null)
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, id);
        broadcaster.sendBroadcast(broadcastIntent);
    }
}
