/*
 * Runs a radio playlist screen. It lists the tracks in a RecyclerView, binds to AudioService for
 * playback, sends that service play, pause, stop, next and previous requests as service intents,
 * and keeps the on-screen controls in step through local broadcasts. The playlist is either built
 * at once from resource arrays or, when Playlist.isExpandable says so, requested from the playlist
 * manager service, whose LOADED, NOT_LOADED and EXPANDED broadcasts replace the playlist field and
 * hand it to the bound service. onStart binds the service and registers the receivers, and onStop
 * undoes both, so service-driven UI updates arrive only between those two calls. Context menu
 * actions chain a track info fetch through managed dialogs 3 and 2, and a sound setting through
 * write-settings and storage permission checks before SetRingtoneService is started.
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

public class Shoutcastradio_1582649450_139cf545eb extends MivorioActivity implements View.OnClickListener,
        PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

    private static boolean active = true;
    /**
     * One checker shared by every instance of this screen; isParentReachable passes it this
     * activity and the fixed key "material".
     */
    private static MivorioActivity.ParentChecker parentHelper = new MivorioActivity.ParentChecker();

    /**
     * Vibrant swatch colour from onToolbarSwatchReady, applied as the background of the player
     * control bar.
     */
    private int toolbarColor;
    /**
     * Last text handed to setTrackTitle, kept even when the title view is absent. It is saved
     * under "StatusText" and reapplied in onCreate, and the Stopped and now-playing handlers
     * compare it with the no_track string.
     */
    private String statusText;
    /**
     * Taken from the binder in onServiceConnected and cleared in onDestroy; it stays null until
     * the first connection, so every use below checks it first.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioReceiver;
    private boolean cacheServiceBound;
    /**
     * Set from the binder when the cache service connects. While it is null, the download and
     * delete context actions fall back to starting AudioCacheService with explicit intents.
     */
    private AudioCacheService cacheService;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * Local (in-process) broadcast manager; the receivers registered on it in onStart are
     * unregistered from it in onStop.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * Background reconciliation of cache states; onStop cancels it and drops the reference.
     */
    private CacheSyncTask cacheTask;

    /// Dialog for displaying track info
    private View trackInfoView;
    /**
     * Vertical scroll of the track info dialog. It is read from the live view in
     * onSaveInstanceState, restored in onCreate with a default of 0, reset to 0 for each new
     * result and reapplied in onPrepareDialog.
     */
    int trackInfoScrollY;
    /**
     * The trackInfo* strings are filled by applyTrackInfo and read by onPrepareDialog, where a
     * null or empty value hides that section's heading, line and text.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Track whose info is being fetched. The context menu sets it before showDialog(3), it is
     * parcelled under "GettingTrackInfo" across recreation, and it is cleared when a result
     * arrives, the fetch fails or the progress dialog is cancelled.
     */
    AudioItem pendingItem;
    /**
     * Task currently fetching track info; held so the progress dialog's cancel and onDestroy can
     * cancel it.
     */
    BackgroundTask trackInfoTask;
    /**
     * Compared with a live stream's uri in isNewTrackHtml: when they are equal, no stream query is
     * made and empty stats are shown instead. It is saved and restored under "LastBad7Html".
     */
    volatile String lastBadHtml;

    /**
     * True when the resource arrays mark the playlist as expandable. In that case the playlist
     * comes from the manager service, is saved in onStop and is re-read in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * Set only on a fresh launch that did not come from a notification. It is consumed once, by
     * the service connection or by refreshPlaylistAdapter, to start track 0 when the service is
     * idle.
     */
    private boolean pendingAutoPlay;
    /**
     * Set by onRetainCustomNonConfigurationInstance and cleared in onPause.
     */
    private boolean configChanging;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    /**
     * The refresh menu item. It is null until onCreateOptionsMenu runs, and stays null when that
     * item is removed, which is why startRefreshAnimation may have to defer.
     */
    private MenuItem refreshItem;
    /**
     * Records a refresh-progress request made before the menu existed; onCreateOptionsMenu honours
     * it once refreshItem is found.
     */
    private boolean startProgressWhenReady;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; it is true for expandable
     * playlists and is saved across recreation.
     */
    private boolean needRefreshAction;
    /**
     * True while the track info dialog is meant to be visible. onPrepareDialog fills the views
     * only when it is set, and the dialog's OK and cancel handlers clear it.
     */
    boolean showingTrackInfo;

    /**
     * Playlist shown in the list. It is replaced wholesale by loaded or expanded playlists, and by
     * the service's own instance when both describe the same list.
     */
    private Playlist playlist;
    private PlaylistLoadTask playlistLoader;

    // player controls
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * -1 until onCreate asks AppInfo for the theme; used to get the app name for share text.
     */
    int themeId = -1;
    /**
     * Sound type (1 ringtone, 2 notification, 3 alarm) of a permission flow still in progress,
     * with -1 meaning none. It survives the dialog and the settings-screen round trip and is reset
     * after every outcome.
     */
    private int permissionRequestCode = -1;
    /**
     * Track row the pending permission flow applies to, with -1 meaning none; paired with
     * permissionRequestCode.
     */
    private int permissionTrackIndex = -1;
    private PlayerType playerMode = PlayerType.STREAM;
    /**
     * One Toast reused by showToast, so a new message replaces the current one instead of queueing
     * behind it.
     */
    private Toast toast = null;
    /**
     * Starting value only: applyToolbarColor, run at the end of onCreate, replaces it before any
     * tint uses it.
     */
    private int toolbarDarkColor = -536870913;
    private int toolbarSwatchColor = -536870913;
    private boolean serviceBound = false;
    /**
     * Set before bindService, so that a second onStart, or playTrack, does not bind again while a
     * connection is still pending. onStop unbinds when either this or serviceBound is set.
     */
    private boolean bindingInProgress = false;
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareOptionEnabled = true;
    private boolean timeVisible = false;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it run
     * on the UI thread; onTrackInfoLoaded relies on this.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation read once in onCreate.
     */
    private int rotation = -1;
    /**
     * Row index from the "AutoPlayTrack" intent extra, with -1 meaning none. It is played when the
     * service connects or the adapter refreshes, whichever finds both a playlist and a service,
     * and is then reset.
     */
    private int autoPlayTrack = -1;

    /**
     * Receives the AudioService instance, reconciles its playlist with the one shown here and
     * performs any pending autoplay.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder must be a ServiceBinder whose serviceReference holds an AudioService,
            // otherwise this cast throws; the null checks below allow for get() yielding null.
            audioService = (AudioService) ((ServiceBinder) service).serviceReference.get();
            serviceBound = true;
            isTimeDisplayEnabled();
            updatePlayerUi();

            // if playback is paused, blink the current time
            if (audioService != null && isPlaylistActive()
                    && audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                // Restarts the time-label blink after rebinding to a paused player on this
                // playlist, because onStop stopped the blinker.
                startBlinking(Shoutcastradio_1582649450_139cf545eb.this);
            }

            // Make sure we use the same playlist as the service
            if (playlist != null && audioService != null) {
                // A non-empty service playlist that isSameAs ours is adopted, so both share one
                // object and its current index; otherwise the service gets our playlist.
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (playlist.isSameAs(servicePlaylist)) {
                        playlist = servicePlaylist;
                        audioService.playerType = 3;
                        audioService.setAutoPlay(isCacheEnabled());
                        // Example: the service is already playing list P and this screen built an
                        // equal P', so the field becomes P and the adapter is pointed at it; with
                        // an empty service list, P' is handed over instead.
                        isCacheEnabled();

                        // Update the display
                        PlaylistAdapter recyclerAdapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (recyclerAdapter != null) {
                            recyclerAdapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    // Service is fresh from the factory
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(isCacheEnabled());
                }
                isCacheEnabled();
                // play the selected track
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    pendingAutoPlay = false;
                    return;
                }
                if (pendingAutoPlay) {
                    // Track 0 starts only when the service is stopped, or is paused on some other
                    // playlist; a player already playing, or paused on this list, is left alone.
                    if (audioService.isStopped() || (audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist()))) {
                        playTrack(0);
                    }
                    pendingAutoPlay = false;
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName cname) {
            // Only the flag is cleared; audioService keeps its last reference until onDestroy.
            serviceBound = false;
        }
    };

    /**
     * Gives the cache service two file names in order: the shared "audio_cache.dat" for
     * mergeAndDelete, then this screen's own file as the current one.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            cacheService = (AudioCacheService) ((ServiceBinder) service).serviceReference.get();
            cacheServiceBound = true;
            cacheService.mergeAndDelete("audio_cache.dat");
            cacheService.setCurrentFile("Shoutcastradio_1582649450_139cf545eb_cache.dat");
            isCacheEnabled();
        }

        @Override
        public void onServiceDisconnected(ComponentName cname) {
            cacheServiceBound = false;
            playlistLoader = null;
            isCacheEnabled();
        }
    };

    /**
     * Each run flips the time label: timeVisible holds the visibility to apply next. For example,
     * false hides the label and sets it to true, so the next run shows it again.
     */
    private BlinkTimer blinker = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                if (timeVisible) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                timeVisible = !timeVisible;
            }
        }
    });

    /**
     * Reads the service position once per run and reschedules itself every 1000 ms only while the
     * service reports playing, so it stops by itself on pause or stop. A position of -1 shows
     * "0:00".
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                // With a seek bar, both the bar and the label follow the position; without one,
                // the second path below updates only the label.
                if (seekBar != null) {
                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(formatTime(position));
                    } else {
                        seekBar.setProgress(position);
                        setCurrentTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        // Re-schedule the progress updater if the player is
                        // playing
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                    return;
                }
                isTimeDisplayEnabled();
                int position = audioService.getPosition();
                if (position != -1) {
                    setCurrentTime(formatTime(position));
                } else {
                    setCurrentTime("0:00");
                }
                if (audioService.isPlaying()) {
                    // Re-schedule the progress updater if the player is
                    // playing
                    currentTimeView.postDelayed(progressUpdater, 1000L);
                }
            }
        }
    };

    // Called from the track info listeners once the info has been fetched
    @Override
    protected boolean isParentReachable() {
        return parentHelper.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Class names come from the activity_000_classes string array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Shoutcastradio_1582649450_139cf545eb_activity_title);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here: the control views must be inflated before they are wired, the bundle
        // must be read before the playlist source is chosen, and applyToolbarColor runs last so
        // that it tints views that already exist.
        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Shoutcastradio_1582649450_139cf545eb_activity_title);

        ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (controlsStub != null) {
            // The stub is replaced by the radio_controls layout. NO_ID lets the inflated root keep
            // the id from its own layout, and an inflation that yields null leaves the stub
            // hidden.
            controlsStub.setLayoutResource(R.layout.radio_controls);
            controlsStub.setInflatedId(View.NO_ID);
            View inflated = controlsStub.inflate();
            if (inflated == null) {
                controlsStub.setVisibility(View.GONE);
            }
        }

        if (playButton == null) {
            // The three buttons are looked up only when still null, and all report to this
            // activity's onClick.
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

        // Get a reference to the recycler
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // R.id.recycler must exist in audio_main; it is dereferenced without a check, and later
        // code such as playTrack assumes it too.
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (themeId == -1) {
            themeId = AppInfo.getThemeId(this);
        }

        // Becomes true when the activity is recreated during a track info fetch; together with
        // showingTrackInfo it selects the max age passed to loadPlaylist.
        boolean gettingTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            // Every key read here must match the one written in onSaveInstanceState.
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                gettingTrackInfo = true;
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
                // Puts the last title back on screen straight away, before the service reconnects.
                setTrackTitle(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();
        boolean fromNotification = false;
        if (intent != null) {
            // Example: a fresh launcher start with no extras gives autoPlayTrack -1 and
            // pendingAutoPlay true; after a rotation the bundle is non-null, so pendingAutoPlay is
            // false; a notification launch also gives false.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }
        pendingAutoPlay = (savedInstanceState == null) && !fromNotification;

        // determine where to get the playlist from
        if (!Shoutcastradio_1582649450_139cf545eb_PlaylistManager.isLoadingOrExpanding(this)) {
            // Determine if the playlist is expandable
            playlistExpandable =
                    Playlist.isExpandable(this, R.array.Shoutcastradio_1582649450_139cf545eb_track_types, R.array.Shoutcastradio_1582649450_139cf545eb_track_files);

            if (playlistExpandable) {
                needRefreshAction = true;
                long maxAgeMillis = 0L;
                // A max age of 0 is passed instead when the track info dialog was showing or its
                // fetch was in progress.
                if (!showingTrackInfo && !gettingTrackInfo) {
                    // 24 hours (1000 * 3600 * 24 ms) if not showing track info
                    maxAgeMillis = 86400000L;
                }
                loadPlaylist(maxAgeMillis);
            } else {
                // Non-expandable playlist, just load the tracks
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                // Built straight from the four parallel resource arrays, with the saved shuffle
                // mode and repeat OFF; the owner class name ties the list to this screen.
                builder.name = "Shoutcastradio_1582649450_139cf545eb/radio_playlist_10";
                builder = builder.addTracks(this, R.array.Shoutcastradio_1582649450_139cf545eb_track_files, R.array.Shoutcastradio_1582649450_139cf545eb_track_titles,
                        R.array.Shoutcastradio_1582649450_139cf545eb_track_descriptions, R.array.Shoutcastradio_1582649450_139cf545eb_track_types);
                builder.source = Playlist.PlaylistSource.AUTOMATIC;
                builder.shuffleMode = getShuffleMode();
                builder.repeatMode = Playlist.RepeatMode.OFF;
                builder.ownerClassName = getClass().getName();
                playlist = builder.build();
                refreshPlaylistAdapter();
            }
        } else {
            // Only a fresh launch recomputes the flags; a recreated activity keeps the values
            // restored from the bundle.
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable =
                        Playlist.isExpandable(this, R.array.Shoutcastradio_1582649450_139cf545eb_track_types, R.array.Shoutcastradio_1582649450_139cf545eb_track_files);
            }

            // If the playlist manager is still busy, show the refresh action
            if (Shoutcastradio_1582649450_139cf545eb_PlaylistManager.isExpanding(this)) {
                // Shows the progress indicator at once, or defers it until the menu exists, while
                // an expansion is already running.
                startRefreshAnimation();
            }
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout layout = (LinearLayout) this.findViewById(R.id.contentAdLayout);
        AdHelper.show(this, layout);

        Display rotater = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (rotater != null) {
            rotation = rotater.getRotation();
        }

        // Set up the player controls
        applyToolbarColor(-1);
    }

    /**
     * A color of -1 means "use the toolbar theme's primary colour", keeping the current value when
     * no theme is set; any other value is used directly. The result tints the play, pause and stop
     * icons (SRC_IN keeps each icon's shape and replaces its colour) and colours the title and
     * time text.
     */
    private void applyToolbarColor(int color) {
        if (color == -1) {
            int theme = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
            if (theme != 0) {
                toolbarDarkColor = ThemeUtils.getPrimaryColor(ThemeUtils.themeFromAttr(this, theme));
            }
        } else {
            toolbarDarkColor = color;
        }
        toolbarSwatchColor = toolbarDarkColor;
        int theme = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
        if (theme != 0) {
            // The swatch colour starts as the dark colour and becomes the theme's secondary colour
            // when a toolbar theme is set.
            toolbarSwatchColor = ThemeUtils.getSecondaryColor(ThemeUtils.themeFromAttr(this, theme), toolbarDarkColor);
        }
        ImageView playImage = (ImageView) findViewById(R.id.play);
        if (playImage != null) {
            playImage.setColorFilter(toolbarDarkColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseImage = (ImageView) findViewById(R.id.pause);
        if (pauseImage != null) {
            pauseImage.setColorFilter(toolbarDarkColor, PorterDuff.Mode.SRC_IN);
        }
        TextView trackTitle = (TextView) findViewById(R.id.track_title);
        if (trackTitle != null) {
            trackTitle.setTextColor(toolbarDarkColor);
        }
        TextView currentTime = (TextView) findViewById(R.id.time_current);
        if (currentTime != null) {
            currentTime.setTextColor(toolbarDarkColor);
        }
        ImageView stopImage = (ImageView) findViewById(R.id.stop);
        if (stopImage != null) {
            stopImage.setColorFilter(toolbarDarkColor, PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    protected void onToolbarSwatchReady(int vibrantColor, int correctedColor) {
        if (vibrantColor != -1) {
            toolbarColor = vibrantColor;
            LinearLayout controlLayout = (LinearLayout) findViewById(R.id.music_controls);
            if (controlLayout != null) {
                controlLayout.setBackgroundColor(toolbarColor);
            }
        }
        applyToolbarColor(correctedColor);
    }

    private static String getEventKey() {
        // Yields "radio_event".
        return "Radio".toLowerCase() + "_event";
    }

    @Override
    public void onStart() {
        super.onStart();

        playerMode = PodcastPreferences.getPlayerType(this);

        // Bind to the service used for playback
        if (!serviceBound && !bindingInProgress) {
            bindingInProgress = true;
            // START action with player type 3; BIND_AUTO_CREATE creates the service when it is not
            // running.
            Intent intent = new Intent("com.mivorio.dev854418.app973990.audio.action.START",
                    null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev854418.app973990.extra.PLAYER_TYPE", 3);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        // Subscribes to the service's state, now-playing text, position, track change and error
        // broadcasts.
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev854418.app973990.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev854418.app973990.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev854418.app973990.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev854418.app973990.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev854418.app973990.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                broadcastManager.registerReceiver(audioReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev854418.app973990.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev854418.app973990.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }

        // Subscribes to the playlist manager's loaded, not-loaded, saved, expanded and error
        // results for this screen.
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev854418.app973990.Shoutcastradio_1582649450_139cf545eb.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev854418.app973990.Shoutcastradio_1582649450_139cf545eb.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev854418.app973990.Shoutcastradio_1582649450_139cf545eb.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev854418.app973990.Shoutcastradio_1582649450_139cf545eb.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev854418.app973990.Shoutcastradio_1582649450_139cf545eb.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }

        // Does nothing until the service has connected, and the connection callback calls it again
        // once it has.
        updatePlayerUi();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // If something else might have changed the playlist, we need to re-load it
        if (playlistExpandable) {
            AdHelper.refresh();
            PlaylistStatus status = Shoutcastradio_1582649450_139cf545eb_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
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

    @Override
    public void onPause() {
        // Persists the scroll position and playback state each time the screen leaves the
        // foreground.
        super.onPause();
        savePlayerState();
        configChanging = false;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout layout = (LinearLayout) this.findViewById(R.id.contentAdLayout);
        AdHelper.show(this, layout);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (currentTimeView != null) {
            // progressUpdater may have been posted on the seek bar instead of this label; both
            // views post to the UI thread's queue.
            currentTimeView.removeCallbacks(progressUpdater);
        }

        if (playlistExpandable && !Shoutcastradio_1582649450_139cf545eb_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }
        // Also unbinds a connection that was requested but has not connected yet.
        if (serviceBound || bindingInProgress) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            bindingInProgress = false;
        }
        if (blinker != null) {
            blinker.stop();
        }
        if (audioReceiver != null) {
            broadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (ringtoneReceiver != null) {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // Dropping the cached title view makes updatePlayerUi write the now-playing text again
        // after the next start.
        trackTitleView = null;
        seekBar = null;

        stopRefreshAnimation();
    }

    @Override
    public void onDestroy() {
        // onSaveInstanceState has already run, so a fetch in flight is recorded in the bundle
        // before its task is cancelled here.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingItem = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks a configuration change; the flag is reset in the following onPause.
        configChanging = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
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
     * Hands the manager an empty shell playlist with this screen's name, source, modes and owner
     * through a static setter, then starts the EXPAND action with the resource array ids, the JSON
     * file name and a save-after-expanding flag. The result returns as a PLAYLIST_EXPANDED or
     * ERROR broadcast.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev854418.app973990.Shoutcastradio_1582649450_139cf545eb.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Shoutcastradio_1582649450_139cf545eb_PlaylistManager.class);
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.name = "Shoutcastradio_1582649450_139cf545eb/radio_playlist_10";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.ownerClassName = getClass().getName();
        // The shell must be in place before startService, since the manager picks the current
        // playlist up from this static slot.
        Shoutcastradio_1582649450_139cf545eb_PlaylistManager.setCurrentPlaylist(builder.build());
        intent.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.FILES_RES_ID",
                R.array.Shoutcastradio_1582649450_139cf545eb_track_files);
        intent.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Shoutcastradio_1582649450_139cf545eb_track_titles);
        intent.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Shoutcastradio_1582649450_139cf545eb_track_descriptions);
        intent.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Shoutcastradio_1582649450_139cf545eb_track_types);
        intent.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1582649450_139cf545eb_playlist.json");
        intent.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        // The indicator stays on until PLAYLIST_EXPANDED, an ERROR_EXPANDING error or onStop stops
        // it.
        startRefreshAnimation();
    }

    ///////////////////////////////////////////////////
    // RecyclerView adapter

    private void refreshPlaylistAdapter() {
        // The adapter is created once and, after that, only given the new playlist, so the view
        // keeps its adapter instance.
        if (recyclerView == null) return;
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this,
                    playlist, R.layout.audio_list_row_shoutcastradio_1582649450_139cf545eb));
        } else {
            PlaylistAdapter recyclerAdapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (recyclerAdapter != null) {
                recyclerAdapter.setPlaylist(playlist);
            }
        }

        // Scrolls to the row index saved by savePlayerState, or to row 0.
        restoreListPosition();

        // Autoplay needs both a playlist and a service; without the service, both requests stay
        // pending for onServiceConnected.
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean isServicePlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isServicePlaylist)) {
                    // service was idle, or paused on a different playlist
                    playTrack(autoPlayTrack);
                }
                // An explicit track request is cleared even when nothing was played. Example:
                // autoPlayTrack 2 while the service is playing this list, so no play request is
                // sent, and the 2 is dropped.
                autoPlayTrack = -1;
            } else {
                if (!pendingAutoPlay) {
                    // Returns before the pendingAutoPlay reset below, which is harmless because
                    // the flag is already false.
                    return;
                }
                boolean isServicePlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isServicePlaylist)) {
                    // service was idle, or paused on a different playlist
                    playTrack(0);
                }
            }
            pendingAutoPlay = false;
        }
    }

    @Override
    public final void onItemClick(int position) {
        // Negative positions, such as RecyclerView.NO_POSITION (-1), are ignored.
        if (position < 0) return;

        playTrack(position);
        // analytics event
        getEventKey();
        getActivityTitleForAnalytics();
    }

    /**
     * Moves the playlist's current index first, then sends the service a play request for that
     * row. Nothing is sent when the adapter has no item there or no service is connected, but the
     * index has still moved.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = null;
        if (adapter != null) {
            item = (AudioItem) adapter.getItem(position);
        }
        if (item != null && audioService != null) {
            // Hands the service this playlist and turns its auto play off before the request.
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);

            // send a play request to the service
            Intent intent = new Intent(audioService.getPlayAction(),
                    null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev854418.app973990.extra.TRACK_INDEX", position);
            // Started as well as bound, so the service receives the play request even when no
            // connection exists yet.
            startService(intent);

            // Nulling the title view makes updatePlayerUi write the new now-playing text.
            trackTitleView = null;
            if (!serviceBound) {
                bindingInProgress = true;
                // Rebinding with the same intent; onServiceConnected then refreshes the UI, so the
                // direct refresh below is skipped.
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
                return;
            }
            updatePlayerUi();
        }
    }

    ////////////////////////////////////////////////////////
    // Playlist and repeat/shuffle mode related

    /**
     * Provides the previously saved shuffle/repeat settings
     *
     * @return the preferences to load and save shuffle/repeat modes
     */
    private SharedPreferences getAudioPreferences() {
        return getSharedPreferences("com.mivorio.dev854418.app973990.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Applies the provided repeat mode and shows the given toast text.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String toastText) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }

        // Save this preference
        SharedPreferences settings = getAudioPreferences();
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * Applies the provided shuffle mode and shows the given toast text.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String toastText) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
        }
        Playlist servicePlaylist;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        } else {
            servicePlaylist = null;
        }
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;
        }

        SharedPreferences settings = getAudioPreferences();
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * Returns the shuffle mode used for this player: the saved one, else the
     * playlist's, the service's or SEQUENTIAL.
     *
     * @return a valid shuffle mode
     */
    private Playlist.ShuffleMode getShuffleMode() {
        String saved = getAudioPreferences().getString("PLAYLIST_MODE", null);
        Playlist.ShuffleMode shuffle = saved != null ? Playlist.ShuffleMode.valueOf(saved) : null;
        if (shuffle == null) {
            if (playlist != null) {
                shuffle = playlist.shuffleMode;
            } else if (audioService != null) {
                shuffle = audioService.getShuffleMode();
            } else {
                shuffle = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffle;
    }

    ///////////////////////////////////////////////////////
    // Save/restore

    private void restoreListPosition() {
        // Uses the activity's own preferences file, the same one savePlayerState writes.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int index = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * Stores the first fully visible row, or 0 when none is fully visible (-1), plus the
     * playlist's playback state name and current index, in one synchronous commit.
     */
    private void savePlayerState() {
        if (layoutManager != null) {
            int top = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (top == -1) {
                top = 0;
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", top);
                    // save player state
                    if (playlist != null) {
                        editor.putString("playbackState", playlist.playbackState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    //////////////////////////////////////////////
    // Action bar

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The share item is pinned to the toolbar or removed, and the refresh item is kept only
        // for expandable playlists.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareOptionEnabled) {
            MenuItem item = menu.findItem(R.id.share);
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
            // Runs a progress start that was deferred while refreshItem was still null.
            if (startProgressWhenReady) {
                startRefreshAnimation();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        boolean result = super.onCreateOptionsMenu(inflater, menu, false);
        return result;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean result = super.onPrepareOptionsMenu(menu);
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Repeat choices count as handled only with a playlist. The shuffle choices apply their
        // mode but leave handled false, so those selections are also passed to super.
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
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
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.goto_current_track: {
                // This screen always answers with the no-current-track message.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }
            case R.id.refresh: {
                // Saves the scroll and playback state before the expansion replaces the playlist.
                savePlayerState();
                expandPlaylist();
                // analytics event
                getEventKey();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            }
            case R.id.share: {
                // Share text is built from the service's now-playing text plus the track uri when
                // that uri is shareable. Without a track, it comes from the playlist's current
                // item, and it falls back to the app name. Example: now playing "Song A" with a
                // shareable uri U gives the listening_to text for "Song A", a space, then U.
                String shareAppSubject = "";

                if (audioService != null && audioService.hasTrack()) {
                    String trackTitle = audioService.getNowPlayingText();

                    if (trackTitle != null && trackTitle.length() > 0
                            && !trackTitle.equals(getString(R.string.no_track))) {
                        shareAppSubject = getString(R.string.listening_to, trackTitle);
                    }

                    AudioItem track = audioService.getCurrentItem();

                    if ((track != null) && (track.isUriShareable())) {
                        if (shareAppSubject.length() > 0) {
                            shareAppSubject += " ";
                        }

                        shareAppSubject += track.uri;
                    }
                } else if (playlist != null) {
                    if (playlist.getCurrentIndex() != -1) {
                        shareAppSubject = getNowPlayingText(playlist.getCurrentItem());
                    }
                }

                // in case something hasn't been playing yet
                if (shareAppSubject.length() == 0) {
                    shareAppSubject =
                            getString(R.string.listening_to, AppInfo.getAppName(this, themeId));
                }

                Intent intent = new Intent(Intent.ACTION_SEND);

                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, shareAppSubject);
                startActivity(intent);
                handled = true;
                break;
            }
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass()));
                }
                handled = true;
                break;
        }
        // Unhandled ids, and handled=false cases, fall through to the base activity.
        return handled || super.onOptionsItemSelected(item);
    }

    /////////////////////////////////////////////////
    // Context menu

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * True only when the service's playlist isSameAs the shown one. It gates the broadcast
     * receiver, the UI updates and whether prev/next go through the service.
     */
    private boolean isPlaylistActive() {
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * Callback for building the context menu that will be displayed for a
     * selected list item.
     *
     * @param menu     The menu for the current item
     * @param position The position of the currently selected item in
     *                 the adapter
     */
    @Override
    public final void populateContextMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                // group 6: track info
                menu.add(6, position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs a telephone radio.
            if (ringtoneEnabled && hasPhoneRadio()) {
                menu.add(1, position, 0,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // If there are no tracks, the item id is -1
        int position = item.getItemId();
        if (position == -1) {
            return super.onContextItemSelected(item);
        }

        AudioItem track;
        switch (item.getGroupId()) {
            case 6:
                // track info
                if (playlist == null) break;
                track = playlist.getItem(position);
                if (track != null) {
                    pendingItem = track;
                    // Dialog 3 is the progress dialog; its onPrepareDialog starts the fetch for
                    // pendingItem.
                    showDialog(3);
                }
                break;
            case 1:
                // ringtone
                if (ringtoneEnabled) {
                    // When writing system settings is already allowed, the flow goes straight on
                    // to the storage permission step; otherwise the settings screen is requested
                    // first and onActivityResult resumes the flow.
                    if (canWriteSettings()) {
                        requestSoundSetting(1, position);
                        break;
                    }
                    requestWriteSettingsPermission(1, position);
                }
                break;
            case 2:
                // notification sound
                if (notificationEnabled) {
                    if (canWriteSettings()) {
                        requestSoundSetting(2, position);
                        break;
                    }
                    requestWriteSettingsPermission(2, position);
                }
                break;
            case 3:
                // alarm sound
                if (alarmEnabled) {
                    if (canWriteSettings()) {
                        requestSoundSetting(3, position);
                        break;
                    }
                    requestWriteSettingsPermission(3, position);
                }
                break;
            case 4:
                // share
                if (shareEnabled) {
                    Intent shareIntent = null;
                    if (playlist != null) {
                        track = playlist.getItem(position);
                        if (track != null) {
                            // getNowPlayingText returns "" when the track has neither title nor
                            // uri, so the app-name text is used instead.
                            String trackText = getNowPlayingText(track);

                            // in case something hasn't been playing yet
                            if (trackText.length() == 0) {
                                trackText = getString(R.string.listening_to,
                                        AppInfo.getAppName(this, themeId));
                            }

                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, trackText);
                        } else {
                            Toast.makeText(this,
                                    R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;
            // Downloads the track and plays it afterwards. A PendingIntent carrying a full PLAY
            // request, with row, player type, playlist id, manager prefix, optional title and a
            // nested playlist-load PendingIntent, is handed to the cache service for use when the
            // download finishes.
            case 11:
                // download to the cache and play when done
                if (playlist == null) break;
                track = playlist.getItem(position);
                if (track != null && track.isDownloadable() && !track.type.isLiveStream()) {
                    // Each PendingIntent gets its own request code from RequestCodes.next(), so
                    // the nested load intent and the play intent do not replace one another.
                    int pendingRequestCode = RequestCodes.next();
                    Playlist currentPlaylist = playlist;
                    String trackTitle = track.title;
                    Intent playIntent = new Intent("com.mivorio.dev854418.app973990.audio.action.PLAY", null,
                            this, AudioService.class);
                    playIntent.putExtra("com.mivorio.dev854418.app973990.extra.TRACK_INDEX", position);
                    playIntent.putExtra("com.mivorio.dev854418.app973990.extra.PLAYER_TYPE", 3);
                    if (currentPlaylist != null) {
                        playIntent.putExtra("com.mivorio.dev854418.app973990.extra.PLAYLIST_ID", currentPlaylist.id);
                    }
                    playIntent.putExtra("com.mivorio.dev854418.app973990.extra.PLAYLIST_MANAGER_PREFIX",
                            Shoutcastradio_1582649450_139cf545eb_PlaylistManager.getActionPrefix());
                    if (trackTitle != null && !trackTitle.isEmpty()) {
                        playIntent.putExtra("com.mivorio.dev854418.app973990.extra.TITLE", trackTitle);
                    }

                    // lets the service reload the playlist file if needed
                    Intent playlistIntent = Shoutcastradio_1582649450_139cf545eb_PlaylistManager.createLoadIntent(this,
                            "Shoutcastradio_1582649450_139cf545eb_playlist.json");
                    playIntent.putExtra("com.mivorio.dev854418.app973990.extra.PLAYLIST_LOAD_INTENT",
                            PendingIntent.getService(this, RequestCodes.next(), playlistIntent, 0));

                    PendingIntent playPendingIntent = PendingIntent.getService(this, pendingRequestCode,
                            playIntent, 0);
                    if (playPendingIntent != null) {
                        // Uses the bound cache service directly when there is one; otherwise it
                        // starts AudioCacheService with a DOWNLOAD intent carrying the uri,
                        // autoplay true and the play PendingIntent.
                        if (cacheService != null) {
                            cacheService.queueDownload(track.uri,
                                    false, true, playPendingIntent);
                        } else {
                            Intent downloadIntent = new Intent("com.mivorio.dev854418.app973990.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.mivorio.dev854418.app973990.extra.FROM_URI",
                                    track.uri);
                            downloadIntent.putExtra("com.mivorio.dev854418.app973990.extra.AUTOPLAY",
                                    true);
                            downloadIntent.putExtra("com.mivorio.dev854418.app973990.extra.AUTOPLAY_INTENT",
                                    playPendingIntent);
                            startService(downloadIntent);
                        }
                        // analytics event
                        getEventKey();
                        getActivityTitleForAnalytics();
                    } else {
                        Toast.makeText(this,
                                R.string.error_unable_to_start_audio_service,
                                Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case 12:
                // download to the cache
                if (playlist == null) break;
                track = playlist.getItem(position);
                // Only downloadable tracks that are not live streams are fetched, both here and in
                // group 11.
                if (track != null && track.isDownloadable() && !track.type.isLiveStream()) {
                    if (cacheService != null) {
                        cacheService.startDownload(track.uri);
                    } else {
                        Intent downloadIntent =
                                new Intent("com.mivorio.dev854418.app973990.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                        downloadIntent.putExtra("com.mivorio.dev854418.app973990.extra.FROM_URI",
                                track.uri);
                        downloadIntent.putExtra("com.mivorio.dev854418.app973990.extra.AUTOPLAY",
                                false);
                        startService(downloadIntent);
                    }
                }
                break;
            case 13:
                // Cancelling needs the bound cache service; there is no intent fallback.
                if (playlist == null || cacheService == null) break;
                track = playlist.getItem(position);
                if (track != null) {
                    cacheService.cancelDownload(track.uri);
                }
                break;
            case 14:
            // Groups 14 and 15 both start playback of the row.
            case 15:
                playTrack(position);
                // analytics event
                getEventKey();
                getActivityTitleForAnalytics();
                break;
            case 16:
                // pause
                if (audioService != null && playlist != null
                        && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;
            case 17:
                // stop
                if (audioService != null && playlist != null
                        && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;
            case 18:
                // clear the playback position
                if (audioService != null && playlist != null) {
                    boolean userDataPresent = false;
                    if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);
                        if (cacheService != null) {
                            cacheService.setIndex(playlist.getUri(position), 0);
                        }
                        userDataPresent = true;
                    } else if (cacheService != null) {
                        cacheService.setIndex(playlist.getUri(position), 0);
                        userDataPresent = true;
                    }
                    if (userDataPresent) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 19:
                // delete from the cache
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        if (cacheService != null) {
                            cacheService.deleteCache(audioItem.uri);
                        } else {
                            Intent deleteIntent =
                                    new Intent("com.mivorio.dev854418.app973990.AudioCache.action.DELETE",
                                            null, getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.mivorio.dev854418.app973990.extra.FROM_URI",
                                    audioItem.uri);
                            startService(deleteIntent);
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    /**
     * typeCode doubles as the permission request code, so onRequestPermissionsResult can map 1, 2
     * and 3 back to the sound type. Example: typeCode 2 with storage permission already granted
     * calls setAudioAsSound(position, TYPE_NOTIFICATION) and clears the pending state at once.
     */
    private void requestSoundSetting(int typeCode, int position) {
        // Check that we have permission to write files
        permissionRequestCode = typeCode;
        permissionTrackIndex = position;
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // When the system suggests a rationale, the app's own explanation dialog comes first,
            // and only its OK button issues the real request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String status = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener buttonClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Reads the field at click time; it still holds typeCode because
                                // nothing clears it until the flow ends.
                                ActivityCompat.requestPermissions(Shoutcastradio_1582649450_139cf545eb.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                permissionRequestCode = -1;
                                permissionTrackIndex = -1;
                                break;
                        }
                    }
                };
                DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        permissionRequestCode = -1;
                        permissionTrackIndex = -1;
                    }
                };
                showPermissionDialog(status, buttonClickListener, onCancelListener);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, typeCode);
            }
        } else {
            switch (typeCode) {
                case 1:
                    setAudioAsSound(position, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setAudioAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setAudioAsSound(position, RingtoneManager.TYPE_ALARM);
                    break;
            }

            permissionRequestCode = -1;
            permissionTrackIndex = -1;
        }
    }

    /**
     * One listener serves both buttons and tells them apart by the `which` argument; the cancel
     * listener covers back-press dismissal.
     */
    private void showPermissionDialog(String status,
                                      DialogInterface.OnClickListener buttonClickListener,
                                      DialogInterface.OnCancelListener onCancelListener) {
        android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(this).setMessage(status);
        dialogBuilder.setPositiveButton(android.R.string.ok, buttonClickListener)
                .setNegativeButton(android.R.string.cancel, buttonClickListener)
                .setOnCancelListener(onCancelListener)
                .create()
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case 1:
                if ((grantResults.length > 0)
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setAudioAsSound(permissionTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if ((grantResults.length > 0)
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setAudioAsSound(permissionTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if ((grantResults.length > 0)
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setAudioAsSound(permissionTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        permissionRequestCode = -1;
        permissionTrackIndex = -1;
    }

    /**
     * Stores the pending request, then explains it in a dialog. OK opens the system write-settings
     * screen for result code 50, and cancelling clears the pending state.
     */
    private void requestWriteSettingsPermission(int requestCode, int position) {
        permissionRequestCode = requestCode;
        permissionTrackIndex = position;
        String status = getString(R.string.write_settings_permission_request);
        DialogInterface.OnClickListener buttonClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent permissionIntent = new Intent(
                                Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        // The package URI must name this app's installed package, or the settings
                        // screen opens for another app.
                        permissionIntent.setData(Uri.parse("package:com.mivorio.dev854418.app973990"));
                        startActivityForResult(permissionIntent, 50);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        permissionRequestCode = -1;
                        permissionTrackIndex = -1;
                        break;
                }
            }
        };
        DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                permissionRequestCode = -1;
                permissionTrackIndex = -1;
            }
        };
        showPermissionDialog(status, buttonClickListener, onCancelListener);
    }

    private boolean canWriteSettings() {
        // Below API 23 (M) the permission is granted at install time, so this is always true
        // there.
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) || Settings.System.canWrite(this);
    }

    //////////////////////////////////////////////////
    // AudioTrackInfo

    void onTrackInfoLoaded(final AudioItem item, final StreamStats stats) {
        trackInfoTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Order matters: the progress dialog is removed first, the fields are filled,
                    // and showingTrackInfo is set before showDialog(2), because onPrepareDialog
                    // fills the views only while that flag is true.
                    removeDialog(3);
                    applyTrackInfo(Shoutcastradio_1582649450_139cf545eb.this, item, stats);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isNewTrackHtml(item.uri);
                }
            });
        }
    }

    /**
     * True for any non-null value that differs from lastBadHtml. Example: lastBadHtml null and uri
     * "x" gives true; a null uri gives false.
     */
    private boolean isNewTrackHtml(String html) {
        return html != null && !html.equals(lastBadHtml);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 2: {
                // track info
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog =
                        new android.support.v7.app.AlertDialog.Builder(this)
                                .setTitle(R.string.track_info_dialog_title)
                                .setView(trackInfoView)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        showingTrackInfo = false;
                                    }
                                })
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialogInterface) {
                                        showingTrackInfo = false;
                                    }
                                }).create();
                break;
            }
            case 3: {
                // progress while the track info is fetched
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        // Cancels the fetch and removes the dialog, so the next showDialog(3)
                        // builds a fresh one and starts a new fetch; nothing happens when no task
                        // is running.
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
            }
        }

        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 2: {
                if (showingTrackInfo && trackInfoView != null) {
                    TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleText != null) {
                        // The title always shows, falling back to the no-title string; each later
                        // section is shown only when its value is non-empty.
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            titleText.setText(trackInfoTitle);
                        } else {
                            titleText.setText(getString(R.string.track_has_no_title));
                        }
                    }
                    View heading = trackInfoView.findViewById(R.id.artist_heading);
                    View line = trackInfoView.findViewById(R.id.artist_line);
                    TextView valueView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (valueView != null) {
                            valueView.setText(trackInfoArtist);
                            valueView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (valueView != null) {
                            valueView.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    valueView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (valueView != null) {
                            valueView.setText(trackInfoAlbum);
                            valueView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (valueView != null) {
                            valueView.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    valueView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (valueView != null) {
                            valueView.setText(trackInfoYear);
                            valueView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (valueView != null) {
                            valueView.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    valueView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (valueView != null) {
                            valueView.setText(trackInfoShoutcast);
                            valueView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (valueView != null) {
                            valueView.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    valueView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (valueView != null) {
                            valueView.setText(trackInfoDescription);
                            valueView.setVisibility(View.VISIBLE);
                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // Posted so the offset is applied after the dialog has been laid
                                // out; an earlier scrollTo would be clamped against content that
                                // has not been measured yet.
                                scrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (valueView != null) {
                            valueView.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            }
            case 3: {
                // Chooses a fetch by track type. Live streams get a stream-stats query, or
                // immediate empty stats when the uri matches lastBadHtml; assets are read through
                // a file descriptor; anything else goes to RemoteInfoTask. A null pendingItem
                // posts the error runnable instead.
                AudioItem item = pendingItem;
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        if (isNewTrackHtml(item.uri)) {
                            pendingItem = item;
                            Shoutcastradio_1582649450_139cf545eb_StreamInfoListener listener =
                                    new Shoutcastradio_1582649450_139cf545eb_StreamInfoListener(this, item);
                            StreamInfoTask streamTask = new StreamInfoTask(listener);
                            trackInfoTask = streamTask;
                            streamTask.execute(item.uri);
                            return;
                        }
                        onTrackInfoLoaded(item, StreamStats.empty());
                        return;
                    }
                    pendingItem = item;
                    Shoutcastradio_1582649450_139cf545eb_TrackDetailsListener listener =
                            new Shoutcastradio_1582649450_139cf545eb_TrackDetailsListener(this, item);
                    if (item.isAsset()) {
                        AssetInfoTask assetTask = new AssetInfoTask(listener);
                        trackInfoTask = assetTask;
                        try {
                            String filename = item.uri;
                            String playlistFolder = playlist != null ? playlist.folder : null;
                            // Asset paths are prefixed with the playlist folder when one is set.
                            // Example: folder "radio" and uri "a.mp3" give "radio/a.mp3", while a
                            // null or empty folder leaves "a.mp3".
                            String path = playlistFolder != null && !"".equals(playlistFolder)
                                    ? playlistFolder + "/" + filename : filename;
                            assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                            return;
                        } catch (IOException e1) {
                            // When the asset cannot be opened, the fetch state is cleared and the
                            // item's own info is shown through ShowItemInfo.
                            e1.printStackTrace();
                            trackInfoTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new Shoutcastradio_1582649450_139cf545eb_ShowItemInfo(this, item));
                            }
                            return;
                        }
                    }
                    RemoteInfoTask uriTask = new RemoteInfoTask(listener);
                    trackInfoTask = uriTask;
                    uriTask.execute(item.uri);
                    return;
                }
                if (handler != null) {
                    handler.post(new Shoutcastradio_1582649450_139cf545eb_ShowTrackInfoError(this));
                }
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 50: returned from the write settings screen
        if (requestCode == 50) {
            // The result code is ignored; the check is whether writing settings is allowed now. If
            // so, and a request is pending, the flow continues into the storage permission step.
            if (canWriteSettings()) {
                if (permissionRequestCode != -1 && permissionTrackIndex != -1) {
                    requestSoundSetting(permissionRequestCode, permissionTrackIndex);
                }
            } else {
                permissionRequestCode = -1;
                permissionTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Determines if the telephone radio can be used or not.
     *
     * @return true if the telephone radio can be used to make a phone call,
     * or false otherwise
     */
    private boolean hasPhoneRadio() {
        boolean hasRadio = true;
        TelephonyManager telephonyManager =
                (TelephonyManager) getSystemService(
                        Context.TELEPHONY_SERVICE);
        if (telephonyManager != null
                && telephonyManager
                .getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
            hasRadio = false;
        }
        return hasRadio;
    }

    /**
     * Checks in order that external storage is mounted, there is a playlist, the row is valid, the
     * track is not a live stream, and, for ringtones only, that the device has a phone radio. Each
     * failure shows its own toast. Example: a notification sound on a device without a radio still
     * proceeds.
     */
    private void setAudioAsSound(int position, int type) {
        if (isExternalStorageMounted()) {
            AudioItem item = null;
            if (playlist != null) {
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        Toast.makeText(
                                Shoutcastradio_1582649450_139cf545eb.this,
                                getString(R.string.unable_to_set_live_stream,
                                        getSoundTypeName(type)),
                                Toast.LENGTH_LONG).show();
                    } else if (hasPhoneRadio() || type != RingtoneManager.TYPE_RINGTONE) {
                        // SetRingtoneService receives the item, the playlist folder and the
                        // RingtoneManager type, and reports back with the broadcasts
                        // SetRingtoneReceiver listens for.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev854418.app973990.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev854418.app973990.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        intent.putExtra("com.mivorio.dev854418.app973990.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    } else {
                        Toast.makeText(
                                Shoutcastradio_1582649450_139cf545eb.this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(Shoutcastradio_1582649450_139cf545eb.this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(Shoutcastradio_1582649450_139cf545eb.this,
                        R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(Shoutcastradio_1582649450_139cf545eb.this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getSoundTypeName(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps the three RingtoneManager types to display names and throws for any other value; every
     * caller in this class passes one of those three.
     */
    private String getSoundTypeName(int type) {
        String soundTypeName;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                soundTypeName = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                soundTypeName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                soundTypeName = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(type));
        }

        return soundTypeName;
    }

    //////////////////////////////////////////////
    // Player controls & indicators

    @Override
    public void onClick(View v) {
        // Play, pause and stop are sent to the service as intents; prev and next go through the
        // service only when it is on this playlist; the indicators toggle shuffle and repeat.
        if (v == null) return;

        switch (v.getId()) {
            case R.id.play:
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;

                    Intent intent = new Intent(audioService.getPlayAction(),
                            null, Shoutcastradio_1582649450_139cf545eb.this, audioService.getClass());
                    // The playlist's current index is sent, or 0 when there is no playlist.
                    int playlistPosition = 0;
                    if (playlist != null) {
                        playlistPosition = playlist.getCurrentIndex();
                    }
                    intent.putExtra("com.mivorio.dev854418.app973990.extra.TRACK_INDEX", playlistPosition);
                    intent.putExtra("com.mivorio.dev854418.app973990.extra.PLAYER_TYPE", 3);

                    startService(intent);

                    // analytics event
                    getEventKey();
                    getActivityTitleForAnalytics();
                }
                break;
            case R.id.pause:
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(),
                            null, Shoutcastradio_1582649450_139cf545eb.this, audioService.getClass()));
                }
                break;
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(),
                            null, Shoutcastradio_1582649450_139cf545eb.this, audioService.getClass()));
                }
                break;
            case R.id.prev:
                if (isPlaylistActive()) {
                    startService(new Intent(audioService.getPreviousAction(),
                            null, this, audioService.getClass()));
                } else {
                    // Without an active service playlist, only the local index moves and the list
                    // redraws; no playback starts.
                    if (playlist != null) {
                        playlist.previous();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case R.id.next:
                if (isPlaylistActive()) {
                    startService(new Intent(audioService.getNextAction(),
                            null, Shoutcastradio_1582649450_139cf545eb.this, audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.advance(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                                .show();
                    }
                }
                break;
            case R.id.indicator_shuffle:
                // Toggle shuffle mode
                Playlist.ShuffleMode mode = getShuffleMode();
                // Example: SEQUENTIAL becomes SHUFFLE; any other mode, including one taken from
                // the service, becomes SEQUENTIAL.
                if (mode == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
                break;
            case R.id.indicator_repeat:
                // Cycle through OFF -> ONE_TRACK -> ALL_TRACKS -> OFF
                Playlist.RepeatMode repeat = Playlist.RepeatMode.valueOf(
                        getAudioPreferences().getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
                switch (repeat) {
                    case OFF:
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(Playlist.RepeatMode.OFF,
                                getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    /**
     * Expanding the refresh item's action view serves as the progress indicator; with no item yet,
     * the request is recorded in startProgressWhenReady.
     */
    private void startRefreshAnimation() {
        // if the menu item isn't ready yet, start once it is
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Also clears a deferred request, so a later onCreateOptionsMenu does not start the indicator.
     */
    private void stopRefreshAnimation() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
        }
        startProgressWhenReady = false;
    }

    /**
     * Acts only when the service is on this playlist. The title is written only when
     * trackTitleView is null, that is after onStop or playTrack, then the time label is set,
     * progress polling is restarted while playing, and the play/pause buttons are updated.
     */
    private void updatePlayerUi() {
        if (audioService != null && isPlaylistActive()) {
            // Update track name
            if (audioService.hasTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int currentPosition = audioService.getPosition();
                if (currentPosition != -1) {
                    setCurrentTime(TimeFormatter.format(currentPosition));
                } else {
                    setCurrentTime("0:00");
                }
                if (audioService.isPlaying() && currentTimeView != null) {
                    // Re-schedule the progress updater if the player is
                    // playing
                    currentTimeView.removeCallbacks(progressUpdater);
                    currentTimeView.postDelayed(progressUpdater, 1000L);
                }
            } else {
                // Stopped
                setCurrentTime("0:00");
            }

            setPlayingState(audioService.isPlaying());
        }
    }

    /**
     * Asks the manager to read the saved JSON playlist file no older than maxAgeMillis; the answer
     * arrives as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which triggers an expansion.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev854418.app973990.Shoutcastradio_1582649450_139cf545eb.PlaylistManager.action.LOAD",
                null, this, Shoutcastradio_1582649450_139cf545eb_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1582649450_139cf545eb_playlist.json");
        intent.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    private void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev854418.app973990.Shoutcastradio_1582649450_139cf545eb.PlaylistManager.action.SAVE",
                null, this, Shoutcastradio_1582649450_139cf545eb_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1582649450_139cf545eb_playlist.json");
        // The manager reads the playlist to save from its static slot, so it is set before the
        // SAVE action starts.
        Shoutcastradio_1582649450_139cf545eb_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Play and pause visibility are mutually exclusive. Example: playing=true while the service
     * holds another playlist leaves play visible and pause hidden.
     */
    private void setPlayingState(boolean playing) {
        // Playing only counts if this playlist is the one in the service
        boolean playingHere = playing && isPlaylistActive();

        // Show the "Pause" icon while playing, the "Play" icon otherwise
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playingHere) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playingHere) {
                pauseButton.setVisibility(View.VISIBLE);
                return;
            }
            pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * Empty or null text shows nothing; otherwise the single Toast gets the new text, so quick
     * toggles replace rather than stack.
     */
    private void showToast(String toastText) {
        if (toastText != null && toastText.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(toastText);
                toast.show();
            }
        }
    }

    private void setCurrentTime(String timeText) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(timeText);
        }
    }

    /**
     * statusText is updated even when the view is missing, so the text still survives recreation
     * through the bundle.
     */
    private void setTrackTitle(String trackTitle) {
        statusText = trackTitle;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(trackTitle);
        }
    }

    /**
     * Builds "title (album, artist, year)", leaving out empty parts, and appends the uri when it
     * is shareable, all wrapped in the listening_to string. Example: title "Song", empty album,
     * artist "Band", year "1999", uri not shareable gives the listening_to text for "Song (Band,
     * 1999)". Without a title the uri alone is used, and with neither the result is "".
     */
    private String getNowPlayingText(AudioItem audioItem) {
        String trackText = "";

        if (audioItem != null) {
            String trackTitle = audioItem.title;

            if (trackTitle != null && trackTitle.length() > 0) {
                String trackAlbum = audioItem.album;
                String trackArtist = audioItem.artist;
                String trackYear = audioItem.year;
                boolean hasAlbum = (trackAlbum != null && trackAlbum.length() > 0);
                boolean hasArtist = (trackArtist != null && trackArtist.length() > 0);
                boolean hasYear = (trackYear != null && trackYear.length() > 0);

                if (hasAlbum || hasArtist || hasYear) {
                    trackTitle += " (";

                    if (hasAlbum) {
                        trackTitle += trackAlbum;

                        if (hasArtist) {
                            trackTitle += ", " + trackArtist;
                        }

                        if (hasYear) {
                            trackTitle += ", " + trackYear;
                        }
                    } else {
                        if (hasArtist) {
                            trackTitle += trackArtist;

                            if (hasYear) {
                                trackTitle += ", " + trackYear;
                            }
                        } else if (hasYear) {
                            trackTitle += trackYear;
                        }
                    }

                    trackTitle += ")";
                }

                if (audioItem.isUriShareable()) {
                    if (trackTitle.length() > 0) {
                        trackTitle += " ";
                    }

                    trackTitle += audioItem.uri;
                }

                trackText = trackTitle;
            } else {
                String uri = audioItem.uri;

                if (uri != null && uri.length() > 0) {
                    trackText = audioItem.uri;
                }
            }
        }

        return trackText.length() > 0 ? getString(R.string.listening_to, trackText) : "";
    }

    /**
     * True only with a bound cache service, a non-empty name and an existing file at the path the
     * service reports for it.
     */
    private static boolean isFileCached(
            Shoutcastradio_1582649450_139cf545eb activity,
            String filename) {
        return activity.cacheService != null && filename != null &&
                filename.length() > 0 &&
                new File(
                        activity.cacheService.getFilePath(filename)).exists();
    }

    private static void applyTrackInfo(Shoutcastradio_1582649450_139cf545eb activity, AudioItem audioItem, StreamStats streamStats) {
        // Stats are compared with StreamStats.empty() by reference, so only that same object
        // counts as empty. Real stats put the current song two lines below the item title and
        // build the listener and bitrate section.
        if (streamStats != null && streamStats != StreamStats.empty()) {
            String newLine = System.getProperty("line.separator");
            if (streamStats.getSongTitle().length() > 0) {
                activity.trackInfoTitle = audioItem.title + newLine + newLine
                        + streamStats.getSongTitle();
            } else {
                activity.trackInfoTitle = audioItem.title;
            }
            activity.trackInfoShoutcast =
                    activity.getString(streamStats.status != 0 ?
                            R.string.metadata_status_online :
                            R.string.metadata_status_offline)
                            + newLine
                            + activity.getString(R.string.metadata_current_listeners,
                            Integer.valueOf(streamStats.currentListeners),
                            Integer.valueOf(streamStats.uniqueListeners))
                            + newLine
                            + activity.getString(R.string.metadata_peak_listeners, Integer.valueOf(streamStats.peakListeners))
                            + newLine
                            + activity.getString(R.string.metadata_max_listeners, Integer.valueOf(streamStats.maxListeners))
                            + newLine
                            + activity.getString(R.string.metadata_bitrate, Integer.valueOf(streamStats.bitrate));
        } else {
            activity.trackInfoTitle = audioItem.title;
            activity.trackInfoShoutcast = "";
        }
        // Artist, album and year are always cleared, so their sections stay hidden; the
        // description comes from the playlist item.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = audioItem.description;
    }

    /**
     * Makes the label visible again, so it is not left hidden halfway through a blink.
     */
    private static void stopBlinking(Shoutcastradio_1582649450_139cf545eb activity) {
        if (activity.blinker != null && activity.currentTimeView != null) {
            activity.blinker.stop();
            activity.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    private static void resetTimeDisplay(Shoutcastradio_1582649450_139cf545eb activity) {
        if (activity.seekBar == null) {
            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
        }
        if (activity.seekBar != null) {
            activity.seekBar.setProgress(0);
        }
        activity.setCurrentTime("0:00");
    }

    private static void startBlinking(Shoutcastradio_1582649450_139cf545eb activity) {
        if (activity.blinker != null) {
            activity.blinker.start();
        }
    }

    private static String formatTime(int position) {
        return TimeFormatter.format(position);
    }

    private static Playlist.RepeatMode getDefaultRepeatMode() {
        return Playlist.RepeatMode.OFF;
    }

    /**
     * When the service already has a playlist that neither matches the screen's nor isSameAs the
     * given one, the call returns and the service is left untouched. Otherwise the service's
     * current track is carried over into the new list, the playback state is copied, and the list
     * is handed to the service.
     */
    private static void applyPlaylistToService(Shoutcastradio_1582649450_139cf545eb activity,
                                               Playlist playlist) {
        if (activity.audioService != null && playlist != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.checkState();
                if (!servicePlaylist.matches(activity.playlist)) {
                    if (!servicePlaylist.isSameAs(playlist)) {
                        return;
                    }
                    // keep the track the service is currently on
                    int trackIndex = servicePlaylist.getCurrentIndex();
                    if (trackIndex == -1 || !AudioItem.areSame(servicePlaylist.getItem(trackIndex),
                            activity.audioService.getCurrentItem())) {
                        AudioItem serviceItem = activity.audioService.getCurrentItem();
                        if (serviceItem != null) {
                            trackIndex = playlist.indexOf(serviceItem);
                            if (trackIndex == -1) {
                                trackIndex = playlist.indexOfUri(serviceItem.uri);
                            }
                        } else {
                            trackIndex = -1;
                        }
                    }
                    // An index that is not valid for the new list, including -1, leaves its
                    // current index unchanged.
                    if (playlist.isValidIndex(trackIndex)) {
                        playlist.setCurrentIndex(trackIndex);
                    }
                }
                playlist.playbackState = activity.audioService.getPlaybackState();
            }
            // Reached also when the service had no playlist, which then simply receives this one.
            activity.audioService.setPlaylist(playlist);
            activity.audioService.playerType = 3;
        }
    }

    private static boolean isSeekBarEnabled() {
        return false;
    }

    private static boolean isTimeDisplayEnabled() {
        return true;
    }

    private static boolean isNowPlayingEnabled() {
        return true;
    }

    /**
     * Fixed to false, so setAutoPlay(isCacheEnabled()) in the connection callback turns the
     * service's auto play off.
     */
    private static boolean isCacheEnabled() {
        return false;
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

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * The empty body means the base class's handling of this hint does not run for this screen.
     */
    @Override
    protected void onUserLeaveHint() {
    }

    ////////////////////////////////////////////////////
    // Broadcast receivers

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!"com.mivorio.dev854418.app973990.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.mivorio.dev854418.app973990.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Results of the manager jobs started by loadPlaylist, savePlaylist and expandPlaylist,
     * received only between onStart and onStop.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev854418.app973990.Shoutcastradio_1582649450_139cf545eb.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // If the service has no playlist or uses this one, update the
                // service playlist too
                boolean playlistRequested = (audioService != null && (audioService.getPlaylist() == null || audioService
                        .getPlaylist().isSameAs(playlist)));

                // Read before the field is replaced as well, so getShuffleMode falls back to the
                // old playlist's mode when nothing is saved.
                Playlist.RepeatMode repeat = Playlist.RepeatMode.valueOf(getAudioPreferences().getString("REPEAT_MODE", getDefaultRepeatMode().name()));
                Playlist.ShuffleMode shuffle = getShuffleMode();

                // Get the playlist that was loaded
                Playlist loadedPlaylist =
                        Shoutcastradio_1582649450_139cf545eb_PlaylistManager.getCurrentPlaylist();
                // A null result from the manager leaves the screen unchanged.
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;

                    playlist.repeatMode = repeat;
                    playlist.shuffleMode = shuffle;

                    // Apply the loaded playlist to the playlist being used by
                    // the audio service
                    applyPlaylistToService(Shoutcastradio_1582649450_139cf545eb.this, playlist);

                    // Update the display
                    refreshPlaylistAdapter();

                    // Save the playlist
                    savePlaylist();

                    if (playlistRequested) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }

                    // Make the player UI consistent with the loaded playlist
                    isSeekBarEnabled();
                    isTimeDisplayEnabled();
                    updatePlayerUi();

                    // if playback is paused, blink the current time
                    if (audioService != null && isPlaylistActive()
                            && audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                        startBlinking(Shoutcastradio_1582649450_139cf545eb.this);
                    }
                    isCacheEnabled();
                }
                return;
            }
            if ("com.mivorio.dev854418.app973990.Shoutcastradio_1582649450_139cf545eb.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No usable saved file, so the playlist is rebuilt from the resource arrays.
                expandPlaylist();
                return;
            }
            if ("com.mivorio.dev854418.app973990.Shoutcastradio_1582649450_139cf545eb.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean playlistRequested = (audioService != null && (audioService.getPlaylist() == null || audioService
                        .getPlaylist().isSameAs(playlist)));

                Playlist.RepeatMode repeat = Playlist.RepeatMode.valueOf(getAudioPreferences().getString("REPEAT_MODE", getDefaultRepeatMode().name()));
                Playlist.ShuffleMode shuffle = getShuffleMode();

                // Get the playlist that was expanded
                Playlist resultPlaylist =
                        Shoutcastradio_1582649450_139cf545eb_PlaylistManager.getCurrentPlaylist();
                if (resultPlaylist != null) {
                    playlist = resultPlaylist;
                    playlist.repeatMode = repeat;
                    playlist.shuffleMode = shuffle;
                    applyPlaylistToService(Shoutcastradio_1582649450_139cf545eb.this, playlist);
                    // Update the display
                    refreshPlaylistAdapter();

                    if (playlistRequested) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    isCacheEnabled();
                }

                // The indicator stops even when the manager returned no playlist.
                stopRefreshAnimation();
                return;
            }
            if (!"com.mivorio.dev854418.app973990.Shoutcastradio_1582649450_139cf545eb.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.mivorio.dev854418.app973990.Shoutcastradio_1582649450_139cf545eb.PlaylistManager.broadcast.ERROR".equals(action)) {
                String status = intent
                        .getStringExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.STATUS");
                if (status != null) {
                    // The STATUS extra must hold a PlaylistStatus name, or valueOf throws. Only
                    // ERROR_EXPANDING stops the progress indicator; load and save errors change
                    // nothing here.
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch (playlistStatus) {
                        case ERROR_SAVING:
                            return;
                        case ERROR_LOADING:
                            return;
                        case ERROR_EXPANDING:
                            stopRefreshAnimation();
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
            isCacheEnabled();
        }
    }

    /**
     * Ignores every broadcast unless the service is on this playlist, so playback of another list
     * never changes these controls.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isPlaylistActive()) {
                return;
            }
            if ("com.mivorio.dev854418.app973990.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev854418.app973990.extra.STATE");
                intent.getIntExtra("com.mivorio.dev854418.app973990.extra.PLAYER_TYPE", 0);
                // The STATE extra must hold a PlaybackState name, or valueOf throws.
                switch (AudioService.PlaybackState.valueOf(state)) {
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        setPlayingState(true);
                        stopBlinking(Shoutcastradio_1582649450_139cf545eb.this);
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    case Stopped:
                        resetTimeDisplay(Shoutcastradio_1582649450_139cf545eb.this);
                        setPlayingState(false);
                        stopBlinking(Shoutcastradio_1582649450_139cf545eb.this);
                        // A stop clears the title unless it already shows the no-track text.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    case Playing:
                        isSeekBarEnabled();
                        isTimeDisplayEnabled();
                        updatePlayerUi();
                        setPlayingState(true);
                        stopBlinking(Shoutcastradio_1582649450_139cf545eb.this);
                        break;
                    case Paused:
                        setPlayingState(false);
                        startBlinking(Shoutcastradio_1582649450_139cf545eb.this);
                        break;
                    default:
                        break;
                }
                // The list redraws after each state change so row indicators follow playback.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            if ("com.mivorio.dev854418.app973990.broadcast.POSITION_CHANGED".equals(action)) {
                // With a seek bar, both the bar and the label follow; otherwise only the label
                // does.
                if (seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev854418.app973990.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    setCurrentTime(formatTime(seekPosition));
                    return;
                }
                isTimeDisplayEnabled();
                int seekPosition = intent.getIntExtra("com.mivorio.dev854418.app973990.extra.SEEK_POSITION", 0);
                setCurrentTime(formatTime(seekPosition));
                return;
            }
            if ("com.mivorio.dev854418.app973990.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                isNowPlayingEnabled();
                String nowPlaying = intent.getStringExtra("com.mivorio.dev854418.app973990.extra.NOW_PLAYING_TEXT");
                // An empty text shows the no-track string. A non-empty text arriving while the
                // service is stopped becomes "" unless the title already reads no-track, so a
                // stopped player keeps its blank title.
                if (nowPlaying != null && nowPlaying.length() != 0) {
                    if (audioService != null
                            && audioService.getPlaybackState() == AudioService.PlaybackState.Stopped
                            && statusText != null
                            && !statusText.equals(getString(R.string.no_track))) {
                        nowPlaying = "";
                    }
                } else {
                    nowPlaying = getString(R.string.no_track);
                }
                setTrackTitle(nowPlaying);
                return;
            }
            if (!"com.mivorio.dev854418.app973990.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev854418.app973990.broadcast.ERROR".equals(action)) {
                // The error message replaces the track title; a null message changes nothing.
                String errorMessage = intent.getStringExtra("com.mivorio.dev854418.app973990.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    // Brings the cache state of every track in line with the files and the player
    final class CacheSyncTask extends AsyncTask {
        /**
         * Must be set before execute, because doInBackground dereferences it.
         */
        Shoutcastradio_1582649450_139cf545eb activity;

        @Override
        protected final void onPostExecute(Object result) {
            Boolean changed = (Boolean) result;
            if (!isCancelled() && changed && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist currentPlaylist = activity.playlist;
            boolean changed = false;
            if (currentPlaylist != null && activity.cacheService != null) {
                boolean cachingEnabled = CachePolicy.isCachingEnabled();
                boolean autoDownload = CachePolicy.isAutoDownloadEnabled();
                if (activity.audioService != null) {
                    boolean isServicePlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    // Tracks compare against AudioItem.empty() when the service is on another
                    // list, so no row counts as current.
                    AudioItem currentItem = isServicePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int count = activity.playlist.size();
                    changed = false;
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem track = activity.playlist.getItem(i);
                        if (track != null) {
                            String uri = track.uri;
                            boolean isCurrent = track.isSameAs(currentItem);
                            if (activity.cacheService.hasItem(uri)) {
                                CacheItem cached = activity.cacheService.getCacheItem(uri);
                                if (cached.pinned) {
                                    // Example: a pinned entry with caching disabled, or with its
                                    // file gone, is unpinned and counts as a change.
                                    if (!(cachingEnabled && isFileCached(activity, cached.fileName))) {
                                        activity.cacheService.setFlag(uri, false);
                                        changed = true;
                                    }
                                } else if (cached.state == CacheItem.CacheState.DOWNLOADED) {
                                    // A downloaded, unpinned entry becomes pinned when its file
                                    // exists and caching is on; otherwise it is reset to NONE.
                                    // Either way the list changes.
                                    if (cachingEnabled && isFileCached(activity, cached.fileName)) {
                                        activity.cacheService.setFlag(uri, true);
                                    } else {
                                        activity.cacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheState state = cached.state;
                                if (autoDownload && state == CacheItem.CacheState.QUEUED) {
                                    if (track.isDownloadable() && !track.type.isLiveStream()) {
                                        activity.cacheService.startDownload(track.uri);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
                                        && (!isServicePlaylist || !isCurrent)) {
                                    activity.cacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            // The current track's state follows the player: STREAMING or PLAYING
                            // while playing, PAUSED when paused.
                            if (isServicePlaylist && isCurrent) {
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.cacheService.setState(uri, CacheItem.CacheState.STREAMING);
                                    } else {
                                        activity.cacheService.setState(uri, CacheItem.CacheState.PLAYING);
                                    }
                                } else {
                                    if (!activity.audioService.isPaused()) {
                                        // A stopped player leaves the current track's state alone
                                        // and does not mark a change.
                                        continue;
                                    }
                                    activity.cacheService.setState(uri, CacheItem.CacheState.PAUSED);
                                }
                                changed = true;
                            }
                        }
                    }
                } else {
                    int count = activity.playlist.size();
                    changed = false;
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem track = activity.playlist.getItem(i);
                        if (track != null) {
                            String uri = track.uri;
                            if (activity.cacheService.hasItem(uri)) {
                                CacheItem cached = activity.cacheService.getCacheItem(uri);
                                if (cached.pinned) {
                                    if (cachingEnabled && isFileCached(activity, cached.fileName)) {
                                        continue;
                                    }
                                    activity.cacheService.setFlag(uri, false);
                                } else {
                                    if (cached.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (cachingEnabled && isFileCached(activity, cached.fileName)) {
                                        activity.cacheService.setFlag(uri, true);
                                    } else {
                                        activity.cacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            }
            return changed;
        }

        @Override
        protected final void onCancelled() {
        }
    }
}
