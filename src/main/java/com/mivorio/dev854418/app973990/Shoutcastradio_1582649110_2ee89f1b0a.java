/*
 * Runs a radio-list screen: a RecyclerView of tracks taken from a Playlist, a bar of play, pause
 * and stop controls, and context-menu actions for track info, sharing, ringtones and downloads.
 * The playlist is either built at once from resource arrays or, when Playlist.isExpandable says
 * so, requested from the playlist manager service, which answers through PlaylistManagerReceiver.
 * Playback goes to a bound AudioService: the activity hands it the playlist, sends play, pause and
 * stop actions as service intents, and follows its state through AudioServiceReceiver, which
 * updates the title, timer, buttons and list. The fields playlist and audioService are shared by
 * all these paths, and autoPlayTrack and autoStartPending let whichever comes last, the service
 * connection or the playlist, start the first track. onStart binds and registers the receivers,
 * and onStop unbinds, unregisters and saves the playlist, so those steps stay paired.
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
 * Activity for one radio playlist. It is its own click listener for the control bar and the
 * row-click and context-menu listener for PlaylistAdapter, so every user action arrives at a
 * method of this class.
 */
public class Shoutcastradio_1582649110_2ee89f1b0a extends MivorioActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
    /**
     * Context-menu group ids. The item id of each added entry carries the list position, so
     * onContextItemSelected switches on the group and reads the position from the item id. The
     * ringtone, notification and alarm groups are also passed as permission request codes, and
     * onRequestPermissionsResult switches on the same values.
     */
    private static final int CONTEXT_MENU_RINGTONE = 1;

    private static final int CONTEXT_MENU_NOTIFICATION = 2;

    private static final int CONTEXT_MENU_ALARM = 3;

    private static final int CONTEXT_MENU_SHARE = 4;

    private static final int CONTEXT_MENU_TRACK_INFO = 6;

    /**
     * Groups for download and playback actions. onContextItemSelected handles them by group id,
     * and like the others their item id is the row position.
     */
    private static final int CONTEXT_MENU_DOWNLOAD_AND_PLAY = 11;

    private static final int CONTEXT_MENU_DOWNLOAD_TRACK = 12;

    private static final int CONTEXT_MENU_CANCEL_DOWNLOAD = 13;

    private static final int CONTEXT_MENU_PLAY = 14;

    private static final int CONTEXT_MENU_RESUME = 15;

    private static final int CONTEXT_MENU_PAUSE = 16;

    private static final int CONTEXT_MENU_STOP = 17;

    private static final int CONTEXT_MENU_RESET_POSITION = 18;

    private static final int CONTEXT_MENU_DELETE_DOWNLOAD = 19;

    /**
     * Request code for the system write-settings screen; onActivityResult matches it to resume a
     * pending ringtone action.
     */
    private static final int REQUEST_MOD_SYSTEM = 50;

    /**
     * Ids for the managed dialogs created in onCreateDialog and filled in onPrepareDialog. They
     * form a separate id space from the context-menu groups, so the shared value 2 does not clash.
     */
    private static final int DIALOG_TRACK_INFO = 2;

    private static final int DIALOG_GET_TRACK_INFO = 3;

    /**
     * Intent extra holding a track index to play on launch; -1 or a missing extra means none.
     */
    private static final String AUTOPLAY_TRACK_NUM_KEY = "AutoPlayTrack";

    /**
     * Intent extra that, when true, stops onCreate from arming the automatic start of track 0.
     */
    private static final String FROM_NOTIFICATION_KEY = "fromNotification";

    /**
     * Set and cleared by cacheServiceConnection as the cache service connects and disconnects.
     */
    private boolean cacheBound;

    private CacheSyncTask cacheSyncTask;

    /**
     * Content view of the track-info dialog, inflated in onCreateDialog; onPrepareDialog fills it
     * and onSaveInstanceState reads its scroll offset.
     */
    private View trackInfoView;
    
    /**
     * Scroll offset of the info dialog's ScrollView. It is saved only while the dialog is showing
     * and is reapplied by a posted scrollTo in onPrepareDialog, so a rotated dialog reopens at the
     * same place.
     */
    int trackInfoScrollY;
    
    /**
     * This and the next five strings hold the text of the track-info dialog. onTrackInfoLoaded
     * sets them, onPrepareDialog shows each section only when its string is non-empty, and all of
     * them go through the saved-state bundle so the dialog can be rebuilt after recreation.
     */
    String trackInfoTitle;

    String trackInfoAlbum;

    String trackInfoArtist;

    String trackInfoYear;

    String trackInfoShoutcast;

    String trackInfoDescription;
    
    /**
     * Item whose details are being fetched behind the progress dialog. A non-null value after
     * recreation marks a fetch that was in flight; onCreate reacts to it by asking for a playlist
     * max age of 0.
     */
    AudioItem gettingTrackInfoItem;
    
    /**
     * Running detail fetch; cancelled when the progress dialog is cancelled and in onDestroy.
     */
    BackgroundTask trackInfoTask;

    /**
     * Compared with an item's uri by isTrackInfoChanged and carried through the saved-state
     * bundle; it is volatile, so a write from one thread is seen by reads on another.
     */
    volatile String lastBadHtml;
    
    /**
     * True when the playlist comes from the playlist manager service rather than being built
     * directly from resource arrays; it decides whether onRestart and onStop talk to that service.
     */
    private boolean playlistExpandable;
    /**
     * Armed only on a fresh launch that did not come from a notification. The first place that
     * sees both a playlist and a bound service consumes it and starts track 0 if the service is
     * idle.
     */
    private boolean autoStartPending;
    private boolean retainedInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * The refresh action item, or null before the menu exists or when the menu drops it; start and
     * stop of the refresh spinner go through it.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records a request to show the refresh spinner made before the menu item existed;
     * onCreateOptionsMenu starts the spinner when it sees this flag.
     */
    private boolean startProgressWhenReady;
    /**
     * Keeps the refresh action in the options menu; it is set only for playlists the manager
     * service can expand.
     */
    private boolean needRefreshAction;
    /**
     * True while the track-info dialog is open; onPrepareDialog refuses to fill the dialog when it
     * is false.
     */
    boolean showingTrackInfo;
	private int toolbarColor;

    /**
     * Playlist shown by the list. It may be replaced by the service's own instance in
     * onServiceConnected or by the manager's result in PlaylistManagerReceiver, and the adapter is
     * repointed each time.
     */
    private Playlist playlist;

    /**
     * Cache service from the binder's reference, or null while not connected; download actions
     * fall back to service intents when it is null.
     */
    private AudioCacheService audioCacheService;

    /**
     * Audio service from the binder's reference; null until connected and again after onDestroy,
     * and checked before every use.
     */
    private AudioService audioService;

    private AudioServiceReceiver audioReceiver;

    private PlaylistManagerReceiver playlistReceiver;

    /**
     * Static, so one checker is shared by every instance of this activity.
     */
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

    private LocalBroadcastManager localBroadcastManager;

    private PlaylistLoadTask playlistLoader;

    private SetRingtoneReceiver ringtoneReceiver;

    /**
     * -1 means the theme has not been resolved yet; onCreate fills it once from AppInfo.
     */
    int themeId = -1;

    /**
     * Feature switches for the context menu and the share action. populateContextMenu adds an
     * entry only when its switch is on, and onContextItemSelected checks the switch again before
     * acting.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    /**
     * Context action waiting for a permission or the write-settings screen, as group id and row
     * position. -1 means nothing is pending, and each outcome resets both to -1.
     */
    private int pendingContextGroup = -1;
    private int pendingContextItem = -1;
    private static boolean defaultFlag = true;

    private SeekBar seekBar;

    private TextView timeCurrentView;

    private TextView trackTitleView;

    private ImageButton playButton;

    private ImageButton pauseButton;

    private ImageButton stopButton;

    private String statusText;

    /**
     * One Toast reused for status messages, so a new message replaces the text of the one on
     * screen instead of queueing another.
     */
    private Toast statusToast = null;

    private int toolbarIconColor = 0xDFFFFFFF;

    private int toolbarTextColor = 0xDFFFFFFF;

    /**
     * Read from PodcastPreferences in onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * serviceBound follows the connection callbacks. bindPending is set as soon as bindService is
     * called, so onStart does not bind twice before the callback, and onStop unbinds when either
     * flag is set.
     */
    private boolean serviceBound = false;

    private boolean bindPending = false;

    /**
     * Current phase of the paused-time blink; the blink runnable flips it on every tick.
     */
    private boolean blinkVisible = false;
    /**
     * Created during construction, so it posts to the main thread; detail results are handed to
     * the dialogs through it.
     */
    private final Handler handler = new Handler();

    /**
     * Display rotation at creation, or -1 when no display was returned.
     */
    private int screenRotation = -1;

    /**
     * Track index to play once the service and playlist are ready; copied from the launch intent
     * and reset to -1 once used.
     */
    private int autoPlayTrack = -1;

    @Override
    protected boolean isParentReachable() {
        // Asks the shared static checker whether the parent screen can be reached for this
        // activity.
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    public String[] getParentClassNamesArray() {
        // The parent class names come from a string-array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Shoutcastradio_1582649110_2ee89f1b0a_activity_title);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Radio";
    }

    /**
     * Binding callback for AudioService. On connect it reconciles the activity's playlist with the
     * one the service holds and runs any pending automatic start.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            // The binder exposes the service through a reference; get() may yield null, which is
            // why later code checks audioService before use.
            audioService = (AudioService) ((ServiceBinder) service).serviceReference.get();
            serviceBound = true;
            updateNowPlayingUi();
            // If the service is paused on this playlist, blinking starts at once, because the
            // Paused broadcast that would start it may have come before this activity was
            // listening.
            if (audioService != null && isPlaylistPlaying() && audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                if (blinkTimer != null) {
                    blinkTimer.start();
                }
            }
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                // Service has no playlist: give it ours. Same playlist: adopt the service's
                // instance so current index and playback state are shared, and point the adapter
                // at it. Any other playlist is left alone.
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                } else if (playlist.isSameAs(servicePlaylist)) {
                    playlist = servicePlaylist;
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                    if (adapter != null) {adapter.setPlaylist(servicePlaylist);}
                }
                // A requested track wins over the generic auto-start and is played whatever the
                // service is doing. Auto-start plays index 0 only if the service is stopped, or
                // paused on a different playlist; a service already playing keeps playing. Both
                // flags are cleared here, so updatePlaylistAdapter will not repeat the start.
                if (autoPlayTrack >= 0) {
                    playTrackAt(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoStartPending = false;
                } else if (autoStartPending) {
                    if (audioService.isStopped() || (audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist()))) {
                        playTrackAt(0);
                    }
                    autoStartPending = false;
                }
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    /**
     * Binding callback for AudioCacheService. On connect the cache service is told to merge and
     * delete the shared cache file and to use this activity's own cache file from then on.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceReference.get();
            cacheBound = true;
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile("Shoutcastradio_1582649110_2ee89f1b0a_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            // Clearing the loader here drops the reference tied to the lost connection.
            playlistLoader = null;
        }
    };

    // Toggles the elapsed time text on and off while playback is paused
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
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
     * Inflates the control bar, wires the buttons and list, restores saved state, then either
     * builds the playlist at once or asks the manager service for it. The order matters: the list
     * must exist before updatePlaylistAdapter, and the saved flags must be read before choosing
     * the playlist path.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Shoutcastradio_1582649110_2ee89f1b0a_activity_title);

        // The stub is swapped for the radio control layout. With NO_ID the inflated root keeps the
        // id from its own layout, and the stub is hidden if inflation returned nothing.
        ViewStub controls = (ViewStub) findViewById(R.id.music_controls);
        if (controls != null) {
            controls.setLayoutResource(R.layout.radio_controls);
            controls.setInflatedId(View.NO_ID);
            View view = controls.inflate();
            if (view == null) {
                controls.setVisibility(View.GONE);
            }
        }

        // Buttons are looked up only if not already held and are null-checked because the inflated
        // layout may not contain them; the same lazy lookup happens in setPlayPauseVisible.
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

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (themeId == -1) {
            themeId = AppInfo.getThemeId(this);
        }
        
        // Becomes true when a detail fetch was in progress before recreation; it later forces a
        // fresh playlist load.
        boolean showedTrackInfoDialog = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            // Restores the track-info text, the refresh flags and the status line; a restored
            // status is pushed straight into the title view.
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            gettingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (gettingTrackInfoItem != null) {
            	showedTrackInfoDialog = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        
        Intent intent = getIntent();
        boolean fromNotification = false;
        if (intent != null) {
            // Launch extras: a track to play and whether the launch came from a notification.
            autoPlayTrack = intent.getIntExtra(AUTOPLAY_TRACK_NUM_KEY, -1);
            fromNotification = intent.getBooleanExtra(FROM_NOTIFICATION_KEY, false);
        }
        // Example: first launch from the launcher gives true; a rotation (saved state present) or
        // a notification launch gives false, so a running stream is not restarted.
        autoStartPending = (savedInstanceState == null && !fromNotification);
        
        // While the manager service is already loading or expanding, no new request is made and
        // its broadcast is awaited. Otherwise an expandable playlist is loaded through the service
        // with a max age of 0 when a track-info dialog was open or being fetched, else 1000 * 60 *
        // 60 * 24 = 86,400,000 ms (one day). A non-expandable playlist is built here from four
        // parallel resource arrays of files, titles, descriptions and types.
        if (!Shoutcastradio_1582649110_2ee89f1b0a_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1582649110_2ee89f1b0a_track_types, R.array.Shoutcastradio_1582649110_2ee89f1b0a_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                long maxAge;
                if (showingTrackInfo || showedTrackInfoDialog) {
                    maxAge = 0;
                } else {
                    maxAge = 1000 * 60 * 60 * 24;
                }
                loadPlaylistService(maxAge);
            } else {
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.name = "Shoutcastradio_1582649110_2ee89f1b0a/radio_playlist_6";
                Playlist.PlaylistBuilder trackBuilder = builder.addTracks(this,
                        R.array.Shoutcastradio_1582649110_2ee89f1b0a_track_files,
                        R.array.Shoutcastradio_1582649110_2ee89f1b0a_track_titles,
                        R.array.Shoutcastradio_1582649110_2ee89f1b0a_track_descriptions,
                        R.array.Shoutcastradio_1582649110_2ee89f1b0a_track_types);
                trackBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                // Shuffle comes from the stored preference through getPlaybackMode, and repeat
                // starts OFF; the owner class name tags the playlist with this activity.
                trackBuilder.shuffleMode = getPlaybackMode();
                trackBuilder.repeatMode = Playlist.RepeatMode.OFF;
                trackBuilder.ownerClassName = getClass().getName();
                playlist = trackBuilder.build();
                updatePlaylistAdapter();
            }
        } else {
            // Only a fresh launch recomputes expandability; after recreation the restored flags
            // are kept. If the service is expanding, the spinner is requested now and, since the
            // menu does not exist yet, shows once it is built.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1582649110_2ee89f1b0a_track_types, R.array.Shoutcastradio_1582649110_2ee89f1b0a_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Shoutcastradio_1582649110_2ee89f1b0a_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }
        
        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdHelper.show(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            screenRotation = display.getRotation();
        }
        
        // -1 selects the colours of the toolbar theme.
        applyToolbarColors(-1);
    }
    
    /**
     * Works out the icon colour, then a text colour from it, and applies the icon colour to the
     * play, pause and stop buttons and to the title and time text. With -1 the icon colour becomes
     * the primary colour of the toolbar theme when that attribute resolves, else the current value
     * is kept; any other value is used as given. The text colour starts equal to the icon colour
     * and is replaced by the theme's secondary colour, given the icon colour as the second
     * argument, when the theme resolves.
     */
    private void applyToolbarColors(int toolbarColor) {
        if (toolbarColor == -1) { // Toolbar default
            int toolbarTheme = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                toolbarIconColor = ThemeUtils.getPrimaryColor(ThemeUtils.themeFromAttr(this, toolbarTheme));
            }
        } else {
            toolbarIconColor = toolbarColor;
        }
        toolbarTextColor = toolbarIconColor;
        int toolbarTheme = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            toolbarTextColor = ThemeUtils.getSecondaryColor(ThemeUtils.themeFromAttr(this, toolbarTheme), toolbarIconColor);
        }
        ImageView iv = (ImageView) findViewById(R.id.play);
        if (iv != null) {
            iv.setColorFilter(toolbarIconColor, PorterDuff.Mode.SRC_IN);
        }
        iv = (ImageView) findViewById(R.id.pause);
        if (iv != null) {
            iv.setColorFilter(toolbarIconColor, PorterDuff.Mode.SRC_IN);
        }
        TextView tv = (TextView) findViewById(R.id.track_title);
        if (tv != null) {
            tv.setTextColor(toolbarIconColor);
        }
        tv = (TextView) findViewById(R.id.time_current);
        if (tv != null) {
            tv.setTextColor(toolbarIconColor);
        }
        iv = (ImageView) findViewById(R.id.stop);
        if (iv != null) {
            iv.setColorFilter(toolbarIconColor, PorterDuff.Mode.SRC_IN);
        }
    }
    
    /**
     * Called with colours taken from the toolbar. A colour other than -1 repaints the control bar
     * background; the overflow colour then recolours the icons, and -1 there falls back to the
     * theme.
     */
    @Override
    protected void onToolbarSwatchReady(int toolbarColor, int overflowColor) {
        if (toolbarColor != -1) {
            this.toolbarColor = toolbarColor;
            LinearLayout llayout = (LinearLayout) findViewById(R.id.music_controls);
            if (llayout != null) {
                llayout.setBackgroundColor(this.toolbarColor);
            }
        }
        applyToolbarColors(overflowColor);
    }


    @Override
    public void onPause() {
        super.onPause();
        // The list position and the playlist's playback state are written on every pause, so they
        // survive even if the process is later killed.
        saveListState();
        retainedInstance = false;
    }

    @Override
    protected void onUserLeaveHint() {}

    private static String getEventName() {
        // Lowercases the fixed label, giving "radio_event".
        return "Radio".toLowerCase() + "_event";
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdHelper.show(this, (LinearLayout) findViewById(R.id.contentAdLayout));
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
     * Reads the player type, binds to the audio service once, and registers the three local
     * receivers. Each receiver is created only when its field is null; onStop nulls them, so every
     * start registers exactly one of each.
     */
    @Override
    public void onStart() {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        
        if (!serviceBound && !bindPending) {
            bindPending = true;
            // The bind intent carries the START action and a player-type extra of 3;
            // BIND_AUTO_CREATE creates the service if it is not running.
            Intent intent = new Intent("com.mivorio.dev854418.app973990.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev854418.app973990.extra.PLAYER_TYPE", 3);
            bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
        }
        
        if (audioReceiver == null) {
            IntentFilter audioFilter = new IntentFilter("com.mivorio.dev854418.app973990.broadcast.STATE_CHANGED");
            audioFilter.addAction("com.mivorio.dev854418.app973990.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioFilter.addAction("com.mivorio.dev854418.app973990.broadcast.POSITION_CHANGED");
            audioFilter.addAction("com.mivorio.dev854418.app973990.broadcast.TRACK_CHANGED");
            audioFilter.addAction("com.mivorio.dev854418.app973990.broadcast.ERROR");
            audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                localBroadcastManager.registerReceiver(audioReceiver, audioFilter);
            }
        }
        
        if (ringtoneReceiver == null) {
            IntentFilter ringtoneFilter = new IntentFilter("com.mivorio.dev854418.app973990.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.mivorio.dev854418.app973990.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                localBroadcastManager.registerReceiver(ringtoneReceiver, ringtoneFilter);
            }
        }
        
        if (playlistReceiver == null) {
            IntentFilter playlistFilter = new IntentFilter("com.mivorio.dev854418.app973990.Shoutcastradio_1582649110_2ee89f1b0a.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.mivorio.dev854418.app973990.Shoutcastradio_1582649110_2ee89f1b0a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.mivorio.dev854418.app973990.Shoutcastradio_1582649110_2ee89f1b0a.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.mivorio.dev854418.app973990.Shoutcastradio_1582649110_2ee89f1b0a.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.mivorio.dev854418.app973990.Shoutcastradio_1582649110_2ee89f1b0a.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                localBroadcastManager.registerReceiver(playlistReceiver, playlistFilter);
            }
        }
        
        // Refreshes the bar from a service that may already be bound from before.
        updateNowPlayingUi();
    }

    /**
     * On return to this screen, an expandable playlist is refreshed from the manager's recorded
     * status: EXPANDED starts another expansion, and SAVED reloads the saved file with a one-day
     * max age (86,400,000 ms). Other statuses leave the playlist as it is.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdHelper.refresh();
            PlaylistStatus status = Shoutcastradio_1582649110_2ee89f1b0a_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylistService(1000l * 60l * 60l * 24l);
            }
        }
    }

    /**
     * Undoes onStart in the reverse direction and saves the playlist. Saving is skipped while the
     * manager is already saving or expanding, so two writes are not started.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (playlistExpandable) {
            if (!Shoutcastradio_1582649110_2ee89f1b0a_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylistService();
            }
        }
        
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        
        // Unbinding also covers a bind that was requested but has not connected yet, so no
        // connection outlives the stop.
        if (serviceBound || bindPending) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            bindPending = false;
        }
        
        if (blinkTimer != null) {
            blinkTimer.stop();
        }
        
        // Each receiver is unregistered and nulled, which lets onStart register a fresh one.
        if (audioReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        
        if (ringtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        
        if (playlistReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Dropping these views makes updateNowPlayingUi look the title view up again and rewrite
        // the title on the next start, since it only sets the title when trackTitleView is null.
        trackTitleView = null;
        seekBar = null;
        
        stopRefreshAnimation();
    }

    @Override
    public void onDestroy() {
    	// A detail fetch still running is cancelled and the fetch item cleared so no result
    	// reaches a destroyed activity; the service reference is dropped too.
    	if (trackInfoTask != null) {
    		trackInfoTask.cancel(true);
    		trackInfoTask = null;
    	}
    	gettingTrackInfoItem = null;
        audioService = null;
        super.onDestroy();
    }
    
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainedInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Saves the dialog text, the refresh flags and the status line read back in onCreate. The
     * scroll offset is taken from the live view only while the info dialog is showing; otherwise
     * no offset is written and onCreate reads the default 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        if (gettingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", gettingTrackInfoItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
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
     * Asks the manager service to rebuild the playlist from the resource arrays. An empty playlist
     * with the name, source, shuffle, repeat and owner settings is handed over through the static
     * setPlaylist before startService, so the service finds it when the intent arrives.
     * SAVE_AFTER_EXPANDING tells the service to store the result in the playlist file, and the
     * refresh spinner runs until PLAYLIST_EXPANDED or an expand error arrives.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev854418.app973990.Shoutcastradio_1582649110_2ee89f1b0a.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1582649110_2ee89f1b0a_PlaylistManager.class);
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.name = "Shoutcastradio_1582649110_2ee89f1b0a/radio_playlist_6";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getPlaybackMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.ownerClassName = getClass().getName();
        Shoutcastradio_1582649110_2ee89f1b0a_PlaylistManager.setPlaylist(builder.build());
        intent.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1582649110_2ee89f1b0a_track_files);
        intent.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1582649110_2ee89f1b0a_track_titles);
        intent.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1582649110_2ee89f1b0a_track_descriptions);
        intent.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1582649110_2ee89f1b0a_track_types);
        intent.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.FILENAME", "Shoutcastradio_1582649110_2ee89f1b0a_playlist.json");
        intent.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshAnimation();
    }

    /**
     * Installs the current playlist in the list and runs any pending automatic start. The adapter
     * is created once and later only given the new playlist, then the saved scroll position is
     * applied. With no service yet, autoPlayTrack and autoStartPending stay set for
     * onServiceConnected.
     */
    private void updatePlaylistAdapter() {
        if (recyclerView == null) {
            return;
        }
        
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1582649110_2ee89f1b0a));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        
        restoreListPosition();
        
        if (playlist != null && audioService != null) {
            // Unlike onServiceConnected, a requested track is only played when the service is
            // stopped, or paused on another playlist. Example: autoPlayTrack 2 with the service
            // stopped plays index 2; with the service playing, nothing starts but the request is
            // still cleared.
            if (autoPlayTrack >= 0) {
                boolean isSamePlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isSamePlaylist)) {
                    playTrackAt(autoPlayTrack);
                }
                autoPlayTrack = -1;
                autoStartPending = false;
            } else if (!autoStartPending) {
                return;
            } else {
                boolean isSamePlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isSamePlaylist)) {
                    playTrackAt(0);
                }
                autoStartPending = false;
            }
        }
    }

    @Override
    public final void onItemClick(int index) {
        if (index < 0) {
            return;
        }
        playTrackAt(index);
        getEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Starts playback of one row. The local playlist's current index is set first, so the playlist
     * handed to the service already points at the track. Nothing is sent when the adapter has no
     * item at the index or the service is not bound, though the local index has already moved.
     */
    private void playTrackAt(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem selectedItem = adapter != null ? (AudioItem) adapter.getItem(index) : null;
        if (selectedItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            // The play action intent carries the index; startService delivers it even while bound.
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev854418.app973990.extra.TRACK_INDEX", index);
            startService(intent);
            // Clearing the held title view makes updateNowPlayingUi write the new track's title.
            trackTitleView = null;
            // If the connection was lost, the same intent is used to bind again and
            // onServiceConnected updates the bar; otherwise the bar is updated now.
            if (!serviceBound) {
                bindPending = true;
                bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
            } else {
                updateNowPlayingUi();
            }
        }
    }

    /**
     * Private preference file holding REPEAT_MODE and PLAYLIST_MODE as enum names;
     * getPlaybackMode, onClick and PlaylistManagerReceiver read them back.
     */
    private SharedPreferences getPlayerPreferences() {
        return getSharedPreferences("com.mivorio.dev854418.app973990.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Applies a repeat mode to the service and the local playlist and stores it with commit, which
     * writes before returning. The toast appears only for non-empty text, so menu choices pass
     * null and stay silent.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String toastText) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        SharedPreferences preferences = getPlayerPreferences();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            showStatusToast(toastText);
        }
    }

    /**
     * Applies a shuffle mode to the local playlist and to the service's playlist, which may be the
     * same object, then stores it with commit and optionally shows a toast.
     */
    private void setPlaybackMode(Playlist.ShuffleMode mode, String toastText) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
        }
        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;
        }
        SharedPreferences preferences = getPlayerPreferences();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            showStatusToast(toastText);
        }
    }

    /**
     * A stored mode wins. Without one, the mode comes from the local playlist, then the service,
     * then SEQUENTIAL. Example: nothing stored, no playlist and no service gives SEQUENTIAL. A
     * stored name that is not a ShuffleMode constant makes valueOf throw IllegalArgumentException.
     */
    private Playlist.ShuffleMode getPlaybackMode() {
        String savedMode = getPlayerPreferences().getString("PLAYLIST_MODE", null);
        Playlist.ShuffleMode mode = savedMode != null ? Playlist.ShuffleMode.valueOf(savedMode) : null;
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.shuffleMode;
            } else if (audioService != null) {
                mode = audioService.getShuffleMode();
            } else {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    private void restoreListPosition() {
        // Reads the row index written by saveListState from the activity's own preferences,
        // defaulting to 0, and scrolls the list to it.
        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        if (preferences != null) {
            int index = preferences.getInt("listIndex", 0);
            if (layoutManager != null) {
            	layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * Stores the first fully visible row, or 0 when none is fully visible (NO_POSITION), together
     * with the playlist's playback state name and current index; commit writes before returning.
     */
    private void saveListState() {
        if (layoutManager != null) {
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == RecyclerView.NO_POSITION) {
                index = 0;
            }
            SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putInt("listIndex", index);
                    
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
     * Inflates the radio menu. Share becomes an always-visible action with its icon, or is removed
     * when the share switch is off. Refresh is kept only when the playlist can be expanded, and a
     * spinner requested earlier is started now that the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        
        if (shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                startRefreshAnimation();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Handles the options menu. Items whose case sets handled return true; any other item,
     * including those that matched no case, goes to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.goto_current_track: {
                // This screen has no current-track view, so the item only shows a message.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }
            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    // Repeat choices apply only when a playlist exists; without one the item falls
                    // through to the base class.
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            }
            case R.id.shuffle_mode_off: {
                setPlaybackMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            }
            case R.id.shuffle_mode_on: {
                setPlaybackMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            }
            // Stops playback through a service intent; with no service nothing is sent, but the
            // item still counts as handled.
            case R.id.stop: {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;
            }
            case R.id.refresh: {
                // The list position is saved before expanding, so updatePlaylistAdapter can scroll
                // back to it when the new playlist arrives.
                saveListState();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            }
            case R.id.share: {
                // Share text is chosen in order: the service's now-playing text wrapped in the
                // listening-to string plus the item's URI when it is shareable; otherwise the
                // local current item through buildItemText; otherwise the app name in the
                // listening-to string.
                String textToShare = "";
                if (audioService != null && audioService.hasTrack()) {
                    String trackTitle = audioService.getNowPlayingText();
                    // The no-track placeholder is not shared as if it were a title.
                    if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
                        textToShare = getString(R.string.listening_to, trackTitle);
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isUriShareable()) {
                        if (textToShare.length() > 0) {
                            textToShare = textToShare + " ";
                        }
                        textToShare = textToShare + currentItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    textToShare = buildItemText(playlist.getCurrentItem());
                }
                if (textToShare.length() == 0) {
                    textToShare = getString(R.string.listening_to, AppInfo.getAppName(this, themeId));
                }
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, textToShare);
                startActivity(sendIntent);
                handled = true;
                break;
            }
        }
        
        if (handled) {
            return true;
        }
        
        return super.onOptionsItemSelected(item);
    }

    /**
     * True when the service exists and holds a playlist that isSameAs ours. It means the service
     * owns this list, not that audio is sounding; the service may be paused or stopped.
     */
    private boolean isPlaylistPlaying() {
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    @Override
    public final void populateContextMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(CONTEXT_MENU_TRACK_INFO, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && isPhoneDevice()) {
                menu.add(CONTEXT_MENU_RINGTONE, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(CONTEXT_MENU_NOTIFICATION, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(CONTEXT_MENU_ALARM, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(CONTEXT_MENU_SHARE, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        // The item id carries the row position; -1 marks an item not built by populateContextMenu
        // and goes to the base class.
        int position = menuItem.getItemId();
        if (position == -1) {
            return super.onContextItemSelected(menuItem);
        }
        AudioItem item;
        switch (menuItem.getGroupId()) {
            // Remembers the item and shows the progress dialog; onPrepareDialog for that dialog
            // starts the actual fetch.
            case CONTEXT_MENU_TRACK_INFO: {
                if (playlist != null) {
                    item = playlist.getItem(position);
                    if (item != null) {
                        gettingTrackInfoItem = item;
                        showDialog(DIALOG_GET_TRACK_INFO);
                    }
                }
                break;
            }
            // Setting a sound first needs system write access. With it the flow moves on to the
            // storage permission; without it the user is sent to the settings screen and
            // onActivityResult resumes the flow. Notification and alarm follow the same path.
            case CONTEXT_MENU_RINGTONE: {
                if (ringtoneEnabled) {
                    if (canWriteSettings()) {
                        requestRingtoneAccess(CONTEXT_MENU_RINGTONE, position);
                    } else {
                        requestWriteSettings(CONTEXT_MENU_RINGTONE, position);
                    }
                }
                break;
            }
            case CONTEXT_MENU_NOTIFICATION: {
                if (notificationEnabled) {
                    if (canWriteSettings()) {
                        requestRingtoneAccess(CONTEXT_MENU_NOTIFICATION, position);
                    } else {
                        requestWriteSettings(CONTEXT_MENU_NOTIFICATION, position);
                    }
                }
                break;
            }
            case CONTEXT_MENU_ALARM: {
                if (alarmEnabled) {
                    if (canWriteSettings()) {
                        requestRingtoneAccess(CONTEXT_MENU_ALARM, position);
                    } else {
                        requestWriteSettings(CONTEXT_MENU_ALARM, position);
                    }
                }
                break;
            }
            // Shares one row's text; an empty result falls back to the app name, and missing items
            // or playlists give an error toast instead.
            case CONTEXT_MENU_SHARE:
                if (shareEnabled) {
                    Intent sendIntent = null;
                    if (playlist != null) {
                        item = playlist.getItem(position);
                        if (item != null) {
                            String textToShare = buildItemText(item);
                            if (textToShare.length() == 0) {
                                textToShare = getString(R.string.listening_to, AppInfo.getAppName(this, themeId));
                            }
                            sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, textToShare);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (sendIntent != null) {
                        startActivity(sendIntent);
                    }
                }
                break;
            // Downloads a non-live item and plays it when done. A play intent for AudioService
            // with the index, playlist id, manager prefix and title is wrapped in a PendingIntent
            // that the cache side fires later. It also carries a PendingIntent that reloads the
            // playlist file, so the player can get the playlist back if this activity is gone.
            // Separate request codes from RequestCodes.next keep the two PendingIntents distinct.
            case CONTEXT_MENU_DOWNLOAD_AND_PLAY: {
                if (playlist != null) {
                    item = playlist.getItem(position);
                    if (item != null && item.isDownloadable() && !item.type.isLiveStream()) {
                    	int requestCode = RequestCodes.next();
                    	String title = item.title;
		                Intent intent = new Intent("com.mivorio.dev854418.app973990.audio.action.PLAY", null, this, AudioService.class);
		                intent.putExtra("com.mivorio.dev854418.app973990.extra.TRACK_INDEX", position);
		                intent.putExtra("com.mivorio.dev854418.app973990.extra.PLAYER_TYPE", 3);
		                if (playlist != null) {
		                    intent.putExtra("com.mivorio.dev854418.app973990.extra.PLAYLIST_ID", playlist.id);
		                }
		                String prefix = Shoutcastradio_1582649110_2ee89f1b0a_PlaylistManager.getActionPrefix();
		                intent.putExtra("com.mivorio.dev854418.app973990.extra.PLAYLIST_MANAGER_PREFIX", prefix);
		                if (title != null && !title.isEmpty()) {
		                    intent.putExtra("com.mivorio.dev854418.app973990.extra.TITLE", title);
		                }
                    	Intent loadIntent = Shoutcastradio_1582649110_2ee89f1b0a_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1582649110_2ee89f1b0a_playlist.json");
		                PendingIntent loadAction = PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0);
		                intent.putExtra("com.mivorio.dev854418.app973990.extra.PLAYLIST_LOAD_INTENT", loadAction);
		                PendingIntent playAction = PendingIntent.getService(this, requestCode, intent, 0);
                        // With the cache service bound the download is queued directly; otherwise
                        // the cache service is started with a DOWNLOAD intent carrying the same
                        // autoplay PendingIntent.
                        if (playAction != null) {
                            if (audioCacheService != null) {
                                audioCacheService.queueDownload(item.uri, false, true, playAction);
                            } else {
                    			Intent downloadIntent = new Intent("com.mivorio.dev854418.app973990.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    			downloadIntent.putExtra("com.mivorio.dev854418.app973990.extra.FROM_URI", item.uri);
                    			downloadIntent.putExtra("com.mivorio.dev854418.app973990.extra.AUTOPLAY", true);
                    			downloadIntent.putExtra("com.mivorio.dev854418.app973990.extra.AUTOPLAY_INTENT", playAction);
                    			startService(downloadIntent);
                            }
                            getEventName();
                            getActivityTitleForAnalytics();
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            }
            // Plain download with no autoplay, through the bound cache service or, failing that, a
            // DOWNLOAD intent with AUTOPLAY false.
            case CONTEXT_MENU_DOWNLOAD_TRACK: {
                if (playlist != null) {
                    item = playlist.getItem(position);
                    if (item != null && item.isDownloadable() && !item.type.isLiveStream()) {
                    	if (audioCacheService != null) {
                    		audioCacheService.startDownload(item.uri);
                    	} else {
                    		Intent intent = new Intent("com.mivorio.dev854418.app973990.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    		intent.putExtra("com.mivorio.dev854418.app973990.extra.FROM_URI", item.uri);
                    		intent.putExtra("com.mivorio.dev854418.app973990.extra.AUTOPLAY", false);
                    		startService(intent);
                    	}
                    }
                }
                break;
            }
            case CONTEXT_MENU_CANCEL_DOWNLOAD: {
                // Cancelling needs the bound cache service; there is no intent fallback.
                if (playlist != null && audioCacheService != null) {
                    item = playlist.getItem(position);
                    if (item != null) {
                        audioCacheService.cancelDownload(item.uri);
                    }
                }
                break;
            }
            // Play and resume both go through playTrackAt; the service decides whether to continue
            // from a stored position.
            case CONTEXT_MENU_PLAY: {
                playTrackAt(position);
                getEventName();
                getActivityTitleForAnalytics();
                break;
            }
            case CONTEXT_MENU_RESUME: {
                playTrackAt(position);
                getEventName();
                getActivityTitleForAnalytics();
                break;
            }
            // Pause and stop act only when this row is the current track of the playlist the
            // service holds, so a long-press on another row cannot stop unrelated playback.
            case CONTEXT_MENU_PAUSE: {
                if (audioService != null && playlist != null) {
                    if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                }
                break;
            }
            case CONTEXT_MENU_STOP: {
                if (audioService != null && playlist != null) {
                    if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                }
                break;
            }
            // Rewinds the current track in the service and resets the stored position in the
            // cache. For a row that is not playing only the cache position is reset, which needs
            // the bound cache service. The list is redrawn when something changed.
            case CONTEXT_MENU_RESET_POSITION: {
                if (audioService != null && playlist != null) {
                    boolean updateList = false;
                    if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setIndex(playlist.getUri(position), 0);
                        }
                        updateList = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setIndex(playlist.getUri(position), 0);
                        updateList = true;
                    }
                    if (updateList) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }
            // Removes a downloaded file through the bound cache service or a DELETE intent.
            case CONTEXT_MENU_DELETE_DOWNLOAD: {
                if (playlist != null) {
                    item = playlist.getItem(position);
                    if (item != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteCache(item.uri);
                        } else {
                    		Intent intent = new Intent("com.mivorio.dev854418.app973990.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    		intent.putExtra("com.mivorio.dev854418.app973990.extra.FROM_URI", item.uri);
                    		startService(intent);
                        }
                    }
                }
                break;
            }
            default:
                return super.onContextItemSelected(menuItem);
        }
        return true;
    }

    /**
     * Second step of setting a sound: external storage write permission. The action is stored as
     * pending first, because the permission result arrives later in onRequestPermissionsResult
     * keyed by the group id. When permission is already granted the sound is set at once and the
     * pending action cleared.
     */
    private void requestRingtoneAccess(int group, int position) {
        pendingContextGroup = group;
        pendingContextItem = position;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
            // If the system says a rationale should be shown, an explanation dialog is shown
            // first; OK then requests the permission and any other outcome drops the pending
            // action.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case Dialog.BUTTON_POSITIVE: {
                                // The pending group is the request code, so
                                // onRequestPermissionsResult knows which kind of sound was wanted.
                                ActivityCompat.requestPermissions(Shoutcastradio_1582649110_2ee89f1b0a.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingContextGroup);
                                break;
                            }
                            case Dialog.BUTTON_NEGATIVE: {
                                pendingContextGroup = -1;
                                pendingContextItem = -1;
                                break;
                            }
                            default: {
                                pendingContextGroup = -1;
                                pendingContextItem = -1;
                                break;
                            }
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        pendingContextGroup = -1;
                        pendingContextItem = -1;
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, group);
            }
        } else {
            switch (group) {
                case CONTEXT_MENU_RINGTONE: {
                    setRingtoneOrSound(position, RingtoneManager.TYPE_RINGTONE);
                    break;
                }
                case CONTEXT_MENU_NOTIFICATION: {
                    setRingtoneOrSound(position, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                }
                case CONTEXT_MENU_ALARM: {
                    setRingtoneOrSound(position, RingtoneManager.TYPE_ALARM);
                    break;
                }
            }
            pendingContextGroup = -1;
            pendingContextItem = -1;
        }
    }

    /**
     * OK and Cancel share one listener that tells them apart by the button code; dismissing the
     * dialog goes to the cancel listener.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener onCancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(onCancelListener).create().show();
    }

    /**
     * Completes a storage permission request. Only a first result of GRANTED sets the sound, using
     * the row stored in pendingContextItem; the pending action is cleared afterwards in every
     * case, including unknown codes passed to the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case CONTEXT_MENU_RINGTONE: {
                if (grantResults.length > 0) {
                    if (grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                        setRingtoneOrSound(pendingContextItem, RingtoneManager.TYPE_RINGTONE);
                    }
                }
                break;
            }
            case CONTEXT_MENU_NOTIFICATION: {
                if (grantResults.length > 0) {
                    if (grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                        setRingtoneOrSound(pendingContextItem, RingtoneManager.TYPE_NOTIFICATION);
                    }
                }
                break;
            }
            case CONTEXT_MENU_ALARM: {
                if (grantResults.length > 0) {
                    if (grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                        setRingtoneOrSound(pendingContextItem, RingtoneManager.TYPE_ALARM);
                    }
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
        pendingContextGroup = -1;
        pendingContextItem = -1;
    }

    /**
     * Explains the need for write-settings access and, on OK, opens the system screen for this app
     * with REQUEST_MOD_SYSTEM. The pending action stays stored until onActivityResult checks the
     * outcome; declining or dismissing clears it.
     */
    private void requestWriteSettings(int group, int position) {
        pendingContextGroup = group;
        pendingContextItem = position;
        showPermissionDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case Dialog.BUTTON_POSITIVE: {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        Uri uri = Uri.parse("package:com.mivorio.dev854418.app973990");
                        intent.setData(uri);
                        startActivityForResult(intent, REQUEST_MOD_SYSTEM);
                        break;
                    }
                    case Dialog.BUTTON_NEGATIVE: {
                        pendingContextGroup = -1;
                        pendingContextItem = -1;
                        break;
                    }
                    default: {
                        pendingContextGroup = -1;
                        pendingContextItem = -1;
                        break;
                    }
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                pendingContextGroup = -1;
                pendingContextItem = -1;
            }
        });
    }

    /**
     * Below API 23 there is no separate grant, so the check passes.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= 23) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    /**
     * Receives fetched stream statistics, or StreamStats.empty(), for a live item. The task and
     * item are cleared at once; the dialog work is posted to the main-thread handler so it runs on
     * the UI thread whatever thread called this.
     */
    void onTrackInfoLoaded(final AudioItem item,
                                   final StreamStats stats) {
        trackInfoTask = null;
        gettingTrackInfoItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(DIALOG_GET_TRACK_INFO);
                    // The stats are compared by reference to StreamStats.empty(). With real stats
                    // the title gains the song after two line separators, e.g. "Jazz FM" and "Some
                    // Song" give "Jazz FM", a blank line, then "Some Song"; the stats section
                    // lists online or offline status, current and unique listeners, peak, maximum
                    // and bitrate, one per line.
                    if (stats != null && stats != StreamStats.empty()) {
                        String lineSep = System.getProperty("line.separator");
                        if (stats.getSongTitle().length() > 0) {
                            trackInfoTitle = item.title + lineSep + lineSep + stats.getSongTitle();
                        } else {
                            trackInfoTitle = item.title;
                        }
                        trackInfoShoutcast = getString(stats.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + lineSep;
                        trackInfoShoutcast += getString(R.string.metadata_current_listeners, stats.currentListeners, stats.uniqueListeners) + lineSep;
                        trackInfoShoutcast += getString(R.string.metadata_peak_listeners, stats.peakListeners) + lineSep;
                        trackInfoShoutcast += getString(R.string.metadata_max_listeners, stats.maxListeners) + lineSep;
                        trackInfoShoutcast += getString(R.string.metadata_bitrate, stats.bitrate);
                    } else {
                    	trackInfoTitle = item.title;
                        trackInfoShoutcast = "";
                    }
                    // Artist, album and year are emptied so onPrepareDialog hides those sections
                    // for streams; the description comes from the item and the dialog opens
                    // scrolled to the top.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    isTrackInfoChanged(item.uri);
                }
            });
        }
    }
    
    /**
     * Returns true only for a non-null uri that differs from lastBadHtml. Example: with
     * lastBadHtml null, any non-null uri gives true; a null uri always gives false.
     */
    private boolean isTrackInfoChanged(String html) {
        if (html != null && !html.equals(lastBadHtml)) {
            return true;
        }
        return false;
    }
    
    /**
     * Builds the two managed dialogs once. The info dialog keeps its inflated view in
     * trackInfoView for onPrepareDialog and the scroll save, and clears showingTrackInfo on OK or
     * cancel. The progress dialog is indeterminate, and cancelling it cancels the running fetch
     * and discards the dialog so a later request builds a fresh one.
     */
    @Override
    protected Dialog onCreateDialog(int dialogId) {
        Dialog result;
        
        switch(dialogId) {
            case DIALOG_TRACK_INFO: {
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

                result = new android.support.v7.app.AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        showingTrackInfo = false;
                    }

                }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        showingTrackInfo = false;
                    }

                }).create();
                break;
            }
            case DIALOG_GET_TRACK_INFO: {
                ProgressDialog pd = new ProgressDialog(this);
                result = pd;
                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            gettingTrackInfoItem = null;
                            removeDialog(DIALOG_GET_TRACK_INFO);
                        }
                    }
                });
    
                break;
            }
            default:
                result = super.onCreateDialog(dialogId);
        }
        return result;
    }

    /**
     * Runs on every showDialog. For the info dialog it copies the stored strings into the view,
     * showing a heading, rule and text only when the text is non-empty and hiding all three
     * otherwise; an empty title gets a placeholder. For the progress dialog it starts the fetch
     * for gettingTrackInfoItem.
     */
    @Override
    protected void onPrepareDialog(int dialogId, Dialog dialog) {
        super.onPrepareDialog(dialogId, dialog);
        
        if (dialogId == DIALOG_TRACK_INFO) {
            // Nothing is filled while the dialog is not meant to be showing or its view is
            // missing.
            if (!showingTrackInfo || trackInfoView == null) {
                return;
            }
            TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);
            if (tv != null) {
                if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                    tv.setText(trackInfoTitle);
                } else {
                    tv.setText(getString(R.string.track_has_no_title));
                }
            }
            View infoLine = trackInfoView.findViewById(R.id.artist_heading);
            View smallLine = trackInfoView.findViewById(R.id.artist_line);
            tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
            if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                if (infoLine != null) {
                    infoLine.setVisibility(View.VISIBLE);
                }
                if (smallLine != null) {
                    smallLine.setVisibility(View.VISIBLE);
                }
                if (tv != null) {
                    tv.setText(trackInfoArtist);
                    tv.setVisibility(View.VISIBLE);
                }
            } else {
                if (infoLine != null) {
                    infoLine.setVisibility(View.GONE);
                }
                if (smallLine != null) {
                    smallLine.setVisibility(View.GONE);
                }
                if (tv != null) {
                    tv.setVisibility(View.GONE);
                }
            }
            infoLine = trackInfoView.findViewById(R.id.album_heading);
            smallLine = trackInfoView.findViewById(R.id.album_line);
            tv = (TextView) trackInfoView.findViewById(R.id.album_text);
            if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                if (infoLine != null) {
                    infoLine.setVisibility(View.VISIBLE);
                }
                if (smallLine != null) {
                    smallLine.setVisibility(View.VISIBLE);
                }
                if (tv != null) {
                    tv.setText(trackInfoAlbum);
                    tv.setVisibility(View.VISIBLE);
                }
            } else {
                if (infoLine != null) {
                    infoLine.setVisibility(View.GONE);
                }
                if (smallLine != null) {
                    smallLine.setVisibility(View.GONE);
                }
                if (tv != null) {
                    tv.setVisibility(View.GONE);
                }
            }
            infoLine = trackInfoView.findViewById(R.id.year_heading);
            smallLine = trackInfoView.findViewById(R.id.year_line);
            tv = (TextView) trackInfoView.findViewById(R.id.year_text);
            if (trackInfoYear != null && trackInfoYear.length() > 0) {
                if (infoLine != null) {
                    infoLine.setVisibility(View.VISIBLE);
                }
                if (smallLine != null) {
                    smallLine.setVisibility(View.VISIBLE);
                }
                if (tv != null) {
                    tv.setText(trackInfoYear);
                    tv.setVisibility(View.VISIBLE);
                }
            } else {
                if (infoLine != null) {
                    infoLine.setVisibility(View.GONE);
                }
                if (smallLine != null) {
                    smallLine.setVisibility(View.GONE);
                }
                if (tv != null) {
                    tv.setVisibility(View.GONE);
                }
            }
            infoLine = trackInfoView.findViewById(R.id.shoutcast_heading);
            smallLine = trackInfoView.findViewById(R.id.shoutcast_line);
            tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
            if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                if (infoLine != null) {
                    infoLine.setVisibility(View.VISIBLE);
                }
                if (smallLine != null) {
                    smallLine.setVisibility(View.VISIBLE);
                }
                if (tv != null) {
                    tv.setText(trackInfoShoutcast);
                    tv.setVisibility(View.VISIBLE);
                }
            } else {
                if (infoLine != null) {
                    infoLine.setVisibility(View.GONE);
                }
                if (smallLine != null) {
                    smallLine.setVisibility(View.GONE);
                }
                if (tv != null) {
                    tv.setVisibility(View.GONE);
                }
            }
            infoLine = trackInfoView.findViewById(R.id.description_heading);
            smallLine = trackInfoView.findViewById(R.id.description_line);
            tv = (TextView) trackInfoView.findViewById(R.id.description_text);
            if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                if (infoLine != null) {
                    infoLine.setVisibility(View.VISIBLE);
                }
                if (smallLine != null) {
                    smallLine.setVisibility(View.VISIBLE);
                }
                if (tv != null) {
                    tv.setText(trackInfoDescription);
                    tv.setVisibility(View.VISIBLE);
                    // The scroll is posted so it runs after the new text has been laid out;
                    // scrolling right away could be clamped to the old content height.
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
                if (infoLine != null) {
                    infoLine.setVisibility(View.GONE);
                }
                if (smallLine != null) {
                    smallLine.setVisibility(View.GONE);
                }
                if (tv != null) {
                    tv.setVisibility(View.GONE);
                }
            }
        } else if (dialogId == DIALOG_GET_TRACK_INFO) {
            // Picks a fetch by item kind: live streams query stream statistics, or report empty
            // stats at once when isTrackInfoChanged is false; assets are read from an
            // AssetFileDescriptor; anything else is fetched by URI. Each task reports through a
            // listener built with this activity and the item.
            AudioItem item = gettingTrackInfoItem;
            if (item != null) {
                if (item.type.isLiveStream()) {
                    if (isTrackInfoChanged(item.uri)) {
                        gettingTrackInfoItem = item;
                        Shoutcastradio_1582649110_2ee89f1b0a_StreamInfoListener onStreamFinished = new Shoutcastradio_1582649110_2ee89f1b0a_StreamInfoListener(this, item);
                        StreamInfoTask task = new StreamInfoTask(onStreamFinished);
                        trackInfoTask = task;
                        task.execute(new String[]{item.uri});
                    } else {
                        onTrackInfoLoaded(item, StreamStats.empty());
                    }
                } else {
                    gettingTrackInfoItem = item;
                    Shoutcastradio_1582649110_2ee89f1b0a_TrackDetailsListener onFinished = new Shoutcastradio_1582649110_2ee89f1b0a_TrackDetailsListener(this, item);
					if (item.isAsset()) {
	                    AssetInfoTask task = new AssetInfoTask(onFinished);
	                    trackInfoTask = task;
	                    try {
	                        // Asset names are relative to the playlist folder when one is set,
	                        // e.g. folder "radio" and uri "a.mp3" open "radio/a.mp3".
	                        String filename = item.uri;
	                        String audioFolder = playlist != null ? playlist.folder : null;
	                        if (audioFolder != null && !"".equals(audioFolder)) {
	                            filename = audioFolder + "/" + filename;
	                        }
	                        task.execute(new AssetFileDescriptor[]{getAssets().openFd(filename)});
	                    } catch (IOException e) {
	                        // If the asset cannot be opened the fetch is abandoned and the item's
	                        // basic info is shown through a posted runnable instead.
	                        e.printStackTrace();
	                        trackInfoTask = null;
	                        gettingTrackInfoItem = null;
	                        if (handler != null) {
	                            handler.post(new Shoutcastradio_1582649110_2ee89f1b0a_ShowItemInfo(this, item));
	                        }
	                    }
					} else {
	                    RemoteInfoTask task = new RemoteInfoTask(onFinished);
	                    trackInfoTask = task;
	                    task.execute(new String[]{item.uri});
					}
                }
            } else if (handler != null) {
                // Without an item to fetch, a posted runnable reports the error.
                handler.post(new Shoutcastradio_1582649110_2ee89f1b0a_ShowTrackInfoError(this));
            }
        }
    }

    /**
     * On return from the write-settings screen, a granted access continues the pending action to
     * the storage permission step; a refusal drops it. Other request codes only reach the base
     * class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        switch (requestCode) {
            case REQUEST_MOD_SYSTEM: {
                if (canWriteSettings()) {
                    if (pendingContextGroup != -1 && pendingContextItem != -1) {
                        requestRingtoneAccess(pendingContextGroup, pendingContextItem);
                    }
                } else {
                    pendingContextGroup = -1;
                    pendingContextItem = -1;
                }
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, resultData);
    }

    /**
     * A device counts as a phone unless the telephony service reports no phone type; a missing
     * TelephonyManager is treated as a phone.
     */
    private boolean isPhoneDevice() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Validates and then hands the work to SetRingtoneService. The checks run in order: storage
     * mounted, playlist present, valid row, not a live stream, and for the ringtone type a phone
     * device; each failure shows its own toast and stops. The service gets the item, the playlist
     * folder and the RingtoneManager type.
     */
    private void setRingtoneOrSound(int position, int ringtoneType) {
        if (isExternalStorageMounted()) {
            AudioItem item;
            if (playlist != null) {
                item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                        return;
                    }
                    
                    if (!isPhoneDevice() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                    
                    Intent msgIntent = new Intent(this, SetRingtoneService.class);
                    msgIntent.putExtra("com.mivorio.dev854418.app973990.SetRingtoneService.AUDIO_ITEM", item);
                    msgIntent.putExtra("com.mivorio.dev854418.app973990.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    msgIntent.putExtra("com.mivorio.dev854418.app973990.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                    startService(msgIntent);
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
                
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Maps the three RingtoneManager types to their display names; any other value throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE: {
                return getString(R.string.ringtone);
            }

            case RingtoneManager.TYPE_NOTIFICATION: {
                return getString(R.string.notification_sound);
            }

            case RingtoneManager.TYPE_ALARM: {
                return getString(R.string.alarm_sound);
            }

            default: {
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
            }
        }
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
    
    /**
     * Builds share text for one item. With a title the result is the title, then any of artist,
     * album and year in brackets joined by ", ", then the URI when it is shareable. Example: title
     * "Song", artist "A", no album, year "1999" gives "Song (A, 1999)". Without a title only the
     * URI is used.
     */
    private String buildItemText(AudioItem item) {
        String itemText = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                itemText = title;
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean haveArtist = artist != null && artist.length() > 0;
                boolean haveAlbum = album != null && album.length() > 0;
                boolean haveYear = year != null && year.length() > 0;
                if (haveArtist || haveAlbum || haveYear) {
                    itemText += " (";
                    if (haveArtist) {
                        itemText += artist;
                        if (haveAlbum) {
                            itemText += ", ";
                            itemText += album;
                        }
                        if (haveYear) {
                            itemText += ", ";
                            itemText += year;
                        }
                    } else {
                        if (haveAlbum) {
                            itemText += album;
                            if (haveYear) {
                                itemText += ", ";
                                itemText += year;
                            }
                        } else if (haveYear) {
                            itemText += year;
                        }
                    }
                    itemText += ")";
                }
                
                if (item.isUriShareable()) {
                    if (itemText.length() > 0) {
                        itemText += " ";
                    }
                    itemText += item.uri;
                }
            } else {
                String filename = item.uri;
                if (filename != null && filename.length() > 0) {
                    itemText = item.uri;
                }
            }
        }
        // Non-empty text is wrapped in the listening-to string; empty text is returned as is so
        // callers can fall back to the app name.
        return itemText.length() > 0 ? getString(R.string.listening_to, itemText) : itemText;
    }
    
    /**
     * Handles the control bar. Play, pause and stop become service intents; previous and next go
     * to the service only when it holds this playlist and otherwise just move the local selection
     * and redraw the list. The shuffle and repeat indicators cycle the stored modes.
     */
    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        int id = v.getId();
        // Play hands the playlist to the service and asks for its current index; with no playlist,
        // index 0 is sent.
        if (id == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 3;
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                int playlistIndex = 0;
                if (playlist != null) {
                    playlistIndex = playlist.getCurrentIndex();
                }
                intent.putExtra("com.mivorio.dev854418.app973990.extra.TRACK_INDEX", playlistIndex);
                intent.putExtra("com.mivorio.dev854418.app973990.extra.PLAYER_TYPE", 3);
                startService(intent);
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
            if (isPlaylistPlaying()) {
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
            if (isPlaylistPlaying()) {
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
            // Shuffle toggles between SEQUENTIAL and SHUFFLE based on the stored mode, with a
            // toast naming the new state.
            if (getPlaybackMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                setPlaybackMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setPlaybackMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat) {
            // Repeat cycles through the stored mode: OFF to ONE_TRACK, ONE_TRACK to ALL_TRACKS,
            // ALL_TRACKS back to OFF, each with its own toast. A missing preference counts as OFF.
            Playlist.RepeatMode oldMode = Playlist.RepeatMode.valueOf(getPlayerPreferences().getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
            Playlist.RepeatMode newMode;
            switch (oldMode) {
                case OFF: {
                    newMode = Playlist.RepeatMode.ONE_TRACK;
                    setRepeatMode(newMode, getString(R.string.repeating_current_song));
                    break;
                }

                case ONE_TRACK: {
                    newMode = Playlist.RepeatMode.ALL_TRACKS;
                    setRepeatMode(newMode, getString(R.string.repeating_all_songs));
                    break;
                }

                case ALL_TRACKS: {
                    newMode = Playlist.RepeatMode.OFF;
                    setRepeatMode(newMode, getString(R.string.repeat_is_off));
                    break;
                }

                default:
                    break;
            }
        }
    }

    /**
     * Shows the spinner by expanding the refresh action view. Without the item the request is
     * remembered in startProgressWhenReady, and onCreateOptionsMenu honours it later.
     */
    private void startRefreshAnimation() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Collapses the spinner if shown and drops any request still waiting for the menu.
     */
    private void stopRefreshAnimation() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }

    /**
     * Refreshes the title, time and play/pause buttons, but only when the service holds this
     * playlist. The title is written only when no title view is held, which happens after onStop
     * or playTrackAt clear it. A position of -1 shows "0:00", and while playing progressUpdater is
     * scheduled one second ahead.
     */
    private void updateNowPlayingUi() {
        if (audioService != null && isPlaylistPlaying()) {
            if (audioService.hasTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int seekPosition = audioService.getPosition();
                if (seekPosition != -1) {
                    setTimeText(TimeFormatter.format(seekPosition));
                } else {
                	setTimeText("0:00");
                }
                if (audioService.isPlaying() && timeCurrentView != null) {
                	timeCurrentView.postDelayed(progressUpdater, 1000);
                }
            } else {
            	setTimeText("0:00");
            }
            setPlayPauseVisible(audioService.isPlaying());
        }
    }

    /**
     * Asks the manager service to load the playlist file and accept it only if not older than the
     * given age; the result comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
     */
    private void loadPlaylistService(long maxAgeMillisecs) {
        Intent intent = new Intent("com.mivorio.dev854418.app973990.Shoutcastradio_1582649110_2ee89f1b0a.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1582649110_2ee89f1b0a_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.FILENAME", "Shoutcastradio_1582649110_2ee89f1b0a_playlist.json");
        intent.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
        startService(intent);
    }

    /**
     * The playlist to save is handed over through the static setPlaylist before the intent starts
     * the service, so the service reads the current playlist.
     */
    private void savePlaylistService() {
        Intent intent = new Intent("com.mivorio.dev854418.app973990.Shoutcastradio_1582649110_2ee89f1b0a.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1582649110_2ee89f1b0a_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.FILENAME", "Shoutcastradio_1582649110_2ee89f1b0a_playlist.json");
        Shoutcastradio_1582649110_2ee89f1b0a_PlaylistManager.setPlaylist(playlist);
        startService(intent);
    }

    // Hands a freshly loaded playlist to the service, carrying over the track that is currently playing
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.checkState();
                // When the service's playlist no longer matches our old one but isSameAs the new
                // one, the playing position is carried over. The service's own index is kept if
                // the item there is the service's current item; otherwise the current item is
                // looked up in the new list, first as an item and then by URI. Example: the
                // service plays "b.mp3" at old index 3 and the new list has it at 5, so the new
                // list's index becomes 5. An index of -1 or out of range leaves the new list's
                // index alone.
                if (!servicePlaylist.matches(playlist)) {
                    // A service busy with an unrelated playlist keeps it; the new list is not
                    // handed over.
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The new list takes the service's playback state so the rows show the right
                // status.
                newPlaylist.playbackState = audioService.getPlaybackState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

    /**
     * Shows exactly one of play and pause: pause only when the caller reports playing and the
     * service holds this playlist, play in all other cases. Missing buttons are looked up lazily.
     */
    private void setPlayPauseVisible(boolean playing) {
        boolean isPlaying;
        isPlaying = playing && isPlaylistPlaying();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Empty or null text shows nothing; otherwise the shared Toast is created on first use, given
     * the text and shown.
     */
    private void showStatusToast(String text) {
        if (text != null && text.length() > 0) {
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null) {
                statusToast.setText(text);
                statusToast.show();
            }
        }
    }

    /**
     * Looks up the time view on first use and writes the text when the view exists.
     */
    private void setTimeText(String timeText) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(timeText);
        }
    }

    private void setTrackTitle(String trackTitle) {
        // The text is stored even when the view is missing, so onSaveInstanceState keeps it and
        // onCreate can restore it.
        statusText = trackTitle;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(trackTitle);
        }
    }

    /**
     * Ticks the position display once a second while the service is playing. It reschedules itself
     * through the seek bar when one is held, else through the time view, and stops once the
     * service is no longer playing. A position of -1 shows "0:00".
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int seekPosition = audioService.getPosition();
                    if (seekPosition != -1) {
                        seekBar.setProgress(seekPosition);
                        setTimeText(TimeFormatter.format(seekPosition));

                    } else {
                        seekBar.setProgress(seekPosition);
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                	int seekPosition = audioService.getPosition();
                    if (seekPosition != -1) {
                        setTimeText(TimeFormatter.format(seekPosition));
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
     * Reconciles cache records with the files on disk and with playback, then redraws the list if
     * anything changed. The work happens in doInBackground and reads the activity's playlist and
     * services through the activity field; onPostExecute runs on the UI thread.
     */
    final class CacheSyncTask extends AsyncTask {
        Shoutcastradio_1582649110_2ee89f1b0a activity;

        @Override
        protected final Object doInBackground(Object[] arg0) {
            boolean updateList = false;
            
            // A file counts as present only when caching is enabled, the record has a file name
            // and that file exists. So with caching off every pinned item loses its flag and every
            // DOWNLOADED item falls back to NONE.
            if (activity.playlist != null && activity.audioCacheService != null) {
                boolean cache = CachePolicy.isCachingEnabled();
                boolean autoDownload = CachePolicy.isAutoDownloadEnabled();
                boolean isCurrentList = false;
                AudioItem playingItem;
                
                if (activity.audioService != null) {
                    isCurrentList = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    // When the service is not on this playlist, playingItem is an empty item, so
                    // no row is treated as the playing one.
                    playingItem = isCurrentList ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int limit = activity.playlist.size();
                    for (int j = 0; j < limit && !isCancelled(); j++) {
                        AudioItem item = activity.playlist.getItem(j);
                        if (item != null) {
                            String uri = item.uri;
                            boolean isPlayingItem = item.isSameAs(playingItem);
                            if (activity.audioCacheService.hasItem(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getCacheItem(uri);
                                // Pinned records lose their flag when the file is gone. DOWNLOADED
                                // records are flagged when the file exists and reset to NONE when
                                // it does not; either way the list is redrawn.
                                if (cacheItem.pinned) {
                                    boolean exists = cache && activity.audioCacheService != null && 
                                        cacheItem.fileName != null && cacheItem.fileName.length() > 0 &&
                                        new File(activity.audioCacheService.getFilePath(cacheItem.fileName)).exists();
                                    if (!exists) {
                                        activity.audioCacheService.setFlag(uri, false);
                                        updateList = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean exists = cache && activity.audioCacheService != null && 
                                        cacheItem.fileName != null && cacheItem.fileName.length() > 0 &&
                                        new File(activity.audioCacheService.getFilePath(cacheItem.fileName)).exists();
                                    if (exists) {
                                        activity.audioCacheService.setFlag(uri, true);
                                    } else {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                    updateList = true;
                                }
                                CacheItem.CacheState state = cacheItem.state;
                                // With auto-download on, QUEUED downloadable non-live items are
                                // started. A row still marked PLAYING or STREAMING that is not the
                                // service's current item on this playlist is set to STOPPED.
                                if (autoDownload && state == CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isLiveStream()) {
                                        activity.audioCacheService.startDownload(item.uri);
                                    }
                                } else if (state == CacheItem.CacheState.PLAYING || 
                                    state == CacheItem.CacheState.STREAMING) {
                                    if (!isCurrentList || !isPlayingItem) {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                        updateList = true;
                                    }
                                }
                            }
                            // The playing row is then marked STREAMING or PLAYING by how the
                            // service plays it, or PAUSED; a stopped service leaves it unchanged.
                            if (isCurrentList && isPlayingItem) {
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.STREAMING);
                                    } else {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.PLAYING);
                                    }
                                    updateList = true;
                                } else if (activity.audioService.isPaused()) {
                                    activity.audioCacheService.setState(uri, CacheItem.CacheState.PAUSED);
                                    updateList = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without a service only the file checks run; playback states are left as they
                    // are.
                    int limit = activity.playlist.size();
                    for (int j = 0; j < limit && !isCancelled(); j++) {
                        AudioItem item = activity.playlist.getItem(j);
                        if (item != null) {
                            String uri = item.uri;
                            if (activity.audioCacheService.hasItem(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getCacheItem(uri);
                                if (cacheItem.pinned) {
                                    boolean exists = cache && activity.audioCacheService != null && 
                                        cacheItem.fileName != null && cacheItem.fileName.length() > 0 &&
                                        new File(activity.audioCacheService.getFilePath(cacheItem.fileName)).exists();
                                    if (!exists) {
                                        activity.audioCacheService.setFlag(uri, false);
                                        updateList = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean exists = cache && activity.audioCacheService != null && 
                                        cacheItem.fileName != null && cacheItem.fileName.length() > 0 &&
                                        new File(activity.audioCacheService.getFilePath(cacheItem.fileName)).exists();
                                    if (exists) {
                                        activity.audioCacheService.setFlag(uri, true);
                                    } else {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                    updateList = true;
                                }
                            }
                        }
                    }
                }
            }
            
            return updateList;
        }
        
        @Override
        protected final void onPostExecute(Object result) {
            Boolean update = (Boolean) result;
            if (!isCancelled() && update) {
                if (activity.recyclerView != null) {
                    RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
        
        @Override
        protected final void onCancelled() {
        }
    }


    /**
     * Applies AudioService broadcasts to the control bar and list. Every broadcast is ignored
     * unless the service holds this playlist, so playback of another screen's list does not touch
     * this bar.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            
            if (!isPlaylistPlaying()) {
                return;
            }

            if ("com.mivorio.dev854418.app973990.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev854418.app973990.extra.STATE");
                intent.getIntExtra("com.mivorio.dev854418.app973990.extra.PLAYER_TYPE", 0);
                // An unknown or missing state name makes valueOf throw, since Enum.valueOf accepts
                // only constant names and rejects null.
                AudioService.PlaybackState playbackState = AudioService.PlaybackState.valueOf(state);
                switch (playbackState) {
                    // Stopped resets progress and time, shows play, ends the blink with the time
                    // visible, and clears the title unless it already shows the no-track
                    // placeholder.
                    case Stopped: {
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
                    }
                    // Preparing shows the service's now-playing text and the pause button at once,
                    // and resets progress to zero until positions arrive.
                    case Preparing: {
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        setPlayPauseVisible(true);
                        if (blinkTimer != null && timeCurrentView != null) {
                            blinkTimer.stop();
                            timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        break;
                    }
                    case Playing: {
                        updateNowPlayingUi();
                        
                        setPlayPauseVisible(true);
                        if (blinkTimer != null && timeCurrentView != null) {
                            blinkTimer.stop();
                            timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        
                        break;
                    }
                    // Paused shows play and starts the blink, which continues until another state
                    // stops it.
                    case Paused: {
                        setPlayPauseVisible(false);
                        if (blinkTimer != null) {
                            blinkTimer.start();
                        }
                        break;
                    }
                    default:
                        break;
                }
                // Each state change redraws the list so row icons follow the service.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev854418.app973990.broadcast.POSITION_CHANGED".equals(action)) {
                // The seek position defaults to 0 when the extra is missing; the seek bar moves
                // only when one is held, and the time text is always updated.
                if (seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev854418.app973990.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    setTimeText(TimeFormatter.format(seekPosition));
                } else {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev854418.app973990.extra.SEEK_POSITION", 0);
                    setTimeText(TimeFormatter.format(seekPosition));
                }
            } else if ("com.mivorio.dev854418.app973990.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.mivorio.dev854418.app973990.extra.NOW_PLAYING_TEXT");
                // An empty now-playing text becomes the no-track placeholder. A real text arriving
                // while the service is stopped and a real title is shown clears the title instead,
                // matching the Stopped handling.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.no_track);
                } else if (audioService != null
                        && audioService.getPlaybackState() == AudioService.PlaybackState.Stopped
                        && statusText != null && !statusText.equals(getString(R.string.no_track))) {
                    nowPlayingText = "";
                }
                setTrackTitle(nowPlayingText);
            } else if ("com.mivorio.dev854418.app973990.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev854418.app973990.broadcast.ERROR".equals(action)) {
                // Errors replace the title with the message; broadcasts without a message are
                // ignored.
                String errorMessage = intent.getStringExtra("com.mivorio.dev854418.app973990.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {}
    }
    
    /**
     * Reacts to the manager service's results. LOADED and EXPANDED install the new playlist with
     * the stored repeat and shuffle modes, sync it into the service and refresh the list.
     * NOT_LOADED falls back to expanding from resources, and an expand error only stops the
     * spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Playlist newPlaylist;
            
            if ("com.mivorio.dev854418.app973990.Shoutcastradio_1582649110_2ee89f1b0a.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the playlist field is replaced, so it compares the service
                // against the old list: the service gets the new list only if it held none or held
                // the old one.
                boolean updatePlaylist = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
                
                Playlist.RepeatMode oldRepeatMode = Playlist.RepeatMode.valueOf(getPlayerPreferences().getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
                Playlist.ShuffleMode shuffleMode = getPlaybackMode();
                
                newPlaylist = Shoutcastradio_1582649110_2ee89f1b0a_PlaylistManager.getPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = oldRepeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    updatePlaylistAdapter();
                    // A freshly loaded list is written back through the manager so the stored copy
                    // carries the current modes.
                    savePlaylistService();
                    if (updatePlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    updateNowPlayingUi();
                    // Restarts the blink if the service is paused on this list, since the Paused
                    // broadcast may have come before the list was installed.
                    if (audioService != null && isPlaylistPlaying() && 
                    	audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                        if (blinkTimer != null) {
                            blinkTimer.start();
                        }
                    }
                }
	        } else if ("com.mivorio.dev854418.app973990.Shoutcastradio_1582649110_2ee89f1b0a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
	            expandPlaylist();
            } else if ("com.mivorio.dev854418.app973990.Shoutcastradio_1582649110_2ee89f1b0a.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same install steps as a load, minus the save, because the expand request already
                // asked the service to save afterwards; the spinner stops even when no playlist
                // came back.
                boolean updatePlaylist = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));

                Playlist.RepeatMode oldRepeatMode = Playlist.RepeatMode.valueOf(getPlayerPreferences().getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
                Playlist.ShuffleMode shuffleMode = getPlaybackMode();

                newPlaylist = Shoutcastradio_1582649110_2ee89f1b0a_PlaylistManager.getPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = oldRepeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    updatePlaylistAdapter();
                    if (updatePlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                stopRefreshAnimation();
            } else if ("com.mivorio.dev854418.app973990.Shoutcastradio_1582649110_2ee89f1b0a.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.mivorio.dev854418.app973990.Shoutcastradio_1582649110_2ee89f1b0a.PlaylistManager.broadcast.ERROR".equals(action)) {
                String response = intent.getStringExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.STATUS");
                if (response != null) {
                    // The status string must name a PlaylistStatus constant or valueOf throws;
                    // only ERROR_EXPANDING has a visible effect, stopping the spinner.
                    PlaylistStatus status = PlaylistStatus.valueOf(response);
                    switch (status) {
                        case ERROR_LOADING: break;
                        case ERROR_SAVING: break;
                        case ERROR_EXPANDING: {
                            stopRefreshAnimation();
                            break;
                        }
                        default: break;
                    }
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!"com.mivorio.dev854418.app973990.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.mivorio.dev854418.app973990.SetRingtoneService.ERROR".equals(action);
            }
        }
    }
}
