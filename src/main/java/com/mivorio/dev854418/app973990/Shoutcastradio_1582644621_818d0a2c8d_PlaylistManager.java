/*
 * Loads, expands and saves playlists one request at a time on the IntentService worker thread, and
 * reports each result by local broadcast. Every phase change goes through setStatus, which keeps a
 * field and a shared-preferences entry in step, so other components can poll progress through the
 * static getStatus helpers without holding the service. A successful load or expand also passes
 * the playlist to AudioService and replaces the static currentPlaylist, which a later SAVE writes
 * out. CANCEL is handled on the main thread in onStartCommand: it flags the live loader and
 * builder, and the worker checks these flags after the load or build returns.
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

public class Shoutcastradio_1582644621_818d0a2c8d_PlaylistManager extends IntentService
{
  /**
   * Set on the main thread by a CANCEL intent and read by the worker; it is never reset, so it
   * stays true for the rest of this service instance's life.
   */
  private volatile boolean cancelled;
  /**
   * Holds the builder of the running expand so onStartCommand and onDestroy can cancel it from the
   * main thread.
   */
  private volatile Playlist.PlaylistBuilder expander;
  /**
   * Replaced by each load and each save; it is kept in a field so the main thread can mark it
   * CANCELLED.
   */
  private volatile Playlist.PlaylistFile loader;
  /**
   * Shared across the process through the static accessors; it is set by successful LOAD and
   * EXPAND and read by SAVE and EXPAND.
   */
  private static Playlist currentPlaylist = null;
  /**
   * In-memory copy of the persisted status; broadcastError and the not-loaded broadcast read it
   * for their STATUS extra.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

  public Shoutcastradio_1582644621_818d0a2c8d_PlaylistManager()
  {
    super("Shoutcastradio_1582644621_818d0a2c8d_PlaylistManager");
  }

  static void setCurrentPlaylist(Playlist playlist)
  {
    currentPlaylist = playlist;
  }

  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }

  /**
   * Reads the persisted status, so it works from any component even when the service is not
   * running; it gives UNKNOWN when no status has been written yet.
   */
  static PlaylistStatus getStatus(ContextWrapper wrapper)
  {
    PlaylistStatus result = PlaylistStatus.UNKNOWN;
    SharedPreferences prefs = wrapper.getSharedPreferences("com.mivorio.dev854418.app973990.Shoutcastradio_1582644621_818d0a2c8d.PlaylistManager", Context.MODE_PRIVATE);
    if ((prefs != null) && (prefs.contains("STATUS")))
      result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    return result;
  }

  static boolean isExpanding(ContextWrapper wrapper)
  {
    return getStatus(wrapper) == PlaylistStatus.EXPANDING;
  }

  static boolean isLoadingOrExpanding(ContextWrapper wrapper)
  {
    PlaylistStatus current = getStatus(wrapper);
    return (current == PlaylistStatus.LOADING) || (current == PlaylistStatus.EXPANDING);
  }

  static boolean isSavingOrExpanding(ContextWrapper wrapper)
  {
    PlaylistStatus current = getStatus(wrapper);
    return (current == PlaylistStatus.SAVING) || (current == PlaylistStatus.EXPANDING);
  }

  /**
   * A max age of 0 turns off the staleness check in loadPlaylist, unlike the one-day default that
   * onHandleIntent uses when the extra is absent.
   */
  static Intent createLoadIntent(Context context, String fileName)
  {
    Intent intent = new Intent("com.mivorio.dev854418.app973990.Shoutcastradio_1582644621_818d0a2c8d.PlaylistManager.action.LOAD", null, context, Shoutcastradio_1582644621_818d0a2c8d_PlaylistManager.class);
    intent.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.FILENAME", fileName);
    intent.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return intent;
  }

  /**
   * Returns the playlist only when the file loaded, was not cancelled, and passed the age check;
   * otherwise it returns null with the reason in the status. If the file was cancelled without
   * failing, the status stays LOADING and the caller reports the cancellation.
   */
  private Playlist loadPlaylist(String fileName, long maxAgeMillis)
  {
    this.loader = new Playlist.PlaylistFile();
    Playlist playlist = null;
    if (this.loader != null)
    {
      try
      {
        // The age is measured from the moment before loading starts.
        long now = System.currentTimeMillis();
        this.loader.load(this, fileName);
        if ((!this.loader.isCancelled()) && (!this.loader.isFailed()))
        {
          // A positive maximum age marks older (or future-dated) files as stale.
          long age = now - this.loader.timestamp;
          // With maxAgeMillis 86400000 and a file stamped two days ago, the age is 172800000,
          // which is over the limit, so the result is STALE and null is returned. A timestamp in
          // the future gives a negative age and is also STALE.
          if ((maxAgeMillis > 0L) && ((age < 0L) || (age > maxAgeMillis)))
          {
            setStatus(PlaylistStatus.STALE);
          }
          else
          {
            playlist = this.loader.toPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
            // AudioService gets the playlist before onHandleIntent sends the PLAYLIST_LOADED
            // broadcast.
            AudioService.onPlaylistLoaded(playlist);
          }
        }
        else if (this.loader.isFailed())
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
      }
      catch (FileNotFoundException e)
      {
        setStatus(PlaylistStatus.NOT_FOUND);
      }
      catch (IOException e)
      {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    return playlist;
  }

  /**
   * commit writes synchronously, so a getStatus call made right after this returns the new value.
   */
  private void setStatus(PlaylistStatus newStatus)
  {
    this.status = newStatus;
    saveStatus("STATUS", newStatus);
  }

  private void saveStatus(String key, PlaylistStatus value)
  {
    SharedPreferences prefs = getSharedPreferences("com.mivorio.dev854418.app973990.Shoutcastradio_1582644621_818d0a2c8d.PlaylistManager", Context.MODE_PRIVATE);
    if (prefs != null)
    {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null)
      {
        editor.putString(key, value.name());
        editor.commit();
      }
    }
  }

  /**
   * The LOAD, EXPAND, SAVE and CANCEL actions and the broadcast actions all begin with this
   * prefix; the extras use a different one.
   */
  public static String getActionPrefix()
  {
    return "com.mivorio.dev854418.app973990.Shoutcastradio_1582644621_818d0a2c8d.PlaylistManager.";
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    // Must be set before any onHandleIntent call, because every broadcast goes through it.
    this.broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy()
  {
    // While the status is SAVING the loader is left alone, so a save in progress is not marked
    // cancelled. A pending or running expand is always cancelled.
    if ((this.status != PlaylistStatus.SAVING) && (this.loader != null) && ((this.loader.isLoading()) || (this.loader.isSaving())))
      this.loader.state = Playlist.PlaylistFile.PlaylistFileState.CANCELLED;
    if ((this.expander != null) && ((this.expander.isPending()) || (this.expander.isRunning())))
      this.expander.cancel();
    super.onDestroy();
  }

  private LocalBroadcastManager broadcastManager;

  /**
   * This runs on the main thread before the intent is queued, so CANCEL takes effect at once
   * instead of waiting behind the work it is meant to stop. The intent is still passed to super,
   * so it later reaches onHandleIntent, where it does nothing.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    if ((intent != null) && ("com.mivorio.dev854418.app973990.Shoutcastradio_1582644621_818d0a2c8d.PlaylistManager.action.CANCEL".equals(intent.getAction())))
    {
      this.cancelled = true;
      if (this.loader != null)
        this.loader.state = Playlist.PlaylistFile.PlaylistFileState.CANCELLED;
      if (this.expander != null)
        this.expander.cancel();
      stopSelf();
    }
    return super.onStartCommand(intent, flags, startId);
  }

  /**
   * Runs on the worker thread, one intent at a time. Each branch sets its in-progress status first
   * and then ends in exactly one success or error broadcast; a SAVE that follows an expand adds
   * its own saved or error broadcast.
   */
  @Override
  protected void onHandleIntent(Intent intent)
  {
    if (intent != null)
    {
      String action = intent.getAction();
      if ("com.mivorio.dev854418.app973990.Shoutcastradio_1582644621_818d0a2c8d.PlaylistManager.action.LOAD".equals(action))
      {
        setStatus(PlaylistStatus.LOADING);
        String fileName = intent.getStringExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.FILENAME");
        // Falls back to one day when the caller did not supply a max age.
        long maxAgeMillis = intent.getLongExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
        if ((fileName == null) || ("".equals(fileName)))
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(fileName, null);
        }
        else
        {
          Playlist loaded = loadPlaylist(fileName, maxAgeMillis);
          // A cancellation seen after the load takes precedence over whatever loadPlaylist
          // returned.
          if ((this.cancelled) || ((this.loader != null) && (this.loader.isCancelled())) || ((this.expander != null) && (this.expander.isCancelled())))
          {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(fileName, null);
          }
          else if (loaded == null)
          {
            Intent notLoadedIntent = new Intent();
            notLoadedIntent.setAction("com.mivorio.dev854418.app973990.Shoutcastradio_1582644621_818d0a2c8d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            notLoadedIntent.addCategory("android.intent.category.DEFAULT");
            // The STATUS extra tells receivers why nothing loaded, for example STALE or NOT_FOUND.
            notLoadedIntent.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.STATUS", this.status.name());
            notLoadedIntent.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.FILENAME", fileName);
            this.broadcastManager.sendBroadcast(notLoadedIntent);
          }
          else if (loaded != null)
          {
            Intent loadedIntent = new Intent();
            loadedIntent.setAction("com.mivorio.dev854418.app973990.Shoutcastradio_1582644621_818d0a2c8d.PlaylistManager.broadcast.PLAYLIST_LOADED");
            loadedIntent.addCategory("android.intent.category.DEFAULT");
            // Set before the broadcast so a receiver calling getCurrentPlaylist sees the new
            // playlist.
            currentPlaylist = loaded;
            loadedIntent.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.FILENAME", fileName);
            loadedIntent.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.PLAYLIST_ID", loaded.id);
            this.broadcastManager.sendBroadcast(loadedIntent);
          }
        }
        return;
      }
      if ("com.mivorio.dev854418.app973990.Shoutcastradio_1582644621_818d0a2c8d.PlaylistManager.action.EXPAND".equals(action))
      {
        setStatus(PlaylistStatus.EXPANDING);
        Playlist current = currentPlaylist;
        if (current != null)
        {
          String playlistId = current.id;
          // Each array resource id defaults to 0 when its extra is missing.
          int filesResId = intent.getIntExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.FILES_RES_ID", 0);
          int titlesResId = intent.getIntExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.TITLES_RES_ID", 0);
          int descriptionsResId = intent.getIntExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
          int trackTypesResId = intent.getIntExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
          String fileName = intent.getStringExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.FILENAME");
          boolean saveAfterExpanding = false;
          // Saving needs the flag and a non-empty file name; savePlaylist additionally rejects a
          // null name.
          if ((!"".equals(fileName)) && (intent.getBooleanExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)))
            saveAfterExpanding = true;
          Playlist expanded = null;
          // Only the service-wide flag is checked here, because the builder for this request does
          // not exist yet.
          if (this.cancelled)
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, current.id);
            return;
          }
          else if (current != null)
          {
            Resources resources = getResources();
            if (resources != null)
            {
              this.expander = new Playlist.PlaylistBuilder(current.id, current.title);
              if (this.expander != null)
              {
                String[] files = resources.getStringArray(filesResId);
                String[] titles = resources.getStringArray(titlesResId);
                String[] descriptions = resources.getStringArray(descriptionsResId);
                String[] trackTypes = resources.getStringArray(trackTypesResId);
                Playlist.PlaylistBuilder builder = this.expander;
                // The expanded playlist keeps the current playlist's id, title and metadata, so
                // receivers can match it by PLAYLIST_ID.
                builder.author = current.author;
                builder.description = current.description;
                builder.category = current.category;
                builder.type = current.type;
                expanded = builder.addTracks(files, titles, descriptions, trackTypes).build();
              }
            }
          }
          // A cancel that arrived during the build throws away the result, even if build produced
          // one.
          if ((this.expander != null) && (this.expander.isCancelled()))
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistId);
            return;
          }
          if (expanded != null)
          {
            setStatus(PlaylistStatus.EXPANDED);
            AudioService.onPlaylistExpanded(expanded);
            if (expanded != null)
            {
              Intent expandedIntent = new Intent();
              expandedIntent.setAction("com.mivorio.dev854418.app973990.Shoutcastradio_1582644621_818d0a2c8d.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
              expandedIntent.addCategory("android.intent.category.DEFAULT");
              // AudioService is told before the static playlist is replaced and the broadcast is
              // sent.
              currentPlaylist = expanded;
              expandedIntent.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.PLAYLIST_ID", expanded.id);
              this.broadcastManager.sendBroadcast(expandedIntent);
            }
            if (saveAfterExpanding)
              savePlaylist(expanded, fileName);
          }
          else
          {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, playlistId);
          }
        }
        else
        {
          // With no current playlist there is nothing to expand, so the error carries neither a
          // file name nor a playlist id.
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        }
      }
      else if ("com.mivorio.dev854418.app973990.Shoutcastradio_1582644621_818d0a2c8d.PlaylistManager.action.SAVE".equals(action))
      {
        setStatus(PlaylistStatus.SAVING);
        // Saves whatever currentPlaylist holds at this moment; if it is null, the result is
        // ERROR_SAVING.
        savePlaylist(currentPlaylist, intent.getStringExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.FILENAME"));
      }
      else if ("com.mivorio.dev854418.app973990.Shoutcastradio_1582644621_818d0a2c8d.PlaylistManager.action.CANCEL".equals(action))
      {
        // Cancelling is handled in onStartCommand.
      }
    }
  }

  /**
   * Any failure, whether a null playlist, a null or empty name, or an IOException, falls through
   * to the ERROR_SAVING broadcast at the end; only success returns early.
   */
  private void savePlaylist(Playlist playlist, String fileName)
  {
    if ((playlist != null) && (fileName != null) && (!"".equals(fileName)))
    {
      // This is needed on the save-after-expand path, where the status is EXPANDED rather than
      // SAVING.
      setStatus(PlaylistStatus.SAVING);
      this.loader = new Playlist.PlaylistFile(playlist);
      if (this.loader == null)
        return;
      try
      {
        this.loader.save(this, fileName);
        setStatus(PlaylistStatus.SAVED);
        broadcastPlaylistSaved(fileName);
        return;
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(fileName, null);
  }

  private void broadcastPlaylistSaved(String fileName)
  {
    Intent intent = new Intent();
    intent.setAction("com.mivorio.dev854418.app973990.Shoutcastradio_1582644621_818d0a2c8d.PlaylistManager.broadcast.PLAYLIST_SAVED");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.FILENAME", fileName);
    this.broadcastManager.sendBroadcast(intent);
  }

  /**
   * The STATUS extra reads the current field, so callers must call setStatus first. A null file
   * name or playlist id is left out of the intent.
   */
  private void broadcastError(String fileName, String playlistId)
  {
    Intent intent = new Intent();
    intent.setAction("com.mivorio.dev854418.app973990.Shoutcastradio_1582644621_818d0a2c8d.PlaylistManager.broadcast.ERROR");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.STATUS", this.status.name());
    if (fileName != null)
      intent.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.FILENAME", fileName);
    if (playlistId != null)
      intent.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    this.broadcastManager.sendBroadcast(intent);
  }
}
