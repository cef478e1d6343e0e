/*
 * Runs playlist jobs one at a time on the IntentService worker thread: loading from a file,
 * expanding from four string-array resources, and saving to a file. It reports each outcome
 * through in-process local broadcasts. Every step records a PlaylistStatus both in a volatile
 * field and in private SharedPreferences, so the static status queries can read progress from any
 * context. A successful load or expand stores its result in the static currentPlaylist, which a
 * later expand or save then reads, so expand and save rely on an earlier load. Cancel requests
 * arrive on the main thread in onStartCommand and reach the running job through volatile flags on
 * the loader and expander.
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

/**
 * An {@link IntentService} subclass to handle the work of manipulating playlists. 
 * Playlists can be loaded from a file, or expanded from resource arrays, 
 * and can be saved to a new file. Status updates will be broadcast so that they 
 * can be picked up by interested activities.
 */
public class Audio533076_PlaylistManager extends IntentService {
	
	/**
	 * Name of the SharedPreferences file where the last status is kept under the key "STATUS";
	 * setStatus writes it and the static getStatus reads it.
	 */
	private static final String STORE_NAME = "com.mivorio.dev854418.app973990.Audio533076.PlaylistManager";

	private static final String ACTION_PREFIX =	"com.mivorio.dev854418.app973990.Audio533076.PlaylistManager.";
	
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}
	
	/**
	 * Action names are built from ACTION_PREFIX, so they stay in step with what getActionPrefix
	 * returns to callers matching on the prefix.
	 */
	public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	
	public static final String EXTRA_STATUS = "com.mivorio.dev854418.app973990.PlaylistManager.extra.STATUS";
	
	public static final String EXTRA_FILENAME = 
		"com.mivorio.dev854418.app973990.PlaylistManager.extra.FILENAME";
	
	public static final String EXTRA_MAX_AGE_MILLISECS = 
		"com.mivorio.dev854418.app973990.PlaylistManager.extra.MAX_AGE_MILLISECS";
	
	public static final String EXTRA_PLAYLIST_ID =
		"com.mivorio.dev854418.app973990.PlaylistManager.extra.PLAYLIST_ID";
	
	public static final String EXTRA_SAVE_AFTER_EXPANDING =
		"com.mivorio.dev854418.app973990.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	public static final String EXTRA_FILES_RES_ID =
		"com.mivorio.dev854418.app973990.PlaylistManager.extra.FILES_RES_ID";
	
	public static final String EXTRA_TITLES_RES_ID =
		"com.mivorio.dev854418.app973990.PlaylistManager.extra.TITLES_RES_ID";
	
	public static final String EXTRA_DESCRIPTIONS_RES_ID =
		"com.mivorio.dev854418.app973990.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	
	public static final String EXTRA_TRACK_TYPES_RES_ID =
		"com.mivorio.dev854418.app973990.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	
	/**
	 * Broadcast actions sent through LocalBroadcastManager, so only receivers registered in this
	 * process get them; each carries CATEGORY_DEFAULT.
	 */
	public static final String BROADCAST_PREFIX = "com.mivorio.dev854418.app973990.Audio533076.PlaylistManager.broadcast.";

	public static final String BROADCAST_ERROR =
		BROADCAST_PREFIX + "ERROR";
	
	public static final String BROADCAST_PLAYLIST_LOADED =
		BROADCAST_PREFIX + "PLAYLIST_LOADED";

	public static final String BROADCAST_PLAYLIST_NOT_LOADED =
		BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	
	public static final String BROADCAST_PLAYLIST_EXPANDED =
		BROADCAST_PREFIX + "PLAYLIST_EXPANDED";

	public static final String BROADCAST_PLAYLIST_SAVED =
		BROADCAST_PREFIX + "PLAYLIST_SAVED";
	
	private	LocalBroadcastManager broadcastManager;
	
	/**
	 * Written by the worker thread and read by onDestroy and broadcastError, hence volatile; it
	 * mirrors the value persisted by setStatus.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Set by a cancel request on the main thread and read on the worker thread after a load and
	 * before an expansion.
	 */
	private volatile boolean cancelled;
	
	/**
	 * Loader or saver of the current job, replaced by each loadPlaylist and savePlaylist call and
	 * reached from the main thread to cancel it.
	 */
	private volatile Playlist.PlaylistFile playlistLoader;
	
	/**
	 * Builder for the latest expansion; it stays in the field afterwards, so the LOAD branch also
	 * consults its cancelled state.
	 */
	private volatile Playlist.PlaylistBuilder playlistExpander;
	
	/**
	 * Static so the playlist outlives a single service instance; set after a load or an expansion,
	 * and read by expand and save.
	 */
	private static Playlist currentPlaylist;
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	public Audio533076_PlaylistManager() {
		super("Audio533076_PlaylistManager");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Every broadcast goes through this manager, which is obtained here before any intent is
		// handled.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// Set cancelled flag in loader/expander.
		
		// The loader is not cancelled while saving.
		if (status != PlaylistStatus.SAVING) {
			// Only a loader that is still loading or saving is marked; a finished one keeps its
			// state.
			if (playlistLoader != null) {
				if (playlistLoader.isLoading() || playlistLoader.isSaving()) {
					playlistLoader.state = Playlist.PlaylistFile.PlaylistFileState.CANCELLED;
				}
			}
		}
		// The expander is cancelled whatever the status, as long as it is still pending or
		// running.
		if (playlistExpander != null) {
			if (playlistExpander.isPending() || playlistExpander.isRunning()) {
				playlistExpander.cancel();
			}
		}
		
		super.onDestroy();
	}
	
	/**
	 * Handles requests to cancel the work that this service is doing, otherwise
	 * default behaviour: call the super's implementation. Important that we only
	 * stop self if we were told to stop!
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				// This runs on the main thread while onHandleIntent may be busy on the worker, so
				// the flags set here let the running job notice the cancel.
				cancelled = true;
				
				// set cancelled flags in loader/expander.
				
				if (playlistLoader != null) {
					playlistLoader.state = Playlist.PlaylistFile.PlaylistFileState.CANCELLED;
				}
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}
				// Stopping the service leads to onDestroy, which repeats the cancellation checks
				// on loader and expander.
				stopSelf();
			}
		}
		// The cancel intent is still passed on and queued, which is why onHandleIntent has a no-op
		// branch for it.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Handles an intent to do work for this service (Load / Expand / Save).
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// Persisted before the filename is checked, so a status reader sees LOADING
				// briefly even when the request is then rejected.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent
					.getStringExtra(EXTRA_FILENAME);
				// A missing extra defaults to 86400000 ms (24 hours); a value of 0 or less turns
				// off the age check in loadPlaylist.
				final long maxAgeMillisecs = intent
				.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 
					86400000L);
				if ((filename == null) || ("".equals(filename))) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
					
					// A cancel of the service, the loader or a leftover expander wins over any
					// playlist that was read; the error broadcast carries CANCELLED_LOADING.
					if (cancelled
						|| ((playlistLoader != null) 
							&& (playlistLoader.isCancelled())) 
						|| ((playlistExpander != null)
							&& (playlistExpander.isCancelled()))) {
						// Cancelled while loading.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						if (playlist != null) {
							final Intent bcIntent = new Intent();
							bcIntent
							.setAction(BROADCAST_PLAYLIST_LOADED);
							bcIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The loaded playlist becomes current before receivers hear of it, so
							// a receiver can fetch it with getCurrentPlaylist.
							setCurrentPlaylist(playlist);
							bcIntent.putExtra(EXTRA_FILENAME, filename);
							bcIntent.putExtra(EXTRA_PLAYLIST_ID, 
								playlist.id);
							broadcastManager.sendBroadcast(bcIntent);
						}
					} else {
						// With no playlist and no cancel, EXTRA_STATUS carries the status
						// loadPlaylist left, such as STALE, NOT_FOUND or ERROR_LOADING.
						final Intent bcIntent = new Intent();
						bcIntent
							.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						bcIntent.addCategory(Intent.CATEGORY_DEFAULT);
						bcIntent.putExtra(EXTRA_STATUS, status.name());
						bcIntent.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(bcIntent);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				
				// Expansion works on the playlist from an earlier load; without one, the request
				// ends in ERROR_EXPANDING with no id.
				Playlist playlistToExpand = getCurrentPlaylist();
				if (playlistToExpand != null) {
					final String id = playlistToExpand.id;
					// All four ids go to getStringArray, so the caller must supply each one; a
					// missing extra reads as 0.
					final int filesResId = intent.getIntExtra(
						EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(
						EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(
						EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(
						EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent
						.getStringExtra(EXTRA_FILENAME);
					// Saving needs the flag and a filename other than ""; a null filename passes
					// this test, and savePlaylist then reports ERROR_SAVING.
					final boolean saveAfter = 
						((!"".equals(filename))
						&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,
							false));
					
					Playlist expanded = null;
					
					// A cancel that arrived before this job started stops it before any resources
					// are read.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistToExpand.id);
						return;
					} else if (playlistToExpand != null) {
						final Resources resources = getResources();
						if (resources != null) {
							// The builder is stored in the field before the arrays are read, so a
							// cancel from the main thread can reach it during addTracks and build.
							playlistExpander = new Playlist.PlaylistBuilder(playlistToExpand.id, playlistToExpand.title);
							if (playlistExpander != null) {
								final String[] files = resources
									.getStringArray(filesResId);
								final String[] titles = resources
									.getStringArray(titlesResId);
								final String[] descriptions = resources.
									getStringArray(descriptionsResId);
								final String[] trackTypes = resources
									.getStringArray(trackTypesResId);
		
								// Source, folder and type are copied from the loaded playlist, so
								// the expanded one keeps them alongside the new tracks.
								playlistExpander.source = playlistToExpand.source;
								playlistExpander.title = playlistToExpand.title;
								playlistExpander.folder = playlistToExpand.folder;
								playlistExpander.type = playlistToExpand.type;
								expanded = playlistExpander
									.addTracks(files, titles, descriptions, trackTypes)
									.build();
							}
						}
					}
					// The builder's cancel state is checked before the result, so a cancel during
					// build reports CANCELLED_EXPANDING even if a playlist came back.
					if (playlistExpander != null && playlistExpander.isCancelled()) {
						// Cancelled while expanding.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null,id);
					} else 	if (expanded != null) {
						setStatus(PlaylistStatus.EXPANDED);		
						
						// AudioService hears of the expansion before the broadcast goes out and
						// before any save.
						AudioService.onPlaylistExpanded(expanded);
						
						if (expanded != null) {
							final Intent bcIntent = new Intent();
							bcIntent
								.setAction(BROADCAST_PLAYLIST_EXPANDED);
							bcIntent.addCategory(Intent.CATEGORY_DEFAULT);
							setCurrentPlaylist(expanded);
							bcIntent.putExtra(EXTRA_PLAYLIST_ID, 
								expanded.id);
							broadcastManager.sendBroadcast(bcIntent);
						}
						// The save moves the status to SAVING, then to SAVED or ERROR_SAVING, and
						// sends its own broadcast after PLAYLIST_EXPANDED.
						if (saveAfter) {
							savePlaylist(expanded, filename);		
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null,id);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null,null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever playlist is current; if there is none, savePlaylist sets
				// ERROR_SAVING and broadcasts an error.
				savePlaylist(currentPlaylist, 
					intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// No-op; cancel requests are handled in onStartCommand.
			}
		}
	}

	/**
	 * Load the playlist from the given file, with the given max age. Set the
	 * status according to whether you loaded something fresh or not (it might 
	 * be older than max age). 
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		// The new loader replaces any earlier one in the field, so a cancel from the main thread
		// targets this load.
		playlistLoader = new Playlist.PlaylistFile();
		if (playlistLoader != null) {
			try {
				// The time is taken before reading, so a slow read does not add to the measured
				// age.
				final long now = System.currentTimeMillis();
				playlistLoader.load(this, filename);
				if (!playlistLoader.isCancelled()
					&& !playlistLoader.isFailed()) {
					final long age = now - playlistLoader.timestamp;
					// Example: with maxAge 86400000 and a file stamped 172800000 ms before now,
					// age exceeds maxAge, so the status is STALE and null is returned. A timestamp
					// in the future (age < 0) is also stale, and a maxAge of 0 skips the test.
					if ((maxAge > 0) && ((age < 0) || (age > maxAge))) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = playlistLoader.toPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						
						// Only a fresh playlist is passed to AudioService; a stale or failed load
						// returns null.
						AudioService.onPlaylistLoaded(playlist);
					}
				} else if (playlistLoader.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch(FileNotFoundException fnf) {
				// A missing file is told apart from other read errors as NOT_FOUND.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	/**
	 * Save the playlist to the given filename.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist, a null filename or "" skips the save and falls through to the error
		// status and broadcast below.
		if ((playlist != null) && (filename != null)
			&& (!"".equals(filename))) {
			setStatus(PlaylistStatus.SAVING);
			
			// Wraps the playlist in a file object held in the field; onDestroy leaves that object
			// alone while the status is SAVING.
			playlistLoader = new Playlist.PlaylistFile(playlist);
			if (playlistLoader == null) {
				return;
			}
			try {
				playlistLoader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);
				// Returning here skips the error path after the try block.
				return;
			} catch (IOException e) {
				e.printStackTrace();
				// The error status is set once, after the try block.
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
		
	}
	
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		// Each change is written at once with commit, so getStatus in another component sees it
		// without waiting.
		saveStatus("STATUS", status);
	}

	private void saveStatus(String key, PlaylistStatus playlistStatus) {
		SharedPreferences prefs = getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, playlistStatus.name());
				editor.commit();
			}
		}
	}

	/**
	 * Returns the saved playlist status.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		final String key = "STATUS";
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences prefs = context
			.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		// Before any status has been stored, UNKNOWN is returned; a stored name is turned back
		// into the enum with valueOf.
		if ((prefs != null) && prefs.contains(key)) {
			status = PlaylistStatus.valueOf(prefs.getString(key,
				PlaylistStatus.UNKNOWN.name()));
		} 
		return status;
	}
	
	/**
	 * Returns true if we're currently expanding, otherwise false.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return (getStatus(context) == PlaylistStatus.EXPANDING);
	}

	/**
	 * Returns true if we're currently loading or expanding, otherwise false.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return ((status == PlaylistStatus.LOADING)
			|| (status == PlaylistStatus.EXPANDING));
	}

	/**
	 * Returns true if we're currently saving or expanding, otherwise false.
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return ((status == PlaylistStatus.SAVING )
			|| (status == PlaylistStatus.EXPANDING));
	}
	
	/**
	 * Load intents built here pass a max age of 0, which turns off the staleness check, so any
	 * readable file loads as FRESH.
	 */
	static Intent createLoadIntent(Context context, String path) {
		final Intent intent = new Intent(ACTION_LOAD, null, context,
			Audio533076_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, path);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	private void broadcastSaved(String filename) {
		final Intent bcIntent = new Intent();
		bcIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		bcIntent.addCategory(Intent.CATEGORY_DEFAULT);
		bcIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(bcIntent);
	}
	
	private void broadcastError(String filename, String id) {
		final Intent bcIntent = new Intent();
		bcIntent
			.setAction(BROADCAST_ERROR);
		bcIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Error broadcasts carry the current status name, so receivers can tell cancel, not-found
		// and other failures apart; filename and id are added only when known.
		bcIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			bcIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (id != null) {
			bcIntent.putExtra(EXTRA_PLAYLIST_ID, id);
		}
		broadcastManager.sendBroadcast(bcIntent);
	}
}
