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
 * IntentService that loads, expands and saves playlists one intent at a time on a single worker
 * thread. Every outcome is written to shared preferences and sent as a local broadcast.
 */
public class Shoutcastradio_1582649199_96bca84da0_PlaylistManager extends IntentService {
	// Action: Load a saved, expanded playlist from a file
	public static final String ACTION_LOAD = "com.mivorio.dev854418.app973990.Shoutcastradio_1582649199_96bca84da0.PlaylistManager.action.LOAD";

	// Action: Expand a loaded playlist
	public static final String ACTION_EXPAND = "com.mivorio.dev854418.app973990.Shoutcastradio_1582649199_96bca84da0.PlaylistManager.action.EXPAND";

	// Action: Save an expanded playlist
	public static final String ACTION_SAVE = "com.mivorio.dev854418.app973990.Shoutcastradio_1582649199_96bca84da0.PlaylistManager.action.SAVE";

	// Action: Cancel loading or expanding the playlist
	public static final String ACTION_CANCEL = "com.mivorio.dev854418.app973990.Shoutcastradio_1582649199_96bca84da0.PlaylistManager.action.CANCEL";

	// Broadcast action: Playlist loaded
	public static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev854418.app973990.Shoutcastradio_1582649199_96bca84da0.PlaylistManager.broadcast.PLAYLIST_LOADED";

	// Broadcast action: Playlist not loaded
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev854418.app973990.Shoutcastradio_1582649199_96bca84da0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

	// Broadcast action: Playlist expanded
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev854418.app973990.Shoutcastradio_1582649199_96bca84da0.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

	// Broadcast action: Expanded playlist saved
	public static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev854418.app973990.Shoutcastradio_1582649199_96bca84da0.PlaylistManager.broadcast.PLAYLIST_SAVED";

	// Broadcast action: Error during loading, expanding or saving
	public static final String BROADCAST_ERROR = "com.mivorio.dev854418.app973990.Shoutcastradio_1582649199_96bca84da0.PlaylistManager.broadcast.ERROR";

	// File name extra
	public static final String EXTRA_FILENAME = "com.mivorio.dev854418.app973990.PlaylistManager.extra.FILENAME";

	// Maximum saved expanded playlist age in milliseconds extra
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev854418.app973990.PlaylistManager.extra.MAX_AGE_MILLISECS";

	// Whether to save the expanded playlist after expanding the loaded playlist
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev854418.app973990.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	// Status extra
	public static final String EXTRA_STATUS = "com.mivorio.dev854418.app973990.PlaylistManager.extra.STATUS";

	// Playlist id extra
	public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev854418.app973990.PlaylistManager.extra.PLAYLIST_ID";

	// File resource id extra
	public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev854418.app973990.PlaylistManager.extra.FILES_RES_ID";

	// Description resource id extra
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev854418.app973990.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

	// Title resource id extra
	public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev854418.app973990.PlaylistManager.extra.TITLES_RES_ID";

	// Track type resource id extra
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev854418.app973990.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	// Preference keys
	private static final String STATUS_PREFERENCE = "STATUS";

	// Shared preferences
	private static final String SHARED_PREFERENCES_PREFIX = "com.mivorio.dev854418.app973990.Shoutcastradio_1582649199_96bca84da0.PlaylistManager";

	/**
	 * Static, so it is shared with callers of getCurrentPlaylist and outlives this service
	 * instance within the process.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Volatile because the main thread writes these fields in onStartCommand and onDestroy while
	 * the worker thread reads them.
	 */
	private volatile boolean cancelled;
	private volatile Playlist.PlaylistFile playlistLoader;
	private volatile Playlist.PlaylistBuilder playlistExpander;
	/**
	 * Starts as UNKNOWN, which is what a broadcast reports if it is sent before any setStatus
	 * call.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private LocalBroadcastManager localBroadcastManager;

	public Shoutcastradio_1582649199_96bca84da0_PlaylistManager() {
		// The name is given to the worker thread.
		super("Shoutcastradio_1582649199_96bca84da0_PlaylistManager");
	}
	
	/**
	 * @param playlist The playlist to set as current
	 */
	static void setCurrentPlaylist( Playlist playlist ) {
		currentPlaylist = playlist;
	}

	/**
	 * @return The current playlist. May be null.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		this.localBroadcastManager = LocalBroadcastManager.getInstance( this );
	}

	@Override
	public void onDestroy() {
		// Cancel file operation
		if ( status != PlaylistStatus.SAVING && this.playlistLoader != null && ( this.playlistLoader.isLoading() || this.playlistLoader.isSaving() ) ) {
			this.playlistLoader.state = Playlist.PlaylistFile.PlaylistFileState.CANCELLED;
		}

		// Cancel expansion operation
		if ( this.playlistExpander != null && ( this.playlistExpander.isRunning() || this.playlistExpander.isPending() ) ) {
			this.playlistExpander.cancel();
		}

		super.onDestroy();
	}

	@Override
	public int onStartCommand( Intent intent, int flags, int startId ) {
		if ( intent != null ) {
			final String action = intent.getAction();
			// Cancel is handled here on the main thread because onHandleIntent would only reach it
			// after the running job finished. The flags set here are read by the worker thread.
			if ( ACTION_CANCEL.equals( action ) ) {
				// Flag cancellation
				cancelled = true;

				// Cancel file operation
				if ( this.playlistLoader != null ) {
					this.playlistLoader.state = Playlist.PlaylistFile.PlaylistFileState.CANCELLED;
				}

				// Cancel expansion
				if ( this.playlistExpander != null ) {
					this.playlistExpander.cancel();
				}

				// Stop the service
				stopSelf();
			}
		}

		// The cancel intent is still queued by super. It later reaches onHandleIntent and is
		// ignored there.
		return super.onStartCommand( intent, flags, startId );
	}

	@Override
	protected void onHandleIntent( Intent intent ) {
		// Ensure we have an intent
		if ( intent == null ) {
			return;
		}
		final String action = intent.getAction();

		//
		// File operations
		//

		// Load?
		if ( ACTION_LOAD.equals( action ) ) {
			// Update status
			setStatus( PlaylistStatus.LOADING );

			// Determine filename and maximum age of saved playlist
			String filename = intent.getStringExtra( EXTRA_FILENAME );
			// The default of 24 * 60 * 60 * 1000 is 86,400,000 ms, one day. It applies only when
			// the extra is absent.
			long maxAgeInMilliseconds = intent.getLongExtra( EXTRA_MAX_AGE_MILLISECS, 24L * 60L * 60L * 1000L );

			// If not given valid filename reject it
			if ( filename == null || "".equals( filename ) ) {
				setStatus( PlaylistStatus.ERROR_LOADING );
				broadcastError( filename, null );
				return;
			}

			// Load playlist
			final Playlist playlist = loadPlaylist( filename, maxAgeInMilliseconds );

			// Cancelled while loading?
			if ( this.cancelled || ( this.playlistLoader != null && this.playlistLoader.isCancelled() ) || ( this.playlistExpander != null && this.playlistExpander.isCancelled() ) ) {
				setStatus( PlaylistStatus.CANCELLED_LOADING );
				broadcastError( filename, null );
				return;
			}

			// Broadcast the result
			if ( playlist != null ) {
				broadcastLoaded( playlist, filename );
			} else {
				// The NOT_LOADED broadcast carries whatever status loadPlaylist left, such as
				// STALE, NOT_FOUND or ERROR_LOADING.
				broadcastNotLoaded( filename, null );
			}

			// Done
			return;
		}

		// Expand a loaded playlist?
		if ( ACTION_EXPAND.equals( action ) ) {
			// Update status
			setStatus( PlaylistStatus.EXPANDING );

			// Get playlist
			final Playlist playlist = Shoutcastradio_1582649199_96bca84da0_PlaylistManager.currentPlaylist;

			// Get arguments
			final int filesResId = intent.getIntExtra( EXTRA_FILES_RES_ID, 0 );
			final int titlesResId = intent.getIntExtra( EXTRA_TITLES_RES_ID, 0 );
			final int descriptionsResId = intent.getIntExtra( EXTRA_DESCRIPTIONS_RES_ID, 0 );
			final int trackTypesResId = intent.getIntExtra( EXTRA_TRACK_TYPES_RES_ID, 0 );
			final String filename = intent.getStringExtra( EXTRA_FILENAME );
			// Only the empty string is excluded here. A null filename with the flag set still
			// reaches savePlaylist, which rejects it with ERROR_SAVING.
			final boolean saveAfterExpanding = !"".equals( filename ) && intent.getBooleanExtra( EXTRA_SAVE_AFTER_EXPANDING, false );
			final String id = playlist != null ? playlist.id : null;

			// If not given a valid playlist reject it
			if ( playlist == null ) {
				setStatus( PlaylistStatus.ERROR_EXPANDING );
				broadcastError( null, null );
				return;
			}

			// Expand playlist
			final Playlist expandedPlaylist;
			if ( this.cancelled ) {
				setStatus( PlaylistStatus.CANCELLED_EXPANDING );
				// A cancel that arrives before the build starts skips expansion entirely.
				broadcastError( null, playlist.id );
				expandedPlaylist = null;
				return;
			} else {
				expandedPlaylist = buildPlaylist( playlist, filesResId, titlesResId, descriptionsResId, trackTypesResId );
			}

			// Cancelled while expanding?
			if ( this.playlistExpander != null && this.playlistExpander.isCancelled() ) {
				setStatus( PlaylistStatus.CANCELLED_EXPANDING );
				broadcastError( null, id );
				return;
			}

			// Broadcast the result and optionally save the playlist
			if ( expandedPlaylist != null ) {
				setStatus( PlaylistStatus.EXPANDED );

				// AudioService gets the expanded playlist before receivers hear about it.
				AudioService.onPlaylistExpanded( expandedPlaylist );

				broadcastExpanded( expandedPlaylist );

				if ( saveAfterExpanding ) {
					savePlaylist( expandedPlaylist, filename );
				}
			} else {
				setStatus( PlaylistStatus.ERROR_EXPANDING );
				broadcastError( null, id );
			}

			// Done
			return;
		}

		// Save an expanded playlist?
		if ( ACTION_SAVE.equals( action ) ) {
			// Update status
			setStatus( PlaylistStatus.SAVING );

			// Get arguments
			final String filename = intent.getStringExtra( EXTRA_FILENAME );

			// Save playlist and broadcast the event
			savePlaylist( Shoutcastradio_1582649199_96bca84da0_PlaylistManager.currentPlaylist, filename );

			// Done
			return;
		}

		// Cancel loading or expanding a playlist?
		if ( ACTION_CANCEL.equals( action ) ) {
			// Cancellation is handled in onStartCommand

			// Done
			return;
		}
	}

	// Load a playlist if it is not too old
	private Playlist loadPlaylist( String filename, long maxAgeInMilliseconds ) {
		// Read saved playlist from storage
		Playlist playlist = null;
		playlistLoader = new Playlist.PlaylistFile();
		if ( playlistLoader != null ) {
			try {
				// Taken before loading, so time spent reading the file does not count toward the
				// age.
				final long timestampCurrent = System.currentTimeMillis();
				playlistLoader.load( this, filename );

				// Cancelled or failed?
				if ( this.playlistLoader.isCancelled() ) {
					// A cancelled load returns without changing the status. onHandleIntent then
					// sets CANCELLED_LOADING.
					return null;
				}
				if ( this.playlistLoader.isFailed() ) {
					setStatus( PlaylistStatus.ERROR_LOADING );
					return null;
				}

				// Discard if older than the given age
				final long savedPlaylistAgeInMilliseconds = timestampCurrent - this.playlistLoader.timestamp;
				// A max age of zero or less turns the check off, which is what createLoadIntent
				// asks for with 0L. A negative age, meaning a save timestamp in the future, also
				// counts as stale. With the 24-hour default, a playlist saved 25 hours ago has an
				// age of 90,000,000 ms, which is over 86,400,000, so it is STALE.
				if ( maxAgeInMilliseconds > 0 && ( savedPlaylistAgeInMilliseconds < 0 || savedPlaylistAgeInMilliseconds > maxAgeInMilliseconds ) ) {
					setStatus( PlaylistStatus.STALE );
					return null;
				}

				// Get playlist as a standard Playlist object
				playlist = this.playlistLoader.toPlaylist( this );
				setStatus( PlaylistStatus.FRESH );

				AudioService.onPlaylistLoaded( playlist );
			} catch ( FileNotFoundException fnf ) {
				setStatus( PlaylistStatus.NOT_FOUND );
			} catch ( IOException e ) {
				e.printStackTrace();
				// Other I/O failures map to ERROR_LOADING. A missing file is caught first as
				// NOT_FOUND.
				setStatus( PlaylistStatus.ERROR_LOADING );
			}
		}

		return playlist;
	}

	// Save a playlist
	private void savePlaylist( Playlist playlist, String filename ) {
		// No playlist?
		if ( playlist == null || filename == null || "".equals( filename ) ) {
			setStatus( PlaylistStatus.ERROR_SAVING );
			broadcastError( filename, null );
			return;
		}

		// Write expanded playlist to storage
		setStatus( PlaylistStatus.SAVING );
		// Replacing the loader means a later ACTION_CANCEL targets this save rather than an
		// earlier load.
		this.playlistLoader = new Playlist.PlaylistFile( playlist );
		if ( playlistLoader == null ) {
			return;
		}
		try {
			playlistLoader.save( this, filename );
			setStatus( PlaylistStatus.SAVED );
			broadcastSaved( filename );
			return;
		} catch ( IOException e ) {
			e.printStackTrace();

			// Report error
			setStatus( PlaylistStatus.ERROR_SAVING );
			broadcastError( filename, null );
			return;
		}
	}

	// Expand loaded playlist
	private Playlist buildPlaylist( Playlist loadedPlaylist, int filesResId, int titlesResId, int descriptionsResId, int trackTypesResId ) {
		Playlist ret = null;
		if ( loadedPlaylist != null ) {
			final Resources res = getResources();

			// Expand loaded playlist
			if ( res != null ) {
				this.playlistExpander = new Playlist.PlaylistBuilder( loadedPlaylist.id, loadedPlaylist.title );

				// Run builder?
				if ( this.playlistExpander != null ) {
					// Read resource arrays
					final String[] files = res.getStringArray( filesResId );
					final String[] titles = res.getStringArray( titlesResId );
					final String[] descriptions = res.getStringArray( descriptionsResId );
					final String[] trackTypes = res.getStringArray( trackTypesResId );

					// Build playlist
					final Playlist.PlaylistBuilder builder = this.playlistExpander;
					builder.link = loadedPlaylist.link;
					builder.author = loadedPlaylist.author;
					builder.type = loadedPlaylist.type;
					builder.category = loadedPlaylist.category;
					ret = builder.addTracks( files, titles, descriptions, trackTypes ).build();
				}
			}
		}

		return ret;
	}

	// Save status
	private void setStatus( PlaylistStatus status ) {
		this.status = status;
		// Saving the status to preferences lets the static helpers below answer from any component
		// without a reference to the service.
		saveStatus( STATUS_PREFERENCE, status );
	}

	// Save status under the given key
	private void saveStatus( String key, PlaylistStatus status ) {
		final SharedPreferences sharedPreferences = getSharedPreferences( SHARED_PREFERENCES_PREFIX, MODE_PRIVATE );
		if ( sharedPreferences != null ) {
			final SharedPreferences.Editor editor = sharedPreferences.edit();
			if ( editor != null ) {
				editor.putString( key, status.name() );
				// commit writes synchronously, so a getStatus call right after setStatus returns
				// the new value.
				editor.commit();
			}
		}
	}

	// Read status
	static PlaylistStatus getStatus( ContextWrapper context ) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		final SharedPreferences sharedPreferences = context.getSharedPreferences( SHARED_PREFERENCES_PREFIX, MODE_PRIVATE );
		if ( sharedPreferences != null ) {
			if ( sharedPreferences.contains( STATUS_PREFERENCE ) ) {
				// The status is stored by enum name. Renaming a PlaylistStatus constant makes
				// valueOf throw on a value saved under the old name.
				status = PlaylistStatus.valueOf( sharedPreferences.getString( STATUS_PREFERENCE, PlaylistStatus.UNKNOWN.name() ) );
			}
		}

		return status;
	}

	// Check whether a playlist is being expanded
	static boolean isExpanding( ContextWrapper context ) {
		// These checks read the persisted status. A process that died mid-operation can leave
		// LOADING, SAVING or EXPANDING stored until the next setStatus.
		return getStatus( context ) == PlaylistStatus.EXPANDING;
	}

	// Check whether a playlist is being loaded or expanded
	static boolean isLoadingOrExpanding( ContextWrapper context ) {
		final PlaylistStatus status = getStatus( context );
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	// Check whether a playlist is being saved or expanded
	static boolean isSavingOrExpanding( ContextWrapper context ) {
		final PlaylistStatus status = getStatus( context );
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	// Create an intent to load the given playlist
	static Intent createLoadIntent( Context context, String filename ) {
		Intent intent = new Intent( Shoutcastradio_1582649199_96bca84da0_PlaylistManager.ACTION_LOAD, null, context, Shoutcastradio_1582649199_96bca84da0_PlaylistManager.class );
		intent.putExtra( Shoutcastradio_1582649199_96bca84da0_PlaylistManager.EXTRA_FILENAME, filename );
		// A max age of 0 disables the staleness check, so this intent loads a saved playlist of
		// any age.
		intent.putExtra( Shoutcastradio_1582649199_96bca84da0_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L );
		return intent;
	}

	// Broadcast that the expanded playlist has been loaded
	private void broadcastLoaded( Playlist playlist, String filename ) {
		Intent i = new Intent();
		i.setAction( BROADCAST_PLAYLIST_LOADED );
		i.addCategory( Intent.CATEGORY_DEFAULT );

		// The current playlist is set before sending, so a receiver that calls getCurrentPlaylist
		// sees the new one.
		currentPlaylist = playlist;

		// Send status message
		i.putExtra( EXTRA_FILENAME, filename );
		i.putExtra( EXTRA_PLAYLIST_ID, playlist.id );
		this.localBroadcastManager.sendBroadcast( i );
	}

	// Broadcast that the playlist has not been loaded
	private void broadcastNotLoaded( String filename, String id ) {
		Intent i = new Intent();
		i.setAction( BROADCAST_PLAYLIST_NOT_LOADED );
		i.addCategory( Intent.CATEGORY_DEFAULT );

		// Send status message
		i.putExtra( EXTRA_STATUS, status.name() );
		i.putExtra( EXTRA_FILENAME, filename );
		this.localBroadcastManager.sendBroadcast( i );
	}

	// Broadcast that the expanded playlist has been saved
	private void broadcastSaved( String filename ) {
		Intent i = new Intent();
		i.setAction( BROADCAST_PLAYLIST_SAVED );
		i.addCategory( Intent.CATEGORY_DEFAULT );

		// Send status message
		i.putExtra( EXTRA_FILENAME, filename );
		this.localBroadcastManager.sendBroadcast( i );
	}

	// Broadcast that the playlist has been expanded
	private void broadcastExpanded( Playlist playlist ) {
		Intent i = new Intent();
		i.setAction( BROADCAST_PLAYLIST_EXPANDED );
		i.addCategory( Intent.CATEGORY_DEFAULT );

		// Set before sending for the same reason as in broadcastLoaded.
		currentPlaylist = playlist;

		// Send status message
		i.putExtra( EXTRA_PLAYLIST_ID, playlist.id );
		this.localBroadcastManager.sendBroadcast( i );
	}

	// Broadcast that an error occurred
	private void broadcastError( String filename, String id ) {
		Intent i = new Intent();
		i.setAction( BROADCAST_ERROR );
		i.addCategory( Intent.CATEGORY_DEFAULT );

		// Send error message
		i.putExtra( EXTRA_STATUS, status.name() );
		if ( filename != null ) {
			i.putExtra( EXTRA_FILENAME, filename );
		}
		if ( id != null ) {
			i.putExtra( EXTRA_PLAYLIST_ID, id );
		}
		this.localBroadcastManager.sendBroadcast( i );
	}

	// Get string to prefix actions with
	public static String getActionPrefix() {
		return "com.mivorio.dev854418.app973990.Shoutcastradio_1582649199_96bca84da0.PlaylistManager.";
	}
}
