/*
 * Background worker that loads a playlist file, rebuilds the current playlist from string-array
 * resources, and saves it, one intent at a time on the IntentService worker thread. Each step
 * records a PlaylistStatus in a field and in private shared preferences, so readStatus and the
 * helpers below can query it from any ContextWrapper, and outcomes go out as local broadcasts.
 * Expand and save both act on a static current playlist, which a load, an expand or
 * setCurrentPlaylist must set first. Cancel is handled in onStartCommand on the main thread,
 * flagging the loader and expander while onHandleIntent may still be busy.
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

public class Shoutcastradio_1582862849_2ccf226ab9_PlaylistManager extends IntentService {
	private static final String ACTION_PREFIX = "com.mivorio.dev854418.app973990.Shoutcastradio_1582862849_2ccf226ab9.PlaylistManager.";
	private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
	/**
	 * Extras use the package name plus .PlaylistManager.extra., not the longer action prefix, so
	 * senders must build keys from this constant.
	 */
	static final String EXTRA_PREFIX = "com.mivorio.dev854418.app973990" + ".PlaylistManager.extra.";

	private static final String ACTION_LOAD =  ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_SAVE =  ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

	static final String PLAYLIST_LOADED_BROADCAST = BROADCAST_PREFIX + "PLAYLIST_LOADED";
	static final String PLAYLIST_NOT_LOADED_BROADCAST = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";

	static final String PLAYLIST_SAVED_BROADCAST = BROADCAST_PREFIX + "PLAYLIST_SAVED";

	static final String PLAYLIST_EXPANDED_BROADCAST = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	private static final String ERROR_BROADCAST = BROADCAST_PREFIX + "ERROR";

	/**
	 * Read by onDestroy on the main thread while onHandleIntent writes it on the worker thread;
	 * the loader, expander and cancel flag are shared across the same two threads.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistBuilder playlistExpander;
	private volatile Playlist.PlaylistFile playlistLoader;
	/**
	 * Set by a cancel intent and never cleared, so every later load or expand handled by this
	 * instance reports cancelled.
	 */
	private volatile boolean cancelled;

	private static final String PLAYLIST_MANAGER_PREFS = "com.mivorio.dev854418.app973990.Shoutcastradio_1582862849_2ccf226ab9.PlaylistManager";
	private static final String STATUS_KEY = "STATUS";

	/**
	 * Static, so it outlives each service instance; callers reach it through getCurrentPlaylist
	 * and setCurrentPlaylist, and broadcasts carry only its id.
	 */
	private static Playlist currentPlaylist;

	private android.support.v4.content.LocalBroadcastManager broadcastManager;
	
	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// While the status is SAVING the file write is left to finish; otherwise a loader still
		// loading or saving is marked cancelled.
		if (status != PlaylistStatus.SAVING && playlistLoader != null && (playlistLoader.isLoading() || playlistLoader.isSaving())) {
			playlistLoader.state = Playlist.PlaylistFile.PlaylistFileState.CANCELLED;
		}
		
		if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
			playlistExpander.cancel();	
		}
			
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			// Runs on the main thread as soon as the intent arrives, so it can flag the loader and
			// expander that the worker thread is using.
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (playlistLoader != null) playlistLoader.state = Playlist.PlaylistFile.PlaylistFileState.CANCELLED;
				if (playlistExpander != null) playlistExpander.cancel();
				stopSelf();
			}			
		}

		// Every intent, cancel included, is still queued for onHandleIntent, where a cancel does
		// nothing.
		return super.onStartCommand(intent, flags, startId);
	}

	public Shoutcastradio_1582862849_2ccf226ab9_PlaylistManager() {
		super("Shoutcastradio_1582862849_2ccf226ab9_PlaylistManager");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();

			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);

				// extract args
				String fileName = intent.getStringExtra(EXTRA_PREFIX + "FILENAME");
				// Without the extra the limit is one day, 24*60*60*1000 = 86,400,000 ms;
				// createLoadIntent always sends 0, which disables the age check.
				long maxAgeMillis = intent.getLongExtra(EXTRA_PREFIX + "MAX_AGE_MILLISECS",
						24 * 60 * 60 * 1000);


				// A missing or empty name fails at once with ERROR_LOADING and no loader is
				// created.
				if (fileName == null || "".equals(fileName)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
				} else {	
					// Returns null unless the file loaded and was young enough; the status it
					// leaves tells receivers why.
					Playlist playlist = loadPlaylist(fileName, maxAgeMillis);

					// check if cancelled
					if (cancelled 
							|| (playlistLoader != null && playlistLoader.isCancelled())
							|| (playlistExpander != null && playlistExpander.isCancelled()) 
							) {
						// A cancel during loadPlaylist overrides its outcome, even a loaded
						// playlist, and replaces the status it set.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
					} else {
						if (playlist != null) {
							if (playlist != null) {
								// broadcast the loaded playlist
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(PLAYLIST_LOADED_BROADCAST);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// Receivers fetch the playlist through getCurrentPlaylist, so it
								// is stored before the broadcast goes out.
								currentPlaylist = playlist;
								broadcastIntent.putExtra(EXTRA_PREFIX + "FILENAME", fileName);
								broadcastIntent.putExtra(EXTRA_PREFIX + "PLAYLIST_ID", playlist.id);
								broadcastManager.sendBroadcast(broadcastIntent);
							}
						} else {
							// broadcast that no playlist was loaded
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(PLAYLIST_NOT_LOADED_BROADCAST);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// For example STALE when the file is older than the limit, or
							// NOT_FOUND when it does not exist.
							broadcastIntent.putExtra(EXTRA_PREFIX + "STATUS", status.name());
							broadcastIntent.putExtra(EXTRA_PREFIX + "FILENAME", fileName);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				final Playlist oldPlaylist = currentPlaylist;
				if (oldPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				} else {
					String playlistId = oldPlaylist.id;

					// extract args
					int filesResId = intent.getIntExtra(EXTRA_PREFIX + "FILES_RES_ID", 0);
					int titlesResId = intent.getIntExtra(EXTRA_PREFIX + "TITLES_RES_ID", 0);
					int descriptionResId = intent.getIntExtra(EXTRA_PREFIX + "DESCRIPTIONS_RES_ID", 0);
					int trackTypeResId = intent.getIntExtra(EXTRA_PREFIX + "TRACK_TYPES_RES_ID", 0);

					String fileName = intent.getStringExtra(EXTRA_PREFIX + "FILENAME");// file name to save to after expanding
					// A null name passes this check; savePlaylist then rejects it with
					// ERROR_SAVING after the expanded broadcast has gone out.
					boolean saveAfterExpanding = !"".equals(fileName) && intent.getBooleanExtra(EXTRA_PREFIX + "SAVE_AFTER_EXPANDING",
							false);

					String[] files, titles, descriptions, types;
					Playlist playlist;

					// Returns before any builder is made, leaving currentPlaylist and
					// playlistExpander unchanged.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, oldPlaylist.id);
						playlist = null;
						return;
					} else if (oldPlaylist != null) {
						Resources r = getResources();
						if (r != null) {
							// Stored in the field before addTracks runs, so onStartCommand and
							// onDestroy on the main thread can cancel this build.
							playlistExpander = new Playlist.PlaylistBuilder(oldPlaylist.id, oldPlaylist.title);

							if (playlistExpander != null) {
								files = r.getStringArray(filesResId);
								titles = r.getStringArray(titlesResId);
								descriptions = r.getStringArray(descriptionResId);
								types = r.getStringArray(trackTypeResId);
								playlistExpander.link = oldPlaylist.link;
								playlistExpander.type = oldPlaylist.type;
								playlistExpander.folder = oldPlaylist.folder;
								playlistExpander.description = oldPlaylist.description;
								playlist = playlistExpander.addTracks(files, titles, descriptions,
										types).build();
							} else {
								playlist = null;
							}
						} else {
							playlist = null;
						}
					} else {
						playlist = null;
					}

					// check if cancelled
					if ((playlistExpander != null && playlistExpander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else {
						if (playlist != null) {
							setStatus(PlaylistStatus.EXPANDED);

							AudioService.onPlaylistExpanded(playlist);

							if (playlist != null) {
								// broadcast the expanded playlist
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(PLAYLIST_EXPANDED_BROADCAST);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								currentPlaylist = playlist;
								broadcastIntent.putExtra(EXTRA_PREFIX + "PLAYLIST_ID", playlist.id);
								broadcastManager.sendBroadcast(broadcastIntent);
							}

							// Runs inline on this thread, moving the status from EXPANDED to
							// SAVING and then SAVED or ERROR_SAVING.
							if (saveAfterExpanding) {
								savePlaylist(playlist, fileName);
							}
						} else {
							// broadcast the error
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
						}
					}
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// extract args
				String fileName = intent.getStringExtra(EXTRA_PREFIX + "FILENAME");
				// Saves whatever currentPlaylist holds at this moment; a null playlist or an empty
				// or absent name gives ERROR_SAVING.
				savePlaylist(currentPlaylist, fileName);
			} else if (ACTION_CANCEL.equals(action)) {
				// do nothing - cancel is instigated in onStartCommand() directly as this thread maybe busy
			}
		}
	}

	/**
	 * Reads the file through a new PlaylistFile kept in playlistLoader so a cancel can reach it.
	 * Sets STALE, ERROR_LOADING or NOT_FOUND on failure; a cancelled load leaves the status as it
	 * was and returns null.
	 */
	private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
		Playlist playlist = null;

		playlistLoader = new Playlist.PlaylistFile();
		if (playlistLoader != null) {
			try {
				// The clock is read before loading, so the time spent reading the file does not
				// count toward its age.
				long now = System.currentTimeMillis();

				playlistLoader.load(this, fileName);

				// only use the file if loading was neither cancelled nor failed
				if (!playlistLoader.isCancelled() && !playlistLoader.isFailed()) {
					long ageMillis = now - playlistLoader.timestamp;
					// A limit of 0 or less skips the check. With the one-day default, a file 25
					// hours old has age 90,000,000 > 86,400,000 ms and is STALE; a timestamp in
					// the future gives a negative age and is stale too.
					if (maxAgeMillis > 0 && (ageMillis < 0 || ageMillis > maxAgeMillis)) { 
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = playlistLoader.toPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					}
				} else if (playlistLoader.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			} 
		}
		
		return playlist;
	}

	/**
	 * Writes through a new PlaylistFile kept in playlistLoader; with the status SAVING, onDestroy
	 * does not cancel it.
	 */
	private void savePlaylist(Playlist playlist, String fileName) {
		if (playlist == null || fileName == null || "".equals(fileName)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
		} else {
			setStatus(PlaylistStatus.SAVING);

			playlistLoader = new Playlist.PlaylistFile(playlist);
			if (playlistLoader == null) return;

			try {
				playlistLoader.save(this, fileName);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(fileName);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(fileName, null);
			}
		}
	}

	static Playlist getCurrentPlaylist() { return currentPlaylist; }
	static void setCurrentPlaylist(Playlist playlist) { currentPlaylist = playlist; }

	/**
	 * Each change is committed synchronously to shared preferences, so readStatus in another
	 * component sees it at once.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		storeStatus(STATUS_KEY, status);
	}

	private void storeStatus(String key, PlaylistStatus status) {
		final SharedPreferences prefs = getSharedPreferences(PLAYLIST_MANAGER_PREFS, Context.MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();

			if (prefsEditor != null) {
				prefsEditor.putString(key, status.name());
				prefsEditor.commit();
			}
		}
	}
	
	/**
	 * UNKNOWN until something is stored; the stored value persists in preferences, so it can still
	 * read LOADING or EXPANDING after the service has gone.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		final SharedPreferences prefs = contextWrapper.getSharedPreferences(PLAYLIST_MANAGER_PREFS, Context.MODE_PRIVATE);

		if (prefs != null) {
			if (prefs.contains(STATUS_KEY)) {
				String statusName = prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name());
				status = PlaylistStatus.valueOf(statusName);
			}
		}

		return status;
	}
	
	
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Sends a max age of 0, so loads started this way never come back STALE.
	 */
	static Intent createLoadIntent(Context context, String fileName) {
		Intent intent = new Intent(ACTION_LOAD, null, context, 
				Shoutcastradio_1582862849_2ccf226ab9_PlaylistManager.class);
		intent.putExtra(EXTRA_PREFIX + "FILENAME", fileName);
		intent.putExtra(EXTRA_PREFIX + "MAX_AGE_MILLISECS", 0L);
		return intent;
	}

	
	private void broadcastSaved(String fileName) {
		Intent intent = new Intent();
		intent.setAction(PLAYLIST_SAVED_BROADCAST);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_PREFIX + "FILENAME", fileName);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * The status extra is the current status, so each caller sets the status before calling this;
	 * fileName and playlistId are added only when not null.
	 */
	private void broadcastError(String fileName, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(ERROR_BROADCAST);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_PREFIX + "STATUS", status.name());
		if (fileName != null) {
			intent.putExtra(EXTRA_PREFIX + "FILENAME", fileName);	
		}

		if (playlistId != null) {
			intent.putExtra(EXTRA_PREFIX + "PLAYLIST_ID", playlistId);	
		}

		broadcastManager.sendBroadcast(intent);
	}

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}
}
