/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and handles cancel requests at once on the main thread in onStartCommand. The three actions
 * share the static loadedPlaylist. A load or an expand stores its result there, and expand and
 * save read from it, so expand and save have a playlist to work on only after an earlier load or
 * expand has set one. Each step records its PlaylistStatus both in a volatile field and in private
 * SharedPreferences, so the static query helpers can report progress to other components. Outcomes
 * go out as local broadcasts whose action names all begin with getActionPrefix().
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

public class Shoutcastradio_1582645785_ce568cb242_PlaylistManager extends IntentService {
	static public String getActionPrefix() { return "com.mivorio.dev854418.app973990.Shoutcastradio_1582645785_ce568cb242.PlaylistManager."; }
	/**
	 * Drops the trailing dot of the prefix, so the preferences file is named after the class path
	 * without the final separator.
	 */
	private final static String PREFERENCES_NAME = getActionPrefix().substring(0, getActionPrefix().length() - 1);
	private final static String KEY_STATUS = "STATUS";
	private final static String ERROR_BROADCAST = getActionPrefix() + "broadcast.ERROR";
	private final static String PLAYLIST_LOADED_BROADCAST = getActionPrefix() + "broadcast.PLAYLIST_LOADED";
	private final static String PLAYLIST_NOT_LOADED_BROADCAST = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
	private final static String PLAYLIST_EXPANDED_BROADCAST = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
	private final static String PLAYLIST_SAVED_BROADCAST = getActionPrefix() + "broadcast.PLAYLIST_SAVED";
	/**
	 * Volatile because the worker thread writes it while onDestroy reads it on the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Loader and expander are replaced by the worker thread and cancelled from the main thread, so
	 * both are volatile to make the latest instance visible across threads.
	 */
	private volatile Playlist.PlaylistFile loader;
	private volatile Playlist.PlaylistBuilder expander;
	private volatile boolean cancelled;
	/**
	 * Static, so every instance of the service in the process sees the same playlist, and it
	 * outlives any one service run.
	 */
	private static Playlist loadedPlaylist;

	static void setLoadedPlaylist(Playlist pls) {
		loadedPlaylist = pls;
	}


	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}


	public Shoutcastradio_1582645785_ce568cb242_PlaylistManager() {
		super("Shoutcastradio_1582645785_ce568cb242_PlaylistManager");
	}
	

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	

	@Override
	public void onDestroy() {
		// Forcibly cancel reading or writing the file.
		if ( status != PlaylistStatus.SAVING
			 && loader != null
			 && ( loader.isLoading()
				  || loader.isSaving() ) )
			loader.state = Playlist.PlaylistFile.PlaylistFileState.CANCELLED;
		if ( expander != null
			 && ( expander.isPending()
				  || expander.isRunning() ) )
			expander.cancel();
		super.onDestroy();
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if ( intent != null ) {
			String action = intent.getAction();
			// Cancel is handled here rather than in onHandleIntent because onStartCommand runs on
			// the main thread even while the worker is busy; a queued intent would only be seen
			// after the current job ends. The intent is still passed to super and later reaches
			// onHandleIntent, which ignores it.
			if ( (getActionPrefix() + Constant.CANCEL_ACTION).equals(action) ) {
				cancelled = true;
				if ( loader != null )
					loader.state = Playlist.PlaylistFile.PlaylistFileState.CANCELLED;
				if ( expander != null )
					expander.cancel();
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}


	@Override
	protected void onHandleIntent(Intent intent) {
		// This method is invoked on a single background thread.
		
		if ( intent != null ) {
			String action = intent.getAction();
			if ( (getActionPrefix() + Constant.LOAD_ACTION).equals(action) ) {
				setStatus(PlaylistStatus.LOADING);
				Playlist expandedPlaylist = null;
				String fileName = intent.getStringExtra(Constant.FILENAME_EXTRA);
				// With no extra the limit is 24 hours (86,400,000 ms); createLoadIntent passes 0,
				// which turns the age check off in loadPlaylist.
				long maxLoadAgeMillis = intent.getLongExtra(Constant.MAX_LOAD_AGE_EXTRA, Constant.DEFAULT_MAX_LOAD_AGE_MILLISECS);
				// A null or empty file name ends the request with ERROR_LOADING and an error
				// broadcast carrying no file name.
				if ( fileName != null && !"".equals(fileName) ) {
					expandedPlaylist = loadPlaylist(fileName, maxLoadAgeMillis);
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
					return;
				}
				// Any cancellation flag takes precedence over a result, so a playlist that
				// finished loading just as a cancel arrived is still reported as
				// CANCELLED_LOADING.
				if ( cancelled || ( loader != null && loader.isCancelled() )
					 || ( expander != null && expander.isCancelled() ) ) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(fileName, null);
				} else if ( expandedPlaylist != null ) {
					if ( expandedPlaylist != null ) {
						// Broadcast the fact that the playlist has been loaded.
						Intent playlistLoadedIntent = new Intent();
						playlistLoadedIntent.setAction(PLAYLIST_LOADED_BROADCAST);
						playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The playlist is stored before the broadcast goes out, so receivers can
						// fetch it with getLoadedPlaylist as soon as they handle it.
						setLoadedPlaylist(expandedPlaylist);
						playlistLoadedIntent.putExtra(Constant.FILENAME_EXTRA, fileName);
						playlistLoadedIntent.putExtra(Constant.PLAYLIST_ID_EXTRA, expandedPlaylist.id);
						broadcastManager.sendBroadcast(playlistLoadedIntent);
					}
				} else {
					// Broadcast the fact that a playlist has not been loaded.
					Intent playlistNotLoadedIntent = new Intent();
					playlistNotLoadedIntent.setAction(PLAYLIST_NOT_LOADED_BROADCAST);
					playlistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// The status here is whatever loadPlaylist left behind when it returned null
					// without a cancel, such as STALE, NOT_FOUND or ERROR_LOADING.
					playlistNotLoadedIntent.putExtra(Constant.STATUS_EXTRA, status.name());
					playlistNotLoadedIntent.putExtra(Constant.FILENAME_EXTRA, fileName);
					broadcastManager.sendBroadcast(playlistNotLoadedIntent);
				}

			} else if ( (getActionPrefix() + Constant.EXPAND_ACTION).equals(action) ) {

				setStatus(PlaylistStatus.EXPANDING);

				Playlist playlist = getLoadedPlaylist();
				Playlist expandedPlaylist = null;
				if ( playlist != null ) {

					String playlistId = playlist.id;
					// All four array ids are needed: each is passed to getStringArray, which
					// throws Resources.NotFoundException for 0 or any id that is not a string
					// array.
					int filesResId = intent.getIntExtra(Constant.FILES_RES_ID_EXTRA, 0);
					int titlesResId = intent.getIntExtra(Constant.TITLES_RES_ID_EXTRA, 0);
					int descriptionsResId = intent.getIntExtra(Constant.DESCRIPTIONS_RES_ID_EXTRA, 0);
					int trackTypesResId = intent.getIntExtra(Constant.TRACK_TYPES_RES_ID_EXTRA, 0);
					String fileName = intent.getStringExtra(Constant.FILENAME_EXTRA);
					// Only an empty name is ruled out here; a null name still sets the flag, and
					// savePlaylist then ends with ERROR_SAVING.
					boolean writeAfterExpanding =
							!"".equals(fileName)
							&& intent.getBooleanExtra(Constant.SAVE_AFTER_EXPANDING_EXTRA, false);
					if ( cancelled ) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					} else if ( playlist != null ) {
						Resources resources = getResources();
						if ( resources != null ) {
							// The builder takes the id and title from the loaded playlist, and the
							// next lines copy its folder, category, type and description, so only
							// the track list comes from the resource arrays.
							expander = new Playlist.PlaylistBuilder(playlist.id, playlist.title);
							if ( expander != null ) {
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								expander.folder = playlist.folder;
								expander.category = playlist.category;
								expander.type = playlist.type;
								expander.description = playlist.description;
								expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					// A cancel issued from the main thread while tracks were being added wins over
					// any built result.
					if ( expander != null && expander.isCancelled() ) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
						return;
					} else if ( expandedPlaylist != null ) {
						setStatus(PlaylistStatus.EXPANDED);
						// The audio service is told before the broadcast is sent; the expanded
						// playlist then replaces the loaded one.
						AudioService.onPlaylistExpanded(expandedPlaylist);
						if ( expandedPlaylist != null  ) {
							// Broadcast the fact that the playlist has been expanded.
							Intent playlistExpandedIntent = new Intent();
							playlistExpandedIntent.setAction(PLAYLIST_EXPANDED_BROADCAST);
							playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							setLoadedPlaylist(expandedPlaylist);
							playlistExpandedIntent.putExtra(Constant.PLAYLIST_ID_EXTRA, expandedPlaylist.id);
							broadcastManager.sendBroadcast(playlistExpandedIntent);
						}
						// Saving runs on the same worker thread after the broadcast, moving the
						// status on from EXPANDED to SAVED or ERROR_SAVING.
						if ( writeAfterExpanding ) {
							savePlaylist(expandedPlaylist, fileName);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					// With no loaded playlist there is nothing to expand, so the error broadcast
					// carries only the status.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}

			} else if ( (getActionPrefix() + Constant.SAVE_ACTION).equals(action) ) {
				setStatus(PlaylistStatus.SAVING);
				Playlist playlist = getLoadedPlaylist();
				String fileName = intent.getStringExtra(Constant.FILENAME_EXTRA);
				// Saves whatever playlist is currently loaded; a null playlist or an empty or null
				// name ends in ERROR_SAVING.
				savePlaylist(playlist, fileName);

			} else if ( (getActionPrefix() + Constant.CANCEL_ACTION).equals(action) ) {
				// Cancelling is handled in onStartCommand.
			}
		}
	}


	/**
	 * Returns the playlist only when the file loaded without a cancel or a failure and is fresh
	 * enough; otherwise returns null with the reason left in status. A cancelled load leaves the
	 * status at LOADING, and the caller spots the cancel through loader.isCancelled().
	 */
	private Playlist loadPlaylist(final String fileName, final long maxLoadAgeMillis) {
		Playlist result = null;
		loader = new Playlist.PlaylistFile();
		if ( loader != null ) {
			try {
				// The time is taken before the read, so the age is measured from when the request
				// started.
				long now = System.currentTimeMillis();
				loader.load(this, fileName);
				if ( !loader.isCancelled() && !loader.isFailed() ) {
					long loadAge = now - loader.timestamp;
					// A limit of 0 or less turns the check off. With the default of 86,400,000 ms,
					// a file saved 90,000,000 ms ago is STALE. A timestamp later than now gives a
					// negative age and is also treated as STALE.
					if ( maxLoadAgeMillis > 0 && ( loadAge < 0 || loadAge > maxLoadAgeMillis ) ) {
						setStatus(PlaylistStatus.STALE);
					} else {
						result = loader.toPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(result);
					}
				} else if ( loader.isFailed() ) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return result;
	}


	private void savePlaylist(Playlist playlist, String fileName) {
		// Success returns early; an invalid argument or an IOException both fall through to the
		// shared ERROR_SAVING report below.
		if ( playlist != null && fileName != null && !"".equals(fileName) ) {
			setStatus(PlaylistStatus.SAVING);
			// Replacing the loader lets onStartCommand and onDestroy reach the file wrapper being
			// written.
			loader = new Playlist.PlaylistFile(playlist);
			if ( loader == null ) {
				return;
			}
			try {
				loader.save(this, fileName);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(fileName);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(fileName, null);
	}


	/**
	 * Keeps the field and the stored copy in step; commit writes synchronously, so a getStatus
	 * call made after this returns sees the new value.
	 */
	private void setStatus(PlaylistStatus stat) {
		status = stat;
		storeStatus(KEY_STATUS, status);
	}


	private void storeStatus(String key, PlaylistStatus stat) {
		{
			SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
			if ( prefs != null ) {
				SharedPreferences.Editor editor = prefs.edit();
				if ( editor != null ) {
					editor.putString(key, stat.name());
					editor.commit();
				}
			}
		}
	}


	/**
	 * Reads the stored status, not the running service, so it works from any context and falls
	 * back to UNKNOWN when nothing has been stored yet. valueOf accepts only enum names, which is
	 * all that storeStatus writes.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus stat = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if ( prefs != null ) {
			if ( prefs.contains(KEY_STATUS) ) {
				stat = PlaylistStatus.valueOf(prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
			}
		}
		return stat;
	}


	static boolean isExpanding(ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}


	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus stat = getStatus(context);
		return stat == PlaylistStatus.LOADING || stat == PlaylistStatus.EXPANDING;
	}


	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus stat = getStatus(context);
		return stat == PlaylistStatus.SAVING || stat == PlaylistStatus.EXPANDING;
	}


	/**
	 * Builds an explicit intent for this service with a maximum age of 0, so the loaded file is
	 * used however old it is.
	 */
	static Intent createLoadIntent(Context context, String fileName) {
		Intent intent = new Intent(getActionPrefix() + Constant.LOAD_ACTION, null, context,
				Shoutcastradio_1582645785_ce568cb242_PlaylistManager.class);
		intent.putExtra(Constant.FILENAME_EXTRA, fileName);
		intent.putExtra(Constant.MAX_LOAD_AGE_EXTRA, 0L); // No age limit.
		return intent;
	}


	private void broadcastSaved(String fileName) {
		Intent savedIntent = new Intent();
		savedIntent.setAction(PLAYLIST_SAVED_BROADCAST);
		savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
		savedIntent.putExtra(Constant.FILENAME_EXTRA, fileName);
		broadcastManager.sendBroadcast(savedIntent);
	}


	/**
	 * The status is always included; the file name and playlist id are added only when non-null,
	 * so receivers must allow for either being missing.
	 */
	private void broadcastError(String fileName, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(ERROR_BROADCAST);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(Constant.STATUS_EXTRA, status.name());
		if ( fileName != null )
			intent.putExtra(Constant.FILENAME_EXTRA, fileName);
		if ( playlistId != null )
			intent.putExtra(Constant.PLAYLIST_ID_EXTRA, playlistId);
		broadcastManager.sendBroadcast(intent);
	}


	/**
	 * Action names are suffixes that get getActionPrefix() put in front of them, while the extra
	 * keys are full names used as they stand.
	 */
	static class Constant {
		public final static String LOAD_ACTION = "action.LOAD";
		public final static String EXPAND_ACTION = "action.EXPAND";
		public final static String SAVE_ACTION = "action.SAVE";
		public final static String CANCEL_ACTION = "action.CANCEL";

		public final static String STATUS_EXTRA = "com.mivorio.dev854418.app973990.PlaylistManager.extra.STATUS";
		public final static String FILENAME_EXTRA = "com.mivorio.dev854418.app973990.PlaylistManager.extra.FILENAME";
		public final static String PLAYLIST_ID_EXTRA = "com.mivorio.dev854418.app973990.PlaylistManager.extra.PLAYLIST_ID";
		public final static String MAX_LOAD_AGE_EXTRA = "com.mivorio.dev854418.app973990.PlaylistManager.extra.MAX_AGE_MILLISECS";
		public final static String FILES_RES_ID_EXTRA = "com.mivorio.dev854418.app973990.PlaylistManager.extra.FILES_RES_ID";
		public final static String TITLES_RES_ID_EXTRA = "com.mivorio.dev854418.app973990.PlaylistManager.extra.TITLES_RES_ID";
		public final static String DESCRIPTIONS_RES_ID_EXTRA = "com.mivorio.dev854418.app973990.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
		public final static String TRACK_TYPES_RES_ID_EXTRA = "com.mivorio.dev854418.app973990.PlaylistManager.extra.TRACK_TYPES_RES_ID";
		public final static String SAVE_AFTER_EXPANDING_EXTRA = "com.mivorio.dev854418.app973990.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
		/**
		 * 24 × 60 × 60 × 1000 = 86,400,000 ms, which fits in an int before widening to long.
		 */
		public final static long DEFAULT_MAX_LOAD_AGE_MILLISECS = ( 24 * 60 * 60 * 1000 );
	}

}
