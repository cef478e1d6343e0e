/*
 * An Android activity that lists radio tracks in a RecyclerView and controls playback by sending
 * play, pause, stop, previous and next intents to a bound AudioService. The playlist is built in
 * two ways. If the resource arrays cannot be expanded, it is built directly from them. Otherwise a
 * playlist manager service loads, expands and saves it in the background and reports back through
 * local broadcasts, which PlaylistManagerReceiver handles. onStart binds the service and registers
 * three receivers, and onStop unregisters and unbinds them. The binding callback merges the
 * activity's playlist with the service's and may start playback once. Context menu entries set a
 * track as a phone sound after permission checks, share text, manage cached downloads, or fetch
 * metadata into a track info dialog, whose text survives recreation through the saved instance
 * state.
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
import android.media.RingtoneManager;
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
 * The activity serves as its own button click listener, playlist item click listener and context
 * menu listener, so it is passed to PlaylistAdapter in all three roles. Playback state lives in
 * AudioService; this class keeps only a local Playlist and UI flags, and merges them with the
 * service whenever it connects or a new list arrives.
 */
public class Shoutcastradio_1582649199_96bca84da0 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
    private static boolean initialFlag = true;
    /**
     * Static, so one checker is shared by every instance of this activity; isParentReachable
     * queries it with the key "material".
     */
    private static MivorioActivity.ParentChecker parentChecker = new ParentChecker();

    /**
     * -1 means the theme has not been resolved yet; onCreate fills it from AppInfo, and the share
     * text uses it to look up the app name.
     */
    int themeId = -1;
    /**
     * pendingType (1 ringtone, 2 notification, 3 alarm) and pendingIndex (track position) carry a
     * context menu request across a permission prompt or the system settings screen. Both return
     * to -1 whenever the request completes, is refused or is cancelled.
     */
    private int pendingType = -1;
    private int pendingIndex = -1;
    /**
     * onStart overwrites this from PodcastPreferences on every start.
     */
    private PlayerType playerType = PlayerType.STREAM;
    private Toast toast = null;
    /**
     * Placeholder colours; applyToolbarColor replaces both once the toolbar theme or the palette
     * swatch is known.
     */
    private int toolbarColor = -536870913;
    private int toolbarAccent = -536870913;
    /**
     * serviceBinding is set when bindService is called and serviceBound when the connection
     * arrives. onStart binds only if both are false, and onStop unbinds if either is true, so a
     * bind still in flight is released as well.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;
    private AudioService audioService;
    /**
     * These flags decide which context menu entries populateContextMenu adds and
     * onContextItemSelected accepts. With these initial values, only the share entry is offered.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    /**
     * Each receiver is created and registered in onStart and set back to null after it is
     * unregistered in onStop; the null check keeps a second onStart from registering a duplicate.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Flipped on each BlinkTimer tick to alternate the visibility of the elapsed time text while
     * playback is paused.
     */
    private boolean blinkVisible = false;
    /**
     * Created with the activity, so it posts to the main thread; background metadata callbacks use
     * it to reach the dialogs.
     */
    private final Handler handler = new Handler();
    private int rotation = -1;
    /**
     * Track index requested through the "AutoPlayTrack" intent extra, or -1 when there is none. It
     * is used once, by refreshPlaylistView or by the service connection, and then reset to -1.
     */
    private int autoPlayTrack = -1;
    private LocalBroadcastManager localBroadcastManager;

    private Shoutcastradio_1582649199_96bca84da0.CacheSyncTask cacheSyncTask;
    private AudioCacheService audioCacheService;
    private boolean cacheBound;
    /**
     * Inflated view of dialog 2; onPrepareDialog fills it and onSaveInstanceState reads its scroll
     * offset.
     */
    private View trackInfoView;
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose metadata is being fetched for dialog 3. It is saved under "GettingTrackInfo", so
     * a rotation during the fetch reopens the request.
     */
    AudioItem pendingItem;
    /**
     * Background metadata task currently running, so that cancelling dialog 3 or destroying the
     * activity can abort it.
     */
    BackgroundTask trackInfoTask;
    /**
     * Stream uri compared by isNewHtml; a stream whose uri equals this value skips the network
     * query and shows empty statistics. Volatile because listeners may touch it from background
     * threads.
     */
    volatile String lastBadHtml;
    /**
     * True when the track arrays need the playlist manager to expand them. It is saved across
     * recreation and decides whether onRestart and onStop talk to the manager.
     */
    private boolean playlistExpandable;
    /**
     * Set only for a fresh launch that did not come from a notification; cleared once playback has
     * been considered, so later reconnects do not restart a track.
     */
    private boolean startPlayback;
    /**
     * True between onRetainCustomNonConfigurationInstance and the next onPause.
     */
    private boolean configChanging;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Refresh menu item, or null if the menu is not built yet or has no refresh entry.
     * startProgressWhenReady remembers a refresh progress request made before the item existed.
     */
    private MenuItem refreshItem;
    private boolean startProgressWhenReady;
    /**
     * Whether the options menu keeps its refresh entry; true only for expandable playlists.
     */
    private boolean needRefreshAction;
    /**
     * True while the track info dialog is open. It is saved so the dialog content is restored, and
     * the dialog buttons clear it.
     */
    boolean showingTrackInfo;
    private Playlist playlist;
    private PlaylistLoadTask playlistLoadTask;
    private SeekBar seekBar;
    private TextView timeCurrentView;
    private TextView trackTitleView;
    /**
     * Last text passed to setTrackTitle, saved under "StatusText" and compared against the
     * no_track string to decide whether a stopped state should blank the title.
     */
    private String statusText;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Background colour for the music controls, taken from onToolbarSwatchReady.
     */
    private int toolbarSwatch;

    /**
     * Parent reachability is delegated to the shared static checker with the key "material".
     */
    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    /**
     * Returns the class names listed in the activity_000_classes string array resource.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Shoutcastradio_1582649199_96bca84da0_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Radio";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * Called by the base class; loads the shared audio_main layout that holds the recycler, the ad
     * area and the music controls stub.
     */
    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * The order matters here. Controls and the recycler must exist before refreshPlaylistView
     * runs, and the playlist is either built here or requested from the manager, whose answer
     * arrives later as a broadcast.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every broadcast in this activity goes through this local manager, so only senders in the
        // same process reach the receivers.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Shoutcastradio_1582649199_96bca84da0_activity_title);
        // Swaps the stub for the radio control layout. With NO_ID as the inflated id, the inflated
        // root keeps the id from its own layout.
        ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.radio_controls);
            viewStub.setInflatedId(View.NO_ID);
            View view = viewStub.inflate();
            if (view == null) {
                viewStub.setVisibility(View.GONE);
            }
        }
        // Each lookup runs only while the field is still null, and this activity is set as the
        // click listener, so onClick tells the buttons apart by view id.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        if (stopButton == null) {
            stopButton = (ImageButton) findViewById(R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }
        // No null check, so the layout must contain R.id.recycler; playTrack and the receivers
        // rely on this field being non-null.
        this.recyclerView = (RecyclerView) findViewById(R.id.recycler);
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);
        // Resolves the theme once, unless it is already set.
        if (themeId == -1) {
            themeId = AppInfo.getThemeId(this);
        }
        Intent intent = this.getIntent();
        boolean trackInfoRequested = false;
        boolean startedFromNotification = false;
        // Restores what onSaveInstanceState wrote, under the same keys. trackInfoRequested becomes
        // true if the info dialog was showing or a metadata fetch was pending, and that later
        // forces a zero maximum age for the playlist load.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoRequested = showingTrackInfo;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                trackInfoRequested = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            // Puts the last status line back into the title view straight away, before the service
            // reconnects.
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // "fromNotification" suppresses automatic playback, while "AutoPlayTrack" picks a specific
        // track to start.
        if (intent != null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            startedFromNotification = intent.getBooleanExtra("fromNotification", false);
        }
        // For example, after a rotation savedInstanceState is non-null, so startPlayback is false
        // and the current track is not restarted.
        startPlayback = savedInstanceState == null && !startedFromNotification;
        // check if we need to define the new playlist
        if (!Shoutcastradio_1582649199_96bca84da0_PlaylistManager.isLoadingOrExpanding(this)) {
            // Runs only when the manager is neither loading nor expanding. An expandable list asks
            // the manager to load the saved playlist; otherwise the list is built here and shown
            // at once.
            playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1582649199_96bca84da0_track_types, R.array.Shoutcastradio_1582649199_96bca84da0_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // 86,400,000 ms is 24 × 60 × 60 × 1000, one day. Zero is passed instead when track
                // info is being shown or was requested.
                long maxAgeMillis = showingTrackInfo || trackInfoRequested ? 0 : 86400000L;
                requestPlaylistLoad(maxAgeMillis);
            } else {
                // Builds the playlist from four parallel resource arrays (files, titles,
                // descriptions, types) under the same name expandPlaylist uses, so isSameAs can
                // match it against the service's list.
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.name = "Shoutcastradio_1582649199_96bca84da0/radio_playlist_7";
                Playlist.PlaylistBuilder resourceBuilder = builder.addTracks(this, R.array.Shoutcastradio_1582649199_96bca84da0_track_files, R.array.Shoutcastradio_1582649199_96bca84da0_track_titles, R.array.Shoutcastradio_1582649199_96bca84da0_track_descriptions, R.array.Shoutcastradio_1582649199_96bca84da0_track_types);
                // Shuffle comes from the stored preference, while repeat starts OFF here even if a
                // repeat mode is stored; the stored repeat mode is applied only when the manager
                // delivers a list.
                resourceBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                resourceBuilder.shuffleMode = this.getShuffleMode();
                resourceBuilder.repeatMode = Playlist.RepeatMode.OFF;
                resourceBuilder.ownerClassName = this.getClass().getName();
                playlist = resourceBuilder.build();
                refreshPlaylistView();
            }
        } else {
            // The manager is busy, so its broadcast will supply the list. Only a fresh launch
            // recomputes playlistExpandable; a recreated activity keeps the saved value.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1582649199_96bca84da0_track_types, R.array.Shoutcastradio_1582649199_96bca84da0_track_files);
                needRefreshAction = playlistExpandable;
            }
            // Shows the refresh progress while an expansion is running. If the menu is not built
            // yet, startRefresh defers it through startProgressWhenReady.
            if (Shoutcastradio_1582649199_96bca84da0_PlaylistManager.isExpanding(this)) {
                startRefresh();
            }
        }
        // Makes the hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdHelper.show(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
        // -1 asks applyToolbarColor to take the primary colour of the toolbar theme.
        applyToolbarColor(-1);
    }

    /**
     * Given -1, the primary colour of the toolbar theme attribute is used; if that attribute is
     * missing, toolbarColor keeps its previous value. Any other value is used as it is. The colour
     * then tints the play, pause and stop icons and the title and time texts.
     */
    private void applyToolbarColor(int color) {
        if (color == -1) {
            int themeResId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
            if (themeResId != 0) {
                toolbarColor = ThemeUtils.getPrimaryColor(ThemeUtils.themeFromAttr(this, themeResId));
            }
        } else {
            toolbarColor = color;
        }
        // The accent falls back to toolbarColor; getSecondaryColor receives toolbarColor as its
        // default when the theme defines no secondary colour.
        toolbarAccent = toolbarColor;
        int themeResId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
        if (themeResId != 0) {
            android.content.res.Resources.Theme toolbarTheme = ThemeUtils.themeFromAttr(this, themeResId);
            toolbarAccent = ThemeUtils.getSecondaryColor(toolbarTheme, toolbarColor);
        }
        ImageView imageView = (ImageView) findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
        }
        TextView textView = (TextView) findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(toolbarColor);
        }
        textView = (TextView) findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(toolbarColor);
        }
        imageView = (ImageView) findViewById(R.id.stop);
        if (imageView != null) {
            imageView.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Called by the base class once a palette swatch is available. A swatch of -1 leaves the
     * controls background unchanged, but the colour is still applied to the icons and texts.
     */
    @Override
    protected void onToolbarSwatchReady(int toolbarSwatch, int color) {
        if (toolbarSwatch != -1) {
            this.toolbarSwatch = toolbarSwatch;
            LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
            if (layout != null) {
                layout.setBackgroundColor(this.toolbarSwatch);
            }
        }
        applyToolbarColor(color);
    }

    /**
     * Always yields "radio_event"; the playback and refresh paths call it next to
     * getActivityTitleForAnalytics.
     */
    private static String getEventName() {
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * Binding and receiver registration run on every start and are undone in onStop, so broadcasts
     * reach this activity only while it is visible.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Reread on each start so changes made elsewhere take effect.
        playerType = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent startIntent = new Intent("com.mivorio.dev854418.app973990.audio.action.START", null, this, AudioService.class);
            // The START action with player type 3 creates the service if needed; the real
            // audioService reference arrives later in playbackConnection.onServiceConnected.
            startIntent.putExtra("com.mivorio.dev854418.app973990.extra.PLAYER_TYPE", 3);
            bindService(startIntent, playbackConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev854418.app973990.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev854418.app973990.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev854418.app973990.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev854418.app973990.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev854418.app973990.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev854418.app973990.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev854418.app973990.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev854418.app973990.Shoutcastradio_1582649199_96bca84da0.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev854418.app973990.Shoutcastradio_1582649199_96bca84da0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev854418.app973990.Shoutcastradio_1582649199_96bca84da0.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev854418.app973990.Shoutcastradio_1582649199_96bca84da0.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev854418.app973990.Shoutcastradio_1582649199_96bca84da0.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }
        // On a first start audioService is still null here, so this does nothing; the connection
        // callback calls it again once bound.
        updateControls();
    }

    /**
     * Only expandable playlists need work on return. An EXPANDED status reruns the expansion, a
     * SAVED status reloads with a one-day maximum age, and any other status leaves the current
     * list alone.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdHelper.refresh();
            PlaylistStatus status = Shoutcastradio_1582649199_96bca84da0_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                long maxAgeMillis = 86400000L;
                requestPlaylistLoad(maxAgeMillis);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Saves the scroll position and playlist state every time the activity leaves the foreground,
     * and ends the configuration change window opened by onRetainCustomNonConfigurationInstance.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListPosition();
        configChanging = false;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdHelper.show(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Releases everything onStart set up. The progress callback is removed first so it stops
     * polling the service after unbinding.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (timeCurrentView != null) {
            timeCurrentView.removeCallbacks(progressUpdater);
        }
        // Hands the playlist to the manager for saving, unless it is already saving or expanding;
        // an expansion saves by itself because SAVE_AFTER_EXPANDING is set.
        if (playlistExpandable) {
            if (!Shoutcastradio_1582649199_96bca84da0_PlaylistManager.isSavingOrExpanding(this)) {
                requestPlaylistSave();
            }
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        // Unbinding while a bind is still pending releases that connection too; both flags reset
        // so the next onStart binds again.
        if (serviceBound || serviceBinding) {
            unbindService(playbackConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        if (blinkTimer != null) {
            blinkTimer.stop();
        }
        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // Clearing trackTitleView makes updateControls fetch the now-playing text again after
        // restart, since it sets the title only when this field is null.
        trackTitleView = null;
        seekBar = null;
        // Collapses the refresh progress view and drops any deferred request.
        stopRefresh();
    }

    /**
     * A pending metadata task is cancelled so its listener does not post dialogs to a destroyed
     * activity.
     */
    @Override
    public void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingItem = null;
        audioService = null;
        super.onDestroy();
    }

    /**
     * Marks the coming recreation as a configuration change; onPause sets the flag back to false.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        configChanging = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Every key written here is read back in onCreate; renaming one on only one side loses that
     * state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is captured only while the dialog is open; otherwise the last stored
        // trackInfoScrollY is saved.
        if (showingTrackInfo && trackInfoView != null) {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                trackInfoScrollY = view.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Starts a manager expansion of the track arrays. The empty playlist handed over first
     * supplies name, source, modes and owner class for the manager to fill. The result arrives as
     * PLAYLIST_EXPANDED or ERROR on PlaylistManagerReceiver, and the refresh progress shows until
     * then.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev854418.app973990.Shoutcastradio_1582649199_96bca84da0.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Shoutcastradio_1582649199_96bca84da0_PlaylistManager.class);
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.name = "Shoutcastradio_1582649199_96bca84da0/radio_playlist_7";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = this.getShuffleMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.ownerClassName = this.getClass().getName();
        Shoutcastradio_1582649199_96bca84da0_PlaylistManager.setCurrentPlaylist(builder.build());
        intent.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1582649199_96bca84da0_track_files);
        intent.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1582649199_96bca84da0_track_titles);
        intent.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1582649199_96bca84da0_track_descriptions);
        intent.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1582649199_96bca84da0_track_types);
        intent.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.FILENAME", "Shoutcastradio_1582649199_96bca84da0_playlist.json");
        // Makes the manager write the expanded list to the JSON file, so the EXPANDED handler does
        // not request a save of its own.
        intent.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefresh();
    }

    /**
     * The adapter is created once and after that only receives the new playlist, so its row
     * listeners stay in place. If the service is not connected yet, the auto-play flags are left
     * untouched for onServiceConnected to handle.
     */
    private void refreshPlaylistView() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            RecyclerView.Adapter adapter = new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1582649199_96bca84da0);
            recyclerView.setAdapter(adapter);
        } else {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
                ((PlaylistAdapter) adapter).setPlaylist(playlist);
            }
        }
        // Scrolls back to the first fully visible row stored by saveListPosition, or row 0 the
        // first time.
        restoreListPosition();
        if (playlist != null && audioService != null) {
            // A requested track is played only if the service is stopped, or paused on a different
            // playlist. For example, if the service is already playing this list, nothing is
            // restarted, but autoPlayTrack is still cleared.
            if (autoPlayTrack >= 0) {
                boolean isSamePlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped()
                        || (audioService.isPaused() && !isSamePlaylist)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else if (startPlayback) {
                // start the playback
                boolean isSamePlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped()
                        || (audioService.isPaused() && !isSamePlaylist)) {
                    playTrack(0);
                }
            } else {
                // Neither an auto-play track nor a first-launch start is pending, so startPlayback
                // is already false and nothing more is needed.
                return;
            }
            startPlayback = false;
        }
    }

    /**
     * Negative positions, such as RecyclerView's NO_POSITION of -1, are ignored.
     */
    @Override
    public final void onItemClick(int position) {
        if (position < 0) {
            return;
        }
        playTrack(position);
        getEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Moves the local current index, then sends a play intent for that position to the service. It
     * does nothing if the adapter has no item there or the service is not connected yet.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = adapter != null ? (AudioItem) adapter.getItem(position) : null;
        if (item != null) {
            if (audioService != null) {
                // Hands over the whole playlist before the play intent, so the service indexes
                // TRACK_INDEX into this list.
                audioService.setPlaylist(playlist);
                audioService.playerType = 3;
                audioService.setAutoPlay(false);
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.mivorio.dev854418.app973990.extra.TRACK_INDEX", position);
                startService(intent);
                // Clearing the cached title view lets updateControls show the new track's
                // now-playing text.
                trackTitleView = null;
                // If the connection has not been made yet, binding with the play intent makes
                // onServiceConnected call updateControls later.
                if (!serviceBound) {
                    serviceBinding = true;
                    bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updateControls();
                }
            }
        }
    }

    /**
     * A named preferences file holding REPEAT_MODE and PLAYLIST_MODE, separate from the activity's
     * own getPreferences file that stores the list position.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.mivorio.dev854418.app973990.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Applies the mode to the service and the local list, then stores its enum name. commit writes
     * synchronously. A toast is shown only for non-empty text, and the menu paths pass null.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String text) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (text != null && text.length() > 0) {
            showToast(text);
        }
    }

    /**
     * The mode is set on both the local list and the service's list, because the service may hold
     * a different Playlist object. It is then stored under PLAYLIST_MODE.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String text) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
        }
        Playlist serviceList = audioService != null ? audioService.getPlaylist() : null;
        if (serviceList != null) {
            serviceList.shuffleMode = mode;
        }
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (text != null && text.length() > 0) {
            showToast(text);
        }
    }

    /**
     * Order of precedence: stored preference, then the local playlist, then the service, then
     * SEQUENTIAL. valueOf throws IllegalArgumentException if the stored string is not a
     * ShuffleMode name.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        String saved = getPrefs().getString("PLAYLIST_MODE", null);
        Playlist.ShuffleMode mode = saved != null ? Playlist.ShuffleMode.valueOf(saved) : null;
        if (mode != null) {
            return mode;
        }
        if (playlist != null) {
            return playlist.shuffleMode;
        }
        if (audioService != null) {
            return audioService.getShuffleMode();
        }
        return Playlist.ShuffleMode.SEQUENTIAL;
    }

    /**
     * Reads "listIndex" from the activity-private preferences; 0 is used if nothing was stored.
     */
    private void restoreListPosition() {
        SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Records the first fully visible row, with -1 (no row fully visible, for example an empty
     * list) stored as 0, together with the playlist's playback state name and current index.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstVisibleItem == -1) {
                firstVisibleItem = 0;
            }
            SharedPreferences.Editor editor;
            SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", firstVisibleItem);
                    if (playlist != null) {
                        editor.putString("playerState", playlist.playbackState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * The share item is forced into the action bar. The refresh item stays only for expandable
     * playlists, and any refresh progress requested before the menu existed is started now that
     * refreshItem is set.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareMenuEnabled) {
            MenuItem item;
            item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                startRefresh();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        // Calls a base class overload that takes the inflater with false as its third argument.
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Cases that leave result false pass the item on to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            // Saves the list position first so the rebuilt list can scroll back to it after the
            // expansion broadcast.
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                break;
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            case R.id.share: {
                // Text priority: the service's now-playing text plus a shareable item uri, or the
                // local current item's formatted text, or the app name. For example, text "Song"
                // and a shareable item give listening_to("Song") followed by a space and the item
                // uri.
                String text = "";
                String track = null;
                if (audioService != null && audioService.hasTrack()) {
                    track = audioService.getNowPlayingText();
                    // The placeholder no_track text is never quoted as a title.
                    if (track != null && track.length() > 0 && !track.equals(getString(R.string.no_track))) {
                        text = getString(R.string.listening_to, track);
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isUriShareable()) {
                        if (text.length() > 0) {
                            text = text + " ";
                        }
                        text = text + currentItem.uri;
                    }
                } else if (playlist != null) {
                    int trackIndex = playlist.getCurrentIndex();
                    if (trackIndex != -1) {
                        text = getNowPlayingText(playlist.getCurrentItem());
                    }
                }
                String shareMessage = text.length() == 0 ? getString(R.string.listening_to, AppInfo.getAppName(this, themeId)) : text;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, shareMessage);
                startActivity(share);
            }
            break;
            // The shuffle cases and the repeat cases without a playlist leave result false, so the
            // superclass also receives the item.
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                result = false;
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                result = false;
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                } else {
                    result = false;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                } else {
                    result = false;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                } else {
                    result = false;
                }
                break;
            default:
                result = false;
                break;
        }
        if (!result) {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * True only when the service's playlist is the same list as this activity's; most UI updates
     * check this first so broadcasts about another list are ignored.
     */
    private boolean isPlayingPlaylist() {
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * The group id encodes the action (6 info, 1 ringtone, 2 notification, 3 alarm, 4 share) and
     * the item id carries the row position, which onContextItemSelected decodes. An invalid
     * position adds no entries at all.
     */
    @Override
    public final void populateContextMenu(ContextMenu menu, int position) {
        if (playlist != null) {
            if (!playlist.isValidIndex(position)) {
                return;
            }
            AudioItem track = playlist.getItem(position);
            if (track != null) {
                menu.setHeaderTitle(track.title);
                menu.add(6, position, Menu.NONE, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && isPhoneCapable()) {
                menu.add(1, position, Menu.NONE, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, position, Menu.NONE, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, position, Menu.NONE, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * The item id is the row position from populateContextMenu, and the group id selects the
     * action; an id of -1 goes straight to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = item.getItemId();
        if (position != -1) {
            boolean handled = false;
            String name = null;
            // The metadata request is stored in pendingItem, and showing dialog 3 triggers the
            // fetch in onPrepareDialog.
            if (item.getGroupId() == 6) {
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem == null) {
                        return true;
                    }
                    pendingItem = audioItem;
                    showDialog(3);
                }
                return true;
            }
            switch (item.getGroupId()) {
                case 1:
                    if (ringtoneEnabled) {
                        // Sound changes need WRITE_SETTINGS from API 23 onward; without it the
                        // user is sent to the system screen and the request continues in
                        // onActivityResult.
                        if (canWriteSettings()) {
                            prepareSetSound(1, position);
                        } else {
                            requestWriteSettings(1, position);
                        }
                    }
                    break;
                case 2:
                    if (notificationEnabled) {
                        if (canWriteSettings()) {
                            prepareSetSound(2, position);
                        } else {
                            requestWriteSettings(2, position);
                        }
                    }
                    break;
                case 3:
                    if (alarmEnabled) {
                        if (canWriteSettings()) {
                            prepareSetSound(3, position);
                        } else {
                            requestWriteSettings(3, position);
                        }
                    }
                    break;
                case 4:
                    // Shares the formatted text of the chosen row; an empty text falls back to the
                    // app name. A missing item or playlist shows an error toast and skips the
                    // share.
                    Intent shareIntent = null;
                    if (shareEnabled) {
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                name = getNowPlayingText(audioItem);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                break;
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            break;
                        }
                        String shareMessage = name.length() == 0 ? getString(R.string.listening_to, AppInfo.getAppName(this, this.themeId)) : name;
                        shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                    break;
                // Queues a download of a non-live downloadable item. The play intent is wrapped in
                // a PendingIntent so the cache service can start playback of that position once
                // the file is ready.
                case 11:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                            // Each PendingIntent gets its own request code from RequestCodes.next.
                            int requestCode = RequestCodes.next();
                            Playlist list = playlist;
                            String trackTitle = audioItem.title;
                            Intent playIntent = new Intent("com.mivorio.dev854418.app973990.audio.action.PLAY", null, this, AudioService.class);
                            playIntent.putExtra("com.mivorio.dev854418.app973990.extra.TRACK_INDEX", position);
                            playIntent.putExtra("com.mivorio.dev854418.app973990.extra.PLAYER_TYPE", 3);
                            if (list != null) {
                                playIntent.putExtra("com.mivorio.dev854418.app973990.extra.PLAYLIST_ID", list.id);
                            }
                            // Supplies the manager prefix and a PendingIntent that reloads the
                            // saved playlist, so the play request can be resolved after the
                            // download finishes.
                            playIntent.putExtra("com.mivorio.dev854418.app973990.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1582649199_96bca84da0_PlaylistManager.getActionPrefix());
                            if (trackTitle != null && !trackTitle.isEmpty()) {
                                playIntent.putExtra("com.mivorio.dev854418.app973990.extra.TITLE", trackTitle);
                            }
                            Intent loadIntent = Shoutcastradio_1582649199_96bca84da0_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1582649199_96bca84da0_playlist.json");
                            playIntent.putExtra("com.mivorio.dev854418.app973990.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                            PendingIntent autoPlayIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                            if (autoPlayIntent != null) {
                                // Uses the bound cache service if there is one; otherwise the
                                // download is started through an explicit intent to
                                // AudioCacheService.
                                if (audioCacheService != null) {
                                    audioCacheService.queueDownload(audioItem.uri, false, true, autoPlayIntent);
                                } else {
                                    Intent intent = new Intent("com.mivorio.dev854418.app973990.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev854418.app973990.extra.FROM_URI", audioItem.uri);
                                    intent.putExtra("com.mivorio.dev854418.app973990.extra.AUTOPLAY", true);
                                    intent.putExtra("com.mivorio.dev854418.app973990.extra.AUTOPLAY_INTENT", autoPlayIntent);
                                    startService(intent);
                                }
                                getEventName();
                                getActivityTitleForAnalytics();
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                // Starts a plain download without auto-play, again only for downloadable items
                // that are not live streams.
                case 12:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(audioItem.uri);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev854418.app973990.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev854418.app973990.extra.FROM_URI", audioItem.uri);
                                intent.putExtra("com.mivorio.dev854418.app973990.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                // Cancelling needs the bound cache service; without it the entry is ignored.
                case 13:
                    if (playlist != null) {
                        if (audioCacheService != null) {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                audioCacheService.cancelDownload(audioItem.uri);
                            }
                        }
                    }
                    break;
                case 14:
                    playTrack(position);
                    getEventName();
                    getActivityTitleForAnalytics();
                    break;
                case 15:
                    playTrack(position);
                    getEventName();
                    getActivityTitleForAnalytics();
                    break;
                // Pause and stop act only when the row is the current track of the list the
                // service is playing, so they cannot affect another playlist.
                case 16:
                    if (audioService != null
                            && playlist != null
                            && playlist.isSameAs(audioService.getPlaylist())
                            && playlist.isCurrentIndex(position)) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                    break;
                case 17:
                    if (audioService != null
                            && playlist != null
                            && playlist.isSameAs(audioService.getPlaylist())
                            && playlist.isCurrentIndex(position)) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                    break;
                // Resets a track to the start. If it is playing, the service seeks to 0 too; in
                // either case the cache index for its uri goes back to 0, and the list is redrawn
                // once something changed.
                case 18:
                    if (audioService != null && playlist != null) {
                        if (playlist.isSameAs(audioService.getPlaylist())
                                && playlist.isCurrentIndex(position)) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setIndex(playlist.getUri(position), 0);
                            }
                            handled = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setIndex(playlist.getUri(position), 0);
                            handled = true;
                        }
                        if (handled) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Deletes the cached file through the bound service or, if not bound, through a
                // DELETE intent.
                case 19:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteCache(audioItem.uri);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev854418.app973990.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev854418.app973990.extra.FROM_URI", audioItem.uri);
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Stores the request first, because the permission result or the rationale dialog completes it
     * later. The permission request code is the type itself (1, 2 or 3), which
     * onRequestPermissionsResult maps to the RingtoneManager type.
     */
    private void prepareSetSound(final int type, int position) { // save off item
        this.pendingType = type;
        this.pendingIndex = position;
        final String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(this, permission)
                != PackageManager.PERMISSION_GRANTED) {
            // request permission
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                // if you need to show explanation
                showConfirm(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        pendingType = -1;
                                        pendingIndex = -1;
                                        break;
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // At this point pendingType still equals type, so the same
                                        // 1 to 3 request code is used.
                                        ActivityCompat.requestPermissions(Shoutcastradio_1582649199_96bca84da0.this,
                                                new String[]{permission},
                                                pendingType);
                                        break;
                                    default:
                                        pendingType = -1;
                                        pendingIndex = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingType = -1;
                                pendingIndex = -1;
                            }
                        });
            } else {
                // No explanation needed, request for the permission
                ActivityCompat.requestPermissions(this, new String[]{permission}, type);
            }
        } else {
            // permission has been granted
            switch (type) {
                // Permission is already granted, so the sound is set now and the pending request
                // is cleared.
                case 1:
                    setAsSound(position, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setAsSound(position, RingtoneManager.TYPE_ALARM);
                    break;
            }
            pendingType = -1;
            pendingIndex = -1;
        }
    }

    /**
     * One listener serves both buttons and tells them apart by the which argument; dismissing the
     * dialog without a button goes to the cancel listener.
     */
    private void showConfirm(String message,
                             DialogInterface.OnClickListener listener,
                             DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    /**
     * Request codes 1 to 3 come from prepareSetSound. Whatever the code, including ones passed to
     * the superclass, the pending request is cleared afterwards.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }

            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }

            case 3: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            }

            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
        pendingType = -1;
        pendingIndex = -1;
    }

    /**
     * Confirms with the user and then opens the system write-settings screen for this package with
     * request code 50, which onActivityResult handles; any refusal or cancel clears the pending
     * request.
     */
    private void requestWriteSettings(int type, int position) {
        pendingType = type;
        pendingIndex = position;
        String message = getString(R.string.write_settings_permission_request);
        showConfirm(message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        pendingType = -1;
                        pendingIndex = -1;
                        break;
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.mivorio.dev854418.app973990"));
                        startActivityForResult(intent, 50);
                        break;
                    default:
                        pendingType = -1;
                        pendingIndex = -1;
                        break;
                }
            }
        },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingType = -1;
                        pendingIndex = -1;
                    }
                });
    }

    /**
     * Below API 23 the WRITE_SETTINGS permission is granted at install time, so no runtime check
     * is needed.
     */
    private boolean canWriteSettings() {
        // added for api23 compatibility
        return (Build.VERSION.SDK_INT < 23
                || Settings.System.canWrite(this)
        );
    }

    /**
     * Called by metadata listeners, possibly from a background thread, so the UI work is posted to
     * the main-thread handler. The task and pending item are cleared first, so onDestroy and the
     * cancel listener see no running fetch.
     */
    void showTrackInfo(final AudioItem audioItem, final StreamStats stats) {
        trackInfoTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(3);
                    // Statistics are used only when they are non-null and not the
                    // StreamStats.empty() instance. Otherwise the dialog shows just the item title
                    // and an empty statistics section.
                    if (stats != null && stats != StreamStats.empty()) {
                        String newline = System.getProperty("line.separator");
                        if (stats.getSongTitle().length() > 0) {
                            trackInfoTitle = audioItem.title + newline + newline + stats.getSongTitle();
                        } else {
                            trackInfoTitle = audioItem.title;
                        }
                        // Builds five lines (online status, current and unique listeners, peak,
                        // maximum, bitrate) joined with the platform line separator.
                        trackInfoShoutcast = getString(stats.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + newline
                                + getString(R.string.metadata_current_listeners, stats.currentListeners, stats.uniqueListeners) + newline
                                + getString(R.string.metadata_peak_listeners, stats.peakListeners) + newline
                                + getString(R.string.metadata_max_listeners, stats.maxListeners) + newline
                                + getString(R.string.metadata_bitrate, stats.bitrate);
                    } else {
                        trackInfoTitle = audioItem.title;
                        trackInfoShoutcast = "";
                    }
                    // Streams have no artist, album or year, so these sections are hidden by
                    // onPrepareDialog. The scroll offset starts at the top for a new item.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = audioItem.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    // showDialog runs onPrepareDialog, which copies the fields above into the
                    // view.
                    showDialog(2);
                    isNewHtml(audioItem.uri);
                }
            });
        }
    }

    /**
     * True when the uri is non-null and differs from lastBadHtml; null never counts as new.
     */
    private boolean isNewHtml(String newHtml) {
        return newHtml != null && !newHtml.equals(lastBadHtml);
    }

    /**
     * The framework calls this once per id and caches the dialog until removeDialog, so per-show
     * content belongs in onPrepareDialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
            case 2: { // track info
                // The view is kept in trackInfoView so onPrepareDialog and onSaveInstanceState can
                // reach its children.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Both OK and cancel clear the flag, so a later recreation does
                                // not reopen the dialog.
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        });
                dialog = builder.create();
                break;
            }
            // An indeterminate progress dialog. Cancelling it aborts the running task and removes
            // the dialog, so the next request builds it again and runs onPrepareDialog.
            case 3: { // getting track info
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingItem = null;
                            removeDialog(3);
                        }
                    }
                });
                break;
            }
            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
        }

        return dialog;
    }

    /**
     * Runs before each display. For id 2 it fills the sections from the trackInfo fields; for id 3
     * it starts the metadata fetch that ends in showTrackInfo.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    // An empty title is replaced by the track_has_no_title string.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        textView.setText(trackInfoTitle);
                    } else {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }
                View headingView = trackInfoView.findViewById(R.id.artist_heading);
                View lineView = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                // Artist, album, year, stream statistics and description follow one pattern:
                // heading, separator and text are shown when the value is non-empty and hidden
                // (GONE) otherwise.
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                headingView = trackInfoView.findViewById(R.id.album_heading);
                lineView = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                headingView = trackInfoView.findViewById(R.id.year_heading);
                lineView = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                headingView = trackInfoView.findViewById(R.id.description_heading);
                lineView = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        // The scroll is posted so it runs after layout. Without the post, scrollTo
                        // would act on an unmeasured view and the restored trackInfoScrollY would
                        // be lost.
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            // Without a pending item, for example one lost across recreation, an error runnable is
            // posted instead of fetching.
            AudioItem audioItem = pendingItem;
            if (audioItem == null) {
                if (handler != null) {
                    handler.post(new Shoutcastradio_1582649199_96bca84da0_ShowTrackInfoError(this));
                }
            } else if (audioItem.type.isLiveStream()) {
                // Live streams are queried with StreamInfoTask, unless the uri matches
                // lastBadHtml; in that case the dialog opens at once with empty statistics.
                if (isNewHtml(audioItem.uri)) {
                    pendingItem = audioItem;
                    Shoutcastradio_1582649199_96bca84da0_StreamInfoListener metadataListener = new Shoutcastradio_1582649199_96bca84da0_StreamInfoListener(this, audioItem);
                    StreamInfoTask streamInfoTask = new StreamInfoTask(metadataListener);
                    trackInfoTask = streamInfoTask;
                    streamInfoTask.execute(new String[]{audioItem.uri});
                } else {
                    showTrackInfo(audioItem, StreamStats.empty());
                }
            } else {
                // Files are read locally with AssetInfoTask when bundled as assets, and with
                // RemoteInfoTask otherwise.
                pendingItem = audioItem;
                Shoutcastradio_1582649199_96bca84da0_TrackDetailsListener metadataListener = new Shoutcastradio_1582649199_96bca84da0_TrackDetailsListener(this, audioItem);
                if (audioItem.isAsset()) {
                    AssetInfoTask assetTask = new AssetInfoTask(metadataListener);
                    trackInfoTask = assetTask;
                    try {
                        String assetFile = audioItem.uri;
                        // Assets sit under the playlist folder when one is set; for example,
                        // folder "music" and uri "a.mp3" open "music/a.mp3".
                        String path = playlist != null ? playlist.folder : null;
                        if (path != null && !"".equals(path)) {
                            assetFile = path + "/" + assetFile;
                        }
                        assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(assetFile)});
                    } catch (IOException e) {
                        // If the asset cannot be opened, the task and pending item are dropped and
                        // a runnable that shows the item's own info is posted instead.
                        e.printStackTrace();
                        trackInfoTask = null;
                        pendingItem = null;
                        if (handler != null) {
                            handler.post(new Shoutcastradio_1582649199_96bca84da0_ShowItemInfo(this, audioItem));
                        }
                    }
                } else {
                    RemoteInfoTask remoteInfoTask = new RemoteInfoTask(metadataListener);
                    trackInfoTask = remoteInfoTask;
                    remoteInfoTask.execute(new String[]{audioItem.uri});
                }
            }
        }
    }

    /**
     * Request 50 comes back from the write-settings screen. If permission is now granted, the
     * stored request restarts at prepareSetSound, which still checks storage permission; otherwise
     * it is dropped. Every result still reaches the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        switch (requestCode) {
            case 50:
                if (canWriteSettings()) {
                    if (pendingType != -1
                            && pendingIndex != -1) {
                        prepareSetSound(pendingType, pendingIndex);
                    }
                } else {
                    pendingType = -1;
                    pendingIndex = -1;
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Assumes a phone when no TelephonyManager is available; otherwise a device reports a phone
     * only if its type is not PHONE_TYPE_NONE.
     */
    private boolean isPhoneCapable() {
        boolean isPhoneCapable = true;
        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            int phoneType = tm.getPhoneType();
            isPhoneCapable = phoneType != TelephonyManager.PHONE_TYPE_NONE;
        }
        return isPhoneCapable;
    }

    /**
     * Checks run in order: external storage mounted, playlist present, valid item, not a live
     * stream, and for ringtones a phone-capable device. The copy itself runs in
     * SetRingtoneService, whose broadcasts reach SetRingtoneReceiver.
     */
    private void setAsSound(int position, int type) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
                if (item != null) {
                    if (item.type.isLiveStream()) {                    // stream - not supported
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeLabel(type)), Toast.LENGTH_LONG).show();
                    } else if (isPhoneCapable() || type != RingtoneManager.TYPE_RINGTONE) {
                        // Notification and alarm sounds are allowed on any device; only
                        // TYPE_RINGTONE needs a phone.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev854418.app973990.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev854418.app973990.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        intent.putExtra("com.mivorio.dev854418.app973990.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent); // do it in background service
                    } else {                            // not a phone - give some info
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps a RingtoneManager type to its label; any other value throws, and the callers pass only
     * the three handled constants.
     */
    private String getTypeLabel(int type) {
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(type));
        }
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * True only when the cache service is bound, the name is non-empty and the file exists at the
     * path the service reports.
     */
    private boolean hasCachedFile(String fileName) {
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(audioCacheService.getFilePath(fileName)).exists();
    }

    /**
     * Hands a newly delivered list to the service while keeping its current track. The callers
     * assign playlist = newList first, so the matches check compares the service list against the
     * new list as well.
     */
    private void updateServicePlaylist(Playlist newList) {
        if (audioService != null && newList != null) {
            Playlist serviceList = audioService.getPlaylist();
            if (serviceList != null) {
                Playlist.checkState();
                // When matches is false, the list is replaced only if it is the same playlist by
                // isSameAs. Otherwise the service keeps its own list and this method returns
                // without changing it.
                if (!serviceList.matches(playlist)) {
                    if (!serviceList.isSameAs(newList)) {
                        return;
                    }
                    // The service's index is trusted only while it still points at the item being
                    // played. Otherwise the item is looked up in the new list, first by equality
                    // and then by uri; -1 means not found and leaves the index unchanged.
                    int track = serviceList.getCurrentIndex();
                    if (track == -1 || !AudioItem.areSame(serviceList.getItem(track), audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            track = newList.indexOf(item);
                            if (track == -1) {
                                track = newList.indexOfUri(item.uri);
                            }
                        } else {
                            track = -1;
                        }
                    }
                    if (newList.isValidIndex(track)) {
                        newList.setCurrentIndex(track);
                    }
                }
                // The new list inherits the service's playback state, so the adapter shows the
                // right playing or paused row.
                newList.playbackState = audioService.getPlaybackState();
            }
            audioService.setPlaylist(newList);
            audioService.playerType = 3;
        }
    }

    /**
     * Runs when the bind from onStart or playTrack completes. It adopts the service's list when
     * both describe the same playlist, then handles auto-play once.
     */
    private ServiceConnection playbackConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder carries a reference to the service whose get() may return null, so the
            // code below checks audioService again.
            audioService = (AudioService) ((ServiceBinder) service).serviceReference.get();
            serviceBound = true;
            updateControls();
            // Restarts the paused blink when the service was paused on this playlist while the
            // activity was away.
            if (audioService != null
                    && isPlayingPlaylist()
                    && audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                if (blinkTimer != null) {
                    blinkTimer.start();
                }
            }
            if (playlist != null && audioService != null) {
                Playlist serviceList = audioService.getPlaylist();
                // An empty service gets this list. For the same playlist the activity switches to
                // the service's own object, so index and state changes made by the service show up
                // in the adapter.
                if (serviceList == null || serviceList.size() == 0) {
                    audioService.setPlaylist(playlist);   //set it if isn't
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                } else if (playlist.isSameAs(serviceList)) {
                    playlist = serviceList;
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(serviceList);
                    }
                }
                // Unlike refreshPlaylistView, a requested track is played here whatever the
                // service state is. If the playlist is still null, both flags wait for
                // refreshPlaylistView after the load.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    startPlayback = false;
                    return;
                } else if (startPlayback) {
                    // start the playback
                    if (audioService.isStopped() || (audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist()))) {
                        // Auto-start happens only when the service is stopped, or paused on
                        // another list, so a track already playing is not interrupted.
                        playTrack(0);
                    }
                    startPlayback = false;
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the bound flag is cleared; audioService keeps its last reference.
            serviceBound = false;
        }
    };


    /**
     * Once connected, the cache service merges and deletes the entries of the shared
     * audio_cache.dat file and switches to this activity's own cache file.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceReference.get();
            cacheBound = true;
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile("Shoutcastradio_1582649199_96bca84da0_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Dropping the connection also clears playlistLoadTask.
            cacheBound = false;
            playlistLoadTask = null;
        }
    };

    /**
     * Each tick flips the time text between visible and invisible, which signals paused playback.
     * The state handlers start it on Paused and stop it, forcing the text visible, on the other
     * states.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (timeCurrentView != null) {
                if (blinkVisible) {
                    timeCurrentView.setVisibility(View.VISIBLE);
                } else {
                    timeCurrentView.setVisibility(View.INVISIBLE);
                }
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Formats an item as listening_to text. With a title, album, artist and year are appended in
     * brackets in that order, separated by commas; for example, title T with artist A and year Y
     * gives "T (A, Y)". A shareable uri is appended after a space. Without a title the uri alone
     * is used, and an empty result returns "" rather than a wrapped string.
     */
    private String getNowPlayingText(AudioItem item) {
        String title = "";
        if (item != null) {
            title = item.title;
            if (title != null && title.length() > 0) {
                String album = item.album;
                String artist = item.artist;
                String year = item.year;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasAlbum || hasArtist || hasYear) {
                    title = title + " (";
                    if (hasAlbum) {
                        title = title + album;
                        if (hasArtist) {
                            title = title + ", " + artist;
                        }
                        if (hasYear) {
                            title = title + ", " + year;
                        }
                    } else if (hasArtist) { // no album
                        title = title + artist;
                        if (hasYear) {
                            title = title + ", " + year;
                        }
                    } else if (hasYear) { // no album or artist
                        title = title + year;
                    }
                    title = title + ")";
                }
                if (item.isUriShareable()) {
                    if (title.length() > 0) {
                        title = title + " ";
                    }
                    title = title + item.uri;
                }
            } else {        // no title
                title = "";
                String uri = item.uri;
                if (uri != null && uri.length() > 0) {
                    title = item.uri;
                }
            }
        }
        return title.length() > 0 ? getString(R.string.listening_to, title) : "";
    }

    /**
     * A null view leaves id 0, which matches no button, so the click is ignored.
     */
    @Override
    public void onClick(View view) {
        int id = 0;
        if (view != null)
            id = view.getId();
        if (id == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 3;
                Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                // Plays the local current index, or 0 when there is no playlist.
                playIntent.putExtra("com.mivorio.dev854418.app973990.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                playIntent.putExtra("com.mivorio.dev854418.app973990.extra.PLAYER_TYPE", 3);
                startService(playIntent);
                getEventName();
                getActivityTitleForAnalytics();
            }
        } else if (id == R.id.pause) {
            if (audioService != null) {
                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
        } else if (id == R.id.prev) {
            // Previous and next go through the service when it plays this list. Otherwise only the
            // local current index moves and the rows are redrawn, with no playback.
            if (isPlayingPlaylist()) {
                startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
            } else if (playlist != null) {
                playlist.previous();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.next) {
            if (isPlayingPlaylist()) {
                startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
            } else if (playlist != null) {
                playlist.advance(Playlist.AdvanceReason.MANUAL);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.indicator_shuffle) {
            // Toggles between SEQUENTIAL and SHUFFLE based on the effective mode, and a toast
            // confirms the new mode.
            if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat) {
            // Cycles the stored repeat mode OFF, then ONE_TRACK, then ALL_TRACKS, then back to
            // OFF; a missing preference counts as OFF.
            Playlist.RepeatMode mode = Playlist.RepeatMode.valueOf(getPrefs().getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
            switch (mode) {
                case OFF:
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Shows the refresh progress as the expanded action view. If the menu does not exist yet, the
     * request is remembered for onCreateOptionsMenu.
     */
    private void startRefresh() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Collapses the refresh progress view and cancels any deferred start.
     */
    private void stopRefresh() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
        }
        startProgressWhenReady = false;
    }

    /**
     * Refreshes the title, elapsed time, polling and play or pause buttons, but only when the
     * service is playing this activity's playlist. The title is rewritten only when trackTitleView
     * is null, which playTrack and onStop arrange.
     */
    private void updateControls() {
        // check if currently playing
        if (audioService != null) {
            if (isPlayingPlaylist()) {
                if (audioService.hasTrack()) {
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int time = audioService.getPosition();
                    // A position of -1 means no position yet and is shown as 0:00; other values
                    // are formatted by TimeFormatter.
                    if (time != -1) {
                        setTimeText(TimeFormatter.format(time));
                    } else {
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying()
                            && timeCurrentView != null) {
                        // Removing the callback first keeps repeated calls from stacking several
                        // one-second pollers on the same view.
                        timeCurrentView.removeCallbacks(progressUpdater);
                        timeCurrentView.postDelayed(progressUpdater, 1000);
                    }
                } else { // not prepared yet
                    setTimeText("0:00");
                }
                setPlayPauseVisible(audioService.isPlaying());
            }
        }
    }

    /**
     * Asks the manager to read the JSON playlist file subject to the given maximum age. The answer
     * comes back as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which triggers an expansion.
     */
    private void requestPlaylistLoad(long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev854418.app973990.Shoutcastradio_1582649199_96bca84da0.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1582649199_96bca84da0_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.FILENAME", "Shoutcastradio_1582649199_96bca84da0_playlist.json");
        intent.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * The manager reads the list to save from its static current playlist, so that is set before
     * the service is started.
     */
    private void requestPlaylistSave() {
        Intent intent = new Intent("com.mivorio.dev854418.app973990.Shoutcastradio_1582649199_96bca84da0.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1582649199_96bca84da0_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.FILENAME", "Shoutcastradio_1582649199_96bca84da0_playlist.json");
        Shoutcastradio_1582649199_96bca84da0_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Pause shows only when playback is running and it is this activity's playlist; for example,
     * while the service plays another list the play button stays visible here.
     */
    private void setPlayPauseVisible(boolean isPlaying) {
        boolean isPlayingPlaylist = (isPlaying && isPlayingPlaylist());
        // hide play if playing and vice versa
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlayingPlaylist) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlayingPlaylist) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A single Toast is reused, so quick successive messages replace each other instead of
     * queueing.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * The time view is looked up lazily and cached for reuse by the progress poller.
     */
    private void setTimeText(String s) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(s);
        }
    }

    /**
     * Records the text in statusText even when the view is missing, so it is saved and can be
     * compared later.
     */
    private void setTrackTitle(String s) {
        statusText = s;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(s);
        }
    }

    /**
     * Polls the service once a second and reschedules itself only while isPlaying is true. It
     * moves the seek bar when one is attached, otherwise it updates only the time text, and -1 is
     * shown as 0:00.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setTimeText(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(position);
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    int position = audioService.getPosition();
                    if (position != -1) {
                        setTimeText(TimeFormatter.format(position));
                    } else {
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        timeCurrentView.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };

    /**
     * Registered in onStart for the ringtone service's RINGTONE_SET and ERROR broadcasts and
     * unregistered in onStop.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            if (!"com.mivorio.dev854418.app973990.SetRingtoneService.RINGTONE_SET".equals(intentAction)) {
                "com.mivorio.dev854418.app973990.SetRingtoneService.ERROR".equals(intentAction);
            }
        }
    }

    /**
     * Receives the manager's results. A loaded or expanded list replaces the local one with the
     * stored repeat and shuffle modes applied. PLAYLIST_NOT_LOADED falls back to an expansion, and
     * errors only stop the refresh progress.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            if ("com.mivorio.dev854418.app973990.Shoutcastradio_1582649199_96bca84da0.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(intentAction)) {
                // automatically switch to it, but only if that's what we're currently playing
                boolean playNewList = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
                // playNewList is computed before the playlist field is replaced, so it tells
                // whether the service was playing the old list or had none; only then does the
                // service switch to the new object.
                Playlist.RepeatMode mode = Playlist.RepeatMode.valueOf(getPrefs().getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist newList = Shoutcastradio_1582649199_96bca84da0_PlaylistManager.getCurrentPlaylist();
                if (newList != null) {
                    playlist = newList;
                    playlist.repeatMode = mode;
                    playlist.shuffleMode = shuffleMode;
                    // updateServicePlaylist keeps the service's track position in the new list,
                    // and the save request stores the loaded list with the current modes.
                    updateServicePlaylist(playlist);
                    refreshPlaylistView();
                    requestPlaylistSave();
                    if (playNewList) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    updateControls();
                    // check if we need to show paused state
                    if (audioService != null && isPlayingPlaylist()
                            && audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                        // Shows the paused blink if the service is paused on this list.
                        if (blinkTimer != null) {
                            blinkTimer.start();
                        }
                    }
                }
            } else if ("com.mivorio.dev854418.app973990.Shoutcastradio_1582649199_96bca84da0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(intentAction)) {
                // No usable saved file, so the list is rebuilt from the resource arrays.
                expandPlaylist();
            } else if ("com.mivorio.dev854418.app973990.Shoutcastradio_1582649199_96bca84da0.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(intentAction)) {
                // automatically switch to it, but only if that's what we're currently playing
                boolean playNewList = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode mode = Playlist.RepeatMode.valueOf(getPrefs().getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                // Same handling as LOADED, except that no save is requested, because the expansion
                // already saves, and the refresh progress is stopped.
                Playlist newList = Shoutcastradio_1582649199_96bca84da0_PlaylistManager.getCurrentPlaylist();
                if (newList != null) {
                    playlist = newList;
                    playlist.repeatMode = mode;
                    playlist.shuffleMode = shuffleMode;
                    updateServicePlaylist(playlist);
                    refreshPlaylistView();
                    if (playNewList) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                stopRefresh();
            } else if ("com.mivorio.dev854418.app973990.Shoutcastradio_1582649199_96bca84da0.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(intentAction)) {
                // nothing to do
            } else if ("com.mivorio.dev854418.app973990.Shoutcastradio_1582649199_96bca84da0.PlaylistManager.broadcast.ERROR".equals(intentAction)) {
                // The STATUS extra must hold a PlaylistStatus name, since valueOf throws
                // otherwise. Only an expansion error needs the refresh progress collapsed.
                String status = intent.getStringExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.STATUS");
                if (status != null) {
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch (playlistStatus) {
                        case ERROR_SAVING:
                            break;
                        case ERROR_LOADING:
                            break;
                        case ERROR_EXPANDING:
                            stopRefresh();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Every service broadcast is ignored unless the service is playing this activity's playlist,
     * so events about another list do not disturb these controls.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            if (isPlayingPlaylist()) {
                if ("com.mivorio.dev854418.app973990.broadcast.STATE_CHANGED".equals(intentAction)) {
                    String stateName = intent.getStringExtra("com.mivorio.dev854418.app973990.extra.STATE");
                    intent.getIntExtra("com.mivorio.dev854418.app973990.extra.PLAYER_TYPE", 0);
                    // The STATE extra carries a PlaybackState enum name.
                    AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
                    switch (state) {
                        // Preparing shows pause, resets the time to 0:00 and stops any pause
                        // blink. Stopped resets the same way, shows play and clears the title
                        // unless it is the no_track text. Playing refreshes through
                        // updateControls. Paused shows play and starts the blink.
                        case Preparing:
                            if (audioService != null) {
                                setTrackTitle(audioService.getNowPlayingText()); // reset status
                            }
                            setPlayPauseVisible(true);
                            if (blinkTimer != null
                                    && timeCurrentView != null) {
                                blinkTimer.stop();
                                timeCurrentView.setVisibility(View.VISIBLE);
                            }
                            if (seekBar != null) {
                                seekBar.setProgress(0);
                            }
                            setTimeText("0:00");
                            break;
                        case Stopped:
                            if (seekBar == null) {
                                seekBar = (SeekBar) findViewById(R.id.seekbar);
                            }
                            if (seekBar != null) {
                                seekBar.setProgress(0);
                            }
                            setTimeText("0:00");
                            setPlayPauseVisible(false);
                            if (blinkTimer != null && timeCurrentView != null) {
                                blinkTimer.stop();
                                timeCurrentView.setVisibility(View.VISIBLE);
                            }
                            if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                                setTrackTitle("");
                            }
                            break;
                        case Playing:
                            updateControls();
                            setPlayPauseVisible(true);
                            if (blinkTimer != null && timeCurrentView != null) {
                                blinkTimer.stop();
                                timeCurrentView.setVisibility(View.VISIBLE);
                            }
                            break;
                        case Paused:
                            setPlayPauseVisible(false);
                            if (blinkTimer != null) {
                                blinkTimer.start();
                            }
                            break;
                        default:
                            break;
                    }
                    // The rows are redrawn after any state change so each one reflects the new
                    // playback state.
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.mivorio.dev854418.app973990.broadcast.POSITION_CHANGED".equals(intentAction)) {
                    // SEEK_POSITION defaults to 0 when the extra is missing; the seek bar moves
                    // only if one was found.
                    if (seekBar != null) {
                        int seekPos = intent.getIntExtra("com.mivorio.dev854418.app973990.extra.SEEK_POSITION", 0);
                        seekBar.setProgress(seekPos);
                        setTimeText(TimeFormatter.format(seekPos));
                    } else {
                        int seekPos = intent.getIntExtra("com.mivorio.dev854418.app973990.extra.SEEK_POSITION", 0);
                        setTimeText(TimeFormatter.format(seekPos));
                    }
                } else if ("com.mivorio.dev854418.app973990.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(intentAction)) {
                    String nowPlayingText = intent.getStringExtra("com.mivorio.dev854418.app973990.extra.NOW_PLAYING_TEXT");
                    // An empty text becomes no_track. A real title is blanked while stopped, so a
                    // late broadcast cannot bring back a title that was just cleared.
                    if (nowPlayingText == null || nowPlayingText.length() == 0) {
                        nowPlayingText = getString(R.string.no_track);
                    } else {
                        if (audioService != null
                                && audioService.getPlaybackState() == AudioService.PlaybackState.Stopped
                                && statusText != null
                                && !statusText.equals(getString(R.string.no_track))) {
                            nowPlayingText = ""; // ignore title if we're stopped
                        }
                    }
                    setTrackTitle(nowPlayingText);
                } else if ("com.mivorio.dev854418.app973990.broadcast.ERROR".equals(intentAction)) {
                    // An error message, when present, replaces the title line.
                    String msg = intent.getStringExtra("com.mivorio.dev854418.app973990.extra.ERROR_MESSAGE");
                    if (msg != null) {
                        setTrackTitle(msg);
                    }
                }
            }
        }
    }

    /**
     * Reconciles the cache service's records with the files on disk and with the player state for
     * each playlist item, off the UI thread. The activity field must be set before execute. The
     * Boolean result reports whether any row needs redrawing.
     */
    final class CacheSyncTask extends AsyncTask {

        Shoutcastradio_1582649199_96bca84da0 activity;

        @Override
        protected final Object doInBackground(Object[] params) {
            // Reads the activity's playlist and services directly; cancellation is checked between
            // items, so a cancelled sync stops after the current item.
            Playlist currentList = activity.playlist;
            boolean dataSetChanged = false;
            if (currentList != null
                    && activity.audioCacheService != null) {
                // With caching turned off, hasFile is always false, so every pinned or downloaded
                // entry is treated as having no file.
                boolean keepDownloaded = CachePolicy.isCachingEnabled();
                boolean autoDownloadEnabled = CachePolicy.isAutoDownloadEnabled();

                if (activity.audioService != null) {
                    boolean isPlayingPlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    // If the service plays another list, AudioItem.empty() is compared instead, so
                    // no item counts as current.
                    AudioItem currentItem = isPlayingPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();

                    int trackCount = activity.playlist.size();
                    for (int i = 0; i < trackCount && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String fromUrl = item.uri;
                            boolean isCurrentAudioItem = item.isSameAs(currentItem);

                            if (activity.audioCacheService.hasItem(fromUrl)) {
                                CacheItem cacheItem = activity.audioCacheService.getCacheItem(fromUrl);
                                // A pinned entry without its file is unpinned. A downloaded entry
                                // is pinned when its file exists and set back to NONE when it does
                                // not, so the list does not offer a missing file.
                                if (cacheItem.pinned) {
                                    boolean hasFile = keepDownloaded && activity.hasCachedFile(cacheItem.fileName);
                                    if (!hasFile) {
                                        activity.audioCacheService.setFlag(fromUrl, false);
                                        dataSetChanged = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean hasFile = keepDownloaded && activity.hasCachedFile(cacheItem.fileName);
                                    if (hasFile) {
                                        activity.audioCacheService.setFlag(fromUrl, true);
                                    } else {            // downloaded but file missing - show as not downloaded
                                        activity.audioCacheService.setState(fromUrl, CacheItem.CacheState.NONE);
                                    }
                                    dataSetChanged = true;
                                }

                                // A queued entry starts downloading when auto-download is on. A
                                // PLAYING or STREAMING entry that is no longer the current track
                                // of the playing list is marked STOPPED.
                                CacheItem.CacheState cacheState = cacheItem.state;

                                if (autoDownloadEnabled && cacheState == CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isLiveStream()) {
                                        activity.audioCacheService.startDownload(item.uri);
                                    }
                                } else if ((cacheState == CacheItem.CacheState.PLAYING
                                        || cacheState == CacheItem.CacheState.STREAMING)
                                        && (!isPlayingPlaylist || !isCurrentAudioItem)) {
                                    activity.audioCacheService.setState(fromUrl, CacheItem.CacheState.STOPPED);
                                    dataSetChanged = true;
                                }
                            }

                            // for the current item, take the state from the player
                            if (isPlayingPlaylist && isCurrentAudioItem) {
                                // The current item's state comes from the player: STREAMING or
                                // PLAYING while it plays, PAUSED while paused.
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.audioCacheService.setState(fromUrl, CacheItem.CacheState.STREAMING);
                                    } else {
                                        activity.audioCacheService.setState(fromUrl, CacheItem.CacheState.PLAYING);
                                    }
                                    dataSetChanged = true;
                                } else if (activity.audioService.isPaused()) {
                                    activity.audioCacheService.setState(fromUrl, CacheItem.CacheState.PAUSED);
                                    dataSetChanged = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without a bound player only the file checks run, and playing states are left
                    // untouched.
                    int trackCount = activity.playlist.size();
                    for (int i = 0; i < trackCount && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String fromUrl = item.uri;

                            if (activity.audioCacheService.hasItem(fromUrl)) {
                                CacheItem cacheItem = activity.audioCacheService.getCacheItem(fromUrl);
                                if (cacheItem.pinned) {
                                    boolean hasFile = keepDownloaded && activity.hasCachedFile(cacheItem.fileName);
                                    if (!hasFile) {
                                        activity.audioCacheService.setFlag(fromUrl, false);
                                        dataSetChanged = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean hasFile = keepDownloaded && activity.hasCachedFile(cacheItem.fileName);
                                    if (hasFile) {
                                        activity.audioCacheService.setFlag(fromUrl, true);
                                    } else {            // downloaded but file missing - show as not downloaded
                                        activity.audioCacheService.setState(fromUrl, CacheItem.CacheState.NONE);
                                    }
                                    dataSetChanged = true;
                                }
                            }
                        }
                    }
                }
            }
            return dataSetChanged;

        }

        /**
         * Redraws the list only if the task was not cancelled, the sync changed something and the
         * recycler still exists.
         */
        @Override
        protected final void onPostExecute(Object result) {
            Boolean dataSetChanged = (Boolean) result;
            if (!isCancelled() && dataSetChanged && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected final void onCancelled() {
        }
    }
}
