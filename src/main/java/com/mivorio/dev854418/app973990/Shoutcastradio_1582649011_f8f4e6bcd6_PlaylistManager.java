/*
 * IntentService that loads, expands and saves playlists one request at a time on its worker thread
 * and reports each outcome through local broadcasts. onHandleIntent dispatches on the action: LOAD
 * reads a file and checks its age, EXPAND builds a full playlist from four string-array resources
 * using the static currentPlaylist as template, and SAVE writes currentPlaylist to a file. Every
 * step records a PlaylistStatus in the volatile field and in SharedPreferences, so other
 * components can query progress through readStatus and the is... helpers. CANCEL is caught in
 * onStartCommand on the main thread, where it can reach the loader or expander of the request
 * already running.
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

public class Shoutcastradio_1582649011_f8f4e6bcd6_PlaylistManager extends IntentService {
	
	/**
	 * Written by onStartCommand on the main thread and read by the worker thread, hence volatile;
	 * nothing in this class sets it back to false, so it affects every later request handled by
	 * this instance.
	 */
	private volatile boolean cancelled;
	/**
	 * Latest step, mirrored to SharedPreferences by setStatus; the error and not-loaded broadcasts
	 * copy its name into their STATUS extra.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Holds the PlaylistFile of the current load or save so onStartCommand and onDestroy, on
	 * another thread, can mark it CANCELLED; each load and save replaces it.
	 */
	private volatile Playlist.PlaylistFile loader;
	/**
	 * Builder of the current expansion, kept in a field for the same cross-thread cancellation.
	 */
	private volatile Playlist.PlaylistBuilder expander;
	private LocalBroadcastManager broadcaster;
	
	/**
	 * Shared with callers through the static accessors; EXPAND uses it as template and SAVE as
	 * source, and the loaded and expanded broadcasts replace it just before sending.
	 */
	private static Playlist currentPlaylist;

	public Shoutcastradio_1582649011_f8f4e6bcd6_PlaylistManager() {
		// IntentService uses this name for its worker thread.
		super(Shoutcastradio_1582649011_f8f4e6bcd6_PlaylistManager.class.getSimpleName()); 
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	@Override
	public void onCreate() {
		super.onCreate(); 
		// Created before any intent is handled; every send method depends on it being set.
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// While the status is SAVING the loader is left alone; otherwise a loader still loading or
		// saving is marked CANCELLED.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null && (loader.isLoading() || loader.isSaving())) {
				loader.state = Playlist.PlaylistFile.PlaylistFileState.CANCELLED;
			}
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy(); 
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// CANCEL is handled here because onStartCommand runs at once on the main thread, while
		// onHandleIntent would see it only after the running request ends. The intent is still
		// passed to super, so it is queued and later reaches onHandleIntent as a no-op.
		if (intent != null) {
			String action = intent.getAction();
			if ("com.mivorio.dev854418.app973990.Shoutcastradio_1582649011_f8f4e6bcd6.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistFile.PlaylistFileState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
				return super.onStartCommand(intent, flags, startId);
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev854418.app973990.Shoutcastradio_1582649011_f8f4e6bcd6.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.FILENAME");
				// Defaults to 86400000 ms (24 hours) when the extra is absent; createLoadIntent
				// passes 0, which loadPlaylist treats as no age limit.
				long maxAgeMillis = intent.getLongExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				// A null name is left out of the error broadcast because sendErrorBroadcast skips
				// null values, while an empty name is sent as given.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					sendErrorBroadcast(filename, null);
					return;
				}
				Playlist playlist = loadPlaylist(filename, maxAgeMillis);
				// Cancellation wins over any result, so even a freshly loaded playlist is reported
				// as CANCELLED_LOADING.
				if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					sendErrorBroadcast(filename, null);
					return;
				}
				// A null result covers stale, missing, failed and unreadable files; the NOT_LOADED
				// broadcast carries the status loadPlaylist set, so receivers can tell STALE from
				// NOT_FOUND.
				if (playlist != null) {
					sendPlaylistLoadedBroadcast(filename, playlist);
				}
				else {
					sendPlaylistNotLoadedBroadcast(filename);
				}
				return;
			}
			if ("com.mivorio.dev854418.app973990.Shoutcastradio_1582649011_f8f4e6bcd6.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = null;
				// Read once into a local so the whole branch works on one playlist even if the
				// static field is replaced meanwhile.
				Playlist target = currentPlaylist;
				String playlistID = null;
				if (target != null) {
					playlistID = target.id;
					int filesID = intent.getIntExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesID = intent.getIntExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsID = intent.getIntExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesID = intent.getIntExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.FILENAME");
					// Saving needs the SAVE_AFTER_EXPANDING flag and a non-empty filename; a
					// missing filename passes this test, and savePlaylist then reports
					// ERROR_SAVING.
					boolean save = (!"".equals(filename) && intent.getBooleanExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendErrorBroadcast(null, target.id);
						return;
					}
					else if (target != null) {
						Resources resources = this.getResources();
						if (resources != null) {
							// Stored in the field before building so a CANCEL arriving during
							// addTracks can reach it.
							expander = new Playlist.PlaylistBuilder(target.id, target.title);
							if (expander != null) {
								String[] files = resources.getStringArray(filesID);
								String[] titles = resources.getStringArray(titlesID);
								String[] descriptions = resources.getStringArray(descriptionsID);
								String[] trackTypes = resources.getStringArray(trackTypesID);
								Playlist.PlaylistBuilder builder = expander;
								builder.link = target.link;
								builder.description = target.description;
								builder.artwork = target.artwork;
								builder.author = target.author;
								playlist = builder.addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					// A cancel during building discards the built playlist and reports
					// CANCELLED_EXPANDING.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendErrorBroadcast(null, target.id);
						return;
					}
					// Status becomes EXPANDED and AudioService is told before the broadcast
					// replaces currentPlaylist; an optional save afterwards moves the status on to
					// SAVED or ERROR_SAVING.
					if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(playlist);
						sendPlaylistExpandedBroadcast(playlist);
						if (save) {
							savePlaylist(playlist, filename);
						}
						return;
					}
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					sendErrorBroadcast(null, playlistID);
					return;						
				}
				// No current playlist to expand, so the error broadcast carries neither filename
				// nor playlist ID.
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				sendErrorBroadcast(null, null);
				return;
			}
			if ("com.mivorio.dev854418.app973990.Shoutcastradio_1582649011_f8f4e6bcd6.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.FILENAME");
				// Saves whatever currentPlaylist holds; a null playlist or empty filename ends in
				// ERROR_SAVING.
				savePlaylist(currentPlaylist, filename);
				return;
			}
			if ("com.mivorio.dev854418.app973990.Shoutcastradio_1582649011_f8f4e6bcd6.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancelling is handled in onStartCommand.
			}
		}
	}
	
	/**
	 * Returns a playlist only on the FRESH path; every other outcome returns null after setting a
	 * status, except cancellation, which leaves LOADING for onHandleIntent to override.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist result = null;
		loader = new Playlist.PlaylistFile();
		if (loader != null) {
			try {
				// Taken before the load, so time spent reading the file does not add to the
				// computed age.
				final long now = System.currentTimeMillis();
				loader.load(this, filename);
				if (!loader.isCancelled()) {
					if (!loader.isFailed()) {
						// Example: maxAge 86400000 and a file stamped 3600000 ms before now gives
						// ageMs 3600000, which is fresh; a timestamp after now gives a negative
						// age, treated as STALE. With maxAge 0 any age is accepted.
						final long ageMs = now - loader.timestamp; 
						if (maxAge > 0 && (ageMs < 0 || ageMs > maxAge)) {
							setStatus(PlaylistStatus.STALE);
						}
						else {
							result = loader.toPlaylist(this);
							setStatus(PlaylistStatus.FRESH);
							AudioService.onPlaylistLoaded(result);
						}
					}
					else {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
				}
			} catch (FileNotFoundException e) {
				// FileNotFoundException is a subclass of IOException, so this catch must stay
				// before the broader one.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ex) {
				ex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return result;
	}	
	
	/**
	 * Wraps the playlist in a new PlaylistFile and writes it; success sets SAVED and sends
	 * PLAYLIST_SAVED, while invalid arguments or an IOException fall through to ERROR_SAVING and
	 * an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistFile(playlist);
			if (loader == null) { 
				return;
			}
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				sendSavedBroadcast(filename);
				// This return keeps a successful save from reaching the error steps below.
				return;
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		sendErrorBroadcast(filename, null);
	}
	
	/**
	 * Each status change goes to the field, read by this instance's broadcasts, and to
	 * SharedPreferences, read by readStatus from other components.
	 */
	private void setStatus(PlaylistStatus status) {
		final String key = "STATUS";
		this.status = status;
		persistStatus(key, status);
		return;
	}
	
	/**
	 * commit writes synchronously, so the status is stored before the next step runs or a
	 * broadcast goes out; the preferences name and key must match those in readStatus.
	 */
	private void persistStatus(String key, PlaylistStatus status) {
		final String prefsName = "com.mivorio.dev854418.app973990.Shoutcastradio_1582649011_f8f4e6bcd6.PlaylistManager";
		SharedPreferences prefs = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}
		
	/**
	 * Returns UNKNOWN when no status was ever stored, otherwise maps back the name written by
	 * persistStatus. The stored value outlives this service instance, so it reports the last step
	 * recorded by any run.
	 */
	static PlaylistStatus readStatus(ContextWrapper c) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		final String key = "STATUS";
		final String prefsName = "com.mivorio.dev854418.app973990.Shoutcastradio_1582649011_f8f4e6bcd6.PlaylistManager";
		SharedPreferences prefs = c.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains(key)) {
				result = PlaylistStatus.valueOf(prefs.getString(key, PlaylistStatus.UNKNOWN.name()));
			}
		}
		return result;
	}
	
	static boolean isExpanding(ContextWrapper c) {
		return (readStatus(c) == PlaylistStatus.EXPANDING);
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper c) {
		PlaylistStatus status = readStatus(c);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * These helpers only compare the stored status, so they answer without starting or binding the
	 * service.
	 */
	static boolean isSavingOrExpanding(ContextWrapper c) {
		PlaylistStatus status = readStatus(c);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Max age 0 disables the staleness check, so a load from this intent accepts a file of any
	 * age.
	 */
	static Intent createLoadIntent(Context c, String filename) {
		Intent intent = new Intent("com.mivorio.dev854418.app973990.Shoutcastradio_1582649011_f8f4e6bcd6.PlaylistManager.action.LOAD"
				, null, c, Shoutcastradio_1582649011_f8f4e6bcd6_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.FILENAME", filename);
		intent.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
		return intent;
	}
	
	/**
	 * currentPlaylist is set before sending so a receiver calling getCurrentPlaylist sees the new
	 * playlist.
	 */
	private void sendPlaylistLoadedBroadcast(String filename, Playlist playlist) {
		if (playlist == null) {
			return;
		}
		final String action = "com.mivorio.dev854418.app973990.Shoutcastradio_1582649011_f8f4e6bcd6.PlaylistManager.broadcast.PLAYLIST_LOADED";
		final String category = "android.intent.category.DEFAULT";
		final String extraFilename = "com.mivorio.dev854418.app973990.PlaylistManager.extra.FILENAME";
		final String extraPlaylistId = "com.mivorio.dev854418.app973990.PlaylistManager.extra.PLAYLIST_ID";
		
		Intent intent = new Intent();
		intent.setAction(action);
		intent.addCategory(category);
		Shoutcastradio_1582649011_f8f4e6bcd6_PlaylistManager.currentPlaylist = playlist; 
		intent.putExtra(extraFilename, filename);
		intent.putExtra(extraPlaylistId, playlist.id);
		broadcaster.sendBroadcast(intent);
	}
	
	/**
	 * The STATUS extra carries the outcome set by loadPlaylist, such as STALE or NOT_FOUND.
	 */
	private void sendPlaylistNotLoadedBroadcast(String filename) {
		final String action = "com.mivorio.dev854418.app973990.Shoutcastradio_1582649011_f8f4e6bcd6.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
		final String category = "android.intent.category.DEFAULT";
		final String extraStatus = "com.mivorio.dev854418.app973990.PlaylistManager.extra.STATUS";
		final String extraFilename = "com.mivorio.dev854418.app973990.PlaylistManager.extra.FILENAME";
		
		Intent intent = new Intent();
		intent.setAction(action);
		intent.addCategory(category);
		intent.putExtra(extraStatus, status.name());
		intent.putExtra(extraFilename, filename);
		broadcaster.sendBroadcast(intent);
	}
	
	private void sendPlaylistExpandedBroadcast(Playlist playlist) {
		if (playlist == null) {
			return;
		}
		final String action = "com.mivorio.dev854418.app973990.Shoutcastradio_1582649011_f8f4e6bcd6.PlaylistManager.broadcast.PLAYLIST_EXPANDED"; 
		final String category = "android.intent.category.DEFAULT";
		final String extraPlaylistId = "com.mivorio.dev854418.app973990.PlaylistManager.extra.PLAYLIST_ID";
		
		Intent intent = new Intent();
		intent.setAction(action);
		intent.addCategory(category);
		Shoutcastradio_1582649011_f8f4e6bcd6_PlaylistManager.currentPlaylist = playlist; 
		intent.putExtra(extraPlaylistId, playlist.id);
		broadcaster.sendBroadcast(intent);
	}
	
	private void sendSavedBroadcast(String filename) {
		final String action = "com.mivorio.dev854418.app973990.Shoutcastradio_1582649011_f8f4e6bcd6.PlaylistManager.broadcast.PLAYLIST_SAVED";
		final String category = "android.intent.category.DEFAULT";
		final String extraFilename = "com.mivorio.dev854418.app973990.PlaylistManager.extra.FILENAME";
		
		Intent intent = new Intent();
		intent.setAction(action);
		intent.addCategory(category);
		intent.putExtra(extraFilename, filename);
		broadcaster.sendBroadcast(intent);
	}
	
	/**
	 * Filename and playlist ID are added only when non-null, so receivers must handle either being
	 * absent; STATUS names the stage that failed.
	 */
	private void sendErrorBroadcast(String filename, String playlistId) {
		final String action = "com.mivorio.dev854418.app973990.Shoutcastradio_1582649011_f8f4e6bcd6.PlaylistManager.broadcast.ERROR";
		final String category = "android.intent.category.DEFAULT";
		final String extraStatus = "com.mivorio.dev854418.app973990.PlaylistManager.extra.STATUS";
		final String extraFilename = "com.mivorio.dev854418.app973990.PlaylistManager.extra.FILENAME";
		final String extraPlaylistId = "com.mivorio.dev854418.app973990.PlaylistManager.extra.PLAYLIST_ID";
		
		Intent intent = new Intent();
		intent.setAction(action);
		intent.addCategory(category);
		intent.putExtra(extraStatus, status.name());
		if (filename != null) { 
			intent.putExtra(extraFilename, filename);
		}
		if (playlistId != null) {
			intent.putExtra(extraPlaylistId, playlistId);
		}
		broadcaster.sendBroadcast(intent);
	}

	/**
	 * Common prefix of the action and broadcast strings in this class, but not of its extra keys.
	 */
	public static String getActionPrefix() { 
		return "com.mivorio.dev854418.app973990.Shoutcastradio_1582649011_f8f4e6bcd6.PlaylistManager.";
	}
	
}
