/*
 * Drives a single playlist screen for audio tracks: it builds or loads a Playlist, shows it in a
 * RecyclerView through PlaylistAdapter, and controls playback by sending action intents to
 * AudioService while bound to it. Expandable playlists are loaded, expanded and saved through
 * Audio533132_PlaylistManager. The manager answers with local broadcasts that
 * PlaylistManagerReceiver handles, and the resulting playlist is passed back through the manager's
 * static loaded-playlist slot. Service state arrives through AudioServiceReceiver and the bound
 * service reference, and both paths funnel into updateControls to redraw the seek bar, times,
 * title and play/pause buttons. Long-pressing a row offers track info, sharing, or setting the
 * track as a ringtone, notification or alarm sound, gated by write-settings and storage permission
 * flows.
 */
package com.mivorio.dev854418.app973990;

import android.Manifest;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * Receives row clicks and long-press menu requests from PlaylistAdapter and button clicks from the
 * control bar. Lifecycle callbacks, local broadcast receivers and ServiceConnection callbacks all
 * run on the main thread, while CacheSyncTask.doInBackground reads the same fields from a worker
 * thread.
 */
public class Audio533132 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
    private static boolean autoStartEnabled = true;

    // region(Activity Helpers)
    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    // Custom toolbar color
    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audio533132_activity_title);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    //endregion

    //region(Toolbar Image Helpers)
    @Override
    protected void onToolbarSwatchReady(int dominantSwatchColor, int themeColor) {
        // A swatch of -1 means none was extracted, so the control bar keeps its background;
        // otherwise the colour is remembered and painted behind the music controls.
        if (dominantSwatchColor != -1) {
            swatchColor = dominantSwatchColor;
            LinearLayout controlLayout = (LinearLayout) findViewById(R.id.music_controls);
            if (controlLayout != null) {
                controlLayout.setBackgroundColor(swatchColor);
            }
        }
        // themeColor may also be -1, in which case applyThemeColors falls back to the toolbar
        // theme's primary colour.
        applyThemeColors(themeColor);
    }

    //endregion

    protected RecyclerView recyclerView;
    /**
     * Shared with saveListState and restoreListScroll, which record and reapply the first fully
     * visible row across pauses.
     */
    protected LinearLayoutManager layoutManager;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    /**
     * Cancelled and dropped in onStop so a sync does not outlive the visible activity.
     */
    private Audio533132.CacheSyncTask cacheSyncTask;
    private AudioServiceReceiver audioServiceReceiver;
    private AudioService audioService;
    /**
     * serviceBound turns true only in onServiceConnected, while bindRequested marks a bindService
     * call still waiting for that callback. onStart binds only when both are false, and onStop
     * unbinds when either is true and then clears both, so the next onStart binds again.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;
    private AudioCacheService audioCacheService;
    private boolean cacheBound;
    private PlaylistLoadTask loadTask;

    /**
     * The list this screen shows; it is replaced by the manager's loaded list, or by the service's
     * own instance when both describe the same playlist.
     */
    private Playlist playlist;
    int themeId = -1;
    private boolean playlistExpandable;
    /**
     * When true, refreshAdapter starts track 0 if the service is stopped or paused on another
     * list, and onServiceConnected starts it without that check; each clears the flag after
     * acting.
     */
    private boolean pendingPlaylistRefresh;

    private SeekBar progressBar;
    private MenuItem refreshMenuItem;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Set when showRefreshItem runs before the options menu exists; onCreateOptionsMenu sees it
     * and expands the refresh item at that point. It is saved in the instance state so the
     * deferral survives recreation.
     */
    private boolean startProgressWhenReady;
    private int primaryColor = -536870913;
    private int secondaryColor = -536870913;
    private int swatchColor;

    /**
     * Feature switches that gate the long-press menu entries, their handlers and the toolbar share
     * action; with all of them true, every entry is offered, though the ringtone one still needs
     * telephony.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;

    /**
     * Local broadcasts stay inside this app's process; this one instance registers and unregisters
     * all three receivers.
     */
    private LocalBroadcastManager broadcastManager;
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

    //region(onCreate)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Builds the control bar and restores dialog and title state from a saved bundle. It then
        // chooses how to obtain the playlist: wait for a manager job already running, ask the
        // manager to load an expandable playlist, or build a fixed one directly from resource
        // arrays.
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);

        int title = R.string.Audio533132_activity_title;
        setToolbarTitle(title);

        // Load Controls
        ViewStub vs = (ViewStub) this.findViewById(R.id.music_controls);

        // The stub is replaced by the music_controls layout; because the inflated id is set to
        // NO_ID, the inflated root keeps whatever id its own layout gives it.
        if (vs != null) {
            vs.setLayoutResource(R.layout.music_controls);
            vs.setInflatedId(View.NO_ID);
            View v = vs.inflate();
            if (v == null) {
                vs.setVisibility(View.GONE);
            }
        }

        // Buttons are looked up lazily here and in setPlayPauseVisible; the null check lets either
        // path fill the cached field first.
        if (playButton == null)
            playButton = (ImageButton) this.findViewById(R.id.play);
        if (playButton != null)
            playButton.setOnClickListener(this);

        if (pauseButton == null)
            pauseButton = (ImageButton) this.findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setOnClickListener(this);

        ImageButton prev = (ImageButton) this.findViewById(R.id.prev);
        if (prev != null)
            prev.setOnClickListener(this);

        ImageButton next = (ImageButton) this.findViewById(R.id.next);
        if (next != null)
            next.setOnClickListener(this);

        ImageButton shuffle = (ImageButton) this.findViewById(R.id.indicator_shuffle);
        if (shuffle != null)
            shuffle.setOnClickListener(this);

        ImageButton repeat = (ImageButton) this.findViewById(R.id.indicator_repeat);
        if (repeat != null)
            repeat.setOnClickListener(this);

        // Later code such as playTrack and updateControls dereferences recyclerView without a null
        // check, so the layout must contain R.id.recycler.
        recyclerView = (RecyclerView) this.findViewById(R.id.recycler);

        // Declares that adapter changes do not alter the RecyclerView's own size, so it need not
        // remeasure itself on each notifyDataSetChanged.
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // True when a track info dialog was showing or being fetched
        boolean restoringTrackInfo;
        // Each key read here is written by onSaveInstanceState under the same name; missing keys
        // yield false, null or 0.
        if (savedInstanceState != null) {
            restoringTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = restoringTrackInfo;
            lastErrorHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // A fetch that was still running counts as restoring track info even if no dialog was
            // visible, so any load requested below uses a max age of 0.
            if (pendingTrackItem != null)
                restoringTrackInfo = true;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // Putting the saved title back through setTrackTitle also caches the title view and
            // statusText for the comparisons made in updateControls.
            if (statusText != null)
                setTrackTitle(statusText);

            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            restoringTrackInfo = false;
        }

        // Check for AutoStart on launch
        Intent activityIntent = getIntent();
        // AutoPlayTrack names a row to start once both the playlist and the service are ready; -1
        // means none, and refreshAdapter or onServiceConnected consumes it.
        if (activityIntent != null) {
            autoPlayIndex = activityIntent.getIntExtra("AutoPlayTrack", -1);
            activityIntent.getBooleanExtra("fromNotification", false);
        }

        pendingPlaylistRefresh = false;

        // When the manager is already loading or expanding, no second request is sent; the result
        // will come through PlaylistManagerReceiver.
        if (Audio533132_PlaylistManager.isLoadingOrExpanding(this)) {

            // Only a fresh launch recomputes these values; after recreation the saved ones are
            // kept.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio533132_track_types, R.array.Audio533132_track_files);
                needRefreshAction = playlistExpandable;
            }

            // An expansion in progress is shown with the refresh item's progress view, deferred
            // through startProgressWhenReady if the menu is not built yet.
            if (Audio533132_PlaylistManager.isExpanding(this))
                showRefreshItem();
        } else {
            // isExpandable inspects the track type and file arrays; an expandable playlist goes
            // through the manager, while a plain one is built on the spot.
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio533132_track_types, R.array.Audio533132_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;

                // 1000 * 60 * 60 * 24 = 86,400,000 milliseconds, so a saved playlist up to one day
                // old is accepted.
                long maxAge = 1000 * 60 * 60 * 24;

                // While track info is being shown or fetched, the max age drops to 0 before the
                // load request is sent.
                if (showingTrackInfo || restoringTrackInfo)
                    maxAge = 0;

                loadPlaylist(maxAge);
            } else {
                // The fixed playlist takes its shuffle and repeat modes from getShuffleMode and
                // getRepeatMode, which read saved preferences first, and is shown at once through
                // refreshAdapter.
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.name = "Audio533132/playlist_13";
                Playlist.PlaylistBuilder tracksBuilder = builder.addTracks(this, R.array.Audio533132_track_files, R.array.Audio533132_track_titles, R.array.Audio533132_track_descriptions, R.array.Audio533132_track_types);
                tracksBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                tracksBuilder.shuffleMode = getShuffleMode();
                tracksBuilder.repeatMode = getRepeatMode();
                tracksBuilder.ownerClassName = this.getClass().getName();
                this.playlist = tracksBuilder.build();
                refreshAdapter();
            }
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdHelper.show(this, ((LinearLayout) this.findViewById(R.id.contentAdLayout)));

        // Check screen rotation
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Records the display rotation at creation; displayRotation stays -1 when no display is
        // returned.
        if (display != null)
            displayRotation = display.getRotation();
        // -1 asks applyThemeColors for the toolbar theme's colours; a later onToolbarSwatchReady
        // may repaint the controls with an image-derived colour.
        applyThemeColors(-1);
    }

    /**
     * Picks a primary colour, either the given one or the toolbar theme's when -1 is passed, plus
     * a secondary one derived from the theme. Play, pause, prev, next, the title and both times
     * are tinted primary; the shuffle and repeat indicators are tinted secondary. If no toolbar
     * theme resolves, primaryColor keeps its previous value.
     */
    private void applyThemeColors(int toolbarBgColor) {
        if (toolbarBgColor == -1) {
            int toolbarThemeId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
            if (toolbarThemeId != 0) {
                primaryColor = ThemeUtils.getPrimaryColor(ThemeUtils.themeFromAttr(this, toolbarThemeId));
            }
        } else {
            primaryColor = toolbarBgColor;
        }

        // Without a toolbar theme the secondary colour simply equals the primary;
        // updateShuffleIcon and updateRepeatIcon later switch an indicator to primary when its
        // mode is active.
        secondaryColor = primaryColor;
        int toolbarThemeId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
        if (toolbarThemeId != 0) {
            secondaryColor = ThemeUtils.getSecondaryColor(ThemeUtils.themeFromAttr(this, toolbarThemeId), primaryColor);
        }

        ImageView imageView = (ImageView) this.findViewById(R.id.play);
        if (imageView != null)
            imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);

        imageView = (ImageView) this.findViewById(R.id.pause);
        if (imageView != null)
            imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);

        TextView textView = (TextView) this.findViewById(R.id.track_title);
        if (textView != null)
            textView.setTextColor(primaryColor);

        textView = (TextView) this.findViewById(R.id.time_current);
        if (textView != null)
            textView.setTextColor(primaryColor);

        imageView = (ImageView) this.findViewById(R.id.prev);
        if (imageView != null)
            imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);

        imageView = (ImageView) this.findViewById(R.id.next);
        if (imageView != null)
            imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);

        imageView = (ImageView) this.findViewById(R.id.indicator_shuffle);
        if (imageView != null)
            imageView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);

        imageView = (ImageView) this.findViewById(R.id.indicator_repeat);
        if (imageView != null)
            imageView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);

        textView = (TextView) this.findViewById(R.id.time_total);
        if (textView != null)
            textView.setTextColor(primaryColor);
    }
    //endregion

    private static String buildEventName() {
        // Yields "audio_event": "Audio" lower-cased plus the "_event" suffix.
        String className = "Audio";
        String eventName = className.toLowerCase();
        eventName += "_event";
        return eventName;
    }

    //region(OnStart)
    @Override
    public void onStart() {
        super.onStart();

        // Re-read on each start so a player type changed in preferences takes effect when the user
        // returns.
        this.playbackMode = PodcastPreferences.getPlayerType(this);

        // BIND_AUTO_CREATE creates the service if needed. The binder arrives later in
        // serviceConnection.onServiceConnected, so audioService may still be null for the rest of
        // this method.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent i = new Intent("com.mivorio.dev854418.app973990.audio.action.START", null, this, AudioService.class);
            i.putExtra("com.mivorio.dev854418.app973990.extra.PLAYER_TYPE", 0);
            bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is registered only while its field is null, and onStop unregisters it and
        // sets the field back to null, so repeated starts without a stop do not register twice.
        if (audioServiceReceiver == null) {
            IntentFilter audio = new IntentFilter("com.mivorio.dev854418.app973990.broadcast.STATE_CHANGED");
            audio.addAction("com.mivorio.dev854418.app973990.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audio.addAction("com.mivorio.dev854418.app973990.broadcast.POSITION_CHANGED");
            audio.addAction("com.mivorio.dev854418.app973990.broadcast.TRACK_CHANGED");
            audio.addAction("com.mivorio.dev854418.app973990.broadcast.ERROR");
            audio.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null)
                broadcastManager.registerReceiver(audioServiceReceiver, audio);
        }

        // Listens for the outcome broadcasts of SetRingtoneService, which setAsRingtone starts.
        if (setRingtoneReceiver == null) {
            IntentFilter srf = new IntentFilter("com.mivorio.dev854418.app973990.SetRingtoneService.RINGTONE_SET");
            srf.addAction("com.mivorio.dev854418.app973990.SetRingtoneService.ERROR");
            srf.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null)
                broadcastManager.registerReceiver(setRingtoneReceiver, srf);
        }

        // Playlist manager outcomes drive every playlist replacement: loaded, not loaded (which
        // triggers an expansion), saved, expanded and error.
        if (playlistManagerReceiver == null) {
            IntentFilter pmf = new IntentFilter("com.mivorio.dev854418.app973990.Audio533132.PlaylistManager.broadcast.PLAYLIST_LOADED");
            pmf.addAction("com.mivorio.dev854418.app973990.Audio533132.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            pmf.addAction("com.mivorio.dev854418.app973990.Audio533132.PlaylistManager.broadcast.PLAYLIST_SAVED");
            pmf.addAction("com.mivorio.dev854418.app973990.Audio533132.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            pmf.addAction("com.mivorio.dev854418.app973990.Audio533132.PlaylistManager.broadcast.ERROR");
            pmf.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null)
                broadcastManager.registerReceiver(playlistManagerReceiver, pmf);
        }

        // Draws the controls with whatever is known now; with no service yet they show the idle
        // state until onServiceConnected calls updateControls again.
        updateControls();
    }

    @Override
    protected void onRestart() {
        // On return from the stopped state, an expandable playlist is refreshed according to the
        // manager's persisted status. EXPANDED triggers a new expansion, SAVED triggers a load
        // that accepts a file up to 86,400,000 ms (one day) old, and any other status leaves the
        // current list.
        super.onRestart();
        if (playlistExpandable) {
            AdHelper.refresh();
            PlaylistStatus status = Audio533132_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                long maxAge = 60 * 60 * 24 * 1000;
                loadPlaylist(maxAge);
            }
        }
    }
    //endregion
    //region(OnResume)
    @Override
    public void onResume() {
        super.onResume();
    }

    //endregion

    //region(OnBackPressed)
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    //endregion
    //region(OnPause)
    @Override
    public void onPause() {
        // Records the scroll row and play state each time the screen loses focus;
        // restoreListScroll reapplies the row when the adapter is next refreshed.
        super.onPause();
        saveListState();
        // Cleared here and set in onRetainCustomNonConfigurationInstance, so it is true only
        // between a configuration-change retain and the next pause.
        this.retainingInstance = false;
    }

    //endregion

    //region(OnDelayedAdLoad)
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdHelper.show(this, ((LinearLayout) this.findViewById(R.id.contentAdLayout)));
    }
    //endregion

    //region(OnStop)
    @Override
    public void onStop() {
        // Undoes what onStart set up. It saves an expandable playlist unless the manager is busy,
        // cancels the cache sync, unbinds, stops blinking, unregisters the receivers and drops the
        // cached views.
        super.onStop();

        // A save is queued only when the manager reports no save or expansion in progress.
        if (playlistExpandable && !Audio533132_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // bindRequested alone is enough to unbind, because bindService was already called with
        // this connection even if onServiceConnected has not fired yet.
        if (serviceBound || bindRequested) {
            unbindService(serviceConnection);
            serviceBound = false;
            bindRequested = false;
        }

        if (blinkTimer != null)
            blinkTimer.stop();

        if (audioServiceReceiver != null) {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null) {
            broadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            broadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Dropping progressBar stops progressUpdater from rescheduling itself, because it reposts
        // only inside its non-null branch; both views are looked up again on the next update.
        trackTitleView = null;
        progressBar = null;

        // Collapses the refresh progress view and clears any deferred request to show it.
        hideRefreshItem();
    }
    //endregion

    //region(OnDestroy)
    @Override
    public void onDestroy() {
        // Any pending fetch is cancelled and its item dropped. When the activity is being
        // recreated, onSaveInstanceState has already copied pendingTrackItem into the bundle.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackItem = null;

        audioService = null;
        super.onDestroy();
    }
    //endregion

    //region(RetainCustomNonConfigurationInstance)
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that the activity is being kept across a configuration change, then delegates to
        // the base implementation.
        this.retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    //endregion

    //region(SaveInstanceState)
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Mirrors the keys read in onCreate. GettingTrackInfo is written only while a fetch is
        // pending, and its presence alone makes onCreate treat track info as being restored.
        super.onSaveInstanceState(outState);
        if (pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo",pendingTrackItem);
        }
        outState.putString("LastBad7Html",lastErrorHtml);
        outState.putBoolean("ShowingTrackInfo",showingTrackInfo);
        // The dialog's scroll offset is captured only while the dialog is showing; otherwise no
        // offset is written.
        if (showingTrackInfo && trackInfoView != null) {
            View v = trackInfoView.findViewById(R.id.scrollview);
            if (v != null) {
                trackInfoScrollY = v.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear",trackInfoYear);
        outState.putString("TrackInfoShoutcast",trackInfoShoutcast);
        outState.putString("TrackInfoDescription",trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }
    //endregion

    //region(Inflate Then Expand Playlist)
    private void expandPlaylist() {
        // Hands the manager a playlist shell (name, source, modes and owner, but no tracks)
        // through its static loaded-playlist slot. It then sends an EXPAND request carrying the
        // resource ids of the track arrays and the file name. PlaylistManagerReceiver reads the
        // result back from the same slot when PLAYLIST_EXPANDED arrives.
        Intent i = new Intent("com.mivorio.dev854418.app973990.Audio533132.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio533132_PlaylistManager.class);
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.name = "Audio533132/playlist_13";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = getRepeatMode();
        builder.ownerClassName = this.getClass().getName();
        Audio533132_PlaylistManager.setLoadedPlaylist(builder.build());
        i.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.FILES_RES_ID", R.array.Audio533132_track_files);
        i.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio533132_track_titles);
        i.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio533132_track_descriptions);
        i.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio533132_track_types);
        i.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.FILENAME", "Audio533132_playlist.json");
        // The request itself asks for a save after expanding, and the expanded branch of
        // PlaylistManagerReceiver queues no save of its own.
        i.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(i);

        // The refresh item stays expanded as a progress indicator until PLAYLIST_EXPANDED, an
        // ERROR_EXPANDING status or onStop collapses it.
        showRefreshItem();
    }
    //endregion
    //region(Recycler Adapter)
    private void refreshAdapter() {
        // Creates the adapter on first use and otherwise swaps its playlist, then restores the
        // saved scroll row. If both a playlist and a service exist, it then honours a pending
        // auto-play index or playlist refresh.
        if (recyclerView == null)
            return;

        if (recyclerView.getAdapter() == null) {
            PlaylistAdapter adapter = new PlaylistAdapter(this, this, this, this.playlist, R.layout.audio_list_row_audio533132);
            recyclerView.setAdapter(adapter);
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null)
                adapter.setPlaylist(playlist);
        }

        restoreListScroll();

        // Without a service nothing is played here; onServiceConnected repeats similar checks once
        // binding completes.
        if (playlist != null && audioService != null) {
            if (autoPlayIndex >= 0) {
                boolean matching = playlist.isSameAs(audioService.getPlaylist());
                // Playback starts only when the service is idle: stopped, or paused on a different
                // playlist. Example: the service is paused on this same list and autoPlayIndex is
                // 2, so isSameAs is true and nothing plays, but the index is still reset to -1.
                if (audioService.isStopped() || (audioService.isPaused() && !matching)) {
                    playTrack(autoPlayIndex);
                }
                autoPlayIndex = -1;
            } else if (pendingPlaylistRefresh) {
                boolean matching = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !matching))
                    playTrack(0);
            } else {
                // Neither flag is set, so pendingPlaylistRefresh needs no reset.
                return;
            }
            pendingPlaylistRefresh = false;
        }
    }

    @Override
    public final void onItemClick(int position) {
        // Negative positions are ignored; any other position is taken as an index into the current
        // playlist and played.
        if (position < 0)
            return;
        // position is an index
        playTrack(position);
        buildEventName();
        getActivityTitleForAnalytics();
    }

    //endregion

    //region(Play Track)
    private void playTrack(int index) {
        // The row is marked current in the local playlist even when no service is connected;
        // actual playback needs both the adapter item and audioService.
        if (playlist != null)
            playlist.setCurrentIndex(index);
        // The track is resolved through the adapter rather than the playlist, so refreshAdapter
        // must already have attached an adapter.
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = null;
        if (adapter != null)
            item = (AudioItem) adapter.getItem(index);
        // The whole playlist is pushed to the service before the play intent, so the TRACK_INDEX
        // extra is interpreted against this list.
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 0;
            audioService.setAutoPlay(false);

            Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            i.putExtra("com.mivorio.dev854418.app973990.extra.TRACK_INDEX", index);
            startService(i);

            // Clearing the cached view makes updateControls look it up again and, since
            // trackTitleView is then null, refresh the title from the service's now-playing text.
            trackTitleView = null;
            // If the connection dropped, the play intent is also used to bind again; the controls
            // then update in onServiceConnected instead of here.
            if (!serviceBound) {
                bindRequested = true;
                bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateControls();
            }
        }
    }

    //endregion


    private SharedPreferences getPrefs() {
        // Mode preferences live in a fixed file name rather than the per-activity file that
        // getPreferences uses for the scroll row.
        return getSharedPreferences("com.mivorio.dev854418.app973990.AudioActivity", Context.MODE_PRIVATE);
    }

    //region(Set Repeat Mode (Playlist.RepeatMode modeEnum, String toastToShow))
    private void setRepeatMode(Playlist.RepeatMode modeEnum, String toastToShow) {
        // Applies the mode to the service, the local playlist and the indicator, then stores its
        // enum name under REPEAT_MODE; the toast is shown only for a non-empty message.
        if (audioService != null)
            audioService.setRepeatMode(modeEnum);

        if (playlist != null)
            playlist.repeatMode = modeEnum;

        updateRepeatIcon(modeEnum);

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", modeEnum.name());
                // commit writes synchronously, so a getRepeatMode call right after sees the new
                // value.
                editor.commit();
            }
        }

        if (toastToShow != null && toastToShow.length() > 0) {
            showToast(toastToShow);
        }
    }

    //endregion

    //region(Set Shuffle Mode (Playlist.ShuffleMode modeEnum, String toast))
    private void setShuffleMode(Playlist.ShuffleMode modeEnum, String toast) {
        // Switching to SHUFFLE shuffles the local list immediately; switching to SEQUENTIAL only
        // changes the mode field here.
        if (playlist != null) {
            playlist.shuffleMode = modeEnum;
            if (modeEnum == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist serviceList = null;
        if (audioService != null)
            serviceList = audioService.getPlaylist();

        if (serviceList != null) {
            serviceList.shuffleMode = modeEnum;
            if (modeEnum == Playlist.ShuffleMode.SHUFFLE) {
                // The service's list is shuffled separately only when there is no local list or
                // matches() reports that it differs; when it matches, only the local shuffle above
                // is applied.
                if (playlist == null || !serviceList.matches(playlist))
                    serviceList.shuffle();
            }
        }

        updateShuffleIcon(modeEnum);

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // Stored under PLAYLIST_MODE, the key loadSavedShuffleMode reads.
                editor.putString("PLAYLIST_MODE", modeEnum.name());
                editor.commit();
            }
        }

        if (toast != null && toast.length() > 0) {
            showToast(toast);
        }
    }

    //endregion

    //region(Get Currently Selected RepeatMode)
    private Playlist.RepeatMode getRepeatMode() {
        // Saved preferences win. The playlist, then the service, then OFF are consulted only when
        // loadSavedRepeatMode returns null, which happens only if getPrefs yields null.
        Playlist.RepeatMode mode = loadSavedRepeatMode();

        if (mode == null) {
            if (playlist != null)
                mode = playlist.repeatMode;
            else if (audioService != null)
                mode = audioService.getRepeatMode();
            else
                mode = Playlist.RepeatMode.OFF;
        }
        return mode;
    }
    //endregion

    //region(Get Currently Selected ShuffleMode )
    private Playlist.ShuffleMode getShuffleMode() {
        // Same order of precedence as getRepeatMode, ending in SEQUENTIAL.
        Playlist.ShuffleMode mode = loadSavedShuffleMode();

        if (mode == null) {
            if (playlist != null)
                mode = playlist.shuffleMode;
            else if (audioService != null)
                mode = audioService.getShuffleMode();
            else
                mode = Playlist.ShuffleMode.SEQUENTIAL;
        }
        return mode;
    }
    //endregion

    //region(Get Saved Repeat RepeatMode)
    private Playlist.RepeatMode loadSavedRepeatMode() {
        SharedPreferences prefs = getPrefs();
        // The default is OFF's own name, so a missing key still yields OFF; a stored string that
        // names no constant makes valueOf throw IllegalArgumentException.
        if (prefs != null)
            return Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
        return null;
    }
    //endregion

    //region(Get Saved Shuffle Mode)
    private Playlist.ShuffleMode loadSavedShuffleMode() {
        SharedPreferences prefs = getPrefs();
        // An absent key gives SEQUENTIAL; valueOf throws on a stored name that is not a
        // ShuffleMode constant.
        if (prefs != null)
            return Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
        return null;
    }
    //endregion

    //region(Restores Top List Index Position)
    private void restoreListScroll() {
        // Reads the per-activity preferences written by saveListState; with no saved value the
        // list scrolls to row 0.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int index = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }
    //endregion
    //region(Saves Top List Index Position)
    private void saveListState() {
        if (layoutManager != null) {
            // NO_POSITION (-1) comes back when no row is fully visible, for example with an empty
            // list, and is stored as 0 instead.
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == RecyclerView.NO_POSITION)
                index = 0;
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", index);
                    if (playlist != null) {
                        // When a playlist exists, the name of its play state and its current index
                        // are stored in the same file.
                        editor.putString("playerState",playlist.playbackState.name());
                        editor.putInt("currentTrack",playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }
    //endregion

    //region(Playlist Menu)
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the options menu, then keeps or removes the share and refresh items according
        // to shareMenuEnabled and needRefreshAction.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (!shareMenuEnabled) {
            menu.removeItem(R.id.share);
        } else {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        // refreshMenuItem is cached only when the refresh action is wanted; a show request made
        // before the menu existed (startProgressWhenReady) is replayed now.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady)
                showRefreshItem();
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Before each display, ticks the submenu entries that match the current shuffle and repeat
        // modes; the same local variable is reused for the repeat submenu.
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu submenu = shuffleItem.getSubMenu();
            if (submenu != null) {
                int id = R.id.shuffle_mode_on;
                if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL)
                    id = R.id.shuffle_mode_off;
                shuffleItem = submenu.findItem(id);
                if (shuffleItem != null)
                    shuffleItem.setChecked(true);
            }
        }

        shuffleItem = menu.findItem(R.id.repeat_mode);
        if (shuffleItem != null) {
            SubMenu submenu = shuffleItem.getSubMenu();
            if (submenu != null) {
                int id = R.id.repeat_mode_off;
                Playlist.RepeatMode mode = getRepeatMode();
                switch (mode) {
                    case OFF:
                        id = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        id = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        id = R.id.repeat_mode_all;
                        break;
                }
                shuffleItem = submenu.findItem(id);
                if (shuffleItem != null)
                    shuffleItem.setChecked(true);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Repeat entries count as handled only when a playlist exists; anything not marked handled
        // is also passed to the base class.
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;

            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;

            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;

            // Saves the scroll row first, then starts an expansion; the list is replaced when
            // PLAYLIST_EXPANDED arrives.
            case R.id.refresh:
                saveListState();

                expandPlaylist();

                buildEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;

            case R.id.share:
                String textToShare = "";

                // Share text prefers what the service is playing: the now-playing text wrapped in
                // listening_to (unless it is the no-track placeholder), plus the item's URI when
                // it is shareable. Without a service track, the playlist's current item is
                // described instead, and an empty result falls back to the app name.
                if (audioService != null && audioService.hasTrack()) {
                    String nowPlaying = audioService.getNowPlayingText();
                    if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
                        textToShare = getString(R.string.listening_to, nowPlaying);
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isUriShareable()) {
                        if (textToShare.length() > 0)
                            textToShare += " ";
                        textToShare += currentItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    AudioItem currentItem = playlist.getCurrentItem();
                    textToShare = describeItem(currentItem);
                }
                if (textToShare.length() == 0) {
                    textToShare = getString(R.string.listening_to, AppInfo.getAppName(this, themeId));
                }
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, textToShare);
                startActivity(intent);
                handled = true;
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    private boolean isPlayingCurrentPlaylist() {
        // True only when a service is bound, a playlist exists and the service's playlist isSameAs
        // this one; receivers and controls use it to ignore playback of other lists.
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    //endregion

    //region(Context Menu)
    @Override
    public final void populateContextMenu(ContextMenu contextMenu, int position) {

        // Each added entry uses the row position as its item id and a MENU_GROUP constant as its
        // group, which onContextItemSelected decodes; an invalid position adds nothing.
        if (playlist == null || !playlist.isValidIndex(position))
            return;

        final AudioItem item = playlist.getItem(position);

        if (item != null) {
            contextMenu.setHeaderTitle(item.title);
            contextMenu.add(MENU_GROUP_TRACK_INFO, position, 0, R.string.audio_context_menu_track_info);
        } else {
            contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
        }

        // The ringtone entry is offered only on devices whose phone type is not PHONE_TYPE_NONE.
        if (ringtoneEnabled && hasTelephony())
            contextMenu.add(MENU_GROUP_RINGTONE, position, 0, R.string.audio_context_menu_ringtone);
        if (notificationEnabled)
            contextMenu.add(MENU_GROUP_NOTIFICATION, position, 0, R.string.audio_context_menu_notification_sound);
        if (alarmEnabled)
            contextMenu.add(MENU_GROUP_ALARM, position, 0, R.string.audio_context_menu_alarm_sound);
        if (shareEnabled)
            contextMenu.add(MENU_GROUP_SHARE, position, 0, R.string.audio_context_menu_share);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        boolean handled = false;
        // The item id carries the row position (see populateContextMenu); -1 means the item did
        // not come from that menu and goes to the base class.
        int index = item.getItemId();

        if (index == -1)
            return super.onContextItemSelected(item);

        // Every case listed here returns true whether or not it acted; only unknown groups fall
        // through to the base class.
        switch (item.getGroupId()) {
            case MENU_GROUP_ALARM:
                if (!alarmEnabled)
                    break;
                // Sound-setting entries first need write-settings access. With that access the
                // flow goes on to the storage permission check; without it, the user is sent to
                // the system settings screen and onActivityResult resumes from there.
                if (canWriteSettings())
                    requestStoragePermission(MENU_GROUP_ALARM, index);
                else
                    requestSettingsPermission(MENU_GROUP_ALARM, index);
                break;
            case MENU_GROUP_RINGTONE:
                if (!ringtoneEnabled)
                    break;
                if (canWriteSettings())
                    requestStoragePermission(MENU_GROUP_RINGTONE, index);
                else
                    requestSettingsPermission(MENU_GROUP_RINGTONE, index);
                break;
            case MENU_GROUP_NOTIFICATION:
                if (!notificationEnabled)
                    break;
                if (canWriteSettings())
                    requestStoragePermission(MENU_GROUP_NOTIFICATION, index);
                else
                    requestSettingsPermission(MENU_GROUP_NOTIFICATION, index);
                break;
            case MENU_GROUP_SHARE:
                if (!shareEnabled)
                    break;
                Intent i = null;
                // Failures are reported by toast; an intent is started only when an item was
                // found.
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(index);
                    if (selectedItem != null) {
                        String textToShare = describeItem(selectedItem);
                        if (textToShare.length() == 0) {
                            textToShare = getString(R.string.listening_to, AppInfo.getAppName(this, themeId));
                        }
                        i = new Intent(android.content.Intent.ACTION_SEND);
                        i.setType("text/plain");
                        i.putExtra(Intent.EXTRA_TEXT, textToShare);
                    } else {
                        Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                if (i != null) {
                    startActivity(i);
                }
                break;
            case MENU_GROUP_DOWNLOAD:
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(index);
                    if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.type.isLiveStream()) {
                        // Two fresh request codes keep these PendingIntents distinct, because
                        // Android treats PendingIntents that differ only in their extras as the
                        // same one, and flag 0 reuses an existing match.
                        int requestCode = RequestCodes.next();
                        String itemTitle = selectedItem.title;

                        Intent intent = new Intent("com.mivorio.dev854418.app973990.audio.action.PLAY", null, this, AudioService.class);
                        intent.putExtra("com.mivorio.dev854418.app973990.extra.TRACK_INDEX", index);
                        intent.putExtra("com.mivorio.dev854418.app973990.extra.PLAYER_TYPE", 0);

                        if (playlist != null) {
                            intent.putExtra("com.mivorio.dev854418.app973990.extra.PLAYLIST_ID", playlist.id);
                        }
                        intent.putExtra("com.mivorio.dev854418.app973990.extra.PLAYLIST_MANAGER_PREFIX", Audio533132_PlaylistManager.getActionPrefix());

                        if (itemTitle != null && !itemTitle.isEmpty()) {
                            intent.putExtra("com.mivorio.dev854418.app973990.extra.TITLE", itemTitle);
                        }

                        Intent plMgrIntent = Audio533132_PlaylistManager.createLoadIntent(this, "Audio533132_playlist.json");
                        // A nested PendingIntent for a manager load of Audio533132_playlist.json
                        // travels inside the play intent as PLAYLIST_LOAD_INTENT.
                        intent.putExtra("com.mivorio.dev854418.app973990.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), plMgrIntent, 0));

                        PendingIntent pendingIntent = PendingIntent.getService(this, requestCode, intent, 0);
                        if (pendingIntent != null) {

                            // With a bound cache service the download is queued directly;
                            // otherwise a DOWNLOAD intent starts the service with the same URI,
                            // the AUTOPLAY flag and the play PendingIntent.
                            if (audioCacheService != null) {
                                audioCacheService.queueDownload(selectedItem.uri, false, true, pendingIntent);
                            } else {
                                Intent cacheIntent = new Intent("com.mivorio.dev854418.app973990.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.mivorio.dev854418.app973990.extra.FROM_URI", selectedItem.uri);
                                cacheIntent.putExtra("com.mivorio.dev854418.app973990.extra.AUTOPLAY", true);
                                cacheIntent.putExtra("com.mivorio.dev854418.app973990.extra.AUTOPLAY_INTENT", pendingIntent);
                                startService(cacheIntent);
                            }

                            buildEventName();
                            getActivityTitleForAnalytics();

                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            case MENU_GROUP_CANCEL_DOWNLOAD:
                // Cancelling needs the bound cache service; this case sends no fallback intent.
                if (this.playlist != null && audioCacheService != null) {
                    AudioItem selectedItem = playlist.getItem(index);
                    if (selectedItem != null) {
                        audioCacheService.cancelDownload(selectedItem.uri);
                    }
                }
                break;
            case MENU_GROUP_SAVE_DOWNLOAD:
                if (this.playlist != null) {
                    AudioItem selectedItem = playlist.getItem(index);
                    // Same eligibility as MENU_GROUP_DOWNLOAD, a downloadable item that is not a
                    // live stream, but with AUTOPLAY false and no play intent.
                    if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.type.isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.startDownload(selectedItem.uri);
                        } else {
                            Intent cacheIntent = new Intent("com.mivorio.dev854418.app973990.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                            cacheIntent.putExtra("com.mivorio.dev854418.app973990.extra.FROM_URI", selectedItem.uri);
                            cacheIntent.putExtra("com.mivorio.dev854418.app973990.extra.AUTOPLAY", false);
                            startService(cacheIntent);
                        }
                    }
                }

                break;
            case MENU_GROUP_DELETE_DOWNLOAD:
                // Delete the cached download
                if (this.playlist != null) {
                    AudioItem selectedItem = playlist.getItem(index);
                    if (selectedItem != null) {
                        if (audioCacheService != null)
                            audioCacheService.deleteCache(selectedItem.uri);
                        else {
                            Intent cacheIntent = new Intent("com.mivorio.dev854418.app973990.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                            cacheIntent.putExtra("com.mivorio.dev854418.app973990.extra.FROM_URI", selectedItem.uri);
                            startService(cacheIntent);
                        }
                    }
                }

                break;
            case MENU_GROUP_LOWEST_PRIORITY_DOWNLOAD:
                if (audioService != null && this.playlist != null) {
                    // For the track the service is currently on, playback is rewound to 0 as well
                    // as the cache index; for any other row only the cache index is reset. The
                    // adapter is refreshed only when one of these happened.
                    if (this.playlist.isSameAs(audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
                        audioService.playerType = 0;
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);
                        if (this.audioCacheService != null)
                            this.audioCacheService.setIndex(this.playlist.getUri(index), 0);
                        handled = true;
                    } else if (this.audioCacheService != null) {
                        this.audioCacheService.setIndex(this.playlist.getUri(index), 0);
                        handled = true;
                    }
                    if (handled) {
                        RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                }
                break;
            case MENU_GROUP_STOP_AND_CANCEL:
                if (audioService != null && this.playlist != null) {
                    // Stop and pause act only on the row that is the service's current track in
                    // this same playlist; other rows are ignored.
                    if (this.playlist.isSameAs(audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
                        audioService.playerType = 0;
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            case MENU_GROUP_PAUSE_AND_CANCEL:
                if (audioService != null && this.playlist != null) {
                    if (this.playlist.isSameAs(audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
                        audioService.playerType = 0;
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            case MENU_GROUP_PLAY_AND_CANCEL:
                playTrack(index);
                buildEventName();
                getActivityTitleForAnalytics();
                break;
            case MENU_GROUP_PLAY:
                playTrack(index);
                buildEventName();
                getActivityTitleForAnalytics();
                break;

            case MENU_GROUP_TRACK_INFO:
                if (this.playlist != null) {
                    AudioItem selectedItem = playlist.getItem(index);
                    if (selectedItem != null) {
                        // Showing the waiting dialog starts the fetch: onPrepareDialog for
                        // DIALOG_WAITING_ID reads pendingTrackItem and launches the matching task.
                        pendingTrackItem = selectedItem;
                        showDialog(DIALOG_WAITING_ID);
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    //endregion

    //region(Check Permissions)
    private void requestStoragePermission(int requestedType, int index) {
        // The pending type and row survive the asynchronous permission round trip; they are reset
        // to -1 once the request is resolved or declined.
        pendingRequestType = requestedType;
        pendingItemId = index;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // When Android advises a rationale, the request is made only after the user confirms
            // the dialog. Both paths use the menu group as the request code, so
            // onRequestPermissionsResult can tell the three sound types apart.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Ask user if we want permission
                DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Audio533132.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestType);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingRequestType = -1;
                                pendingItemId = -1;
                                break;
                        }
                    }
                };
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRequestType = -1;
                        pendingItemId = -1;
                    }
                };
                showConfirmDialog(getString(R.string.file_save_permission_request), positiveListener, cancelListener);
            } else {
                // No rationale needed, request the permission.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestedType);
            }
        } else {
            // Permission is already granted, so the sound is set at once and the pending state
            // cleared.
            switch (requestedType) {
                case MENU_GROUP_RINGTONE:
                    setAsRingtone(index, RINGTONE_TYPE_RINGTONE);
                    break;
                case MENU_GROUP_NOTIFICATION:
                    setAsRingtone(index, RINGTONE_TYPE_NOTIFICATION);
                    break;
                case MENU_GROUP_ALARM:
                    setAsRingtone(index, RINGTONE_TYPE_ALARM);
                    break;
            }
            pendingRequestType = -1;
            pendingItemId = -1;
        }
    }

    /**
     * One listener serves both buttons and tells them apart through the which argument; dismissing
     * the dialog goes to the separate cancel listener.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener onClickListener, DialogInterface.OnCancelListener onCancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onClickListener)
                .setNegativeButton(android.R.string.cancel, onClickListener)
                .setOnCancelListener(onCancelListener)
                .create()
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // requestCode is the MENU_GROUP value passed to requestPermissions, and the row comes from
        // the pendingItemId stored earlier. A denied or empty result does nothing, and the pending
        // state is reset in every case.
        switch (requestCode) {
            case MENU_GROUP_RINGTONE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingItemId, RINGTONE_TYPE_RINGTONE);
                }
                break;
            }
            case MENU_GROUP_NOTIFICATION: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingItemId, RINGTONE_TYPE_NOTIFICATION);
                }
                break;
            }
            case MENU_GROUP_ALARM: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingItemId, RINGTONE_TYPE_ALARM);
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        pendingRequestType = -1;
        pendingItemId = -1;
    }

    private void requestSettingsPermission(int requestedType, int index) {
        // Confirming opens the system write-settings screen for this app's own package;
        // onActivityResult picks up the outcome under REQUEST_GET_WRITE_SETTINGS.
        pendingRequestType = requestedType;
        pendingItemId = index;
        // Ask user if we want permission
        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent i = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        i.setData(Uri.parse("package:com.mivorio.dev854418.app973990"));
                        startActivityForResult(i, REQUEST_GET_WRITE_SETTINGS);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        pendingRequestType = -1;
                        pendingItemId = -1;
                        break;
                }
            }
        };
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingRequestType = -1;
                pendingItemId = -1;
            }
        };
        showConfirmDialog(getString(R.string.write_settings_permission_request), positiveListener, cancelListener);
    }

    private boolean canWriteSettings() {
        // Below API 23 there is no runtime write-settings check to make, so true is returned;
        // Settings.System.canWrite exists only from that level on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return true;
        return Settings.System.canWrite(this);
    }

    //endregion

    //region(Playlist Item Long-press : Track Info menu )
    volatile String lastErrorHtml;
    /**
     * True while the track info dialog is up; its OK button or a cancel clears it, and it is saved
     * across recreation.
     */
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoShoutcast;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoDescription;
    /**
     * Scroll offset of the dialog's content; saved in onSaveInstanceState and reapplied in
     * onPrepareDialog.
     */
    int trackInfoScrollY;
    private View trackInfoView;
    /**
     * The running info fetch, kept so it can be cancelled from the waiting dialog or in onDestroy.
     */
    BackgroundTask trackInfoTask;
    /**
     * The item whose info is being fetched; set before the waiting dialog is shown and cleared
     * when the fetch ends or is cancelled.
     */
    AudioItem pendingTrackItem;

    void onTrackInfoFetched(final AudioItem item, final StreamStats streamStats) {
        // Clears the fetch state at once, then does all dialog work through handler, which was
        // created with the activity on the main thread, so the UI work runs there whichever thread
        // calls this method.
        trackInfoTask = null;
        pendingTrackItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(DIALOG_WAITING_ID);
                    // No stats, or the shared empty instance, give just the item title and an
                    // empty stream section, which onPrepareDialog then hides.
                    if (streamStats == null || streamStats == StreamStats.empty()) {
                        trackInfoTitle = item.title;
                        trackInfoShoutcast = "";
                    } else {
                        // Example: title "Radio One" and song "News" give "Radio One", a blank
                        // line, then "News".
                        String crlf = System.getProperty("line.separator");
                        if (streamStats.getSongTitle().length() > 0) {
                            trackInfoTitle = item.title + crlf + crlf + streamStats.getSongTitle();
                        } else {
                            trackInfoTitle = item.title;
                        }
                        StringBuilder sb = new StringBuilder();
                        // A non-zero status reads as online; the following lines format listener
                        // counts and bitrate through string resources.
                        sb.append(getString(streamStats.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline));
                        sb.append(crlf);
                        sb.append(getString(R.string.metadata_current_listeners, streamStats.currentListeners, streamStats.uniqueListeners));
                        sb.append(crlf);
                        sb.append(getString(R.string.metadata_peak_listeners, streamStats.peakListeners));
                        sb.append(crlf);
                        sb.append(getString(R.string.metadata_max_listeners, streamStats.maxListeners));
                        sb.append(crlf);
                        sb.append(getString(R.string.metadata_bitrate, streamStats.bitrate));
                        trackInfoShoutcast = sb.toString();
                    }
                    // Artist, album and year are always blanked here, so those sections are
                    // hidden; only the description comes from the item.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;

                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO_ID);

                    hasNewErrorHtml(item.uri);
                }
            });
        }
    }

    private boolean hasNewErrorHtml(String html) {
        // True for a non-null string that differs from lastErrorHtml; onPrepareDialog applies it
        // to a live stream's URI to choose between fetching stats and showing empty ones.
        return html != null && !html.equals(lastErrorHtml);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        // Managed dialogs are created once per id and refreshed in onPrepareDialog before each
        // showing; removeDialog discards the waiting dialog so it is rebuilt the next time.
        switch (id) {
            case DIALOG_TRACK_INFO_ID:
                // The inflated view is kept in trackInfoView so onPrepareDialog and
                // onSaveInstanceState can reach its fields.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showingTrackInfo = false;
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        }).create();
                break;
            case DIALOG_WAITING_ID:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Backing out of the waiting dialog cancels a running fetch and forgets its item.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (trackInfoTask != null) {
                            // Task currently running
                            trackInfoTask.cancel(true);

                            trackInfoTask = null;
                            pendingTrackItem = null;
                            removeDialog(DIALOG_WAITING_ID);
                        }
                    }
                });
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // DIALOG_TRACK_INFO_ID fills the sections from the trackInfo fields; DIALOG_WAITING_ID is
        // where the fetch for pendingTrackItem actually starts.
        switch (id) {
            case DIALOG_TRACK_INFO_ID:
                // Each section's heading, divider and text are shown together when its value is
                // non-empty and hidden together otherwise.
                if (showingTrackInfo && trackInfoView != null) {
                    TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (tv != null) {
                        // An empty title falls back to the track_has_no_title string rather than
                        // hiding the row.
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            tv.setText(trackInfoTitle);
                        } else {
                            tv.setText(getString(R.string.track_has_no_title));
                        }
                    }
                    // Artist Info
                    View hv = trackInfoView.findViewById(R.id.artist_heading);
                    View lv = trackInfoView.findViewById(R.id.artist_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (hv != null)
                            hv.setVisibility(View.VISIBLE);
                        if (lv != null)
                            lv.setVisibility(View.VISIBLE);
                        if (tv != null) {
                            tv.setText(trackInfoArtist);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (hv != null)
                            hv.setVisibility(View.GONE);
                        if (lv != null)
                            lv.setVisibility(View.GONE);
                        if (tv != null)
                            tv.setVisibility(View.GONE);
                    }
                    hv = trackInfoView.findViewById(R.id.album_heading);
                    lv = trackInfoView.findViewById(R.id.album_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (hv != null)
                            hv.setVisibility(View.VISIBLE);
                        if (lv != null)
                            lv.setVisibility(View.VISIBLE);
                        if (tv != null) {
                            tv.setText(trackInfoAlbum);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (hv != null)
                            hv.setVisibility(View.GONE);
                        if (lv != null)
                            lv.setVisibility(View.GONE);
                        if (tv != null)
                            tv.setVisibility(View.GONE);
                    }

                    hv = trackInfoView.findViewById(R.id.year_heading);
                    lv = trackInfoView.findViewById(R.id.year_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (hv != null)
                            hv.setVisibility(View.VISIBLE);
                        if (lv != null)
                            lv.setVisibility(View.VISIBLE);
                        if (tv != null) {
                            tv.setText(trackInfoYear);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (hv != null)
                            hv.setVisibility(View.GONE);
                        if (lv != null)
                            lv.setVisibility(View.GONE);
                        if (tv != null)
                            tv.setVisibility(View.GONE);
                    }
                    hv = trackInfoView.findViewById(R.id.shoutcast_heading);
                    lv = trackInfoView.findViewById(R.id.shoutcast_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (hv != null)
                            hv.setVisibility(View.VISIBLE);
                        if (lv != null)
                            lv.setVisibility(View.VISIBLE);
                        if (tv != null) {
                            tv.setText(trackInfoShoutcast);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (hv != null)
                            hv.setVisibility(View.GONE);
                        if (lv != null)
                            lv.setVisibility(View.GONE);
                        if (tv != null)
                            tv.setVisibility(View.GONE);
                    }
                    hv = trackInfoView.findViewById(R.id.description_heading);
                    lv = trackInfoView.findViewById(R.id.description_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (hv != null)
                            hv.setVisibility(View.VISIBLE);
                        if (lv != null)
                            lv.setVisibility(View.VISIBLE);
                        if (tv != null) {
                            tv.setText(trackInfoDescription);
                            tv.setVisibility(View.VISIBLE);

                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // The scroll is posted so that it runs after the dialog's layout,
                                // once the ScrollView knows its content height.
                                scrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (hv != null)
                            hv.setVisibility(View.GONE);
                        if (lv != null)
                            lv.setVisibility(View.GONE);
                        if (tv != null)
                            tv.setVisibility(View.GONE);
                    }
                }
                break;
            case DIALOG_WAITING_ID:
                final AudioItem item = pendingTrackItem;
                // There is nothing to fetch, for instance when the dialog is shown again without a
                // request, so an error runnable is posted instead.
                if (item == null) {
                    if (handler != null)
                        handler.post(new Audio533132_ShowTrackInfoError(this));
                    break;
                }

                // Live streams query stream statistics only when hasNewErrorHtml accepts the URI;
                // otherwise empty stats go straight to onTrackInfoFetched.
                if (item.type.isLiveStream()) {
                    if (hasNewErrorHtml(item.uri)) {
                        pendingTrackItem = item;

                        Audio533132_StreamInfoListener listener = new Audio533132_StreamInfoListener(this, item);
                        StreamInfoTask task = new StreamInfoTask(listener);
                        trackInfoTask = task;
                        task.execute(new String[]{item.uri});
                    } else {
                        onTrackInfoFetched(item, StreamStats.empty());
                    }
                } else {
                    pendingTrackItem = item;

                    Audio533132_TrackDetailsListener listener = new Audio533132_TrackDetailsListener(this, item);
                    // Assets are read through an AssetFileDescriptor; other non-stream items are
                    // fetched by URI.
                    if (item.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(listener);
                        trackInfoTask = task;
                        try {
                            String uri = item.uri;
                            // The playlist's folder, when set, prefixes the asset path: folder
                            // "audio" and uri "a.mp3" open "audio/a.mp3".
                            String folder = this.playlist != null ? this.playlist.folder : null;
                            if (folder != null && !"".equals(folder))
                                uri = folder + "/" + uri;
                            AssetFileDescriptor afd = getAssets().openFd(uri);
                            task.execute(new AssetFileDescriptor[]{afd});
                        } catch (IOException e) {
                            // If the asset cannot be opened, the fetch state is cleared and the
                            // item's own info is shown instead.
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackItem = null;
                            if (handler != null)
                                handler.post(new Audio533132_ShowItemInfo(this, item));
                        }
                    } else {
                        RemoteInfoTask task = new RemoteInfoTask(listener);
                        trackInfoTask = task;
                        task.execute(new String[]{item.uri});
                    }
                }
                break;
        }
    }
    //endregion

    //region(OnActivityResult)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On return from the write-settings screen: if access is now granted and a request is
        // still pending, the storage permission step runs with the remembered type and row;
        // otherwise the request is dropped.
        if (requestCode == REQUEST_GET_WRITE_SETTINGS) {
            if (canWriteSettings()) {
                // Permission granted. Retry
                if (pendingRequestType != -1 && pendingItemId != -1)
                    requestStoragePermission(pendingRequestType, pendingItemId);
            } else {
                pendingRequestType = -1;
                pendingItemId = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //endregion

    //region(has Telephony)
    private boolean hasTelephony() {
        // Defaults to true when no TelephonyManager is available; only PHONE_TYPE_NONE makes it
        // false.
        boolean hasTelephony = true; // Assume it is if we don't know
        TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telManager != null) {
            int phoneType = telManager.getPhoneType();
            if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
                hasTelephony = false;
            }
        }
        return hasTelephony;
    }

    //endregion

    //region(SetAsRingtone)
    private void setAsRingtone(int index, int type) {
        // Checks, in order, that external storage is mounted, a playlist exists, the row is valid,
        // the item is not a live stream, and telephony is present for the ringtone type; each
        // failure shows its own toast. On success SetRingtoneService gets the item, folder and
        // type, and reports back through the broadcasts registered in onStart.
        if (isExternalStorageMounted()) {
            if (playlist == null) {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                return;
            }
            AudioItem selectedItem = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
            if (selectedItem != null) {
                if (!selectedItem.type.isLiveStream()) {

                    if (hasTelephony() || type != RINGTONE_TYPE_RINGTONE) {
                        Intent i = new Intent(this, SetRingtoneService.class);
                        i.putExtra("com.mivorio.dev854418.app973990.SetRingtoneService.AUDIO_ITEM", selectedItem);
                        i.putExtra("com.mivorio.dev854418.app973990.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        i.putExtra("com.mivorio.dev854418.app973990.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(i);
                    } else {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Every caller passes one of the three RINGTONE_TYPE constants; any other value throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int type) {
        String name = null;
        switch (type) {
            case RINGTONE_TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;
            case RINGTONE_TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;
            case RINGTONE_TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return name;
    }

    private static boolean isExternalStorageMounted() {
        // Storage counts as usable only in the MEDIA_MOUNTED state.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    //endregion

    //region(Describe Item)
    private String describeItem(AudioItem item) {
        // Builds "title (artist, album, year)" from the parts present, appends the URI when it is
        // shareable, and wraps the result in listening_to. Example: title "Song", artist "A", no
        // album and year "1999" give "Song (A, 1999)".
        String textToShare = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;

                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;

                if (hasArtist || hasAlbum || hasYear) {
                    title += " (";
                    if (hasArtist) {
                        title += artist;
                        if (hasAlbum)
                            title += ", " + album;
                        if (hasYear)
                            title += ", " + year;
                    } else if (hasAlbum) {
                        title += album;
                        if (hasYear)
                            title += ", " + year;
                    } else if (hasYear) {
                        title += year;
                    }
                    title += ")";
                }

                if (item.isUriShareable()) {
                    if (title.length() > 0)
                        title = title + " ";
                    title = title + item.uri;
                }
                textToShare = title;
            } else {
                // Without a title the URI alone is used; an item with neither yields an empty
                // string.
                String uri = item.uri;
                if (uri != null && uri.length() > 0) {
                    textToShare = item.uri;
                }
            }
        }
        // Only non-empty text is wrapped, so callers can test for length 0 and supply their own
        // fallback.
        return textToShare.length() > 0 ? getString(R.string.listening_to, textToShare) : textToShare;
    }

    //endregion

    //region(OnClick for Play,Pause,Stop ...)
    @Override
    public void onClick(View view) {
        // Routes control bar taps. Play, pause and stop need the service; prev, next, shuffle and
        // repeat also work without it by acting on the local playlist or on the mode settings.
        if (view == null)
            return;

        int id = view.getId();

        if (id == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 0;

                Intent i = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                // Plays the playlist's current index, or 0 when there is no playlist.
                i.putExtra("com.mivorio.dev854418.app973990.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                i.putExtra("com.mivorio.dev854418.app973990.extra.PLAYER_TYPE", 0);
                startService(i);

                buildEventName();
                getActivityTitleForAnalytics();
            }
        } else if (id == R.id.pause) {
            if (audioService != null) {
                Intent intent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                startService(intent);
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                startService(intent);
            }
        } else if (id == R.id.prev) {
            // When the service is playing this list, the service changes the track; otherwise only
            // the local current index moves and the rows are redrawn.
            if (isPlayingCurrentPlaylist()) {
                Intent intent = new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass());
                startService(intent);
            } else if (playlist != null) {
                playlist.previous();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.next) {
            if (isPlayingCurrentPlaylist()) {
                Intent intent = new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass());
                startService(intent);
            } else if (playlist != null) {
                playlist.advance(Playlist.AdvanceReason.MANUAL);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.indicator_shuffle) {
            // The shuffle button toggles between the two modes; the repeat button cycles OFF,
            // ONE_TRACK, ALL_TRACKS and back to OFF, each with its own toast.
            if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat) {
            Playlist.RepeatMode mode = getRepeatMode();
            switch (mode) {
                case OFF:
                    mode = Playlist.RepeatMode.ONE_TRACK;
                    setRepeatMode(mode, getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    mode = Playlist.RepeatMode.ALL_TRACKS;
                    setRepeatMode(mode, getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    mode = Playlist.RepeatMode.OFF;
                    setRepeatMode(mode, getString(R.string.repeat_is_off));
                    break;
            }
        }
    }

    //endregion

    //region(Variables - Recycler,Playlist,Toolbar,Intent,Permission)
    int autoPlayIndex = -1;
    /**
     * -1 marks that no permission request is in progress; the request methods set these values and
     * they are reset once the request is resolved.
     */
    private int pendingRequestType = -1;
    private int pendingItemId = -1;
    private PlayerType playbackMode = PlayerType.STREAM;
    private boolean needRefreshAction;

    /**
     * A single reused Toast, so rapid messages replace each other instead of queuing.
     */
    private Toast toast = null;

    private boolean retainingInstance;

    /**
     * Request code for the write-settings screen, checked in onActivityResult; its value differs
     * from every MENU_GROUP value used as a permission request code.
     */
    private static final int REQUEST_GET_WRITE_SETTINGS = 50;
    /**
     * Managed dialog ids for showDialog and removeDialog.
     */
    private static final int DIALOG_TRACK_INFO_ID = 2;
    private static final int DIALOG_WAITING_ID = 3;
    /**
     * Sound type codes sent to SetRingtoneService and mapped to display names by
     * getRingtoneTypeName.
     */
    private static final int RINGTONE_TYPE_RINGTONE = 1;
    private static final int RINGTONE_TYPE_NOTIFICATION = 2;
    private static final int RINGTONE_TYPE_ALARM = 4;
    /**
     * Context menu group ids; RINGTONE, NOTIFICATION and ALARM also serve as permission request
     * codes.
     */
    private static final int MENU_GROUP_TRACK_INFO = 6;
    private static final int MENU_GROUP_RINGTONE = 1;
    private static final int MENU_GROUP_NOTIFICATION = 2;
    private static final int MENU_GROUP_ALARM = 3;
    private static final int MENU_GROUP_SHARE = 4;
    private static final int MENU_GROUP_PLAY_AND_CANCEL = 14;
    private static final int MENU_GROUP_PLAY = 15;
    private static final int MENU_GROUP_PAUSE_AND_CANCEL = 16;
    private static final int MENU_GROUP_STOP_AND_CANCEL = 17;
    private static final int MENU_GROUP_LOWEST_PRIORITY_DOWNLOAD = 18;
    private static final int MENU_GROUP_DOWNLOAD = 11;
    private static final int MENU_GROUP_SAVE_DOWNLOAD = 12;
    private static final int MENU_GROUP_CANCEL_DOWNLOAD = 13;
    private static final int MENU_GROUP_DELETE_DOWNLOAD = 19;
    //endregion
    //region(Service Receiver)
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // All service broadcasts are ignored unless the bound service is playing this
            // activity's playlist, so playback of another list leaves these controls untouched.
            String action = intent.getAction();

            if (!isPlayingCurrentPlaylist())
                return;

            if ("com.mivorio.dev854418.app973990.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.mivorio.dev854418.app973990.extra.STATE");
                intent.getIntExtra("com.mivorio.dev854418.app973990.extra.PLAYER_TYPE", 0);
                // The STATE extra must hold the name of a PlaybackState constant.
                AudioService.PlaybackState playerState = AudioService.PlaybackState.valueOf(stateName);
                switch (playerState) {
                    case Stopped: {
                        // Stopped: rewind the bar and time, show play, stop blinking, and blank
                        // the title unless it already shows the no-track text.
                        if (progressBar == null)
                            progressBar = (SeekBar) findViewById(R.id.seekbar);

                        if (progressBar != null)
                            progressBar.setProgress(0);

                        setCurrentTimeText("0:00");
                        setPlayPauseVisible(false);

                        showTimeView();

                        if (statusText != null && !statusText.equals(Audio533132.this.getString(R.string.no_track)))
                            setTrackTitle("");
                        break;
                    }
                    case Preparing: {
                        // Preparing: show the service's now-playing text and the pause button over
                        // a zeroed bar.
                        if (audioService != null)
                            setTrackTitle(audioService.getNowPlayingText());

                        setPlayPauseVisible(true);

                        showTimeView();

                        if (progressBar != null)
                            progressBar.setProgress(0);

                        setCurrentTimeText("0:00");
                        break;
                    }
                    case Playing: {
                        shouldRefreshControls();
                        // Playing: a full updateControls sets max, position and times and restarts
                        // the once-a-second progress updates.
                        updateControls();
                        setPlayPauseVisible(true);

                        showTimeView();
                        break;
                    }
                    case Paused: {
                        // Paused: show play and start blinking the current time.
                        setPlayPauseVisible(false);

                        if (blinkTimer != null)
                            blinkTimer.start();

                        break;
                    }
                }
                // After any state change the rows are redrawn so the adapter can reflect the new
                // state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            } else if ("com.mivorio.dev854418.app973990.broadcast.POSITION_CHANGED".equals(action)) {
                // progressBar is null after onStop until updateControls runs again, so positions
                // that arrive in between are not shown.
                if (progressBar != null) {
                    int newPosition = intent.getIntExtra("com.mivorio.dev854418.app973990.extra.SEEK_POSITION", 0);
                    progressBar.setProgress(newPosition);
                    setCurrentTimeText(TimeFormatter.format(newPosition));
                } else {
                    isProgressPolling();
                }
            } else if ("com.mivorio.dev854418.app973990.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                showsNowPlayingText();
                String playingText = intent.getStringExtra("com.mivorio.dev854418.app973990.extra.NOW_PLAYING_TEXT");
                // An empty text becomes the no-track string; a real text is blanked while the
                // service is stopped and the title shows something other than no-track.
                if (playingText == null || playingText.length() == 0) {
                    playingText = getString(R.string.no_track);
                } else {
                    if (audioService != null) {
                        AudioService.PlaybackState state = audioService.getPlaybackState();
                        if (state == AudioService.PlaybackState.Stopped)
                            if (statusText != null && !statusText.equals(getString(R.string.no_track)))
                                playingText = "";
                    }
                }
                setTrackTitle(playingText);
            } else if ("com.mivorio.dev854418.app973990.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to do here
            } else if ("com.mivorio.dev854418.app973990.broadcast.ERROR".equals(action)) {
                // This local statusText shadows the field; the field changes only through
                // setTrackTitle.
                String statusText = intent.getStringExtra("com.mivorio.dev854418.app973990.extra.ERROR_MESSAGE");
                if (statusText != null) {
                    setTrackTitle(statusText);
                }
            }
        }
    }


    //endregion
    //region(AudioCacheService Receiver)
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            isAutoPlayEnabled();
        }
    }

    //endregion
    //region(setRingtone Receiver)
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Nothing to do here
            if ("com.mivorio.dev854418.app973990.SetRingtoneService.RINGTONE_SET".equals(action)) {

            } else if ("com.mivorio.dev854418.app973990.SetRingtoneService.ERROR".equals(action)) {

            }
        }
    }
    //endregion
    //region(PlaylistManager Receiver)
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // LOADED and EXPANDED both adopt the manager's loaded playlist, reapply the current
            // modes, sync the service and redraw. Each hands the list to the service if it had
            // none or was already on this playlist. LOADED also saves the list back, while
            // EXPANDED instead collapses the refresh progress.
            String action = intent.getAction();

            if ("com.mivorio.dev854418.app973990.Audio533132.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                boolean wereTracksPlaying = false;
                // Computed before playlist is replaced, so the service is compared with the old
                // list. It can be true only with a non-null audioService, which the setPlaylist
                // call below relies on.
                if (audioService != null)
                    wereTracksPlaying = audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist);

                // Modes are read before the swap so the new list takes the saved preferences
                // rather than whatever modes it was stored with.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                Playlist list = Audio533132_PlaylistManager.getLoadedPlaylist();
                if (list != null) {
                    playlist = list;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // syncServicePlaylist carries over the service's current index and playback
                    // state before the service gets the new list.
                    syncServicePlaylist(playlist);

                    refreshAdapter();

                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());

                    savePlaylist();

                    if (wereTracksPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 0;
                    }
                    shouldRefreshControls();
                    updateControls();
                    isProgressPolling();

                    if (audioService != null && isPlayingCurrentPlaylist() && audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                        if (blinkTimer != null)
                            blinkTimer.start();
                    }
                    isAutoPlayEnabled();
                }
            } else if ("com.mivorio.dev854418.app973990.Audio533132.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No usable saved file, so the playlist is built by expansion instead.
                expandPlaylist();
            } else if ("com.mivorio.dev854418.app973990.Audio533132.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean wereTracksPlaying = false;
                if (audioService != null)
                    wereTracksPlaying = audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist);

                Playlist.RepeatMode repeatMode = getRepeatMode();

                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist list = Audio533132_PlaylistManager.getLoadedPlaylist();
                if (list != null) {
                    playlist = list;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshAdapter();

                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());

                    if (wereTracksPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 0;
                    }
                    isAutoPlayEnabled();
                }

                hideRefreshItem();
            } else if ("com.mivorio.dev854418.app973990.Audio533132.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // Nothing to do here
            } else if ("com.mivorio.dev854418.app973990.Audio533132.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusText = intent.getStringExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.STATUS");
                if (statusText != null) {
                    // The STATUS extra is a PlaylistStatus name; only an expansion error needs UI
                    // work, which collapses the refresh progress.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusText);
                    switch (status) {
                        case ERROR_LOADING:
                            break;
                        case ERROR_SAVING:
                            break;
                        case ERROR_EXPANDING:
                            hideRefreshItem();
                            break;
                    }
                }
            }
        }
    }

    //endregion
    //region(setPlayPause,setRepeatIcon,setShuffleIcon)
    private void setPlayPauseVisible(boolean isPlaying) {
        // The pause button shows only while this activity's playlist is playing; in every other
        // case the play button shows.
        boolean showPauseButton = isPlaying && isPlayingCurrentPlaylist();

        if (playButton == null)
            playButton = (ImageButton) this.findViewById(R.id.play);
        if (playButton != null) {
            if (showPauseButton)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        }
        if (pauseButton == null)
            pauseButton = (ImageButton) this.findViewById(R.id.pause);
        if (pauseButton != null) {
            if (showPauseButton)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
        }
    }

    private void updateShuffleIcon(Playlist.ShuffleMode modeEnum) {
        ImageButton shuffleButton = (ImageButton) this.findViewById(R.id.indicator_shuffle);
        if (shuffleButton == null)
            return;
        // SHUFFLE keeps the current drawable and tints it primary; SEQUENTIAL and any other value
        // reset the drawable and tint it secondary.
        switch (modeEnum) {
            case SEQUENTIAL:
                shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                shuffleButton.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                break;
            case SHUFFLE:
                shuffleButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                break;
            default:
                shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                shuffleButton.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);

                break;
        }
    }

    private void updateRepeatIcon(Playlist.RepeatMode modeEnum) {
        ImageView repeatButton = (ImageView) this.findViewById(R.id.indicator_repeat);
        if (repeatButton == null)
            return;

        // ONE_TRACK switches to the repeat-one drawable; the active modes end up tinted primary
        // and OFF secondary.
        switch (modeEnum) {
            case OFF:
                repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                repeatButton.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                break;
            case ONE_TRACK:
                repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                repeatButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                break;
            case ALL_TRACKS:
                repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                repeatButton.setColorFilter(ThemeUtils.getColorAttr(this, R.attr.colorPrimary));
                repeatButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                break;

            default:
                repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                repeatButton.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);

                break;
        }
    }
    //endregion

    private void showRefreshItem() {
        // Expands the refresh item's action view as a progress indicator, or records the request
        // in startProgressWhenReady when the menu is not built yet.
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Also cancels a deferred show, so a menu built later does not start the progress view.
     */
    private void hideRefreshItem() {
        if (refreshMenuItem != null)
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        startProgressWhenReady = false;
    }

    private void updateControls() {

        // The seek bar is looked up fresh on each call because onStop clears the cached one;
        // without it nothing is updated.
        progressBar = (SeekBar) findViewById(R.id.seekbar);

        if (progressBar == null)
            return;

        boolean playingCurrent = audioService != null && isPlayingCurrentPlaylist();


        // Idle state: disabled bar, zero times, play button, no-track title and a steady time
        // label.
        if (!playingCurrent) {
            progressBar.setEnabled(false);
            progressBar.setProgress(0);
            setPlayPauseVisible(false);
            setCurrentTimeText("0:00");
            setTotalTimeText("0:00");
            setTrackTitle(getString(R.string.no_track));
            showTimeView();
            RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
            return;
        }

        progressBar.setEnabled(true);

        // With a track loaded, the bar's max is the duration; a -1 from getPosition or getDuration
        // shows as 0:00.
        if (audioService.hasTrack()) {
            progressBar.setMax(audioService.getDuration());

            // The title is replaced only when the view cache was dropped, nothing was shown yet,
            // or it still says no track, so an error message stays until one of those holds.
            if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track)))
                setTrackTitle(audioService.getNowPlayingText());

            int currentPosition = audioService.getPosition();
            if (currentPosition != -1) {
                progressBar.setProgress(currentPosition);
                setCurrentTimeText(TimeFormatter.format(currentPosition));
            } else {
                progressBar.setProgress(0);
                setCurrentTimeText("0:00");
            }
            int trackDuration = audioService.getDuration();
            if (trackDuration != -1) {
                setTotalTimeText(TimeFormatter.format(trackDuration));
            } else {
                setTotalTimeText("0:00");
            }
            // Starts the self-repeating progressUpdater one second from now.
            if (audioService.isPlaying()) {
                progressBar.postDelayed(progressUpdater, 1000L);
            }
        } else {
            progressBar.setProgress(0);
        }

        // A new listener replaces the previous one on each call. It reacts only to user drags,
        // seeks the service only when it is playing this list, and moves the time label with the
        // thumb either way.
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                if (!fromUser || audioService == null)
                    return;

                boolean match = isPlayingCurrentPlaylist();
                if (match) {
                    audioService.seekTo(progress);
                }
                setCurrentTimeText(TimeFormatter.format(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        setPlayPauseVisible(audioService.isPlaying());
    }

    //region(Progress Update Runnable)
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {

            // Every second while the service reports playing, copies the position into the bar and
            // time label and reposts itself; it stops when playback stops, the service is gone, or
            // progressBar was cleared.
            if (audioService == null)
                return;

            if (progressBar != null) {
                int currentPosition = audioService.getPosition();
                if (currentPosition != -1) {
                    progressBar.setProgress(currentPosition);
                    setCurrentTimeText(TimeFormatter.format(currentPosition));
                } else {
                    progressBar.setProgress(currentPosition);
                    setCurrentTimeText("0:00");
                }
                boolean playing = audioService.isPlaying();
                if (playing)
                    progressBar.postDelayed(progressUpdater, 1000L);
            } else {
                isProgressPolling();
            }
        }
    };
    //endregion
    private final Handler handler = new Handler();
    /**
     * Each tick flips the current time label between visible and invisible; because toggleVisible
     * starts false, the first tick hides it and the second shows it. showTimeView stops the timer
     * and forces the label visible.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {

        @Override
        public void run() {
            if (currentTimeView != null) {
                if (toggleVisible) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                toggleVisible = !toggleVisible;
            }
        }
    });
    private boolean toggleVisible = false;

    //=====================Toast========================================//
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null)
                toast = Toast.makeText(Audio533132.this, "", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Display rotation captured in onCreate; -1 until then, or when no display is available.
     */
    int displayRotation = -1;

    //region(Loading / Saving)
    private void loadPlaylist(long maxAge) {
        // Asks the manager to load Audio533132_playlist.json, accepting a file up to maxAge
        // milliseconds old; its answer arrives as one of the PlaylistManager broadcasts.
        Intent i = new Intent("com.mivorio.dev854418.app973990.Audio533132.PlaylistManager.action.LOAD", null, this, Audio533132_PlaylistManager.class);
        i.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.FILENAME", "Audio533132_playlist.json");
        i.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(i);
    }

    private void savePlaylist() {
        Intent i = new Intent("com.mivorio.dev854418.app973990.Audio533132.PlaylistManager.action.SAVE", null, this, Audio533132_PlaylistManager.class);
        i.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.FILENAME", "Audio533132_playlist.json");
        // The playlist to save travels through the manager's static slot rather than as an intent
        // extra.
        Audio533132_PlaylistManager.setLoadedPlaylist(playlist);
        startService(i);
    }

    //endregion
    //region(Update Text Fields)
    private void setCurrentTimeText(String time) {
        // currentTimeView is cached once found; the blink timer and showTimeView use the same
        // cached view.
        if (currentTimeView == null) {
            currentTimeView = (TextView) this.findViewById(R.id.time_current);
        }
        if (currentTimeView != null)
            currentTimeView.setText(time);
    }

    private TextView currentTimeView;

    private void setTotalTimeText(String time) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) this.findViewById(R.id.time_total);
        }
        if (totalTimeView != null)
            totalTimeView.setText(time);
    }

    private TextView totalTimeView;

    /**
     * The last text given to setTrackTitle; it is compared with the no-track string elsewhere and
     * saved across recreation.
     */
    private String statusText;

    private void setTrackTitle(String title) {
        // statusText is updated even when the view cannot be found.
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) this.findViewById(R.id.track_title);
        }
        if (trackTitleView != null)
            trackTitleView.setText(title);
    }

    private TextView trackTitleView;

    private void showTimeView() {
        // Acts only once currentTimeView is cached, which setCurrentTimeText does.
        if (blinkTimer != null && currentTimeView != null) {
            blinkTimer.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    //endregion
    //region(Service Connection)

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // The binder's reference is unwrapped to the service instance. The controls are then
            // redrawn, a service paused on this playlist starts the blinking time, and the two
            // playlists are reconciled.
            audioService = (AudioService) ((ServiceBinder) service).serviceReference.get();
            serviceBound = true;
            updateControls();
            isProgressPolling();

            if (audioService != null && isPlayingCurrentPlaylist() && audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                if (blinkTimer != null)
                    blinkTimer.start();
            }

            // Check to see if we need to set the playlist
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                // A service with no playlist or an empty one is given this one, with auto-play set
                // from isAutoPlayEnabled.
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 0;
                    audioService.setAutoPlay(isAutoPlayEnabled());
                } else if (playlist.isSameAs(servicePlaylist)) {
                    // When both describe the same playlist, the service's instance becomes the
                    // local one so index and state changes are shared, and the adapter switches to
                    // it.
                    playlist = servicePlaylist; // The active playlist
                    audioService.playerType = 0;
                    audioService.setAutoPlay(isAutoPlayEnabled());
                    isAutoPlayEnabled();

                    PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.setPlaylist(servicePlaylist);
                }
                isAutoPlayEnabled();
                // A requested auto-play row wins over a pending refresh, which would play row 0;
                // both flags are cleared afterwards.
                if (autoPlayIndex >= 0) {
                    playTrack(autoPlayIndex);
                    autoPlayIndex = -1;
                    pendingPlaylistRefresh = false;
                } else if (pendingPlaylistRefresh) {
                    playTrack(0);
                    pendingPlaylistRefresh = false;
                }
            }

            updateShuffleIcon(getShuffleMode());
            updateRepeatIcon(getRepeatMode());
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only the flag changes; audioService keeps its last reference.
            serviceBound = false;
        }
    };
    //endregion
    //region(Cache Service Connection)
    private ServiceConnection cacheConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // Keeps the cache service instance, calls mergeAndDelete on audio_cache.dat, and
            // points the service at this screen's own Audio533132_cache.dat.
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceReference.get();
            cacheBound = true;
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile("Audio533132_cache.dat");
            isAutoPlayEnabled();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            cacheBound = false;
            loadTask = null;
            isAutoPlayEnabled();
        }
    };
    //endregion
    //region(CacheSyncTask)
    final class CacheSyncTask extends AsyncTask<Object, Integer, Object> {
        /**
         * Must be set before execute; the task reaches the activity's playlist and both services
         * through it.
         */
        Audio533132 activity;

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPostExecute(Object o) {
            // The background result is a Boolean; true means at least one cache entry changed, so
            // the rows are redrawn unless the task was cancelled.
            Boolean changed = (Boolean) o;
            // true, means reload list
            if (!isCancelled() && changed && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }

        @Override
        protected Object doInBackground(Object... objects) {
            // Reconciles cache entries with the playlist. A pinned entry loses its flag unless
            // caching is on and its file exists, and a downloaded entry gains the flag or drops
            // back to NONE by the same test. With a player bound, the current track's entry also
            // gets its live state.
            Playlist playlist = activity.playlist;
            boolean changed = false;
            if (playlist != null && activity.audioCacheService != null) {
                boolean deleteOnReboot = CachePolicy.isCachingEnabled();
                boolean downloadMusic = CachePolicy.isAutoDownloadEnabled();

                if (activity.audioService != null) {
                    boolean isCurrentPlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    // When the service plays another list, rows are compared with the empty item,
                    // so no row counts as current.
                    AudioItem currentAudioTrack = isCurrentPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();

                    int n = activity.playlist.size();
                    for (int i = 0; i < n && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item == null)
                            continue;

                        String uri = item.uri;
                        boolean currentAudio = item.isSameAs(currentAudioTrack);

                        if (activity.audioCacheService.hasItem(uri)) {
                            CacheItem cacheItem = activity.audioCacheService.getCacheItem(uri);

                            if (cacheItem.pinned) {
                                if (!(deleteOnReboot && activity.cachedFileExists(cacheItem.fileName))) {
                                    activity.audioCacheService.setFlag(uri, false);
                                    changed = true;
                                }
                            } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                if (deleteOnReboot && activity.cachedFileExists(cacheItem.fileName)) {
                                    activity.audioCacheService.setFlag(uri, true);
                                } else {
                                    activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                }
                                changed = true;
                            }

                            CacheItem.CacheState cacheState = cacheItem.state;
                            // Queued downloads start only with auto-download on and only for
                            // downloadable, non-stream items; a PLAYING or STREAMING entry that is
                            // not the current track is set to STOPPED.
                            if (downloadMusic && cacheState == CacheItem.CacheState.QUEUED) {
                                if (item.isDownloadable() && !item.type.isLiveStream())
                                    activity.audioCacheService.startDownload(item.uri);
                            } else if ((cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING) && (!isCurrentPlaylist || !currentAudio)) {
                                // The player has stopped, and the cache is stuck in playing
                                activity.audioCacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The current track is stamped STREAMING or PLAYING while playing and
                        // PAUSED while paused, and is left alone if neither holds.
                        if (isCurrentPlaylist && currentAudio) {
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.audioCacheService.setState(uri, CacheItem.CacheState.STREAMING);
                                } else {
                                    activity.audioCacheService.setState(uri, CacheItem.CacheState.PLAYING);
                                }
                            } else {
                                if (!activity.audioService.isPaused())
                                    continue;
                                activity.audioCacheService.setState(uri, CacheItem.CacheState.PAUSED);
                            }
                            changed = true;
                        }
                    }
                } else {
                    // Without a player only the pin and downloaded-state rules apply.
                    int n = activity.playlist.size();
                    for (int i = 0; i < n && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item == null)
                            continue;

                        String uri = item.uri;
                        if (activity.audioCacheService.hasItem(uri)) {
                            CacheItem cacheItem = activity.audioCacheService.getCacheItem(uri);
                            if (cacheItem.pinned) {
                                if (deleteOnReboot && activity.cachedFileExists(cacheItem.fileName))
                                    continue;
                                activity.audioCacheService.setFlag(uri, false);
                            } else {
                                if (cacheItem.state != CacheItem.CacheState.DOWNLOADED)
                                    continue;
                                if (deleteOnReboot && activity.cachedFileExists(cacheItem.fileName)) {
                                    activity.audioCacheService.setFlag(uri, true);
                                } else {
                                    activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                }
                            }
                            changed = true;
                        }
                    }
                }
            }
            return changed;
        }
    }

    //endregion

    private boolean cachedFileExists(String path) {
        // False without a cache service or with an empty path; otherwise the service maps the name
        // to a full path, which is then checked on disk.
        return audioCacheService != null && path != null && path.length() > 0 && new File(audioCacheService.getFilePath(path)).exists();
    }

    //region(Sync Service Playlist)
    private void syncServicePlaylist(Playlist newPlaylist) {
        // Carries the service's place over before replacing its list. When the service's list does
        // not match the current local one, the new list must be the same playlist or nothing
        // changes, and the new list takes its current index from the service.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.checkState();
                if (!servicePlaylist.matches(this.playlist)) {
                    if (!servicePlaylist.isSameAs(newPlaylist))
                        return;
                    int index = servicePlaylist.getCurrentIndex();
                    // The service's index is trusted only if its item at that index is the one
                    // actually playing; otherwise the playing item is looked up in the new list,
                    // first as an item and then by URI. Example: index 4 holds a different item
                    // and the playing one sits at 6 in the new list, so 6 becomes current.
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1)
                                index = newPlaylist.indexOfUri(currentItem.uri);
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index))
                        newPlaylist.setCurrentIndex(index);
                }
                // The service's playback state is copied even when the two lists match.
                newPlaylist.playbackState = audioService.getPlaybackState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 0;
        }
    }
    //endregion

    private static boolean shouldRefreshControls() {
        return true;
    }

    private static boolean isProgressPolling() {
        return false;
    }

    private static boolean showsNowPlayingText() {
        return true;
    }

    private static boolean isAutoPlayEnabled() {
        return false;
    }
}
