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
import android.text.format.DateUtils;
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
 * Activity to display a list of audio streams.
 * Performs the following actions when moving to or from other activities:
 * - Moving to other activity:
 * -- Save current list position & active track
 * -- Unbind AudioService
 * - Returning to activity:
 * -- Restore list position
 * -- Bind AudioService
 * -- Restart updating UI
 */
public class Shoutcastradio_1582649011_f8f4e6bcd6 extends MivorioActivity
        implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

    /**
     * Returns the localized activity title. Several click handlers call this and getEventName and
     * ignore the result.
     */
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Shoutcastradio_1582649011_f8f4e6bcd6_activity_title);
    }
    @Override
    protected String getActivityTypeForAnalytics() {
        return "Radio";
    }

    /**
     * Lowercases the fixed word before appending the suffix, so the result is the constant string
     * "radio_event".
     */
    private static String getEventName() {
        return "Radio".toLowerCase() + "_event";
    }

    //region Names & keys -------------------------------------------------------------------------

    // Preferences used to persist last played track and playlist:
    private final static String LIST_INDEX_KEY = "listIndex";
    /**
     * The list index, playback state and current track are written by saveListPosition into this
     * activity's own preferences. The shuffle and repeat keys below are stored instead in the
     * shared file returned by getAudioPreferences, as enum names.
     */
    private final static String PLAYER_STATE_KEY = "playerState";
    private final static String CURRENT_TRACK_KEY = "currentTrack";
    private final static String SHUFFLE_KEY = "PLAYLIST_MODE";
    private final static String REPEAT_KEY = "REPEAT_MODE";

    // Bundle keys:
    private final static String GETTING_TRACK_INFO_KEY = "GettingTrackInfo";
    /**
     * Despite its name, GETTING_TRACK_INFO_KEY stores the pending AudioItem as a Parcelable rather
     * than a flag. onCreate treats the presence of that item as "an info lookup was in progress".
     */
    private final static String SHOWING_TRACK_INFO_KEY = "ShowingTrackInfo";
    private final static String LAST_BAD_7_HTML_KEY = "LastBad7Html";
    private final static String TRACK_INFO_TITLE_KEY = "TrackInfoTitle";
    private final static String TRACK_INFO_ALBUM_KEY = "TrackInfoAlbum";
    private final static String TRACK_INFO_ARTIST_KEY = "TrackInfoArtist";
    private final static String TRACK_INFO_YEAR_KEY = "TrackInfoYear";
    private final static String TRACK_INFO_SHOUTCAST_KEY = "TrackInfoShoutcast";
    private final static String TRACK_INFO_DESCRIPTION_KEY = "TrackInfoDescription";
    private final static String TRACK_INFO_SCROLL_KEY = "TrackInfoScrollY";
    private final static String STATUS_TEXT_KEY = "StatusText";
    private final static String START_PROGRESS_WHEN_READY_KEY = "StartProgressWhenActionReady";
    private final static String NEED_REFRESH_ACTION_KEY = "NeedRefreshAction";
    private final static String PLAYLIST_IS_EXPANDABLE_KEY = "PlaylistIsExpandable";

    // Dialog ids:
    private final static int DIALOG_TRACK_INFO = 2;
    /**
     * Managed-dialog ids passed to showDialog and removeDialog. Preparing
     * DIALOG_GETTING_TRACK_INFO is what starts the background lookup, and when that lookup ends
     * DIALOG_TRACK_INFO is shown.
     */
    private final static int DIALOG_GETTING_TRACK_INFO = 3;

    //endregion

    //region Fields -------------------------------------------------------------------------------

    // Parent:
    private static ParentChecker parentChecker = new ParentChecker();

    // Context:
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Every receiver in this class is registered through this local manager, so the broadcasts it
     * hears come only from inside the app's process.
     */
    private LocalBroadcastManager receiverManager;

    // Receivers:
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * A non-null receiver field means that receiver is currently registered. onStart registers
     * only when the field is null, and onStop unregisters and then nulls it, so no receiver is
     * registered twice.
     */
    private SetRingtoneReceiver ringtoneReceiver;
    private AudioServiceReceiver audioReceiver;

    // Services:
    private AudioService audioService;
    /**
     * Set only by the cacheConnection callback. When it is null, the download and delete paths
     * fall back to sending intents to AudioCacheService instead.
     */
    private AudioCacheService cacheService;

    // Tasks:
    private PlaylistLoadTask loadTask;
    /**
     * onStop cancels this task and drops the reference, so no sync outlives the visible activity.
     */
    private CacheSyncTask cacheSyncTask;

    // Menus:
    private boolean ringtoneEnabled = false;
    /**
     * Each of these three flags gates both the matching context-menu entry in populateContextMenu
     * and its handler in onContextItemSelected. Because they start false, those menu entries are
     * not added.
     */
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean showShareMenu = true;
    /**
     * needRefreshAction decides whether the refresh menu item is kept. startProgressWhenReady
     * records a refresh that began before the menu existed, so onCreateOptionsMenu can start the
     * spinner once refreshItem is known.
     */
    private boolean needRefreshAction;
    private MenuItem refreshItem;
    private boolean startProgressWhenReady;
    private boolean playlistExpandable;
    /**
     * The playlist the list shows. It is replaced by the manager broadcasts, or by the service's
     * own instance when the two are the same playlist.
     */
    private Playlist currentPlaylist;
    /**
     * True only on a fresh launch that did not come from a notification. Whichever of
     * updatePlaylistView or onServiceConnected first sees the service clears it, so the first
     * track is auto-played at most once.
     */
    private boolean autoPlayFirst;
    /**
     * Set true when a configuration-change instance is retained and reset in every onPause.
     */
    private boolean retainedInstance;

    // Track info dialog:
    BackgroundTask currentTask;
    /**
     * The fields in this block mirror the track-info dialog so it can be rebuilt after recreation.
     * showingTrackInfo is cleared by the dialog's OK and cancel listeners.
     */
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The vertical scroll offset of the dialog's scroll view. It is captured in
     * onSaveInstanceState and reapplied by a posted scrollTo in onPrepareDialog.
     */
    int trackInfoScrollY;
    /**
     * The item whose info is being fetched. It is saved as a Parcelable so that preparing the
     * progress dialog after recreation can restart the lookup.
     */
    AudioItem pendingItem;
    /**
     * Inflated once in onCreateDialog and reused by onPrepareDialog and onSaveInstanceState to
     * find the info widgets.
     */
    private View trackInfoView;

    // Widgets:
    private TextView trackTitle;
    /**
     * Widget references are resolved lazily by the setters below. onStop nulls trackTitle and
     * seekBar so they are looked up again after a restart.
     */
    private SeekBar seekBar;
    private TextView timeCurrent;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Holds the last text passed to setTrackTitle. It is saved in the bundle and is also compared
     * against the "no track" string when playback stops.
     */
    private String statusText;
    private int iconColor = 0xdfffffff;
    private int textColor = 0xdfffffff;
    /**
     * The last valid swatch color from onToolbarSwatchReady, applied as the background of the
     * control strip.
     */
    private int swatchColor;

    // State:
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * serviceBound becomes true only in onServiceConnected, while bindPending covers the gap
     * between bindService and that callback. onStop unbinds if either is set, so a bind that has
     * not yet connected is still released.
     */
    private boolean cacheBound;
    private boolean serviceBound = false;
    private boolean bindPending = false;
    /**
     * A track index from the launch intent, where -1 means no explicit request. It is reset to -1
     * once it has been acted on.
     */
    private int autoPlayTrack = -1;
    /**
     * The display rotation read in onCreate. It stays -1 if no display is returned.
     */
    private int rotation = -1;

    /**
     * Marked volatile because the value is read and written across the stream-info path. isNewHtml
     * treats a URI equal to it as one to skip when fetching stream stats.
     */
    volatile String lastBadHtml;
    /**
     * -1 means the theme has not been resolved yet. onCreate fills it once from AppInfo, and it is
     * later passed when building the app name for share text.
     */
    int themeId = -1;

    /**
     * The sound request that waits while permissions are granted. The type is 1 for ringtone, 2
     * for notification or 3 for alarm, and it doubles as the permission request code. Both fields
     * return to -1 once the request finishes or is declined.
     */
    private int pendingType = -1;
    private int pendingIndex = -1;
    private static boolean initialFlag = true;

    /**
     * Delegates to the shared static ParentChecker with the fixed key "material".
     */
    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }
    /**
     * Returns the string-array resource holding the parent class names.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    //endregion

    //region Activity -----------------------------------------------------------------------------

    @Override
    protected void setContentView() {
        // Supplies the audio_main layout for the activity's content.
        setContentView(R.layout.audio_main);
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base onCreate runs first, so the layout must exist before any of the findViewById
        // calls below.
        super.onCreate(savedInstanceState);

        // Setup receiver manager:
        receiverManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Shoutcastradio_1582649011_f8f4e6bcd6_activity_title);

        // Inflate audio control layout:
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        // findViewById returns null once a ViewStub has been inflated and replaced, so the guard
        // keeps a second pass from failing. setInflatedId(NO_ID) leaves the inflated root's own id
        // unchanged.
        if( stub != null ) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if( inflated == null ) {
                stub.setVisibility(View.GONE);
            }
        }

        // Setup buttons:
        if( playButton == null ) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if( playButton != null ) {
            playButton.setOnClickListener(this);
        }

        if( pauseButton == null ) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if( pauseButton != null ) {
            pauseButton.setOnClickListener(this);
        }

        if( stopButton == null ) {
            stopButton = (ImageButton) findViewById(R.id.stop);
        }
        if( stopButton != null ) {
            stopButton.setOnClickListener(this);
        }

        // Setup list:
        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        // setHasFixedSize tells the RecyclerView that adapter changes do not alter its own size,
        // which lets it skip some layout passes.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Restore instance state:
        boolean gettingTrackInfo = false;

        // Resolved only once, while the field still holds its -1 sentinel.
        if( themeId == -1 ) {
            themeId = AppInfo.getThemeId(this);
        }

        // gettingTrackInfo starts from the saved "showing" flag and is forced true when a pending
        // item was saved. Either case makes the playlist load below ignore the cached file's age.
        if( savedInstanceState != null ) {
            gettingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO_KEY);
            showingTrackInfo = gettingTrackInfo;
            lastBadHtml = savedInstanceState.getString(LAST_BAD_7_HTML_KEY);
            pendingItem = (AudioItem) savedInstanceState.getParcelable(GETTING_TRACK_INFO_KEY);
            if( pendingItem != null ) {
                gettingTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE_KEY);
            trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM_KEY);
            trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST_KEY);
            trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR_KEY);
            trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST_KEY);
            trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION_KEY);
            trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_KEY, 0);
            statusText = savedInstanceState.getString(STATUS_TEXT_KEY);
            // Writes the saved status text back into the title view right away, before the service
            // connects and sends fresh text.
            if( statusText != null ) {
                setTrackTitle(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean(START_PROGRESS_WHEN_READY_KEY);
            needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION_KEY);
            playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE_KEY);
        }

        // Check for intent extra:
        boolean fromNotification = false;
        Intent intent = getIntent();
        if( intent != null ) {
            // -1 is the default when the launch intent asks for no particular track.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }

        // For example, a first launch from the launcher gives true, while a launch from a
        // notification or a rotation gives false.
        autoPlayFirst = (savedInstanceState == null) && !fromNotification;

        // When the manager is already loading or expanding, its result arrives by broadcast, so no
        // new request is made here. Only the refresh indicator is started, and that happens only
        // while expanding.
        if( !Shoutcastradio_1582649011_f8f4e6bcd6_PlaylistManager.isLoadingOrExpanding(this) ) {
            // First check for custom playlist:
            playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1582649011_f8f4e6bcd6_track_types, R.array.Shoutcastradio_1582649011_f8f4e6bcd6_track_files);
            // An expandable playlist comes from the manager, so the refresh action is enabled and
            // the playlist is requested from the cached file.
            if( playlistExpandable ) {
                needRefreshAction = true;

                // Load playlist, ignoring its age while a track info dialog is being restored:
                long expiryTime = showingTrackInfo || gettingTrackInfo ? 0 : DateUtils.DAY_IN_MILLIS;
                // The maximum age is 0 while a track-info dialog is being restored and
                // DateUtils.DAY_IN_MILLIS (86,400,000 ms) otherwise.
                loadPlaylist(expiryTime);
            } else {
                // Generate default playlist:
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                // Uses the same playlist name as requestExpandPlaylist so both paths yield
                // playlists that can be recognised as the same list.
                builder.name = "Shoutcastradio_1582649011_f8f4e6bcd6/radio_playlist_5";
                // Further settings are made on the builder returned by addTracks.
                Playlist.PlaylistBuilder tracksBuilder = builder.addTracks(this, R.array.Shoutcastradio_1582649011_f8f4e6bcd6_track_files, R.array.Shoutcastradio_1582649011_f8f4e6bcd6_track_titles,
                        R.array.Shoutcastradio_1582649011_f8f4e6bcd6_track_descriptions, R.array.Shoutcastradio_1582649011_f8f4e6bcd6_track_types);
                tracksBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                tracksBuilder.shuffleMode = getShuffleMode();
                tracksBuilder.repeatMode = Playlist.RepeatMode.OFF;
                tracksBuilder.ownerClassName = getClass().getName();
                // On a fresh instance audioService is still null here, because binding starts in
                // onStart. updatePlaylistView therefore only sets the adapter and scroll position,
                // and auto-play is left to onServiceConnected.
                currentPlaylist = tracksBuilder.build();
                updatePlaylistView();
            }
        } else {
            // Playlist is being loaded or expanded by the playlist manager:
            if (savedInstanceState == null) {
                // Only a fresh launch recomputes these flags. After recreation the values restored
                // from the bundle are kept.
                playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1582649011_f8f4e6bcd6_track_types, R.array.Shoutcastradio_1582649011_f8f4e6bcd6_track_files);
                needRefreshAction = playlistExpandable;
            }
            // Only an expansion in progress shows the spinner. A plain load in progress shows
            // none.
            if( Shoutcastradio_1582649011_f8f4e6bcd6_PlaylistManager.isExpanding(this) ) {
                startRefreshing();
            }
        }

        // Setup volume control:
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Load banner add:
        AdHelper.show(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        // Get current rotation:
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // getRotation returns one of the Surface.ROTATION_* constants.
        Display display = wm.getDefaultDisplay();
        if( display != null ) {
            rotation = display.getRotation();
        }

        // 0xffffffff is the sentinel that makes applyToolbarColors take its icon color from the
        // toolbar theme instead of the argument.
        applyToolbarColors(0xffffffff);
    }

    /**
     * Resolves the icon and text colors and then tints the control widgets. In Java 0xffffffff
     * equals -1, so a caller passing -1 also selects the theme's primary color. If the theme
     * attribute is missing, iconColor keeps its previous value.
     */
    private void applyToolbarColors(int toolbarIconColor) {
        // Icon and text colors:
        if( toolbarIconColor == 0xffffffff ) {
            int id = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
            if( id != 0 ) {
                iconColor = ThemeUtils.getPrimaryColor(ThemeUtils.themeFromAttr(this, id));
            }
        } else {
            iconColor = toolbarIconColor;
        }
        // The text color starts equal to the icon color and becomes the theme's secondary color
        // only when the toolbar theme resolves. That result is stored in textColor, while the
        // title and time labels below are tinted with iconColor.
        textColor = iconColor;
        int id = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
        if( id != 0 ) {
            textColor = ThemeUtils.getSecondaryColor(ThemeUtils.themeFromAttr(this, id), iconColor);
        }

        // SRC_IN keeps each icon's alpha shape and replaces its pixels with iconColor. Any widget
        // missing from the layout is skipped.
        ImageView playImage = (ImageView) findViewById(R.id.play);
        if( playImage != null ) {
            playImage.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView pauseImage = (ImageView) findViewById(R.id.pause);
        if( pauseImage != null ) {
            pauseImage.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }

        TextView trackText = (TextView) findViewById(R.id.track_title);
        if( trackText != null ) {
            trackText.setTextColor(iconColor);
        }

        TextView timeText = (TextView) findViewById(R.id.time_current);
        if( timeText != null ) {
            timeText.setTextColor(iconColor);
        }

        ImageView stopImage = (ImageView) findViewById(R.id.stop);
        if( stopImage != null ) {
            stopImage.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * -1 is the "no swatch" sentinel, so only a real color replaces the strip background. The icon
     * color argument is always forwarded, so the tint is applied even without a swatch.
     */
    @Override
    protected void onToolbarSwatchReady(int swatchColor, int toolbarIconColor) {
        if( swatchColor != -1 ) {
            this.swatchColor = swatchColor;
            LinearLayout control = (LinearLayout) findViewById(R.id.music_controls);
            if( control != null ) {
                control.setBackgroundColor(this.swatchColor);
            }
        }

        applyToolbarColors(toolbarIconColor);
    }

    /**
     * Read on every start, so a change made on a settings screen takes effect when the user
     * returns.
     */
    @Override
    public void onStart() {
        super.onStart();

        // Get player type:
        playerType = PodcastPreferences.getPlayerType(this);

        // Bind AudioService:
        if( !serviceBound && !bindPending ) {
            // bindPending is set before bindService so that a second onStart before the connection
            // arrives does not bind twice. The PLAYER_TYPE extra carries the same value 3 that
            // this activity assigns to audioService.playerType.
            bindPending = true;
            Intent intent = new Intent("com.mivorio.dev854418.app973990.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev854418.app973990.extra.PLAYER_TYPE", 3);
            bindService(intent, serviceConnection, BIND_AUTO_CREATE);
        }

        // Register intent receivers:
        if( audioReceiver == null ) {
            // One receiver handles the service's state, now-playing text, position, track-changed
            // and error broadcasts, which AudioServiceReceiver tells apart by action.
            IntentFilter filter = new IntentFilter("com.mivorio.dev854418.app973990.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev854418.app973990.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev854418.app973990.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev854418.app973990.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev854418.app973990.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if( audioReceiver != null ) {
                receiverManager.registerReceiver(audioReceiver, filter);
            }
        }

        if( ringtoneReceiver == null ) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev854418.app973990.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev854418.app973990.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if( ringtoneReceiver != null ) {
                receiverManager.registerReceiver(ringtoneReceiver, filter);
            }
        }

        if( playlistReceiver == null ) {
            // Covers the manager's loaded, not-loaded, saved, expanded and error results.
            // PlaylistManagerReceiver dispatches on the action string.
            IntentFilter filter = new IntentFilter("com.mivorio.dev854418.app973990.Shoutcastradio_1582649011_f8f4e6bcd6.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev854418.app973990.Shoutcastradio_1582649011_f8f4e6bcd6.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev854418.app973990.Shoutcastradio_1582649011_f8f4e6bcd6.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev854418.app973990.Shoutcastradio_1582649011_f8f4e6bcd6.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev854418.app973990.Shoutcastradio_1582649011_f8f4e6bcd6.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if( playlistReceiver != null ) {
                receiverManager.registerReceiver(playlistReceiver, filter);
            }
        }

        // Usually a no-op on the first start, because audioService is still null.
        // onServiceConnected calls it again once the binding completes.
        updatePlayerUi();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Only manager-backed playlists can have changed while the activity was stopped. EXPANDED
        // asks for the expansion again, while SAVED reloads from the file when it is at most a day
        // old.
        if( playlistExpandable ) {
            AdHelper.refresh();

            // Check playlist status:
            PlaylistStatus status = Shoutcastradio_1582649011_f8f4e6bcd6_PlaylistManager.readStatus(this);
            if( status == PlaylistStatus.EXPANDED ) {
                requestExpandPlaylist();
            } else if( status == PlaylistStatus.SAVED ) {
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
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
        super.onPause();
        // The first fully visible row is stored on every pause so restoreListPosition can scroll
        // back to it.
        saveListPosition();
        retainedInstance = false;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        // Repeats the banner setup from onCreate when the base class reports that a delayed ad
        // load is due.
        AdHelper.show(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Saving the playlist comes before unbinding, so the state written still reflects the bound
     * service's updates. Unregistering then stops broadcasts from touching views while the
     * activity is stopped.
     */
    @Override
    public void onStop() {
        super.onStop();

        // Save state:
        if( playlistExpandable && !Shoutcastradio_1582649011_f8f4e6bcd6_PlaylistManager.isSavingOrExpanding(this) ) {
            // Skipped while the manager is saving or expanding, so its write is not overlapped by
            // a second request.
            savePlaylistState();
        }

        if( cacheSyncTask != null ) {
            // Passing true lets the task's background loop stop early by checking isCancelled.
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        if( serviceBound || bindPending ) {
            // Runs even while only bindPending is set, because bindService already registered the
            // connection.
            unbindService(serviceConnection);
            serviceBound = false;
            bindPending = false;
        }

        if( blinkTimer != null ) {
            // Stops the pause blink so the timer does not keep running after the activity is
            // stopped.
            blinkTimer.stop();
        }

        // Unregister intent receivers:
        if( audioReceiver != null ) {
            receiverManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }

        if( ringtoneReceiver != null ) {
            receiverManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if( playlistReceiver != null ) {
            receiverManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Release widgets:
        trackTitle = null;
        // Cleared so the next progress or title update finds the views again after a restart.
        seekBar = null;

        // Stop refreshing:
        stopRefreshing();
    }

    @Override
    public void onDestroy() {
        // The info task is cancelled before super.onDestroy, so its listener does not later post
        // dialogs to a destroyed activity.
        if( currentTask != null ) {
            currentTask.cancel(true);
            currentTask = null;
        }
        pendingItem = null;

        // Make double-sure communication references are freed:
        audioService = null;

        super.onDestroy();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that this instance is going through a configuration change. onPause resets the
        // flag.
        retainedInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The pending item is stored only when present, since onCreate uses its presence to decide
        // whether a lookup was in progress.
        if( pendingItem != null ) {
            outState.putParcelable(GETTING_TRACK_INFO_KEY, pendingItem);
        }
        outState.putString(LAST_BAD_7_HTML_KEY, lastBadHtml);
        outState.putBoolean(SHOWING_TRACK_INFO_KEY, showingTrackInfo);
        // The live scroll offset is read from the dialog view only while it is showing. Otherwise
        // the last stored offset is not written.
        if( showingTrackInfo ) {
            if( trackInfoView != null ) {
                View scrollView = trackInfoView.findViewById(R.id.scrollview);
                if( scrollView != null ) {
                    trackInfoScrollY = scrollView.getScrollY();
                    outState.putInt(TRACK_INFO_SCROLL_KEY, trackInfoScrollY);
                }
            }
        }
        outState.putString(TRACK_INFO_TITLE_KEY, trackInfoTitle);
        outState.putString(TRACK_INFO_ALBUM_KEY, trackInfoAlbum);
        outState.putString(TRACK_INFO_ARTIST_KEY, trackInfoArtist);
        outState.putString(TRACK_INFO_YEAR_KEY, trackInfoYear);
        outState.putString(TRACK_INFO_SHOUTCAST_KEY, trackInfoShoutcast);
        outState.putString(TRACK_INFO_DESCRIPTION_KEY, trackInfoDescription);
        outState.putBoolean(START_PROGRESS_WHEN_READY_KEY, startProgressWhenReady);
        outState.putBoolean(NEED_REFRESH_ACTION_KEY, needRefreshAction);
        outState.putBoolean(PLAYLIST_IS_EXPANDABLE_KEY, playlistExpandable);
        outState.putString(STATUS_TEXT_KEY, statusText);
    }

    /**
     * Only delegates. All restoring is done in onCreate from the same bundle.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * These fixed overrides tell the base class that this screen does not handle a custom window
     * color, is not a detail activity, and shows a toolbar.
     */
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
     * Left empty, so leaving the app through Home does nothing special here.
     */
    @Override
    protected void onUserLeaveHint() {
    }

    //endregion

    //region Custom menu handlers -----------------------------------------------------------------

    private void requestExpandPlaylist() {
        // Request expanded playlist:
        Intent intent = new Intent("com.mivorio.dev854418.app973990.Shoutcastradio_1582649011_f8f4e6bcd6.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1582649011_f8f4e6bcd6_PlaylistManager.class);

        // Builds a template with no tracks, but with the same name, source, modes and owner as the
        // playlist onCreate builds, and hands it to the manager through its static setter before
        // starting the service. The manager gets the four resource-array ids to expand and a file
        // name for saving afterwards.
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.name = "Shoutcastradio_1582649011_f8f4e6bcd6/radio_playlist_5";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.ownerClassName = getClass().getName();

        Shoutcastradio_1582649011_f8f4e6bcd6_PlaylistManager.setCurrentPlaylist(builder.build());
        intent.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1582649011_f8f4e6bcd6_track_files);
        intent.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1582649011_f8f4e6bcd6_track_titles);
        intent.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1582649011_f8f4e6bcd6_track_descriptions);
        intent.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1582649011_f8f4e6bcd6_track_types);
        intent.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.FILENAME", "Shoutcastradio_1582649011_f8f4e6bcd6_playlist.json");
        // Asks the manager to save the expanded playlist itself, which is why the EXPANDED handler
        // does not call savePlaylistState.
        intent.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);

        // Shows the spinner, or records that it should start once the menu exists. The EXPANDED or
        // ERROR broadcast stops it.
        startRefreshing();
    }

    /**
     * Attaches or updates the adapter, scrolls to the saved row, and then may start playback. The
     * adapter is created only on the first call, and later calls swap its playlist so the
     * RecyclerView keeps the same adapter.
     */
    private void updatePlaylistView() {
        if( recyclerView == null ) {
            return;
        }

        if( recyclerView.getAdapter() == null ) {
            PlaylistAdapter adapter = new PlaylistAdapter(this, this, this, currentPlaylist, R.layout.audio_list_row_shoutcastradio_1582649011_f8f4e6bcd6);
            recyclerView.setAdapter(adapter);
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if( adapter != null ) {
                adapter.setPlaylist(currentPlaylist);
            }
        }

        // Runs after every playlist swap, so a manager result or refresh returns to the saved row
        // rather than the top.
        restoreListPosition();

        // Playback can only be started with both a playlist and a connected service. Without them
        // the auto-play flags stay set for onServiceConnected.
        if( (currentPlaylist == null) || (audioService == null) ) {
            return;
        }

        // An explicit track from the intent wins over auto-play of the first track. For example,
        // with AutoPlayTrack=2 and the service stopped, track 2 plays and both flags are cleared.
        // If the service is already playing, nothing plays but the flags are still cleared.
        if( autoPlayTrack >= 0 ) {
            boolean sameList = currentPlaylist.isSameAs(audioService.getPlaylist());

            // Start play if the service is stopped, or paused on another playlist:
            if( audioService.isStopped() || (audioService.isPaused() && !sameList) ) {
                playTrack(autoPlayTrack);
            }
            autoPlayTrack = -1;
            autoPlayFirst = false;
        } else if( autoPlayFirst ) {
            boolean sameList = currentPlaylist.isSameAs(audioService.getPlaylist());

            // Start play if the service is stopped, or paused on another playlist:
            if( audioService.isStopped() || (audioService.isPaused() && !sameList) ) {
                playTrack(0);
            }
            autoPlayFirst = false;
        }
    }

    /**
     * Negative indexes from the adapter are ignored, and any other index is played straight away.
     */
    @Override
    public final void onItemClick(int index) {
        if( index < 0 ) {
            return;
        }
        playTrack(index);
        getEventName();
        getActivityTitleForAnalytics();
    }

    //endregion

    //region UI updates ---------------------------------------------------------------------------

    private void updatePlayerUi() {
        // Update layout to reflect playing state:
        if( (audioService != null) && isServicePlayingPlaylist() ) {
            // Nothing is updated unless the service holds this activity's playlist, so another
            // screen's playback does not change these widgets.
            if( audioService.hasTrack() ) {
                // The title is refreshed only when the view reference is null. playTrack clears it
                // for exactly that reason, so the next update shows the new now-playing text.
                if( trackTitle == null ) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                // The service reports -1 when it has no position, and that is shown as "0:00".
                int position = audioService.getPosition();
                if( position != -1 ) {
                    setTimeText(TimeFormatter.format(position));
                } else {
                    setTimeText("0:00");
                }

                // Keep updating progress while playing:
                if (audioService.isPlaying() && (timeCurrent != null)) {
                    // Starts the one-second polling loop in progressUpdater. The loop re-posts
                    // itself only while the service keeps playing.
                    timeCurrent.postDelayed(progressUpdater, 1000);
                }
            } else {
                setTimeText("0:00");
            }

            updatePlayButtons(audioService.isPlaying());
        }
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder binder) {
                // The binder gives access to the service only through its serviceReference.
                audioService = (AudioService) ((ServiceBinder) binder).serviceReference.get();
                serviceBound = true;

                // The UI is refreshed first so the buttons and time match the service before the
                // playlist logic below may start playback.
                updatePlayerUi();

                // Pause/resume blink updates:
                if( (audioService != null) && isServicePlayingPlaylist() ) {
                    // A service that is already paused makes the time label blink straight away.
                    if( audioService.getPlaybackState() == AudioService.PlaybackState.Paused ) {
                        pauseBlink();
                    }
                }

                // Apply playlist to the service:
                if( (currentPlaylist != null) && (audioService != null) ) {
                    // An empty service is given this playlist. If the service already holds the
                    // same playlist, its instance becomes currentPlaylist so both share the
                    // current index and state, and the adapter is pointed at it. A different
                    // playlist in the service is left alone.
                    Playlist playlist = audioService.getPlaylist();
                    if( (playlist == null) || (playlist.size() == 0) ) {
                        audioService.setPlaylist(currentPlaylist);
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                    } else if( currentPlaylist.isSameAs(playlist) ) {
                        currentPlaylist = playlist;
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);

                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if( adapter != null ) {
                            adapter.setPlaylist(playlist);
                        }
                    }

                    // Unlike updatePlaylistView, an explicit track request here plays without
                    // checking the service's state. The first-track auto-play still requires the
                    // service to be stopped, or paused on another playlist.
                    if( autoPlayTrack >= 0 ) {
                        playTrack(autoPlayTrack);
                        autoPlayTrack = -1;
                        autoPlayFirst = false;
                    } else if( autoPlayFirst ) {
                        if( audioService.isStopped() || (audioService.isPaused() && !currentPlaylist.isSameAs(audioService.getPlaylist())) ) {
                            playTrack(0);
                        }
                        autoPlayFirst = false;
                    }
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName className) {
                // Only the flag changes. audioService keeps its reference until onDestroy clears
                // it.
                serviceBound = false;
            }
    };

    /**
     * Polls the service once a second while it plays, and re-posts itself on the seek bar or the
     * time label, whichever exists. When the service stops playing the loop ends, and
     * updatePlayerUi starts it again.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if( audioService != null ) {
                if( seekBar != null ) {
                    int position = audioService.getPosition();
                    if( position != -1 ) {
                        seekBar.setProgress(position);
                        setTimeText(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(position);
                        setTimeText("0:00");
                    }

                    // Keep updating progress state if playing:
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    int position = audioService.getPosition();
                    if( position != -1 ) {
                        setTimeText(TimeFormatter.format(position));
                    } else {
                        setTimeText("0:00");
                    }

                    // Keep updating progress state if playing:
                    if (audioService.isPlaying()) {
                        timeCurrent.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };

    /**
     * The playlist's current index is set before the item lookup, so the adapter can mark the
     * selection even if the service is missing. The service then gets the playlist and a play
     * intent for that index. If the service is not yet bound, the same intent is used to bind it,
     * and onServiceConnected refreshes the UI.
     */
    private void playTrack(int index) {
        if( currentPlaylist != null ) {
            currentPlaylist.setCurrentIndex(index);
        }

        // Grab the item to play:
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        // The item comes from the adapter, so an index outside the list gives null and nothing is
        // sent to the service.
        AudioItem item = (adapter != null) ? (AudioItem) adapter.getItem(index) : null;
        if( item == null ){
            return;
        }

        if( audioService == null ) {
            return;
        }

        // Each play request reassigns the playlist, so the service plays this activity's list even
        // if it held another one.
        audioService.setPlaylist(currentPlaylist);
        audioService.playerType = 3;
        audioService.setAutoPlay(false);
        Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
        intent.putExtra("com.mivorio.dev854418.app973990.extra.TRACK_INDEX", index);
        startService(intent);

        // Forces updatePlayerUi to set the now-playing text again.
        trackTitle = null;

        if( !serviceBound ) {
            // Bind to Service:
            bindPending = true;
            bindService(intent, serviceConnection, BIND_AUTO_CREATE);
        }else {
            updatePlayerUi();
        }
    }

    /**
     * A shared preferences file, so the shuffle and repeat modes are common to every activity that
     * uses the same file name.
     */
    private SharedPreferences getAudioPreferences() {
        return getSharedPreferences("com.mivorio.dev854418.app973990.AudioActivity", MODE_PRIVATE);
    }

    /**
     * Updates the service, the local playlist and the stored preference. Each part is skipped when
     * its target is missing, and a null or empty toast text shows nothing.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String toastText) {
        if( audioService != null ) {
            audioService.setRepeatMode(repeatMode);
        }

        if( currentPlaylist != null ) {
            currentPlaylist.repeatMode = repeatMode;
        }

        // Repeat mode persists between sessions:
        SharedPreferences settings = getAudioPreferences();
        if( settings != null ) {
            SharedPreferences.Editor editor = settings.edit();
            if( editor != null ) {
                editor.putString(REPEAT_KEY, repeatMode.name());
                // commit writes synchronously, so the value can be read back at once by the
                // repeat-cycle code in onClick.
                editor.commit();
            }
        }

        // Show toast:
        if( (toastText != null) && !toastText.isEmpty() ) {
            showToast(toastText);
        }
    }

    /**
     * Both the local playlist and the service's playlist are updated, since they can be separate
     * objects when the service holds another instance.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String toastText) {
        if( currentPlaylist != null ) {
            currentPlaylist.shuffleMode = shuffleMode;
        }

        Playlist playlist = (audioService != null) ? audioService.getPlaylist() : null;
        if( playlist != null ) {
            playlist.shuffleMode = shuffleMode;
        }

        // Shuffle mode persists between sessions:
        SharedPreferences settings = getAudioPreferences();
        if( settings != null ) {
            SharedPreferences.Editor editor = settings.edit();
            if( editor != null ) {
                editor.putString(SHUFFLE_KEY, shuffleMode.name());
                editor.commit();
            }
        }

        // Show toast:
        if( (toastText != null) && !toastText.isEmpty() ) {
            showToast(toastText);
        }
    }

    /**
     * Precedence is the saved preference, then the current playlist, then the service, then
     * SEQUENTIAL. For example, with no saved value, no playlist and no service, the result is
     * SEQUENTIAL. A stored name that is not an enum constant makes valueOf throw.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        String savedMode = getAudioPreferences().getString(SHUFFLE_KEY, null);
        Playlist.ShuffleMode shuffleMode = (savedMode != null) ? Playlist.ShuffleMode.valueOf(savedMode) : null;
        if( shuffleMode == null ) {
            Playlist playlist = (currentPlaylist != null) ? currentPlaylist : null;
            if( playlist != null ) {
                shuffleMode = playlist.shuffleMode;
            } else {
                shuffleMode = (audioService != null) ? audioService.getShuffleMode() : Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    //endregion

    //region List position saving -----------------------------------------------------------------

    private void restoreListPosition() {
        // getPreferences uses this activity's private file, so the saved row belongs to this
        // screen only. With no saved value it scrolls to row 0.
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if( preferences != null ) {
            int listIndex = preferences.getInt(LIST_INDEX_KEY, 0);
            if( layoutManager != null ) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * findFirstCompletelyVisibleItemPosition returns -1 when no row is fully visible, for example
     * on an empty list, and that is stored as 0.
     */
    private void saveListPosition() {
        if( layoutManager != null ) {
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if( listIndex == -1 ) {
                listIndex = 0;
            }

            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                if( editor != null ) {
                    editor.putInt(LIST_INDEX_KEY, listIndex);
                    if( currentPlaylist != null ) {
                        // The playback state is stored by enum name along with the current index,
                        // so both can be read back as simple values.
                        editor.putString(PLAYER_STATE_KEY, currentPlaylist.playbackState.name());
                        editor.putInt(CURRENT_TRACK_KEY, currentPlaylist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * Inflates the radio menu, keeps or removes the share item, and keeps the refresh item only
     * for manager-backed playlists. refreshItem is cached here because startRefreshing and
     * stopRefreshing need it outside the menu callbacks.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if( showShareMenu ) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if( shareItem != null ) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if( shareItem != null ) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // Display progress indicator while loading or refreshing playlist:
        if( needRefreshAction ) {
            refreshItem = menu.findItem(R.id.refresh);
            // Starts a spinner that was requested before the menu existed, for example by onCreate
            // while the manager was expanding.
            if( startProgressWhenReady ) {
                startRefreshing();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Handles the menu items this activity defines. Anything not consumed here is passed on to the
     * base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumedEvent = false;

        // Check standard items
        switch (item.getItemId()) {
            case R.id.share:
                // Share text priority is the service's now-playing text plus a shareable URI, then
                // the current playlist item's formatted text, then the app name. For example,
                // now-playing "Song" with a shareable URI gives the listening-to string for
                // "Song", then a space and the URI.
                String shareText = "";
                if( (audioService != null) && audioService.hasTrack() ) {
                    // Select correct part of current playing string:
                    String titleText = audioService.getNowPlayingText();
                    // The "no track" placeholder and empty text are not worth sharing, so they
                    // leave shareText empty.
                    if( (titleText != null) && (titleText.length() > 0) && !titleText.equals(getString(R.string.no_track)) ) {
                        shareText = getString(R.string.listening_to, titleText);
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if( (currentItem != null) && currentItem.isUriShareable() ) {
                        if( shareText.length() > 0 ) {
                            shareText += " ";
                        }
                        shareText += currentItem.uri;
                    }
                } else if ((currentPlaylist != null) && (currentPlaylist.getCurrentIndex() != -1)) {
                    shareText = buildShareText(currentPlaylist.getCurrentItem());
                }

                // If not playing then pick app name:
                if( shareText.length() == 0 ) {
                    shareText = getString(R.string.listening_to, AppInfo.getAppName(this, themeId));
                }

                // Share:
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
                startActivity(share);
                consumedEvent = true;
                break;

            case R.id.stop:
                // Sends the stop action to the service class. Nothing is sent when the service is
                // not connected, but the item still counts as handled.
                if( audioService != null ) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                consumedEvent = true;
                break;

            case R.id.repeat_mode_all:
                // The repeat items count as handled only when a playlist exists. Their toast text
                // is null, so no toast appears.
                if( currentPlaylist != null ) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    consumedEvent = true;
                }
                break;

            case R.id.repeat_mode_single:
                if( currentPlaylist != null ) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    consumedEvent = true;
                }
                break;

            case R.id.repeat_mode_off:
                if( currentPlaylist != null ) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    consumedEvent = true;
                }
                break;

            // Unlike the repeat items, the shuffle items leave consumedEvent false, so the base
            // class also receives them.
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;

            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                consumedEvent = true;
                break;

            // The list position is saved first because updatePlaylistView calls
            // restoreListPosition when the expanded playlist arrives.
            case R.id.refresh:
                // Start expanding process again:
                saveListPosition();
                requestExpandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                consumedEvent = true;
                break;
        }

        return consumedEvent || super.onOptionsItemSelected(item);
    }

    //endregion

    //region Context menu -------------------------------------------------------------------------

    private boolean isServicePlayingPlaylist() {
        // True whenever the service holds a playlist that is the same as currentPlaylist, whatever
        // its playback state. The receivers and button handlers use it to ignore playback of other
        // screens.
        return (audioService != null) && (currentPlaylist != null) && currentPlaylist.isSameAs(audioService.getPlaylist());
    }

    /**
     * Each entry uses its group id for the action and its item id for the row index, which is how
     * onContextItemSelected decodes it. The groups are 6 for info, 1 for ringtone, 2 for
     * notification, 3 for alarm and 4 for share. Invalid indexes or a missing playlist give an
     * empty menu.
     */
    @Override
    public final void populateContextMenu(ContextMenu menu, int index) {
        // Build standard context menu:
        if( (currentPlaylist != null) && currentPlaylist.isValidIndex(index) ) {
            AudioItem item = currentPlaylist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, index, Menu.NONE, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // Ringtone option:
            if (ringtoneEnabled && isPhone()) {
                menu.add(1, index, Menu.NONE, R.string.audio_context_menu_ringtone);
            }

            // Notification option:
            if (notificationEnabled) {
                menu.add(2, index, Menu.NONE, R.string.audio_context_menu_notification_sound);
            }

            // Alarm option:
            if (alarmEnabled) {
                menu.add(3, index, Menu.NONE, R.string.audio_context_menu_alarm_sound);
            }

            // Share item:
            if (shareEnabled) {
                menu.add(4, index, Menu.NONE, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * The item id holds the row index. Groups 11 to 19 are handled here too, although
     * populateContextMenu does not add them. Any handled group returns true even if its guards let
     * nothing happen.
     */
    @Override
    public boolean onContextItemSelected(MenuItem myItem) {
        int index = myItem.getItemId();
        Intent intent;
        RecyclerView.Adapter adapter;

        if (index != -1) {
            switch (myItem.getGroupId()) {
                case 6:   // Track info
                    // Storing pendingItem before showDialog matters, because onPrepareDialog reads
                    // it to choose and start the lookup task.
                    if( currentPlaylist != null ) {
                        AudioItem item = currentPlaylist.getItem(index);
                        if( item != null ) {
                            pendingItem = item;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;

                // Setting a sound needs two permissions in turn. If system settings are already
                // writable, the storage permission is requested; otherwise the write-settings
                // screen is opened first and onActivityResult continues the chain.
                case 1:   // Ringtone
                    if( ringtoneEnabled ) {
                        if( canWriteSettings() ) {
                            requestStoragePermission(1, index);
                        } else {
                            requestWriteSettings(1, index);
                        }
                    }
                    break;

                case 2:   // Notification sound
                    if( notificationEnabled ) {
                        if( canWriteSettings() ) {
                            requestStoragePermission(2, index);
                        } else {
                            requestWriteSettings(2, index);
                        }
                    }
                    break;

                case 3:   // Alarm sound
                    if( alarmEnabled ) {
                        if( canWriteSettings() ) {
                            requestStoragePermission(3, index);
                        } else {
                            requestWriteSettings(3, index);
                        }
                    }
                    break;

                // Shares the selected item rather than the one playing. An item without title or
                // URI falls back to the app name.
                case 4:   // Share
                    intent = null;
                    if( shareEnabled ) {
                        if( currentPlaylist != null ) {
                            AudioItem item = currentPlaylist.getItem(index);
                            if( item != null ) {
                                // Format item title & description:
                                String text = buildShareText(item);

                                // If no text then pick app name:
                                if (text.length() == 0) {
                                    text = getString(R.string.listening_to, AppInfo.getAppName(this, themeId));
                                }

                                // Share!:
                                intent = new Intent(android.content.Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;

                // The play intent is wrapped in a PendingIntent for the cache service to fire once
                // the download completes. A second PendingIntent carries a manager load intent for
                // the playlist file. Each PendingIntent gets its own request code from
                // RequestCodes.next().
                case 11:  // Download and play
                    if( currentPlaylist != null ) {
                        AudioItem item = currentPlaylist.getItem(index);
                        if ((item != null) && item.isDownloadable() && !item.type.isLiveStream()) {
                            int requestCode = RequestCodes.next();
                            Playlist playlist = currentPlaylist;
                            String title = item.title;
                            intent = new Intent("com.mivorio.dev854418.app973990.audio.action.PLAY", null, this, AudioService.class);
                            intent.putExtra("com.mivorio.dev854418.app973990.extra.TRACK_INDEX", index);
                            intent.putExtra("com.mivorio.dev854418.app973990.extra.PLAYER_TYPE", 3);
                            if( playlist != null ) {
                                intent.putExtra("com.mivorio.dev854418.app973990.extra.PLAYLIST_ID", playlist.id);
                            }
                            intent.putExtra("com.mivorio.dev854418.app973990.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1582649011_f8f4e6bcd6_PlaylistManager.getActionPrefix());
                            if( (title != null) && !title.isEmpty() ) {
                                intent.putExtra("com.mivorio.dev854418.app973990.extra.TITLE", title);
                            }
                            Intent loadIntent = Shoutcastradio_1582649011_f8f4e6bcd6_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1582649011_f8f4e6bcd6_playlist.json");
                            intent.putExtra("com.mivorio.dev854418.app973990.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                            PendingIntent pendingIntent = PendingIntent.getService(this, requestCode, intent, 0);
                            // Uses the bound cache service when available. Otherwise an
                            // AudioCacheService DOWNLOAD intent with the autoplay extras is sent
                            // instead.
                            if( pendingIntent != null ){
                                if( cacheService != null ) {
                                    cacheService.queueDownload(item.uri, false, true, pendingIntent);
                                } else {
                                    intent = new Intent("com.mivorio.dev854418.app973990.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev854418.app973990.extra.FROM_URI", item.uri);
                                    intent.putExtra("com.mivorio.dev854418.app973990.extra.AUTOPLAY", true);
                                    intent.putExtra("com.mivorio.dev854418.app973990.extra.AUTOPLAY_INTENT", pendingIntent);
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

                // A plain download with autoplay off. Live streams and items that cannot be
                // downloaded are ignored.
                case 12:  // Download
                    if( currentPlaylist != null ) {
                        AudioItem item = currentPlaylist.getItem(index);
                        if ((item != null) && item.isDownloadable() && !item.type.isLiveStream()) {
                            if( cacheService != null ) {
                                cacheService.startDownload(item.uri);
                            } else {
                                intent = new Intent("com.mivorio.dev854418.app973990.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev854418.app973990.extra.FROM_URI", item.uri);
                                intent.putExtra("com.mivorio.dev854418.app973990.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;

                // Runs only when the cache service is bound, and calls its cancelDownload for the
                // item's URI.
                case 13:  // Retry download
                    if( (currentPlaylist != null) && (cacheService != null) ) {
                        AudioItem item = currentPlaylist.getItem(index);
                        if( item != null ) {
                            cacheService.cancelDownload(item.uri);
                        }
                    }
                    break;

                case 14:  // Play
                case 15:
                    playTrack(index);
                    getEventName();
                    getActivityTitleForAnalytics();
                    break;

                // Pause and stop (group 17) act only on the row that is current in a playlist the
                // service holds, so a menu on another row does nothing.
                case 16:  // Pause
                    if( audioService == null ) {
                        break;
                    }
                    if (!isServicePlayingPlaylist() ||
                        (currentPlaylist == null) ||
                        !currentPlaylist.isCurrentIndex(index)) {
                        break;
                    }
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    break;

                case 17:  // Stop
                    if( audioService == null ) {
                        break;
                    }
                    if (!isServicePlayingPlaylist() ||
                        (currentPlaylist == null) ||
                        !currentPlaylist.isCurrentIndex(index)) {
                        break;
                    }
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    break;

                // If the row is the one the service is on, the player itself seeks to 0. In both
                // cases the cache's stored position for the URI is reset to 0, and the adapter is
                // redrawn only when something changed.
                case 18:  // Seek to beginning
                    if( (audioService != null) && (currentPlaylist != null) ) {
                        boolean modifiedState = false;
                        if( currentPlaylist.isSameAs(audioService.getPlaylist()) && currentPlaylist.isCurrentIndex(index) ) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setIndex(currentPlaylist.getUri(index), 0);
                            }
                            modifiedState = true;
                        } else if( cacheService != null ) {
                            cacheService.setIndex(currentPlaylist.getUri(index), 0);
                            modifiedState = true;
                        }
                        if( modifiedState ) {
                            adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;

                // Deletes the cached file through the bound service, or through a DELETE intent
                // when the service is not bound.
                case 19:  // Delete cached file
                    if( currentPlaylist != null ) {
                        AudioItem item = currentPlaylist.getItem(index);
                        if( item != null ) {
                            if( cacheService != null ) {
                                cacheService.deleteCache(item.uri);
                            } else {
                                intent = new Intent("com.mivorio.dev854418.app973990.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev854418.app973990.extra.FROM_URI", item.uri);
                                startService(intent);
                            }
                        }
                    }
                    break;

                default:
                    return super.onContextItemSelected(myItem);
            }
            return true;
        }
        return super.onContextItemSelected(myItem);
    }

    /**
     * The type is stored first because the permission callback only receives the request code, and
     * that code is the type itself. When the permission is already granted, the sound is set at
     * once and the pending values are cleared.
     */
    private void requestStoragePermission(int type, int index) {

        pendingType = type;
        pendingIndex = index;

        if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // When Android says a rationale should be shown, a dialog explains the request first.
            // Only its positive button goes on to ask for the permission.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionDialog(
                        getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch( which ) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Shoutcastradio_1582649011_f8f4e6bcd6.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingType);
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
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
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        type);
            }

        } else {
            // Maps the type code to a RingtoneManager type: 1 is TYPE_RINGTONE, 2 is
            // TYPE_NOTIFICATION and 3 is TYPE_ALARM.
            switch( type ) {
                case 1:
                    setAsSound(index, RingtoneManager.TYPE_RINGTONE);
                    break;

                case 2:
                    setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
                    break;

                case 3:
                    setAsSound(index, RingtoneManager.TYPE_ALARM);
                    break;
            }
            pendingType = -1;
            pendingIndex = -1;
        }
    }

    /**
     * The same click listener serves both buttons and tells them apart by the "which" argument.
     * The cancel listener handles Back or a tap outside the dialog.
     */
    private void showPermissionDialog(String text, DialogInterface.OnClickListener clickListener,
                                      DialogInterface.OnCancelListener cancelListener) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setMessage(text)
                .setPositiveButton(android.R.string.ok, clickListener)
                .setNegativeButton(android.R.string.cancel, clickListener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    /**
     * The request codes are the same 1, 2 and 3 used as types, and the index comes from the stored
     * pendingIndex. An empty result array counts as denied. The pending values are cleared
     * afterwards whatever the result.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResults) {
        switch( requestCode ) {
            case 1:
                if( (grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED) ) {
                    setAsSound(pendingIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;

            case 2:
                if( (grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED) ) {
                    setAsSound(pendingIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;

            case 3:
                if( (grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED) ) {
                    setAsSound(pendingIndex, RingtoneManager.TYPE_ALARM);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permission, grantResults);
                break;
        }
        pendingType = -1;
        pendingIndex = -1;
    }

    /**
     * The type and index are kept across the trip to the system settings screen. Result code 50 is
     * what onActivityResult checks to resume the chain.
     */
    private void requestWriteSettings(int type, int index) {
        pendingType = type;
        pendingIndex = index;

        showPermissionDialog(
                getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch( which ) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                // The package: URI makes the system screen open on this app's own
                                // entry.
                                intent.setData(Uri.parse("package:com.mivorio.dev854418.app973990"));
                                startActivityForResult(intent, 50);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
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
     * Before API 23 there is no runtime write-settings grant, so the check reports true.
     */
    private boolean canWriteSettings() {
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        } else {
            return true;
        }
    }

    /**
     * Clears the task and pending item at once, then does the UI work through the handler. The
     * handler was created with the activity, so the dialog swap happens on its thread whatever
     * thread calls this. The progress dialog is removed before the info is filled in and shown.
     */
    void loadTrackInfo(final AudioItem item, final StreamStats stats) {
        currentTask = null;
        pendingItem = null;
        if( handler != null ) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                    fillTrackInfo(item, stats);
                    // A fresh lookup always opens at the top of the text.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    isNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * For example, with lastBadHtml null any non-null URI counts as new, while a URI equal to
     * lastBadHtml gives false and skips the stream-stats request.
     */
    private boolean isNewHtml(String newHtml) {
        return (newHtml != null) && !newHtml.equals(lastBadHtml);
    }

    /**
     * Managed dialogs are created once per id and reused until removeDialog. That is why the
     * progress dialog is removed after each lookup, so its cancel listener and the next prepare
     * start fresh.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch( id ) {
            case DIALOG_TRACK_INFO:
                // The view is kept in trackInfoView so that onPrepareDialog can refill it on each
                // display.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick( DialogInterface dialog, int which) {
                                // Both closing paths clear the flag, so a later recreation does
                                // not reopen the dialog.
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel( DialogInterface dialog ) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;

            case DIALOG_GETTING_TRACK_INFO:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the progress dialog stops the lookup, clears the pending item
                        // and removes the dialog, so the next request builds a new one.
                        if( currentTask != null ) {
                            currentTask.cancel(true);
                            currentTask = null;
                            pendingItem = null;
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                });
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * Runs on every showDialog, including automatic re-display after recreation. Here the info
     * view is refilled and the lookup task is chosen and started.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch( id ) {
            case DIALOG_TRACK_INFO:
                // Each section below follows the same rule: its heading, separator line and text
                // are shown only when the matching field is non-empty, and are hidden otherwise.
                if( showingTrackInfo && (trackInfoView != null) ) {
                    TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if( titleText != null ) {
                        if( (trackInfoTitle != null) && (trackInfoTitle.length() > 0) ) {
                            titleText.setText(trackInfoTitle);
                        } else {
                            titleText.setText(getString(R.string.track_has_no_title));
                        }
                    }

                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistSeparator = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    // fillTrackInfo sets the artist, album and year fields to empty strings, so
                    // after a fresh lookup these three sections are hidden. They can only show
                    // values restored from the bundle.
                    if( (trackInfoArtist != null) && (trackInfoArtist.length() > 0) ) {
                        if( artistHeading != null ) {
                            artistHeading.setVisibility(View.VISIBLE);
                        }
                        if( artistSeparator != null ) {
                            artistSeparator.setVisibility(View.VISIBLE);
                        }
                        if( artistText != null ) {
                            artistText.setText(trackInfoArtist);
                            artistText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if( artistHeading != null ) {
                            artistHeading.setVisibility(View.GONE);
                        }
                        if( artistSeparator != null ) {
                            artistSeparator.setVisibility(View.GONE);
                        }
                        if( artistText != null ) {
                            artistText.setVisibility(View.GONE);
                        }
                    }

                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumSeparator = trackInfoView.findViewById(R.id.album_line);
                    TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if( (trackInfoAlbum != null) && (trackInfoAlbum.length() > 0) ) {
                        if( albumHeading != null ) {
                            albumHeading.setVisibility(View.VISIBLE);
                        }
                        if( albumSeparator != null ) {
                            albumSeparator.setVisibility(View.VISIBLE);
                        }
                        if( albumText != null ) {
                            albumText.setText(trackInfoAlbum);
                            albumText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if( albumHeading != null ) {
                            albumHeading.setVisibility(View.GONE);
                        }
                        if( albumSeparator != null ) {
                            albumSeparator.setVisibility(View.GONE);
                        }
                        if( albumText != null ) {
                            albumText.setVisibility(View.GONE);
                        }
                    }

                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearSeparator = trackInfoView.findViewById(R.id.year_line);
                    TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if( (trackInfoYear != null) && (trackInfoYear.length() > 0) ) {
                        if( yearHeading != null ) {
                            yearHeading.setVisibility(View.VISIBLE);
                        }
                        if( yearSeparator != null ) {
                            yearSeparator.setVisibility(View.VISIBLE);
                        }
                        if( yearText != null ) {
                            yearText.setText(trackInfoYear);
                            yearText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if( yearHeading != null ) {
                            yearHeading.setVisibility(View.GONE);
                        }
                        if( yearSeparator != null ) {
                            yearSeparator.setVisibility(View.GONE);
                        }
                        if( yearText != null ) {
                            yearText.setVisibility(View.GONE);
                        }
                    }

                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastSeparator = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if( (trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0) ) {
                        if( shoutcastHeading != null ) {
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        }
                        if( shoutcastSeparator != null ) {
                            shoutcastSeparator.setVisibility(View.VISIBLE);
                        }
                        if( shoutcastText != null ) {
                            shoutcastText.setText(trackInfoShoutcast);
                            shoutcastText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if( shoutcastHeading != null ) {
                            shoutcastHeading.setVisibility(View.GONE);
                        }
                        if( shoutcastSeparator != null ) {
                            shoutcastSeparator.setVisibility(View.GONE);
                        }
                        if( shoutcastText != null ) {
                            shoutcastText.setVisibility(View.GONE);
                        }
                    }

                    View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionSeparator = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if( (trackInfoDescription != null) && (trackInfoDescription.length() > 0) ) {
                        if( descriptionHeading != null ) {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }
                        if( descriptionSeparator != null ) {
                            descriptionSeparator.setVisibility(View.VISIBLE);
                        }
                        if( descriptionText != null ) {
                            descriptionText.setText(trackInfoDescription);
                            descriptionText.setVisibility(View.VISIBLE);
                            // The scroll is posted so it runs after the new text has been laid
                            // out. Otherwise the saved offset could exceed the content height at
                            // that moment.
                            final ScrollView scroll = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if( scroll != null ) {
                                scroll.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scroll.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if( descriptionHeading != null ) {
                            descriptionHeading.setVisibility(View.GONE);
                        }
                        if( descriptionSeparator != null ) {
                            descriptionSeparator.setVisibility(View.GONE);
                        }
                        if( descriptionText != null ) {
                            descriptionText.setVisibility(View.GONE);
                        }
                    }
                }
                break;

            case DIALOG_GETTING_TRACK_INFO:
                // Live streams with a new URI get a StreamInfoTask. Live streams whose URI matches
                // lastBadHtml are shown at once with empty stats. Other items are read as an asset
                // descriptor when they are assets, or fetched remotely otherwise.
                final AudioItem item = pendingItem;
                if( item != null ) {
                    if( item.type.isLiveStream() ) {
                        if( isNewHtml(item.uri) ) {
                            pendingItem = item;
                            Shoutcastradio_1582649011_f8f4e6bcd6_StreamInfoListener finishListener = new Shoutcastradio_1582649011_f8f4e6bcd6_StreamInfoListener(this, item);
                            StreamInfoTask streamTask = new StreamInfoTask(finishListener);
                            currentTask = streamTask;
                            streamTask.execute(new String[] {item.uri});
                        } else {
                            loadTrackInfo(item, StreamStats.empty());
                        }
                    } else {
                        pendingItem = item;
                        Shoutcastradio_1582649011_f8f4e6bcd6_TrackDetailsListener finishListener = new Shoutcastradio_1582649011_f8f4e6bcd6_TrackDetailsListener(this, item);
                        if (item.isAsset()) {
                            AssetInfoTask assetTask = new AssetInfoTask(finishListener);
                            currentTask = assetTask;
                            try {
                                String filename = item.uri;
                                String folder = (currentPlaylist != null) ? currentPlaylist.folder : null;
                                // An asset path is the playlist folder plus the file name when a
                                // folder is set. For example, folder "radio" and uri "a.mp3" give
                                // "radio/a.mp3".
                                String path = (folder != null && !"".equals(folder)) ? folder + "/" + filename : filename;
                                // openFd throws IOException when the asset cannot be opened as a
                                // file descriptor. In that case the task is dropped and the item's
                                // basic info is shown instead.
                                assetTask.execute(new AssetFileDescriptor[] {getAssets().openFd(path)});
                            } catch( IOException e ) {
                                e.printStackTrace();
                                currentTask = null;
                                pendingItem = null;
                                if( handler != null ) {
                                    handler.post(new Shoutcastradio_1582649011_f8f4e6bcd6_ShowItemInfo(this, item));
                                }
                            }
                        } else {
                            RemoteInfoTask remoteTask = new RemoteInfoTask(finishListener);
                            currentTask = remoteTask;
                            remoteTask.execute(new String[] {item.uri});
                        }
                    }
                } else {
                    // With no pending item, for example a dialog restored without one, an error
                    // runnable is posted instead of starting a task.
                    if( handler != null ) {
                        handler.post(new Shoutcastradio_1582649011_f8f4e6bcd6_ShowTrackInfoError(this));
                    }
                }
                break;
        }
    }

    /**
     * Only code 50 is handled, and it is the write-settings screen. If writing is now allowed, the
     * stored request continues to the storage step. Otherwise the request is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from the write settings screen:
        if( requestCode == 50 ) {
            if( canWriteSettings() ) {
                if( (pendingType != -1) && (pendingIndex != -1) ) {
                    requestStoragePermission(pendingType, pendingIndex);
                }
            } else {
                pendingType = -1;
                pendingIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A missing TelephonyManager is treated as a phone, so only a reported PHONE_TYPE_NONE blocks
     * ringtones.
     */
    private boolean isPhone() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return (telephonyManager == null) || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Checks run in order: storage mounted, playlist present, valid index, not a live stream, and
     * ringtone allowed on this device. Each failure shows a toast and stops. Only then does
     * SetRingtoneService receive the item, the playlist folder and the sound type.
     */
    private void setAsSound(int index, int type) {
        if( !isExternalStorageMounted() ) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
            return;
        }
        if( currentPlaylist == null ) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }

        AudioItem item = currentPlaylist.isValidIndex(index) ? currentPlaylist.getItem(index) : null;
        if( item == null ) {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            return;
        }

        if( item.type.isLiveStream() ) {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
            return;
        }

        if( !isPhone() && (type == RingtoneManager.TYPE_RINGTONE) ) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            return;
        }

        Intent intent = new Intent(this, SetRingtoneService.class);
        intent.putExtra("com.mivorio.dev854418.app973990.SetRingtoneService.AUDIO_ITEM", item);
        intent.putExtra("com.mivorio.dev854418.app973990.SetRingtoneService.AUDIO_FOLDER", currentPlaylist.folder);
        intent.putExtra("com.mivorio.dev854418.app973990.SetRingtoneService.RINGTONE_TYPE", type);
        startService(intent);
    }

    /**
     * Only the three RingtoneManager types used by setAsSound are valid. Any other value throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(int type) {
        switch( type ) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * For example, title "Song", artist "A", no album and year "1999" give "Song (A, 1999)". A
     * shareable URI then adds a space and the URI, and the whole text is wrapped in the
     * listening-to string. An item with no title uses its URI alone, and an item with neither
     * gives an empty string.
     */
    private String buildShareText(AudioItem item) {
        String text = "";
        if( item != null ) {
            String title = item.title;
            if( (title != null) && (title.length() > 0) ) {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean hasArtist = (artist != null) && (artist.length() > 0);
                boolean hasAlbum = (album != null) && (album.length() > 0);
                boolean hasYear = (year != null) && (year.length() > 0);
                if( hasArtist || hasAlbum || hasYear ) {
                    String details = title + " (";
                    if( hasArtist ) {
                        details += artist;
                        if( hasAlbum ) {
                            details += ", " + album;
                        }
                        if( hasYear ) {
                            details += ", " + year;
                        }
                    } else if( hasAlbum ) {
                        details += album;
                        if( hasYear ) {
                            details += ", " + year;
                        }
                    } else if( hasYear ) {
                        details += year;
                    }
                    title = details + ")";
                }
                // The space is added only when the title is non-empty, so a shareable item never
                // starts with a space.
                text = item.isUriShareable() ? ((title.length() > 0) ? title + " " : title) + item.uri : title;
            } else {
                String uri = item.uri;
                if( (uri != null) && (uri.length() > 0) ) {
                    text = item.uri;
                }
            }
        }
        // Empty text is returned unwrapped so callers can test its length and choose their own
        // fallback.
        return (text.length() > 0) ? getString(R.string.listening_to, text) : text;
    }

    /**
     * Dispatches on the view id. Play, pause and stop need a connected service. Previous and next
     * ask the service only when it holds this playlist, and otherwise move the local playlist's
     * index and redraw the list.
     */
    @Override
    public void onClick(View view) {
        if( view == null ) {
            return;
        }

        int id = view.getId();
        if( id == R.id.play ) {
            if( audioService != null ) {
                audioService.setPlaylist(currentPlaylist);
                audioService.playerType = 3;
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                // Plays the playlist's current index, or 0 when there is no playlist.
                intent.putExtra("com.mivorio.dev854418.app973990.extra.TRACK_INDEX", (currentPlaylist != null) ? currentPlaylist.getCurrentIndex() : 0);
                intent.putExtra("com.mivorio.dev854418.app973990.extra.PLAYER_TYPE", 3);
                startService(intent);
                getEventName();
                getActivityTitleForAnalytics();
            }
        } else if( id == R.id.pause ) {
            if( audioService != null ) {
                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }
        } else if( id == R.id.stop ) {
            if( audioService != null ) {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
        } else if( id == R.id.prev ) {
            if( isServicePlayingPlaylist() ) {
                startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
            } else if( currentPlaylist != null ) {
                currentPlaylist.previous();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if( adapter != null ) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if( id == R.id.next ) {
            if( isServicePlayingPlaylist() ) {
                startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
            } else if( currentPlaylist != null ) {
                currentPlaylist.advance(Playlist.AdvanceReason.MANUAL);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if( adapter != null ) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if( id == R.id.indicator_shuffle ) {
            // Toggles between the two shuffle modes based on the effective mode from
            // getShuffleMode, and shows a toast for the new state.
            if( getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL ) {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else if( id == R.id.indicator_repeat ) {
            // Cycle repeat mode: off -> current song -> all songs -> off
            Playlist.RepeatMode repeatMode = Playlist.RepeatMode.valueOf(getAudioPreferences().getString(REPEAT_KEY, Playlist.RepeatMode.OFF.name()));
            // The cycle uses the stored preference rather than the playlist's mode. For example, a
            // stored ONE_TRACK moves to ALL_TRACKS and shows the "repeating all songs" toast.
            switch( repeatMode ) {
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

    //endregion

    //region AsyncTasks ---------------------------------------------------------------------------


    final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * The activity whose playlist and services the task reads. The task accesses them directly
         * rather than through copies.
         */
        Shoutcastradio_1582649011_f8f4e6bcd6 activity;

        /**
         * The list is redrawn only if the background pass changed a cache entry and the task was
         * not cancelled.
         */
        @Override
        protected final void onPostExecute(Boolean dirty) {
            if( !isCancelled() &&
                    dirty && (activity.recyclerView != null) ) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if( adapter != null ) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected final void onCancelled() {
        }

        /**
         * Brings the cache service's per-URI records into line with the files on disk and with the
         * service's playback. It returns true if any record changed. Without a bound audio service
         * only the file checks run.
         */
        @Override
        protected final Boolean doInBackground(Void... params) {
            boolean dirty = false;

            if( (activity.currentPlaylist != null) && (activity.cacheService != null) ) {
                boolean cachingEnabled = CachePolicy.isCachingEnabled();
                boolean autoDownload = CachePolicy.isAutoDownloadEnabled();

                if(activity.audioService != null ) {
                    boolean playingPlaylist = activity.currentPlaylist.isSameAs(activity.audioService.getPlaylist());
                    // When the service plays another playlist, AudioItem.empty() stands in for the
                    // current item, so each item is compared against it without null checks.
                    AudioItem currentItem = (playingPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty());
                    int count = activity.currentPlaylist.size();
                    for( int i = 0; i < count; ++i ) {
                        if( isCancelled() ) {
                            break;
                        }
                        AudioItem item = activity.currentPlaylist.getItem(i);
                        if( item != null ) {
                            String uri = item.uri;
                            boolean isCurrentItem = item.isSameAs(currentItem);
                            if( activity.cacheService.hasItem(uri) ) {
                                CacheItem cacheItem = activity.cacheService.getCacheItem(uri);
                                // A pinned entry whose file is gone, or whose caching is off,
                                // loses its flag. A DOWNLOADED entry gets the flag when its file
                                // exists and is reset to NONE when it does not.
                                if( cacheItem.pinned ) {
                                    boolean fileExists = cachingEnabled && activity.isFileCached(cacheItem.fileName);
                                    if( !fileExists ) {
                                        activity.cacheService.setFlag(uri, false);
                                        dirty = true;
                                    }
                                } else if( cacheItem.state == CacheItem.CacheState.DOWNLOADED ) {
                                    boolean fileExists = cachingEnabled && activity.isFileCached(cacheItem.fileName);
                                    if( fileExists ) {
                                        activity.cacheService.setFlag(uri, true);
                                    } else {
                                        activity.cacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                    dirty = true;
                                }

                                CacheItem.CacheState state = cacheItem.state;
                                // With auto-download on, queued items that can be downloaded and
                                // are not live streams start downloading here.
                                if( autoDownload && (state == CacheItem.CacheState.QUEUED) ) {
                                    if( item.isDownloadable() && !item.type.isLiveStream() ) {
                                        activity.cacheService.startDownload(item.uri);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING) || (state == CacheItem.CacheState.STREAMING)) {
                                    if (!playingPlaylist || !isCurrentItem) {
                                        activity.cacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                        dirty = true;
                                    }
                                }
                            }

                            // The service's current item takes STREAMING, PLAYING or PAUSED from
                            // the service. A stopped service leaves the entry and the dirty flag
                            // unchanged.
                            if( playingPlaylist && isCurrentItem ) {
                                if( activity.audioService.isPlaying() ) {
                                    if( activity.audioService.isStreaming() ) {
                                        activity.cacheService.setState(uri, CacheItem.CacheState.STREAMING);
                                    } else {
                                        activity.cacheService.setState(uri, CacheItem.CacheState.PLAYING);
                                    }
                                } else {
                                    if( !activity.audioService.isPaused() ) {
                                        continue;
                                    }
                                    activity.cacheService.setState(uri, CacheItem.CacheState.PAUSED);
                                }
                                dirty = true;
                            }
                        }
                    }
                } else {
                    // Only the file checks from the branch above run here, and each changed entry
                    // sets dirty.
                    int count = activity.currentPlaylist.size();
                    for( int i = 0; i < count; ++i ) {
                        if( isCancelled() ) {
                            break;
                        }
                        AudioItem item = activity.currentPlaylist.getItem(i);
                        if( item != null ) {
                            String uri = item.uri;
                            if( activity.cacheService.hasItem(uri) ) {
                                CacheItem cacheItem = activity.cacheService.getCacheItem(uri);
                                if (cacheItem.pinned) {
                                    boolean fileExists = cachingEnabled && activity.isFileCached(cacheItem.fileName);
                                    if( fileExists ) {
                                        continue;
                                    }
                                    activity.cacheService.setFlag(uri, false);
                                } else if( cacheItem.state != CacheItem.CacheState.DOWNLOADED ) {
                                    continue;
                                } else {
                                    boolean fileExists = cachingEnabled && activity.isFileCached(cacheItem.fileName);
                                    if( fileExists ) {
                                        activity.cacheService.setFlag(uri, true);
                                    } else {
                                        activity.cacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                }
                                dirty = true;
                            }
                        }
                    }
                }
            }

            return dirty;
        }
    }

    //endregion

    //region Receivers ----------------------------------------------------------------------------

    public class SetRingtoneReceiver extends BroadcastReceiver {
        /**
         * Registered in onStart for the ringtone-set and ringtone-error actions.
         */
        @Override
        public void onReceive(Context serviceContext, Intent intent) {
            String action = intent.getAction();
            if( !"com.mivorio.dev854418.app973990.SetRingtoneService.RINGTONE_SET".equals(action) ) {
                "com.mivorio.dev854418.app973990.SetRingtoneService.ERROR".equals(action);
            }
        }

    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context serviceContext, Intent intent) {
        }
    }

    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context serviceContext, Intent intent) {
            String action = intent.getAction();
            // Broadcasts are ignored unless the service holds this activity's playlist, so another
            // screen's playback leaves these widgets alone.
            if( !isServicePlayingPlaylist() ) {
                return;
            }

            if( "com.mivorio.dev854418.app973990.broadcast.STATE_CHANGED".equals(action) ) {
                String state = intent.getStringExtra("com.mivorio.dev854418.app973990.extra.STATE");
                intent.getIntExtra("com.mivorio.dev854418.app973990.extra.PLAYER_TYPE", 0);
                // The state extra carries an AudioService.PlaybackState name, which valueOf turns
                // back into the enum.
                switch (AudioService.PlaybackState.valueOf(state)) {
                    // While preparing, the play button already switches to pause and the progress
                    // is reset to 0, before the player actually starts.
                    case Preparing:
                        // Show now playing text & reset progress while waiting for player to start:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayButtons(true);
                        showTimeLabel();
                        if( seekBar != null ) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        break;

                    case Playing:
                        updatePlayerUi();
                        updatePlayButtons(true);
                        showTimeLabel();
                        break;

                    case Paused:
                        updatePlayButtons(false);
                        pauseBlink();
                        break;

                    // The title is blanked on stop unless it already shows the "no track" text.
                    case Stopped:
                        resetProgress();
                        updatePlayButtons(false);
                        showTimeLabel();
                        if( (statusText != null) && !statusText.equals(getString(R.string.no_track)) ) {
                            setTrackTitle("");
                        }
                        break;

                    default:
                        break;
                }
                // The list is redrawn after every state change so rows can show the new playing
                // state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if( adapter != null ) {
                    adapter.notifyDataSetChanged();
                }
            } else if( "com.mivorio.dev854418.app973990.broadcast.POSITION_CHANGED".equals(action) ) {
                // The position comes with the broadcast, so no call to the service is needed. The
                // seek bar is moved only when it is present.
                if( seekBar != null ) {
                    int timeIndex = intent.getIntExtra("com.mivorio.dev854418.app973990.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(timeIndex);
                    setTimeText(TimeFormatter.format(timeIndex));
                } else {
                    int timeIndex = intent.getIntExtra("com.mivorio.dev854418.app973990.extra.SEEK_POSITION", 0);
                    setTimeText(TimeFormatter.format(timeIndex));
                }
            } else if( "com.mivorio.dev854418.app973990.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action) ) {
                // Empty or missing text becomes the "no track" string. If the service is stopped,
                // new text is blanked unless the current status is "no track", which matches the
                // Stopped case above.
                String title = intent.getStringExtra("com.mivorio.dev854418.app973990.extra.NOW_PLAYING_TEXT");
                if( (title == null) || (title.length() == 0) ) {
                    title = getString(R.string.no_track);
                } else if( (audioService != null) && (audioService.getPlaybackState() == AudioService.PlaybackState.Stopped) ) {
                    if( (statusText != null) && !statusText.equals(getString(R.string.no_track)) ) {
                        title = "";
                    }
                }
                setTrackTitle(title);
            } else if( !"com.mivorio.dev854418.app973990.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev854418.app973990.broadcast.ERROR".equals(action) ) {
                // Error broadcasts put their message in the title line. Messages without text are
                // ignored.
                final String message = intent.getStringExtra("com.mivorio.dev854418.app973990.extra.ERROR_MESSAGE");
                if( message != null ) {
                    setTrackTitle(message);
                }
            }
        }
    }

    /**
     * Handles the manager's replies. LOADED and EXPANDED install the manager's playlist with the
     * stored repeat and shuffle modes. NOT_LOADED requests an expansion, and ERROR stops the
     * spinner for expansion failures.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context serviceContext, Intent intent) {
            String action = intent.getAction();

            if( "com.mivorio.dev854418.app973990.Shoutcastradio_1582649011_f8f4e6bcd6.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action) ) {
                // Computed before currentPlaylist is replaced. It is true when the service has no
                // playlist or holds the old version of this one, and then the service is switched
                // to the new object.
                boolean resetPlayback = (audioService != null) && ((audioService.getPlaylist() == null) ||
                        audioService.getPlaylist().isSameAs(currentPlaylist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.valueOf(getAudioPreferences().getString(REPEAT_KEY, Playlist.RepeatMode.OFF.name()));
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist playlist = Shoutcastradio_1582649011_f8f4e6bcd6_PlaylistManager.getCurrentPlaylist();
                if( playlist != null ) {
                    currentPlaylist = playlist;
                    currentPlaylist.repeatMode = repeatMode;
                    currentPlaylist.shuffleMode = shuffleMode;
                    // applyPlaylistToService copies the service's index and state into the new
                    // playlist before the view and the saved file are updated.
                    applyPlaylistToService(currentPlaylist);
                    updatePlaylistView();
                    savePlaylistState();
                    if( resetPlayback ) {
                        audioService.setPlaylist(currentPlaylist);
                        audioService.playerType = 3;
                    }
                    updatePlayerUi();
                    // Pause/resume blink updates:
                    if( (audioService != null) && isServicePlayingPlaylist() ) {
                        if( audioService.getPlaybackState() == AudioService.PlaybackState.Paused ) {
                            pauseBlink();
                        }
                    }
                }
            } else if( "com.mivorio.dev854418.app973990.Shoutcastradio_1582649011_f8f4e6bcd6.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action) ) {
                // With no usable saved file, the playlist is rebuilt by expansion.
                requestExpandPlaylist();
            } else if( "com.mivorio.dev854418.app973990.Shoutcastradio_1582649011_f8f4e6bcd6.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action) ) {
                // Same as LOADED except there is no savePlaylistState call, because the expand
                // request already told the manager to save after expanding. The spinner stops
                // here.
                boolean resetPlayback = (audioService != null) && ((audioService.getPlaylist() == null) ||
                        audioService.getPlaylist().isSameAs(currentPlaylist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.valueOf(getAudioPreferences().getString(REPEAT_KEY, Playlist.RepeatMode.OFF.name()));
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist playlist = Shoutcastradio_1582649011_f8f4e6bcd6_PlaylistManager.getCurrentPlaylist();
                if( playlist != null ) {
                    currentPlaylist = playlist;
                    currentPlaylist.repeatMode = repeatMode;
                    currentPlaylist.shuffleMode = shuffleMode;
                    applyPlaylistToService(currentPlaylist);
                    updatePlaylistView();
                    if( resetPlayback ) {
                        audioService.setPlaylist(currentPlaylist);
                        audioService.playerType = 3;
                    }
                }

                // Stop refresh:
                stopRefreshing();
            } else if( "com.mivorio.dev854418.app973990.Shoutcastradio_1582649011_f8f4e6bcd6.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) ) {
                // Nothing to do
            } else if( "com.mivorio.dev854418.app973990.Shoutcastradio_1582649011_f8f4e6bcd6.PlaylistManager.broadcast.ERROR".equals(action) ) {
                // The status extra is a PlaylistStatus name. Only ERROR_EXPANDING needs action,
                // since it ends a refresh that was in progress.
                String status = intent.getStringExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.STATUS");
                if( status != null ) {
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch( playlistStatus ) {
                        case ERROR_LOADING:
                            break;

                        case ERROR_SAVING:
                            break;

                        case ERROR_EXPANDING:
                            // Stop refresh:
                            stopRefreshing();
                            break;

                        default:
                            break;
                    }
                }
            }
        }
    };

    //endregion

    //region Refresh action item ------------------------------------------------------------------

    private void startRefreshing() {
        // Without a menu item yet, the request is recorded in startProgressWhenReady for
        // onCreateOptionsMenu to start.
        if( refreshItem != null ) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Clears the pending flag even when there is no menu item, so a later menu build does not
     * start the spinner.
     */
    private void stopRefreshing() {
        if( refreshItem != null ) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
        }
        startProgressWhenReady = false;
    }

    //endregion

    //region Dialogs, text -------------------------------------------------

    private void showToast(String text) {
        // One Toast is reused, so a new message replaces the visible one instead of queueing
        // behind it. Null or empty text shows nothing.
        if( (text != null) && (text.length() > 0) ) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if( toast != null ) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    /**
     * Looks up the time label lazily and does nothing if the layout has none.
     */
    private void setTimeText(String text) {
        if( timeCurrent == null ) {
            timeCurrent = (TextView) findViewById(R.id.time_current);
        }
        if( timeCurrent != null ) {
            timeCurrent.setText(text);
        }
    }

    /**
     * statusText is updated even when the view is missing, so the text can still be saved and
     * restored.
     */
    private void setTrackTitle(String text) {
        statusText = text;

        if( trackTitle == null ) {
            trackTitle = (TextView) findViewById(R.id.track_title);
        }
        if( trackTitle != null ) {
            trackTitle.setText(text);
        }
    }

    /**
     * The pause button shows only when playback is on and the service holds this playlist. For
     * example, playing=true with another screen's playlist still shows the play button.
     */
    private void updatePlayButtons(boolean playing) {
        boolean visible = playing && isServicePlayingPlaylist();
        if( playButton == null ) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if( playButton != null ) {
            if( visible ) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if( pauseButton == null ) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if( pauseButton != null ) {
            if( visible ) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The single Toast reused by showToast.
     */
    private Toast toast = null;

    /**
     * Called with a cache file name despite the parameter name, and resolved to a path through the
     * cache service. It is false when the service is unbound or the name is null or empty.
     */
    private boolean isFileCached(String uri) {
        return (cacheService != null) && (uri != null) && (uri.length() > 0) ? new File(cacheService.getFilePath(uri)).exists() : false;
    }

    /**
     * StreamStats.empty() is compared by reference and counts as "no stats". With stats, a
     * non-empty song title is added below the item title after two line separators. For example,
     * "Station" and song "Tune" give "Station", a blank line, then "Tune". The listener counts,
     * peak, maximum and bitrate are joined line by line.
     */
    private void fillTrackInfo( AudioItem item, StreamStats stats ) {
        if( (stats != null) && (stats != StreamStats.empty()) ) {
            String lineSeparator = System.getProperty("line.separator");
            if( stats.getSongTitle().length() > 0 ) {
                trackInfoTitle = item.title + lineSeparator + lineSeparator + stats.getSongTitle();
            } else {
                trackInfoTitle = item.title;
            }
            // A non-zero status is shown as online and zero as offline.
            String statusText = getString((stats.status != 0) ? R.string.metadata_status_online : R.string.metadata_status_offline);
            String currentText = getString(R.string.metadata_current_listeners, stats.currentListeners, stats.uniqueListeners);
            String peakText = getString(R.string.metadata_peak_listeners, stats.peakListeners);
            String maxText = getString(R.string.metadata_max_listeners, stats.maxListeners);
            String bitrateText = getString(R.string.metadata_bitrate, stats.bitrate);
            trackInfoShoutcast = statusText + lineSeparator +
                    currentText + lineSeparator +
                    peakText + lineSeparator +
                    maxText + lineSeparator +
                    bitrateText;
        } else {
            trackInfoTitle = item.title;
            trackInfoShoutcast = "";
        }
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * Ends any pause blink and leaves the time label visible. Both the timer and the view are
     * needed for this.
     */
    private void showTimeLabel() {
        if( (blinkTimer != null) && (timeCurrent != null) ) {
            blinkTimer.stop();
            timeCurrent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Moves the seek bar back to 0 and shows "0:00".
     */
    private void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeText("0:00");
    }

    /**
     * Starts the blink timer while playback is paused. showTimeLabel stops it.
     */
    private void pauseBlink() {
        if( blinkTimer != null ) {
            blinkTimer.start();
        }
    }

    /**
     * Each tick flips the time label between visible and invisible and then inverts the flag.
     */
    private boolean blinkVisible = false;
    private final Handler handler = new Handler();
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (timeCurrent != null) {
                if (blinkVisible) {
                    timeCurrent.setVisibility(View.VISIBLE);
                } else {
                    timeCurrent.setVisibility(View.INVISIBLE);
                }
                blinkVisible = !blinkVisible;
            }
        }
    });

    //endregion

    //region ServiceConnection

    /** Defines callbacks for cache service binding. */
    private ServiceConnection cacheConnection = new ServiceConnection() {

            // On connect, records from "audio_cache.dat" are merged into the cache and that file
            // is deleted. This activity's own cache file is then made current.
            @Override
            public void onServiceConnected(ComponentName className, IBinder binder) {
                cacheService = (AudioCacheService) ((ServiceBinder) binder).serviceReference.get();
                cacheBound = true;
                cacheService.mergeAndDelete("audio_cache.dat");
                cacheService.setCurrentFile("Shoutcastradio_1582649011_f8f4e6bcd6_cache.dat");
            }

            @Override
            public void onServiceDisconnected(ComponentName className) {
                // Clears the bound flag and drops loadTask. cacheService keeps its last reference.
                cacheBound = false;
                loadTask = null;
            }
    };

    //endregion

    //region Playlist -----------------------------------------------------------------------------

    private void loadPlaylist(long expiry) {
        // Asks the manager to load the playlist file, accepting a cached copy no older than expiry
        // milliseconds. The result arrives as LOADED or NOT_LOADED.
        Intent intent = new Intent("com.mivorio.dev854418.app973990.Shoutcastradio_1582649011_f8f4e6bcd6.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1582649011_f8f4e6bcd6_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.FILENAME", "Shoutcastradio_1582649011_f8f4e6bcd6_playlist.json");
        intent.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.MAX_AGE_MILLISECS", expiry);
        startService(intent);
    }

    private void savePlaylistState() {
        // The static current playlist is set before the service starts, so the manager saves this
        // activity's playlist.
        Intent intent = new Intent("com.mivorio.dev854418.app973990.Shoutcastradio_1582649011_f8f4e6bcd6.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1582649011_f8f4e6bcd6_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.FILENAME", "Shoutcastradio_1582649011_f8f4e6bcd6_playlist.json");
        Shoutcastradio_1582649011_f8f4e6bcd6_PlaylistManager.setCurrentPlaylist(currentPlaylist);
        startService(intent);
    }

    /**
     * Moves the service's position and playback state into a newly arrived playlist and installs
     * it in the service. If the service's playlist neither matches currentPlaylist nor is the same
     * list as the new one, the method returns without changing the service.
     */
    private void applyPlaylistToService(Playlist playlist) {
        if( (audioService != null) && (playlist != null) ) {
            Playlist audioServicePlaylist = audioService.getPlaylist();
            if( audioServicePlaylist != null ) {
                Playlist.checkState();
                if( !audioServicePlaylist.matches(currentPlaylist) ) {
                    if( !audioServicePlaylist.isSameAs(playlist) ) {
                        return;
                    }
                    int currentIndex = audioServicePlaylist.getCurrentIndex();
                    // The service's index is used only when it still points at the service's
                    // current item. Otherwise the item is searched for in the new playlist, first
                    // as an object and then by URI. For example, a track now at row 5 after an
                    // expansion is found by URI and row 5 becomes current.
                    if ((currentIndex == -1) || !AudioItem.areSame(audioServicePlaylist.getItem(currentIndex), audioService.getCurrentItem())) {
                        AudioItem audioItem = audioService.getCurrentItem();
                        if (audioItem != null) {
                            currentIndex = playlist.indexOf(audioItem);
                            if (currentIndex == -1) {
                                currentIndex = playlist.indexOfUri(audioItem.uri);
                            }
                        } else {
                            currentIndex = -1;
                        }
                    }
                    if( playlist.isValidIndex(currentIndex) ) {
                        playlist.setCurrentIndex(currentIndex);
                    }
                }
                // Copied whenever the service already has a playlist, so the new playlist shows
                // the service's real playback state.
                playlist.playbackState = audioService.getPlaybackState();
            }
            // playerType is set to the same value 3 used in every other playback request from this
            // activity.
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
        }
    }
    //endregion
}
