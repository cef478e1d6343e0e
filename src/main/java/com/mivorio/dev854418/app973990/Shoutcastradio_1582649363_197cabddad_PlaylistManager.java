/*
 * Runs playlist work on a background queue: it loads a playlist file, expands the last playlist
 * with tracks from string-array resources, and saves a playlist, reporting each outcome by local
 * broadcast. Requests arrive as intents carrying the ACTION_ constants and EXTRA_ keys.
 * onHandleIntent handles them one at a time, while onStartCommand acts on ACTION_CANCEL at once by
 * flagging the file or builder in use. The static lastPlaylist carries the result of a load or
 * expand to later expand and save requests, so a load normally comes first. Each status change is
 * also written to shared preferences so other code can read it through getStatus.
 */
package com.mivorio.dev854418.app973990;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Shoutcastradio_1582649363_197cabddad_PlaylistManager extends IntentService {

	// Actions this service handles
	private static final String ACTION_BASE = getActionPrefix();

	public static final String ACTION_LOAD = ACTION_BASE + "action.LOAD";
	public static final String ACTION_EXPAND = ACTION_BASE + "action.EXPAND";
	public static final String ACTION_SAVE = ACTION_BASE + "action.SAVE";
	public static final String ACTION_CANCEL = ACTION_BASE + "action.CANCEL";

	// Key names for Intent extras
	public static final String EXTRA_PARAM_FILENAME = "com.mivorio.dev854418.app973990.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_PARAM_STATUS = "com.mivorio.dev854418.app973990.PlaylistManager.extra.STATUS";
	public static final String EXTRA_PARAM_PLAYLIST_ID = "com.mivorio.dev854418.app973990.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_PARAM_FILES_RES_ID = "com.mivorio.dev854418.app973990.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_PARAM_TITLES_RES_ID = "com.mivorio.dev854418.app973990.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_PARAM_DESCRIPTIONS_RES_ID = "com.mivorio.dev854418.app973990.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_PARAM_TRACK_TYPES_RES_ID = "com.mivorio.dev854418.app973990.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_PARAM_SAVE_AFTER_EXPANDING = "com.mivorio.dev854418.app973990.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_PARAM_MAX_AGE_MILLISECS = "com.mivorio.dev854418.app973990.PlaylistManager.extra.MAX_AGE_MILLISECS";

	// Actions of the broadcasts this service sends
	public static final String BROADCAST_PLAYLIST_LOADED = ACTION_BASE + "broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_BASE + "broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_BASE + "broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_SAVED = ACTION_BASE + "broadcast.PLAYLIST_SAVED";

	public static final String BROADCAST_ERROR = ACTION_BASE + "broadcast.ERROR";

	// File name for preferences file
	protected static final String PREF_FILE_NAME = "com.mivorio.dev854418.app973990.Shoutcastradio_1582649363_197cabddad.PlaylistManager";

	// Preference keys
	protected static final String PREF_STATUS = "STATUS";

	/**
	 * These fields are written on the IntentService worker thread and read or changed from
	 * onStartCommand and onDestroy on the main thread, which is why they are volatile.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Replaced by each load and save, so a cancel reaches only the file currently being read or
	 * written.
	 */
	private volatile Playlist.PlaylistFile playlistFile;
	private volatile Playlist.PlaylistBuilder expander;
	/**
	 * Stays set for the life of this service instance once ACTION_CANCEL arrives; nothing here
	 * clears it.
	 */
	private volatile boolean cancelled;
	private android.support.v4.content.LocalBroadcastManager broadcastManager;

	/**
	 * Static so it outlives the service instance, which IntentService stops when its queue
	 * empties; load and expand replace it, and expand and save read it.
	 */
	private static Playlist lastPlaylist;

	static void setLastPlaylist(Playlist plist) {
		lastPlaylist = plist;
	}

	static Playlist getLastPlaylist() {
		return lastPlaylist;
	}

	public Shoutcastradio_1582649363_197cabddad_PlaylistManager() {
		super("Shoutcastradio_1582649363_197cabddad_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Local broadcasts stay inside this app's process; the manager needs a Context, so it is
		// obtained here rather than at field initialization.
		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A file being loaded or saved is marked cancelled, except while the status is SAVING, so
		// a save in progress is not flagged.
		if (status != PlaylistStatus.SAVING && playlistFile != null && (playlistFile.isLoading() || playlistFile.isSaving())) {
			playlistFile.state = Playlist.PlaylistFile.PlaylistFileState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onStartCommand runs on the main thread, so a cancel takes effect while onHandleIntent is
		// still busy instead of waiting behind it in the queue.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (playlistFile != null) {
				playlistFile.state = Playlist.PlaylistFile.PlaylistFileState.CANCELLED;
			}
			if (expander != null){
				expander.cancel();
			}
			stopSelf();
		}
		// The cancel intent is still passed on and queued, and onHandleIntent later ignores it.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_PARAM_FILENAME);
				// defaults to one day
				long maxAgeMs = intent.getLongExtra(EXTRA_PARAM_MAX_AGE_MILLISECS, 86400000L);
				// A null or empty filename fails at once with ERROR_LOADING, without touching any
				// file.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist plist = loadPlaylist(filename, maxAgeMs);
					// Cancellation is checked after loading returns, before the result: the flag,
					// the file state or a leftover cancelled builder all turn the outcome into
					// CANCELLED_LOADING, even if a playlist was read.
					if (cancelled	||
						(playlistFile != null && playlistFile.isCancelled()) ||
						(expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (plist == null) {
						Intent broadcastIntent =  new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra(EXTRA_PARAM_STATUS, status.name());
						broadcastIntent.putExtra(EXTRA_PARAM_FILENAME, filename);
						broadcastManager.sendBroadcast(broadcastIntent);
					} else if (plist != null) {
						Intent broadcastIntent =  new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Stored before broadcasting so a receiver that reacts with an expand or
						// save request finds this playlist.
						lastPlaylist = plist;
						broadcastIntent.putExtra(EXTRA_PARAM_FILENAME, filename);
						broadcastIntent.putExtra(EXTRA_PARAM_PLAYLIST_ID, plist.id);
						broadcastManager.sendBroadcast(broadcastIntent);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion builds on whatever the last load or expand left; with none, it fails
				// with ERROR_EXPANDING and no playlist ID.
				Playlist basePlaylist = lastPlaylist;
				String basePlaylistID = null;
				if (basePlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				} else {
					basePlaylistID = basePlaylist.id;
					// Callers must supply all four array resource IDs; a missing one defaults to
					// 0, which is not a valid resource ID.
					int filesResID = intent.getIntExtra(EXTRA_PARAM_FILES_RES_ID, 0);
					int titlesResID = intent.getIntExtra(EXTRA_PARAM_TITLES_RES_ID, 0);
					int descriptionsResID = intent.getIntExtra(EXTRA_PARAM_DESCRIPTIONS_RES_ID, 0);
					int typesResID = intent.getIntExtra(EXTRA_PARAM_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_PARAM_FILENAME);
					// Only an empty filename turns saving off here; savePlaylist itself rejects a
					// null or empty name with an ERROR_SAVING broadcast.
					boolean saveAfterExpanding = (!("".equals(filename)) &&
													intent.getBooleanExtra(EXTRA_PARAM_SAVE_AFTER_EXPANDING, false));

					Playlist expandedPlaylist = null;
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, basePlaylist.id);
						return;
					} else if (basePlaylist != null) {
						Resources res = getResources();
						if (res != null) {
							// Kept in the field so onStartCommand or onDestroy can cancel it while
							// addTracks or build runs.
							expander = new Playlist.PlaylistBuilder(basePlaylist.id, basePlaylist.title);
							if (expander != null) {
								String[] files = res.getStringArray(filesResID);
								String[] titles = res.getStringArray(titlesResID);
								String[] descriptions = res.getStringArray(descriptionsResID);
								String[] types = res.getStringArray(typesResID);
								// The expanded playlist keeps the base playlist's ID, folder,
								// title, description and type; only the tracks come from the
								// resources.
								expander.folder = basePlaylist.folder;
								expander.title = basePlaylist.title;
								expander.description = basePlaylist.description;
								expander.type = basePlaylist.type;

								expandedPlaylist = expander.addTracks(files, titles, descriptions, types).build();
							}
						}
					}
					// A cancelled builder takes priority over a result, so a playlist built
					// despite a cancel is neither broadcast nor saved.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, basePlaylistID);
					} else if (expandedPlaylist == null) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, basePlaylistID);
					} else {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService is told about the expanded playlist before the broadcast
						// goes out.
						AudioService.onPlaylistExpanded(expandedPlaylist);
						if (expandedPlaylist != null) {
							Intent broadcastIntent =  new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							lastPlaylist = expandedPlaylist;
							broadcastIntent.putExtra(EXTRA_PARAM_PLAYLIST_ID, expandedPlaylist.id);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
						// Saving runs after the EXPANDED broadcast and sends its own SAVED or
						// ERROR broadcast for the same filename.
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, filename);
						}
					}
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever lastPlaylist holds; with none, savePlaylist reports ERROR_SAVING.
				savePlaylist(lastPlaylist, intent.getStringExtra(EXTRA_PARAM_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}

	/**
	 * Reads filename into a new PlaylistFile and converts it to a Playlist only when it is young
	 * enough, setting FRESH, STALE, NOT_FOUND or ERROR_LOADING. It returns null in every case
	 * except FRESH.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMs) {
		playlistFile = new Playlist.PlaylistFile();
		Playlist plist = null;
		if (playlistFile != null) {
			try {
				// The time is taken before the read, so the time spent loading does not count
				// toward the file's age.
				long now = System.currentTimeMillis();
				playlistFile.load(this, filename);

				if (!playlistFile.isCancelled() && !playlistFile.isFailed()) {
					long age = now - playlistFile.timestamp;
					// A maxAgeMs of zero or less accepts any age, as createLoadIntent requests.
					// With the one-day default of 86,400,000 ms, a file stamped two hours ago has
					// age 7,200,000 and is FRESH, and one stamped 25 hours ago (90,000,000) is
					// STALE. A timestamp later than now gives a negative age and is also STALE.
					if (maxAgeMs <= 0L || (age >= 0L && age <= maxAgeMs)) {
						plist = playlistFile.toPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(plist);
					} else {
						setStatus(PlaylistStatus.STALE);
						plist = null;
					}
				}
				else if (playlistFile.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				// This catch must come before IOException, its superclass, so that a missing file
				// is reported as NOT_FOUND rather than as ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return plist;
	}

	/**
	 * Writes plist to filename. A null playlist, a null or empty name, or an IOException all end
	 * in ERROR_SAVING with an error broadcast; only a successful write sends PLAYLIST_SAVED.
	 */
	private void savePlaylist(Playlist plist, String filename) {
		boolean savedOK = false;
		if (plist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Replaces playlistFile so that a cancel from onStartCommand during the write targets
			// this file.
			playlistFile = new Playlist.PlaylistFile(plist);
			if (playlistFile == null) {
				return;
			}
			try {
				playlistFile.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				savedOK = true;
				broadcastSaved(filename);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (!savedOK) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * Each transition is kept in memory for the broadcast extras and written to preferences for
	 * getStatus.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		storePreference(PREF_STATUS, newStatus);
	}

	private void storePreference(String prefKey, PlaylistStatus newStatus) {
		SharedPreferences prefs = getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString(prefKey, newStatus.name());
				// commit writes synchronously on the worker thread, so the stored status is
				// current before the next step or broadcast.
				ed.commit();
			}
		}
	}

	/**
	 * Reads the persisted status, giving UNKNOWN when none has been stored, so it works without a
	 * reference to the service. valueOf throws IllegalArgumentException if the stored text is not
	 * a PlaylistStatus name.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus plistStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(PREF_STATUS)) {
			plistStatus = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return plistStatus;
	}

	/**
	 * These helpers only compare the persisted status, which reflects the latest step of the most
	 * recent request.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1582649363_197cabddad_PlaylistManager.class);
		intent.putExtra(EXTRA_PARAM_FILENAME, filename);
		// A max age of 0 turns off the age check in loadPlaylist, so a saved file of any age is
		// loaded.
		intent.putExtra(EXTRA_PARAM_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	private void broadcastSaved(String filename) {
		Intent broadcastIntent =  new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_PARAM_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	/**
	 * The status extra is read from the field at send time, so each caller sets the status first;
	 * filename and playlist ID are added only when they are non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent =  new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_PARAM_STATUS, status.name());
		if (filename != null) {
			broadcastIntent.putExtra(EXTRA_PARAM_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra(EXTRA_PARAM_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	/**
	 * Public so other code can match the action and broadcast names built from this prefix.
	 */
	public static String getActionPrefix() {
		return "com.mivorio.dev854418.app973990.Shoutcastradio_1582649363_197cabddad.PlaylistManager.";
	}
}
