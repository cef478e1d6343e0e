/*
 * Loads a saved playlist from a file, rebuilds the current playlist from string-array resources,
 * and saves it back, reporting each outcome through local broadcasts. Requests run one at a time
 * on the IntentService worker thread in onHandleIntent. A cancel request is caught earlier, in
 * onStartCommand on the main thread, where it flags the running loader or builder. The static
 * currentPlaylist is shared across the app: a successful load or expand replaces it, and a save
 * request writes it. Every setStatus call also persists the status to SharedPreferences, so the
 * static helpers can read it without a service instance.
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

public class Shoutcastradio_1582649450_139cf545eb_PlaylistManager extends IntentService {
	/**
	 * Broadcast action names are built from this prefix too, so a receiver matching on
	 * getActionPrefix() sees both request actions and broadcasts.
	 */
	private static final String ACTION_PREFIX = "com.mivorio.dev854418.app973990.Shoutcastradio_1582649450_139cf545eb.PlaylistManager.";

	private static final String EXTRA_PREFIX = "com.mivorio.dev854418.app973990.PlaylistManager.";

	/**
	 * Playlist manager intents.
	 */
	public static final String //
			ACTION_LOAD = ACTION_PREFIX + "action.LOAD", //
			ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND", //
			ACTION_SAVE = ACTION_PREFIX + "action.SAVE", //
			ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

	/**
	 * Playlist manager intent extras.
	 */
	public static final String //
			EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME", //
			EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS", //
			EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID", //
			EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID", //
			EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID", //
			EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID", //
			EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING", //
			EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS", //
			EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";

	/**
	 * Playlist manager broadcasts.
	 */
	public static final String //
			BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED", //
			BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED", //
			BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED", //
			BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED", //
			BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	/**
	 * The current playlist (globally accessible).
	 */
	private static Playlist currentPlaylist;

	/**
	 * Replaces the shared playlist only; status is left unchanged and nothing is broadcast.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * The playlist manager's status (persisted).
	 */
	private static final String PREF_STATUS = "STATUS";

	/**
	 * Volatile because the worker thread writes it while onDestroy reads it on the main thread.
	 * broadcastError copies it into EXTRA_STATUS, so each setStatus must come before the matching
	 * broadcastError.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Our local broadcaster. Only broadcast status updates locally.
	 */
	private LocalBroadcastManager broadcaster;

	/**
	 * Task currently loading the playlist (for cancel purposes)
	 */
	private volatile Playlist.PlaylistFile loader;

	/**
	 * Task currently expanding the playlist (for cancel purposes)
	 */
	private volatile Playlist.PlaylistBuilder builder;

	/**
	 * Flag used to indicate outstanding requests were canceled.
	 */
	private volatile boolean cancelled;

	public Shoutcastradio_1582649450_139cf545eb_PlaylistManager() {
		// The name passed to super names the IntentService worker thread.
		super(Shoutcastradio_1582649450_139cf545eb_PlaylistManager.class.getSimpleName());
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Configure our broadcaster
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// Cancel a pending or running load unless we're saving
		if (!(status == PlaylistStatus.SAVING)) {
			// Reached only when the status isn't SAVING, so a save in progress is left to finish.
			// Otherwise a loader still loading or saving is marked CANCELLED by writing its state
			// directly.
			if (loader != null) {
				if (loader.isLoading() || loader.isSaving()) {
					loader.state = Playlist.PlaylistFile.PlaylistFileState.CANCELLED;
				}
			}
		}
		// Cancel the builder if we're still busy
		if (builder != null) {
			// Only a builder that is still pending or running is cancelled. A finished builder is
			// left alone.
			if (builder.isPending() || builder.isRunning()) {
				builder.cancel();
			}
		}

		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();

			// Cancel is handled here on the main thread because IntentService queues intents and
			// runs them one by one, so a queued cancel would only run after the current load or
			// expand had finished.
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;

				if (loader != null) {
					// Marking the loader CANCELLED is what makes the isCancelled() checks in
					// onHandleIntent report CANCELLED_LOADING.
					loader.state = Playlist.PlaylistFile.PlaylistFileState.CANCELLED;
				}
				if (builder != null) {
					builder.cancel();
				}

				// stopSelf() with no start id stops the service even while other intents are still
				// queued.
				stopSelf();
			}
		}

		// The cancel intent is still passed to super and queued, which is why onHandleIntent has
		// an empty ACTION_CANCEL branch.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Playlist playlist = null;

		if (intent != null) {
			final String action = intent.getAction();

			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);

				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The default of 24 * 60 * 60 * 1000 = 86,400,000 ms (one day) applies only when
				// the extra is absent. createLoadIntent passes 0, which turns the age check off.
				final long expireMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24L * 60L * 60L * 1000L);

				if (filename != null && !"".equals(filename)) {
					playlist = loadPlaylist(filename, expireMillisecs);
				} else {
					// A null or empty filename ends the request here. A null filename is left out
					// of the error broadcast, while an empty one is included.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}

				// Cancellation is checked after loading, so a cancel that arrives mid-load reports
				// CANCELLED_LOADING even if a playlist was returned. && binds tighter than ||, so
				// each null test guards only its own call.
				if (cancelled || loader != null && loader.isCancelled() || builder != null && builder.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				} else if (playlist != null) {
					if (playlist != null) {
						Intent broadcast = new Intent();
						broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// currentPlaylist is replaced before the broadcast, so receivers calling
						// getCurrentPlaylist() see the new playlist. loadPlaylist has already set
						// FRESH.
						currentPlaylist = playlist;
						broadcast.putExtra(EXTRA_FILENAME, filename);
						broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcaster.sendBroadcast(broadcast);
					}
				} else {
					// Carries whatever status loadPlaylist left: STALE, NOT_FOUND or
					// ERROR_LOADING. If the loader was cancelled without failing, the status stays
					// LOADING.
					Intent broadcast = new Intent();
					broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					broadcast.putExtra(EXTRA_STATUS, status.name());
					broadcast.putExtra(EXTRA_FILENAME, filename);
					broadcaster.sendBroadcast(broadcast);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				String playlistId = null;
				// Try and retrieve the current playlist
				if (currentPlaylist != null) {
					playlistId = currentPlaylist.id;
				} else {
					// Expanding needs an existing playlist to copy id and metadata from.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}

				// Callers must supply all four resource ids. With the 0 default, getStringArray
				// throws Resources.NotFoundException.
				final int filesResourceId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				final int titlesResourceId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				final int descriptionsResourceId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int trackTypesResourceId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);

				boolean saveAfterExpanding = false;
				// A null filename passes this test, so the save flag can still be read;
				// savePlaylist then rejects the null name with ERROR_SAVING.
				if (!"".equals(filename)) {
					saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				}

				// A cancel received before this point stops the expand before any resources are
				// read.
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					playlist = null;
					broadcastError(null, currentPlaylist.id);
					return;
				} else if (currentPlaylist != null) {
					final Resources resources = getResources();
					if (resources != null) {

						// The rebuilt playlist keeps the current id, title, description, link,
						// author and artwork. Only the tracks come from the four resource arrays.
						builder = new Playlist.PlaylistBuilder(currentPlaylist.id, currentPlaylist.title);
						if (builder != null) {
							final String[] files = resources.getStringArray(filesResourceId);
							final String[] titles = resources.getStringArray(titlesResourceId);
							final String[] descriptions = resources.getStringArray(descriptionsResourceId);
							final String[] trackTypes = resources.getStringArray(trackTypesResourceId);
							builder.description = currentPlaylist.description;
							builder.link = currentPlaylist.link;
							builder.author = currentPlaylist.author;
							builder.artwork = currentPlaylist.artwork;
							playlist = builder.addTracks(files, titles, descriptions, trackTypes).build();
						}
					}
				}

				// The builder may have been cancelled during build() from onStartCommand or
				// onDestroy. In that case nothing is published or saved.
				if (builder != null && builder.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}

				if (playlist != null) {
					// AudioService is notified before receivers get the broadcast.
					setStatus(PlaylistStatus.EXPANDED);
					AudioService.onPlaylistExpanded(playlist);

					if (playlist != null) {
						Intent broadcast = new Intent();
						broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						currentPlaylist = playlist;
						broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcaster.sendBroadcast(broadcast);
					}

					// The save runs on the same worker thread, so the persisted EXPANDED status is
					// soon replaced by SAVING, then SAVED or ERROR_SAVING.
					if (saveAfterExpanding) {
						savePlaylist(playlist, filename);
					}
				} else {
					// Reached when getResources() returned null or the build produced no playlist.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);

				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Saves the shared playlist. If it is null, savePlaylist reports ERROR_SAVING.
				savePlaylist(currentPlaylist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancel is handled via onStartCommand()
			}
		}
	}

	/**
	 * Returns a playlist only when the file loads and is fresh enough, and sets one of FRESH,
	 * STALE, NOT_FOUND or ERROR_LOADING. The field keeps the new loader so a cancel can reach it
	 * while load() runs.
	 */
	private Playlist loadPlaylist(String filename, long expireMillisecs) {
		Playlist playlist = null;

		loader = new Playlist.PlaylistFile();
		if (loader != null) {
			try {
				// now is taken before load() starts, so the age is measured from the start of the
				// request.
				final long now = System.currentTimeMillis();
				loader.load(this, filename);
				if (!loader.isCancelled() && !loader.isFailed()) {
					final long age = now - loader.timestamp;
					// With expireMillisecs = 86,400,000 and a file stamped 90,000,000 ms before
					// now, age > expireMillisecs gives STALE and null. A timestamp later than now
					// (negative age) is also STALE. Zero or negative expireMillisecs accepts any
					// age.
					if (expireMillisecs > 0L && (age < 0L || age > expireMillisecs)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = loader.toPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					}
				} else if (loader.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException fne) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist, a null or empty filename, or an IOException all fall through to
		// ERROR_SAVING. Success returns early after the SAVED broadcast.
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);

			// The saver replaces the loader field, so a later cancel or onDestroy targets this
			// save.
			loader = new Playlist.PlaylistFile(playlist);
			if (loader != null) {
				try {
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastSaved(filename);
					return;
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	private void setStatus(PlaylistStatus status) {
		// The in-memory copy is updated first, then written to preferences.
		this.status = status;

		// Remember/persist the new status
		persistStatus(PREF_STATUS, status);
	}

	private void persistStatus(String key, PlaylistStatus value) {
		// Must match the file name in readStatus, or the static helpers will never see what is
		// written here.
		final String preferenceFile = "com.mivorio.dev854418.app973990.Shoutcastradio_1582649450_139cf545eb.PlaylistManager";

		final SharedPreferences preferences = getSharedPreferences(preferenceFile, Context.MODE_PRIVATE);
		if (preferences != null) {
			final SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				// commit() writes synchronously, so the status is stored before the worker thread
				// moves on.
				editor.commit();
			}
		}
	}

	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		final String preferenceFile = "com.mivorio.dev854418.app973990.Shoutcastradio_1582649450_139cf545eb.PlaylistManager";

		final SharedPreferences preferences = context.getSharedPreferences(preferenceFile, Context.MODE_PRIVATE);
		if (preferences != null && preferences.contains(PREF_STATUS)) {
			// valueOf throws IllegalArgumentException if the stored string isn't a PlaylistStatus
			// constant name.
			status = PlaylistStatus.valueOf(preferences.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		}

		return status;
	}

	static boolean isExpanding(ContextWrapper context) {
		// These helpers read the persisted value, which stays in place after the service stops, so
		// they report the last recorded status, not live state.
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	static Intent createLoadIntent(Context context, String filename) {
		Intent loadIntent = new Intent(Shoutcastradio_1582649450_139cf545eb_PlaylistManager.ACTION_LOAD, null, context,
				Shoutcastradio_1582649450_139cf545eb_PlaylistManager.class);
		loadIntent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 disables expiry, so any file read without error is loaded.
		loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return loadIntent;
	}

	private void broadcastSaved(String filename) {
		final Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(broadcast);
	}

	private void broadcastError(String filename, String playlistId) {
		final Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		// The status comes from the field, so callers must call setStatus before this. Null
		// filename or playlistId values are left out of the broadcast.
		broadcast.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcast.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcaster.sendBroadcast(broadcast);
	}

}
