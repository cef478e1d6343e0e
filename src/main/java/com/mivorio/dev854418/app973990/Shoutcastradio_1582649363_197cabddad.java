/*
 * Runs a radio playlist screen. It shows a playlist in a RecyclerView, binds to AudioService for
 * playback, and mirrors the service's state in the play, pause and stop controls, the title line
 * and the elapsed-time text. The playlist comes straight from resource arrays or, when
 * Playlist.isExpandable says so, is loaded, expanded and saved by the PlaylistManager service,
 * whose results come back as local broadcasts to PlaylistManagerReceiver. The playlist field, the
 * audioService reference and the one-shot autoStart and autoPlayIndex flags are shared by the
 * service connection, the receivers and refreshPlaylistList, and whichever first sees both a
 * playlist and a bound service may start playback. onStart binds the service and registers the
 * receivers, onStop undoes both, and instance state carries the track-info dialog, title text and
 * refresh flags across recreation.
 */
package com.mivorio.dev854418.app973990;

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
 * Acts as its own click listener for the control buttons and as the adapter's item-click and
 * context-menu listener. The adapter reports taps into onItemClick and long-presses into
 * populateContextMenu, and both resolve positions against the same playlist field.
 */
public class Shoutcastradio_1582649363_197cabddad
extends MivorioActivity
implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
    private static boolean enabled = true;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private Playlist playlist;
    private Toast statusToast;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Holds -1 until onCreate fills it from AppInfo.getThemeId. The share fallbacks pass it to
     * AppInfo.getAppName to build the generic "listening to" text.
     */
    int themeId;
    /**
     * Set only when onToolbarSwatchReady receives a swatch other than -1, and then painted as the
     * background of the music_controls layout.
     */
    private int swatchColor;
    /**
     * Starts at a fixed value that applyColors overwrites in onCreate and again on every swatch
     * callback. It tints the play, pause and stop buttons and colours the title and time texts.
     */
    private int primaryColor;
    private int secondaryColor;
    /**
     * Decides where the playlist comes from: true means the PlaylistManager service loads or
     * expands it and onStop saves it back, false means onCreate builds it from resource arrays. It
     * is saved under "PlaylistIsExpandable" so a recreated activity keeps the same choice while
     * the manager is busy.
     */
    private boolean playlistExpandable;
    private boolean cacheBound;
    /**
     * The constructor turns the ringtone, notification and alarm actions off and sharing on.
     * populateContextMenu reads these flags to decide which entries to add, and
     * onContextItemSelected checks them again before acting.
     */
    private boolean alarmAllowed;
    /**
     * One-shot request to play track 0 once the playlist and service are both available. onCreate
     * sets it only on a fresh launch that did not come from the notification, and
     * onServiceConnected or refreshPlaylistList clears it after the first attempt, so later
     * reloads don't restart playback.
     */
    private boolean autoStart;
    private boolean ringtoneAllowed;
    private boolean notificationAllowed;
    private boolean shareAllowed;
    /**
     * serviceBound is true between onServiceConnected and either onServiceDisconnected or onStop.
     * bindPending marks a bindService call whose connection may not have arrived yet. onStart
     * binds only when both are false, and onStop unbinds when either is set, so one bind call
     * pairs with one unbind.
     */
    private boolean serviceBound;
    private boolean bindPending;
    /**
     * Carries a tone request across the settings screen and the permission prompts: the type is
     * the menu group (1 ringtone, 2 notification, 3 alarm) and the index is the track position.
     * Both are -1 when nothing is pending, and every outcome path resets them to -1.
     */
    private int pendingRequestType;
    private int pendingTrackIndex;
    private boolean shareMenuEnabled;
    /**
     * Keeps the refresh menu item; when false onCreateOptionsMenu removes it. It is saved under
     * "NeedRefreshAction".
     */
    private boolean refreshNeeded;
    /**
     * Records that the refresh spinner was requested before the menu item existed.
     * onCreateOptionsMenu replays the request once refreshItem is found.
     */
    private boolean progressPending;
    private MenuItem refreshItem;
    /**
     * Set when the framework asks for a non-configuration instance, and cleared again in onPause.
     */
    private boolean retainingInstance;
    /**
     * The track whose details are being fetched for the info dialog. It is saved as
     * "GettingTrackInfo" so that a recreated activity can resume the fetch when dialog 3 is
     * prepared again.
     */
    AudioItem pendingItem;
    /**
     * The running details task, kept so that cancelling the progress dialog or destroying the
     * activity can cancel it.
     */
    BackgroundTask pendingLoader;
    /**
     * Compared against a stream's uri in isNewTrack and saved as "LastBad7Html" across recreation.
     * It is volatile because the value may be read off the main thread.
     */
    volatile String lastBadHtml;
    private TextView trackTitleView;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private boolean timeVisible;
    /**
     * Created with the activity on the main thread, so the runnables posted to it run on the UI
     * thread. startTrackInfoLoad and the details error paths post to it to touch dialogs safely.
     */
    private final Handler handler;
    /**
     * Polls the service position once a second and re-posts itself only while the service reports
     * playing, so the chain ends on pause or stop until updatePlaybackUi starts it again.
     */
    private Runnable progressUpdater;
    private AudioCacheService cacheService;
    private PlaylistLoadTask cacheListener;
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager broadcastManager;
    private PlayerType playbackMode;
    /**
     * Flashes the elapsed-time text while playback is paused. The Stopped, Preparing and Playing
     * broadcasts stop it and force the text visible again.
     */
    private BlinkTimer blinkTimer;
    /**
     * The last text written to the title line, kept even when the view isn't found. It is saved as
     * "StatusText" and compared with the no_track placeholder when playback stops.
     */
    private String statusText;
    private int rotation;
    /**
     * Track position from the launching intent's "AutoPlayTrack" extra, or -1 for none. Like
     * autoStart it is consumed once and then reset to -1.
     */
    private int autoPlayIndex;
    /**
     * The content of the track-info dialog (id 2). It lives in fields rather than in the dialog so
     * onSaveInstanceState can persist it and onPrepareDialog can rebuild the dialog after
     * recreation.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    boolean showingTrackInfo;
    /**
     * The inflated track-info layout. It is kept so that onPrepareDialog can fill it and
     * onSaveInstanceState can read its scroll position.
     */
    private View trackInfoView;
    private CacheSyncTask cacheTask;
    private ServiceConnection audioConnection;
    private ServiceConnection cacheConnection;
    /**
     * Static, so one checker is shared by every instance of this activity.
     */
    private static MivorioActivity.ParentChecker parentChecker;

    static {
        parentChecker = new MivorioActivity.ParentChecker();
    }

    /**
     * Only fills fields here. Views, colours and the playlist are resolved later in onCreate,
     * because the activity has no window or resources at construction time.
     */
    public Shoutcastradio_1582649363_197cabddad() {
        this.themeId = -1;
        this.statusToast = null;
        // Placeholder colours that applyColors replaces in onCreate before any view is tinted.
        this.primaryColor = -536870913;
        this.secondaryColor = -536870913;
        this.serviceBound = false;
        this.bindPending = false;
        this.ringtoneAllowed = false;
        this.notificationAllowed = false;
        this.alarmAllowed = false;
        this.shareAllowed = true;
        this.shareMenuEnabled = true;
        this.timeVisible = false;
        this.handler = new Handler();
        // Runs on each connection to AudioService. It stores the service, shares or adopts a
        // playlist with it, refreshes the controls, and then performs at most one pending
        // automatic start.
        this.audioConnection = new ServiceConnection(){

            @Override
            public final void onServiceConnected(ComponentName name, IBinder binder) {
                // Pulls the service object out of the binder's reference. The null checks below
                // cover a reference that no longer returns a service.
                Shoutcastradio_1582649363_197cabddad.this.audioService = (AudioService)((ServiceBinder)binder).serviceReference.get();
                Shoutcastradio_1582649363_197cabddad.this.serviceBound = true;
                Shoutcastradio_1582649363_197cabddad.isTimeDisplayEnabled();
                Shoutcastradio_1582649363_197cabddad.this.updatePlaybackUi();
                // When reconnecting to a service that is paused on this playlist, resumes the
                // flashing of the time text.
                if (Shoutcastradio_1582649363_197cabddad.this.audioService != null && Shoutcastradio_1582649363_197cabddad.this.isPlaylistPlaying() && Shoutcastradio_1582649363_197cabddad.this.audioService.getPlaybackState() == AudioService.PlaybackState.Paused && Shoutcastradio_1582649363_197cabddad.this.blinkTimer != null) {
                    Shoutcastradio_1582649363_197cabddad.this.blinkTimer.start();
                }
                if (Shoutcastradio_1582649363_197cabddad.this.playlist == null || Shoutcastradio_1582649363_197cabddad.this.audioService == null) {
                    return;
                }
                // If the service already holds a non-empty playlist equal to ours, the activity
                // adopts the service's instance so both see the same current index and state. If
                // the service holds none or an empty one, it is given ours. A different non-empty
                // playlist in the service is left untouched.
                Playlist current = Shoutcastradio_1582649363_197cabddad.this.audioService.getPlaylist();
                if (current != null && current.size() != 0) {
                    if (Shoutcastradio_1582649363_197cabddad.this.playlist.isSameAs(current)) {
                        Shoutcastradio_1582649363_197cabddad.this.playlist = current;
                        Shoutcastradio_1582649363_197cabddad.this.audioService.playerType = 3;
                        Shoutcastradio_1582649363_197cabddad.this.audioService.setAutoPlay(Shoutcastradio_1582649363_197cabddad.isCachingEnabled());
                        Shoutcastradio_1582649363_197cabddad.isCachingEnabled();
                        PlaylistAdapter adapter = (PlaylistAdapter)Shoutcastradio_1582649363_197cabddad.this.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(current);
                        }
                    }
                } else {
                    Shoutcastradio_1582649363_197cabddad.this.audioService.setPlaylist(Shoutcastradio_1582649363_197cabddad.this.playlist);
                    Shoutcastradio_1582649363_197cabddad.this.audioService.playerType = 3;
                    Shoutcastradio_1582649363_197cabddad.this.audioService.setAutoPlay(Shoutcastradio_1582649363_197cabddad.isCachingEnabled());
                }
                Shoutcastradio_1582649363_197cabddad.isCachingEnabled();
                // A track requested by the launching intent wins over autoStart and plays
                // unconditionally. For example, "AutoPlayTrack" = 2 calls playTrack(2), then both
                // one-shot flags are cleared so refreshPlaylistList won't start anything again.
                if (Shoutcastradio_1582649363_197cabddad.this.autoPlayIndex >= 0) {
                    Shoutcastradio_1582649363_197cabddad.this.playTrack(Shoutcastradio_1582649363_197cabddad.this.autoPlayIndex);
                    Shoutcastradio_1582649363_197cabddad.this.autoPlayIndex = -1;
                    Shoutcastradio_1582649363_197cabddad.this.autoStart = false;
                    return;
                }
                if (Shoutcastradio_1582649363_197cabddad.this.autoStart) {
                    // Parsed as stopped OR (paused AND different playlist): playback starts at
                    // track 0 only when the service is idle or is merely paused on another
                    // playlist, never when it is actively playing something else.
                    if (Shoutcastradio_1582649363_197cabddad.this.audioService.isStopped() || Shoutcastradio_1582649363_197cabddad.this.audioService.isPaused() && !Shoutcastradio_1582649363_197cabddad.this.playlist.isSameAs(Shoutcastradio_1582649363_197cabddad.this.audioService.getPlaylist())) {
                        Shoutcastradio_1582649363_197cabddad.this.playTrack(0);
                    }
                    Shoutcastradio_1582649363_197cabddad.this.autoStart = false;
                }
            }

            @Override
            public final void onServiceDisconnected(ComponentName name) {
                // Only the bound flag is cleared. The audioService reference is kept until
                // onDestroy, so code that checks only audioService may still call the old service
                // object.
                Shoutcastradio_1582649363_197cabddad.this.serviceBound = false;
            }

        };
        // Connection for the audio cache service. On connect it calls mergeAndDelete on
        // "audio_cache.dat" and then points the service at this activity's own cache file.
        this.cacheConnection = new ServiceConnection(){

            @Override
            public final void onServiceConnected(ComponentName name, IBinder binder) {
                Shoutcastradio_1582649363_197cabddad.this.cacheService = (AudioCacheService)((ServiceBinder)binder).serviceReference.get();
                Shoutcastradio_1582649363_197cabddad.this.cacheBound = true;
                Shoutcastradio_1582649363_197cabddad.this.cacheService.mergeAndDelete("audio_cache.dat");
                Shoutcastradio_1582649363_197cabddad.this.cacheService.setCurrentFile("Shoutcastradio_1582649363_197cabddad_cache.dat");
                Shoutcastradio_1582649363_197cabddad.isCachingEnabled();
            }

            @Override
            public final void onServiceDisconnected(ComponentName name) {
                Shoutcastradio_1582649363_197cabddad.this.cacheBound = false;
                // Drops the listener along with the binding so it isn't used against a service
                // that is gone.
                Shoutcastradio_1582649363_197cabddad.this.cacheListener = null;
                Shoutcastradio_1582649363_197cabddad.isCachingEnabled();
            }

        };
        // One tick of the progress display. It writes the position to the seek bar when one is
        // cached, and otherwise to the time text alone. A position of -1 shows "0:00".
        this.progressUpdater = new Runnable(){

            @Override
            public final void run() {
                if (Shoutcastradio_1582649363_197cabddad.this.audioService == null) {
                    return;
                }
                if (Shoutcastradio_1582649363_197cabddad.this.seekBar != null) {
                    int seekPosition = Shoutcastradio_1582649363_197cabddad.this.audioService.getPosition();
                    if (seekPosition != -1) {
                        Shoutcastradio_1582649363_197cabddad.this.seekBar.setProgress(seekPosition);
                        Shoutcastradio_1582649363_197cabddad.this.setTimeText(TimeFormatter.format(seekPosition));
                    } else {
                        Shoutcastradio_1582649363_197cabddad.this.seekBar.setProgress(seekPosition);
                        Shoutcastradio_1582649363_197cabddad.this.setTimeText("0:00");
                    }
                    if (Shoutcastradio_1582649363_197cabddad.this.audioService.isPlaying()) {
                        // The next tick is scheduled on the same view that was updated, one second
                        // later, and only while playing.
                        Shoutcastradio_1582649363_197cabddad.this.seekBar.postDelayed(this, 1000L);
                        return;
                    }
                } else {
                    Shoutcastradio_1582649363_197cabddad.isTimeDisplayEnabled();
                    int seekPosition = Shoutcastradio_1582649363_197cabddad.this.audioService.getPosition();
                    if (seekPosition != -1) {
                        Shoutcastradio_1582649363_197cabddad.this.setTimeText(TimeFormatter.format(seekPosition));
                    } else {
                        Shoutcastradio_1582649363_197cabddad.this.setTimeText("0:00");
                    }
                    if (Shoutcastradio_1582649363_197cabddad.this.audioService.isPlaying()) {
                        Shoutcastradio_1582649363_197cabddad.this.currentTimeView.postDelayed(this, 1000L);
                        return;
                    }
                }
            }

        };
        this.pendingRequestType = -1;
        this.pendingTrackIndex = -1;
        this.playbackMode = PlayerType.STREAM;
        // Each blink tick flips the time text. With timeVisible starting false, the ticks go
        // INVISIBLE, VISIBLE, INVISIBLE and so on, and the flag always holds the state the next
        // tick will apply.
        this.blinkTimer = new BlinkTimer(new Runnable(){

            @Override
            public final void run() {
                // Without a time view there is nothing to blink, and the flag is left as it is.
                if (Shoutcastradio_1582649363_197cabddad.this.currentTimeView != null) {
                    if (Shoutcastradio_1582649363_197cabddad.this.timeVisible) {
                        Shoutcastradio_1582649363_197cabddad.this.currentTimeView.setVisibility(View.VISIBLE);
                    } else {
                        Shoutcastradio_1582649363_197cabddad.this.currentTimeView.setVisibility(View.INVISIBLE);
                    }
                    Shoutcastradio_1582649363_197cabddad.this.timeVisible = !Shoutcastradio_1582649363_197cabddad.this.timeVisible;
                }
            }

        });
        // -1 means the display rotation hasn't been read yet and no auto-play track was requested.
        this.rotation = -1;
        this.autoPlayIndex = -1;
    }

    @Override
    protected boolean isParentReachable() {
        // Passes this activity and the "material" key to the shared checker and returns its
        // answer.
        return parentChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        // The parent class names come from a string array resource rather than from code.
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Shoutcastradio_1582649363_197cabddad_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        // The same "Radio" label is lowercased by getEventName to form the event name.
        return "Radio";
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected void setContentView() {
        // audio_main contains the music_controls ViewStub and the recycler that onCreate looks up
        // next.
        this.setContentView(R.layout.audio_main);
    }

    /**
     * Builds the screen, restores saved state, decides the auto-play flags and then either asks
     * the PlaylistManager service for the playlist or builds it directly from resources. The
     * service is not bound here; that happens in onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
        this.setToolbarTitle(R.string.Shoutcastradio_1582649363_197cabddad_activity_title);
        // Swaps the stub's layout for radio_controls before inflating. NO_ID lets the inflated
        // root keep the id from its own layout instead of taking one from the stub.
        ViewStub stub = (ViewStub)this.findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);
            if (stub.inflate() == null) {
                stub.setVisibility(View.GONE);
            }
        }
        // Buttons are looked up only if not already cached and are wired only if found, so a
        // controls layout without one of them is tolerated.
        if (this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        if (this.stopButton == null) {
            this.stopButton = (ImageButton)this.findViewById(R.id.stop);
        }
        if (this.stopButton != null) {
            this.stopButton.setOnClickListener(this);
        }
        this.recyclerView = (RecyclerView)this.findViewById(R.id.recycler);
        // Row size changes don't resize the list, which lets RecyclerView skip full relayouts when
        // adapter contents change.
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);
        if (this.themeId == -1) {
            this.themeId = AppInfo.getThemeId(this);
        }
        // Becomes true when the info dialog was open or a details fetch was in flight. The
        // playlist load below uses it to pick the zero max age.
        boolean restoringTrackInfo = false;
        if (savedInstanceState != null) {
            // Each value read here matches a key written in onSaveInstanceState, so renaming a key
            // requires changing both places.
            this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            if (this.showingTrackInfo) {
                restoringTrackInfo = true;
            }
            this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
            this.pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (this.pendingItem != null) {
                restoringTrackInfo = true;
            }
            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            // Puts the saved title back on screen right away instead of waiting for the service
            // connection.
            if (this.statusText != null) {
                this.setTrackTitle(this.statusText);
            }
            this.progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        Intent from = this.getIntent();
        boolean fromNotification = false;
        if (from != null) {
            // -1 is the default when the extra is absent, matching the "no auto-play" sentinel.
            this.autoPlayIndex = from.getIntExtra("AutoPlayTrack", -1);
            fromNotification = from.getBooleanExtra("fromNotification", false);
        }
        // Automatic start only on a brand-new launch. A recreation (bundle present) or a launch
        // from the notification leaves playback as it is.
        this.autoStart = savedInstanceState == null && !fromNotification;
        // While the manager is already loading or expanding, no new request is issued; its
        // broadcast will deliver the playlist. Only a fresh create recomputes expandability, and
        // an expansion in progress gets the refresh spinner.
        if (Shoutcastradio_1582649363_197cabddad_PlaylistManager.isLoadingOrExpanding(this)) {
            if (savedInstanceState == null) {
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1582649363_197cabddad_track_types, R.array.Shoutcastradio_1582649363_197cabddad_track_files);
                this.refreshNeeded = this.playlistExpandable;
            }
            if (Shoutcastradio_1582649363_197cabddad_PlaylistManager.isExpanding(this)) {
                this.updateRefreshAction();
            }
        } else {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1582649363_197cabddad_track_types, R.array.Shoutcastradio_1582649363_197cabddad_track_files);
            if (this.playlistExpandable) {
                // a recreated activity reloads the saved playlist regardless of its age
                boolean isRecreating = this.showingTrackInfo || restoringTrackInfo;
                // The non-zero age is 86,400,000 ms, that is 24 × 60 × 60 × 1000, one day. It is
                // passed to the manager as its maximum age.
                long maxAge = isRecreating ? 0L : 86400000L;
                // An expandable playlist always gets the refresh menu item.
                this.refreshNeeded = true;
                this.loadPlaylist(maxAge);
            } else {
                // Non-expandable path: the playlist is assembled synchronously from four parallel
                // resource arrays (files, titles, descriptions, types). It uses the same name as
                // expandPlaylist, and the shuffle mode comes from preferences.
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.name = "Shoutcastradio_1582649363_197cabddad/radio_playlist_9";
                Playlist.PlaylistBuilder scratch = builder.addTracks(this, R.array.Shoutcastradio_1582649363_197cabddad_track_files, R.array.Shoutcastradio_1582649363_197cabddad_track_titles, R.array.Shoutcastradio_1582649363_197cabddad_track_descriptions, R.array.Shoutcastradio_1582649363_197cabddad_track_types);
                scratch.source = Playlist.PlaylistSource.AUTOMATIC;
                scratch.shuffleMode = this.resolvePlaylistMode();
                // Repeat starts OFF on this path. The playlist receiver, by contrast, applies the
                // saved REPEAT_MODE preference.
                scratch.repeatMode = Playlist.RepeatMode.OFF;
                scratch.ownerClassName = this.getClass().getName();
                this.playlist = scratch.build();
                // Shows the list at once; autoplay inside is skipped until the service is
                // connected.
                this.refreshPlaylistList();
            }
        }
        // Makes the hardware volume keys adjust the music stream while this screen is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdHelper.show(this, (LinearLayout)this.findViewById(R.id.contentAdLayout));
        Display display = ((WindowManager)this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            this.rotation = display.getRotation();
        }
        // -1 tells applyColors to take the primary colour from the toolbar theme.
        this.applyColors(-1);
    }

    /**
     * Resolves the primary colour, either the given one or, for -1, the toolbar theme's, and
     * derives the secondary colour from the theme and that primary. It then tints the control
     * buttons and colours the title and time texts. Views that are absent are skipped.
     */
    private void applyColors(int toolbarColor) {
        if (toolbarColor == -1) {
            int toolbarThemeResId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
            if (toolbarThemeResId != 0) {
                this.primaryColor = ThemeUtils.getPrimaryColor(ThemeUtils.themeFromAttr(this, toolbarThemeResId));
            }
        } else {
            this.primaryColor = toolbarColor;
        }
        // The secondary colour falls back to the primary when the theme attribute is missing.
        this.secondaryColor = this.primaryColor;
        int toolbarThemeResId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
        if (toolbarThemeResId != 0) {
            this.secondaryColor = ThemeUtils.getSecondaryColor(ThemeUtils.themeFromAttr(this, toolbarThemeResId), this.primaryColor);
        }
        ImageView imageView = (ImageView)this.findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }
        if ((imageView = (ImageView)this.findViewById(R.id.pause)) != null) {
            imageView.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }
        TextView textView = (TextView)this.findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(this.primaryColor);
        }
        if ((textView = (TextView)this.findViewById(R.id.time_current)) != null) {
            textView.setTextColor(this.primaryColor);
        }
        if ((imageView = (ImageView)this.findViewById(R.id.stop)) != null) {
            imageView.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    protected void onToolbarSwatchReady(int swatch, int toolbarColor) {
        // -1 means no swatch, leaving the controls background unchanged. The toolbar colour is
        // still forwarded, and -1 there again means "use the theme".
        if (swatch != -1) {
            this.swatchColor = swatch;
            LinearLayout layout = (LinearLayout)this.findViewById(R.id.music_controls);
            if (layout != null) {
                layout.setBackgroundColor(this.swatchColor);
            }
        }
        this.applyColors(toolbarColor);
    }

    private static String getEventName() {
        // Produces "radio_event".
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * Binds to AudioService with a START action and player type 3; BIND_AUTO_CREATE creates the
     * service if it isn't running. It then registers the three local receivers and refreshes the
     * controls from whatever service reference is still held.
     */
    @Override
    public void onStart() {
        super.onStart();
        this.playbackMode = PodcastPreferences.getPlayerType(this);
        // The double check prevents a second bind when onStart runs while an earlier bind is still
        // pending or connected.
        if (!this.serviceBound && !this.bindPending) {
            this.bindPending = true;
            Intent startIntent = new Intent("com.mivorio.dev854418.app973990.audio.action.START", null, this, AudioService.class);
            startIntent.putExtra("com.mivorio.dev854418.app973990.extra.PLAYER_TYPE", 3);
            this.bindService(startIntent, this.audioConnection, Context.BIND_AUTO_CREATE);
        }
        // Each receiver is registered only when its field is null, and onStop unregisters it and
        // nulls the field, so every start has exactly one registration per receiver.
        if (this.audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev854418.app973990.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev854418.app973990.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev854418.app973990.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev854418.app973990.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev854418.app973990.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new AudioServiceReceiver();
            if (this.audioServiceReceiver != null) {
                this.broadcastManager.registerReceiver(this.audioServiceReceiver, filter);
            }
        }
        if (this.ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev854418.app973990.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev854418.app973990.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.ringtoneReceiver = new SetRingtoneReceiver();
            if (this.ringtoneReceiver != null) {
                this.broadcastManager.registerReceiver(this.ringtoneReceiver, filter);
            }
        }
        if (this.playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev854418.app973990.Shoutcastradio_1582649363_197cabddad.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev854418.app973990.Shoutcastradio_1582649363_197cabddad.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev854418.app973990.Shoutcastradio_1582649363_197cabddad.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev854418.app973990.Shoutcastradio_1582649363_197cabddad.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev854418.app973990.Shoutcastradio_1582649363_197cabddad.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.playlistReceiver = new PlaylistManagerReceiver();
            if (this.playlistReceiver != null) {
                this.broadcastManager.registerReceiver(this.playlistReceiver, filter);
            }
        }
        // Until onServiceConnected runs this returns early unless an earlier service reference
        // survived onStop.
        this.updatePlaybackUi();
    }

    /**
     * Coming back from the stopped state, an expandable playlist is reconciled with the manager's
     * last status: an EXPANDED result is expanded again, and a SAVED file is reloaded if it is
     * under one day old. Other statuses change nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            AdHelper.refresh();
            PlaylistStatus status = Shoutcastradio_1582649363_197cabddad_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                this.loadPlaylist(86400000L);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each time the activity leaves the foreground, the list scroll and playback position are
        // written, so restoreListScroll has a recent value.
        this.savePlayerState();
        this.retainingInstance = false;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdHelper.show(this, (LinearLayout)this.findViewById(R.id.contentAdLayout));
    }

    /**
     * Tears down in an order that stops UI callbacks first, then persists the playlist, then
     * cancels background work, the binding, the blinking and the receivers. The cached title and
     * seek bar views are cleared so the next updatePlaybackUi looks them up and rewrites them.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (this.currentTimeView != null) {
            this.currentTimeView.removeCallbacks(this.progressUpdater);
        }
        // Skips the save while the manager is already saving or expanding, because that work ends
        // in its own save.
        if (this.playlistExpandable && !Shoutcastradio_1582649363_197cabddad_PlaylistManager.isSavingOrExpanding(this)) {
            this.savePlaylist();
        }
        if (this.cacheTask != null) {
            this.cacheTask.cancel(true);
            this.cacheTask = null;
        }
        // bindPending counts too, so a connection still in progress is also released.
        if (this.serviceBound || this.bindPending) {
            this.unbindService(this.audioConnection);
            this.serviceBound = false;
            this.bindPending = false;
        }
        if (this.blinkTimer != null) {
            this.blinkTimer.stop();
        }
        if (this.audioServiceReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.ringtoneReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }
        if (this.playlistReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }
        this.trackTitleView = null;
        this.seekBar = null;
        // Collapses any refresh spinner and clears the pending flag so it isn't replayed on the
        // next menu creation.
        this.clearRefreshAction();
    }

    @Override
    public void onDestroy() {
        // Cancels a details fetch in progress so its result doesn't post dialogs to a destroyed
        // activity.
        if (this.pendingLoader != null) {
            this.pendingLoader.cancel(true);
            this.pendingLoader = null;
        }
        this.pendingItem = null;
        this.audioService = null;
        super.onDestroy();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        this.retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Writes the keys that onCreate reads back. The info dialog's scroll offset is captured only
     * while that dialog is showing and its view exists. Otherwise the last stored trackInfoScrollY
     * is not written and reads back as 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", this.pendingItem);
        }
        outState.putString("LastBad7Html", this.lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View view = this.trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                this.trackInfoScrollY = view.getScrollY();
                outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", this.trackInfoTitle);
        outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        outState.putString("TrackInfoArtist", this.trackInfoArtist);
        outState.putString("TrackInfoYear", this.trackInfoYear);
        outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        outState.putString("TrackInfoDescription", this.trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", this.progressPending);
        outState.putBoolean("NeedRefreshAction", this.refreshNeeded);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
    }

    /**
     * Asks the PlaylistManager service to expand the playlist from the four resource arrays and to
     * save it to the JSON file afterwards. The empty template carrying name, mode and owner is
     * handed over through setLastPlaylist before the service is started. The result comes back as
     * PLAYLIST_EXPANDED or ERROR.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev854418.app973990.Shoutcastradio_1582649363_197cabddad.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Shoutcastradio_1582649363_197cabddad_PlaylistManager.class);
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.name = "Shoutcastradio_1582649363_197cabddad/radio_playlist_9";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = this.resolvePlaylistMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.ownerClassName = this.getClass().getName();
        Shoutcastradio_1582649363_197cabddad_PlaylistManager.setLastPlaylist(builder.build());
        intent.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1582649363_197cabddad_track_files);
        intent.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1582649363_197cabddad_track_titles);
        intent.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1582649363_197cabddad_track_descriptions);
        intent.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1582649363_197cabddad_track_types);
        intent.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.FILENAME", "Shoutcastradio_1582649363_197cabddad_playlist.json");
        intent.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        this.startService(intent);
        // Starts the refresh spinner now, or marks it pending if the menu isn't built yet.
        this.updateRefreshAction();
    }

    /**
     * Creates the adapter on the first call and afterwards only swaps its playlist, then restores
     * the saved scroll. If a service is connected, it performs the one-shot auto-play.
     */
    private void refreshPlaylistList() {
        if (this.recyclerView == null) {
            return;
        }
        if (this.recyclerView.getAdapter() == null) {
            this.recyclerView.setAdapter(new PlaylistAdapter(this, this, this, this.playlist, R.layout.audio_list_row_shoutcastradio_1582649363_197cabddad));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter)this.recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(this.playlist);
            }
        }
        this.restoreListScroll();
        if (this.playlist == null) {
            return;
        }
        if (this.audioService == null) {
            return;
        }
        // Unlike the connection callback, an intent-requested track here plays only if the service
        // is stopped or paused on a different playlist. For example, a service actively playing
        // another station keeps playing, but the request is still consumed.
        if (this.autoPlayIndex >= 0) {
            boolean samePlaylist = this.playlist.isSameAs(this.audioService.getPlaylist());
            if (this.audioService.isStopped() || this.audioService.isPaused() && !samePlaylist) {
                this.playTrack(this.autoPlayIndex);
            }
            this.autoPlayIndex = -1;
            this.autoStart = false;
            return;
        }
        if (!this.autoStart) {
            return;
        }
        boolean samePlaylist = this.playlist.isSameAs(this.audioService.getPlaylist());
        if (this.audioService.isStopped() || this.audioService.isPaused() && !samePlaylist) {
            this.playTrack(0);
        }
        this.autoStart = false;
    }

    @Override
    public final void onItemClick(int position) {
        // Negative positions, such as RecyclerView's NO_POSITION of -1, are ignored.
        if (position < 0) {
            return;
        }
        this.playTrack(position);
        Shoutcastradio_1582649363_197cabddad.getEventName();
        this.getActivityTitleForAnalytics();
    }

    /**
     * Starts playback of one position. It moves the local playlist's current index, hands the
     * playlist to the service and sends a play intent with TRACK_INDEX. Using startService keeps
     * playback running after this activity unbinds.
     */
    private void playTrack(int position) {
        AudioItem item = null;
        if (this.playlist != null) {
            // The index is moved before the adapter lookup, so it changes even when playback then
            // returns early for a missing item or service.
            this.playlist.setCurrentIndex(position);
        }
        PlaylistAdapter adapter = (PlaylistAdapter)this.recyclerView.getAdapter();
        if (adapter != null) {
            item = (AudioItem)adapter.getItem(position);
        }
        if (item == null) {
            return;
        }
        if (this.audioService == null) {
            return;
        }
        this.audioService.setPlaylist(this.playlist);
        this.audioService.playerType = 3;
        // Manual play disables the service's auto-play flag.
        this.audioService.setAutoPlay(false);
        Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
        intent.putExtra("com.mivorio.dev854418.app973990.extra.TRACK_INDEX", position);
        this.startService(intent);
        // Clearing the cached title view makes updatePlaybackUi re-read the now-playing text.
        this.trackTitleView = null;
        // If no connection exists yet, binding with the same intent makes onServiceConnected
        // refresh the UI once it arrives.
        if (!this.serviceBound) {
            this.bindPending = true;
            this.bindService(intent, this.audioConnection, Context.BIND_AUTO_CREATE);
        } else {
            this.updatePlaybackUi();
        }
    }

    private SharedPreferences getPrefs() {
        // This preference file name isn't derived from this class, so any code opening the same
        // name reads and writes the same REPEAT_MODE and PLAYLIST_MODE keys.
        return this.getSharedPreferences("com.mivorio.dev854418.app973990.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Applies a repeat mode to the service and the local playlist and persists it. commit writes
     * synchronously, so the value is on disk when this returns. The toast appears only for a
     * non-empty message, so menu selections, which pass null, are silent.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(mode);
        }
        if (this.playlist != null) {
            this.playlist.repeatMode = mode;
        }
        SharedPreferences prefs = this.getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("REPEAT_MODE", mode.name());
                edit.commit();
            }
        }
        if (message != null && message.length() > 0) {
            this.showToast(message);
        }
    }

    /**
     * Sets the shuffle mode on the local playlist and on the service's playlist object, which may
     * or may not be the same instance, then persists it as PLAYLIST_MODE.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String message) {
        if (this.playlist != null) {
            this.playlist.shuffleMode = mode;
        }
        Playlist tmplaylist = null;
        if (this.audioService != null) {
            tmplaylist = this.audioService.getPlaylist();
        }
        if (tmplaylist != null) {
            tmplaylist.shuffleMode = mode;
        }
        SharedPreferences prefs = this.getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("PLAYLIST_MODE", mode.name());
                edit.commit();
            }
        }
        if (message != null && message.length() > 0) {
            this.showToast(message);
        }
    }

    /**
     * The persisted preference wins. Without one, the mode falls back to the local playlist, then
     * the service, then SEQUENTIAL. Enum valueOf throws IllegalArgumentException if the stored
     * name matches no constant.
     */
    private Playlist.ShuffleMode resolvePlaylistMode() {
        String saved = this.getPrefs().getString("PLAYLIST_MODE", null);
        Playlist.ShuffleMode mode = saved != null ? Playlist.ShuffleMode.valueOf(saved) : null;
        if (mode == null) {
            if (this.playlist != null) {
                mode = this.playlist.shuffleMode;
            } else if (this.audioService != null) {
                mode = this.audioService.getShuffleMode();
            } else {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    private void restoreListScroll() {
        // getPreferences uses a file private to this activity, unlike getPrefs, and a missing
        // index defaults to the top of the list.
        SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
        if (prefs == null) {
            return;
        }
        int index = prefs.getInt("listIndex", 0);
        if (this.layoutManager != null) {
            this.layoutManager.scrollToPosition(index);
        }
    }

    private void savePlayerState() {
        if (this.layoutManager == null) {
            return;
        }
        // -1 means no row is completely visible, as with a very short viewport; it is stored as 0.
        int position = this.layoutManager.findFirstCompletelyVisibleItemPosition();
        if (position == -1) {
            position = 0;
        }
        SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
        if (prefs == null) {
            return;
        }
        SharedPreferences.Editor edit = prefs.edit();
        if (edit == null) {
            return;
        }
        edit.putInt("listIndex", position);
        // Besides the scroll index, the playlist's state name and current track are recorded when
        // a playlist exists.
        if (this.playlist != null) {
            edit.putString("playbackState", this.playlist.playbackState.name());
            edit.putInt("currentTrack", this.playlist.getCurrentIndex());
        }
        edit.commit();
    }

    /**
     * The share item is forced into the action bar with its icon, or removed when sharing is
     * disabled. The refresh item is kept only when refreshNeeded is set.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = this.getMenuInflater();
        menuInflater.inflate(R.menu.radio_list_options_menu, menu);
        if (this.shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        } else {
            menu.removeItem(R.id.share);
        }
        if (this.refreshNeeded) {
            this.refreshItem = menu.findItem(R.id.refresh);
            // A spinner requested before the menu existed is started now that refreshItem is
            // available.
            if (this.progressPending) {
                this.updateRefreshAction();
            }
        } else {
            this.refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menuInflater, menu, false);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Actions that set eventComplete are reported as handled; everything else falls through to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean eventComplete = false;
        switch (item.getItemId()) {
            case R.id.shuffle_mode_on: {
                this.setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            }
            case R.id.shuffle_mode_off: {
                this.setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            }
            case R.id.repeat_mode_all: {
                // Repeat changes require a playlist; without one the item goes on to the
                // superclass.
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    eventComplete = true;
                    break;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    eventComplete = true;
                    break;
                }
                break;
            }
            case R.id.repeat_mode_off: {
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.OFF, null);
                    eventComplete = true;
                    break;
                }
                break;
            }
            case R.id.refresh: {
                // Saves the scroll position before expanding, because the new playlist replaces
                // the adapter contents.
                this.savePlayerState();
                this.expandPlaylist();
                Shoutcastradio_1582649363_197cabddad.getEventName();
                this.getActivityTitleForAnalytics();
                eventComplete = true;
                break;
            }
            case R.id.goto_current_track: {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                eventComplete = true;
                break;
            }
            case R.id.share: {
                String message = "";
                // Share text prefers what the service is playing: "listening to <title>" unless
                // the title is the no_track placeholder, followed by the item's uri when it is
                // shareable. Without a service track it uses buildShareText on the local current
                // item, and if everything is empty it falls back to "listening to <app name>".
                if (this.audioService != null && this.audioService.hasTrack()) {
                    String title = this.audioService.getNowPlayingText();
                    if (title != null && title.length() > 0) {
                        String noTrack = this.getString(R.string.no_track);
                        if (title != null && !title.equals(noTrack)) {
                            message = this.getString(R.string.listening_to, title);
                        }
                    }
                    AudioItem currentItem = this.audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isUriShareable()) {
                        if (message.length() > 0) {
                            message = message + " ";
                        }
                        message = message + currentItem.uri;
                    }
                } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
                    message = this.buildShareText(this.playlist.getCurrentItem());
                }
                if (message.length() == 0) {
                    message = this.getString(R.string.listening_to, AppInfo.getAppName(this, this.themeId));
                }
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.TEXT", message);
                this.startActivity(intent);
                eventComplete = true;
                break;
            }
            case R.id.stop: {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                eventComplete = true;
                break;
            }
        }
        if (!eventComplete) return super.onOptionsItemSelected(item);
        return true;
    }

    /**
     * True whenever the service holds a playlist equal to ours, whatever its playback state. Every
     * UI update and broadcast handler is gated on this check.
     */
    private boolean isPlaylistPlaying() {
        if (this.audioService == null) {
            return false;
        }
        if (this.playlist == null) {
            return false;
        }
        boolean same = this.playlist.isSameAs(this.audioService.getPlaylist());
        return same;
    }

    @Override
    public final void populateContextMenu(ContextMenu menu, int position) {
        if (this.playlist != null && this.playlist.isValidIndex(position)) {
            AudioItem item = this.playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also requires a device with telephony.
            if (this.ringtoneAllowed && this.hasTelephony()) {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (this.notificationAllowed) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (this.alarmAllowed) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (this.shareAllowed) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dispatches on the group id set in populateContextMenu, with the item id as the track
     * position. Any recognised group returns true even when its guards stop the action.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int index = item.getItemId();
        if (index == -1) {
            return super.onContextItemSelected(item);
        }
        switch (item.getGroupId()) {
            case 1: {
                // Tone actions first need the system write-settings permission, then storage. Each
                // step records the request so it can resume after the user's answer.
                if (!this.ringtoneAllowed) break;
                if (this.canWriteSettings()) {
                    this.checkStoragePermission(1, index);
                    break;
                }
                this.requestWriteSettings(1, index);
                break;
            }
            case 2: {
                if (!this.notificationAllowed) break;
                if (this.canWriteSettings()) {
                    this.checkStoragePermission(2, index);
                    break;
                }
                this.requestWriteSettings(2, index);
                break;
            }
            case 3: {
                if (!this.alarmAllowed) break;
                if (this.canWriteSettings()) {
                    this.checkStoragePermission(3, index);
                    break;
                }
                this.requestWriteSettings(3, index);
                break;
            }
            case 4: {
                Intent intent = null;
                // Shares a single track's text, falling back to the app-name message when
                // buildShareText returns empty.
                if (!this.shareAllowed) break;
                if (this.playlist != null) {
                    AudioItem ai = this.playlist.getItem(index);
                    if (ai != null) {
                        String subject = this.buildShareText(ai);
                        if (subject.length() == 0) {
                            subject = this.getString(R.string.listening_to, AppInfo.getAppName(this, this.themeId));
                        }
                        intent = new Intent("android.intent.action.SEND");
                        intent.setType("text/plain");
                        intent.putExtra("android.intent.extra.TEXT", subject);
                    } else {
                        Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                if (intent == null) break;
                this.startActivity(intent);
                break;
            }
            case 6: {
                AudioItem audioItem;
                if (this.playlist == null || (audioItem = this.playlist.getItem(index)) == null) break;
                // Records the item before showing dialog 3; onPrepareDialog starts the details
                // fetch for it.
                this.pendingItem = audioItem;
                this.showDialog(3);
                break;
            }
            case 11: {
                AudioItem ai;
                if (this.playlist == null || (ai = this.playlist.getItem(index)) == null) break;
                // Download-then-play applies only to downloadable items that aren't live streams.
                if (ai.isDownloadable() && !ai.type.isLiveStream()) {
                    // Two separate request codes keep the play PendingIntent and the playlist-load
                    // PendingIntent from being merged by the system, which reuses PendingIntents
                    // whose request codes and intents match.
                    int requestCode = RequestCodes.next();
                    Playlist playlist = this.playlist;
                    String title = ai.title;
                    Intent playIntent = new Intent("com.mivorio.dev854418.app973990.audio.action.PLAY", null, this, AudioService.class);
                    playIntent.putExtra("com.mivorio.dev854418.app973990.extra.TRACK_INDEX", index);
                    playIntent.putExtra("com.mivorio.dev854418.app973990.extra.PLAYER_TYPE", 3);
                    if (playlist != null) {
                        playIntent.putExtra("com.mivorio.dev854418.app973990.extra.PLAYLIST_ID", playlist.id);
                    }
                    playIntent.putExtra("com.mivorio.dev854418.app973990.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1582649363_197cabddad_PlaylistManager.getActionPrefix());
                    if (title != null && !title.isEmpty()) {
                        playIntent.putExtra("com.mivorio.dev854418.app973990.extra.TITLE", title);
                    }
                    Intent loadIntent = Shoutcastradio_1582649363_197cabddad_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1582649363_197cabddad_playlist.json");
                    playIntent.putExtra("com.mivorio.dev854418.app973990.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                    PendingIntent playPending = PendingIntent.getService(this, requestCode, playIntent, 0);
                    if (playPending != null) {
                        // With a bound cache service the download is queued directly. Otherwise an
                        // explicit DOWNLOAD intent with AUTOPLAY true carries the same play
                        // PendingIntent.
                        if (this.cacheService != null) {
                            this.cacheService.queueDownload(ai.uri, false, true, playPending);
                        } else {
                            Intent intent = new Intent("com.mivorio.dev854418.app973990.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev854418.app973990.extra.FROM_URI", ai.uri);
                            intent.putExtra("com.mivorio.dev854418.app973990.extra.AUTOPLAY", true);
                            intent.putExtra("com.mivorio.dev854418.app973990.extra.AUTOPLAY_INTENT", playPending);
                            this.startService(intent);
                        }
                        Shoutcastradio_1582649363_197cabddad.getEventName();
                        this.getActivityTitleForAnalytics();
                        break;
                    }
                    Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                    break;
                }
                break;
            }
            case 12: {
                AudioItem ai;
                if (this.playlist == null || (ai = this.playlist.getItem(index)) == null) break;
                if (!ai.isDownloadable() || ai.type.isLiveStream()) break;
                // Plain download without playback, direct when the cache service is bound and
                // otherwise through an intent with AUTOPLAY false.
                if (this.cacheService != null) {
                    this.cacheService.startDownload(ai.uri);
                } else {
                    Intent intent = new Intent("com.mivorio.dev854418.app973990.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev854418.app973990.extra.FROM_URI", ai.uri);
                    intent.putExtra("com.mivorio.dev854418.app973990.extra.AUTOPLAY", false);
                    this.startService(intent);
                    break;
                }
                break;
            }
            case 13: {
                AudioItem ai;
                // Cancelling needs a bound cache service; there is no intent fallback.
                if (this.playlist == null || this.cacheService == null || (ai = this.playlist.getItem(index)) == null) break;
                this.cacheService.cancelDownload(ai.uri);
                break;
            }
            case 14: {
                this.playTrack(index);
                Shoutcastradio_1582649363_197cabddad.getEventName();
                this.getActivityTitleForAnalytics();
                break;
            }
            case 15: {
                this.playTrack(index);
                Shoutcastradio_1582649363_197cabddad.getEventName();
                this.getActivityTitleForAnalytics();
                break;
            }
            case 16: {
                boolean isCurrent;
                if (this.audioService == null) break;
                if (this.playlist == null) break;
                boolean isSame = this.playlist.isSameAs(this.audioService.getPlaylist());
                // Pause acts only when the service plays our playlist and the position is its
                // current track; other rows are ignored.
                if (isSame && this.playlist.isCurrentIndex(index)) {
                    isCurrent = true;
                } else {
                    isCurrent = false;
                }
                if (!isCurrent) break;
                this.audioService.playerType = 3;
                this.audioService.setAutoPlay(false);
                this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                break;
            }
            case 17: {
                boolean isCurrent;
                if (this.audioService == null) break;
                if (this.playlist == null) break;
                boolean isSame = this.playlist.isSameAs(this.audioService.getPlaylist());
                if (isSame && this.playlist.isCurrentIndex(index)) {
                    isCurrent = true;
                } else {
                    isCurrent = false;
                }
                if (!isCurrent) break;
                this.audioService.playerType = 3;
                this.audioService.setAutoPlay(false);
                this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                break;
            }
            case 18: {
                if (this.audioService == null) break;
                if (this.playlist == null) break;
                boolean isSame = this.playlist.isSameAs(this.audioService.getPlaylist());
                // Rewinds to the start: for the current track the service seeks to 0, and in
                // either case the cache index is reset when the cache service is bound. The list
                // is redrawn only when something changed.
                boolean isCurrent = isSame && this.playlist.isCurrentIndex(index);
                boolean refreshAdapter = false;
                if (isCurrent) {
                    this.audioService.playerType = 3;
                    this.audioService.setAutoPlay(false);
                    this.audioService.seekTo(0);
                    if (this.cacheService != null) {
                        String uri = this.playlist.getUri(index);
                        this.cacheService.setIndex(uri, 0);
                    }
                    refreshAdapter = true;
                } else if (this.cacheService != null) {
                    String uri = this.playlist.getUri(index);
                    this.cacheService.setIndex(uri, 0);
                    refreshAdapter = true;
                }
                if (!refreshAdapter) break;
                RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                if (adapter == null) break;
                adapter.notifyDataSetChanged();
                break;
            }
            case 19: {
                AudioItem ai;
                if (this.playlist == null || (ai = this.playlist.getItem(index)) == null) break;
                // Deleting a cached file goes through the bound service if there is one, or else
                // through a DELETE intent.
                if (this.cacheService != null) {
                    this.cacheService.deleteCache(ai.uri);
                    break;
                }
                Intent intent = new Intent("com.mivorio.dev854418.app973990.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.mivorio.dev854418.app973990.extra.FROM_URI", ai.uri);
                this.startService(intent);
                break;
            }
            default: {
                return super.onContextItemSelected(item);
            }
        }
        return true;
    }

    /**
     * Stores the request, then asks for storage permission when it is missing. The rationale
     * dialog is shown first when the system suggests one. The request type doubles as the
     * permission request code so onRequestPermissionsResult can route the answer.
     */
    private void checkStoragePermission(final int requestType, final int trackIndex) {
        this.pendingRequestType = requestType;
        this.pendingTrackIndex = trackIndex;
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                this.showConfirmDialog(this.getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener(){

                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                // Reads the type back from the field because the dialog answer
                                // arrives later.
                                ActivityCompat.requestPermissions(Shoutcastradio_1582649363_197cabddad.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, Shoutcastradio_1582649363_197cabddad.this.pendingRequestType);
                                return;
                            }
                            case DialogInterface.BUTTON_NEGATIVE: {
                                Shoutcastradio_1582649363_197cabddad.this.pendingRequestType = -1;
                                Shoutcastradio_1582649363_197cabddad.this.pendingTrackIndex = -1;
                                return;
                            }
                        }
                        Shoutcastradio_1582649363_197cabddad.this.pendingRequestType = -1;
                        Shoutcastradio_1582649363_197cabddad.this.pendingTrackIndex = -1;
                    }

                }, new DialogInterface.OnCancelListener(){

                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        Shoutcastradio_1582649363_197cabddad.this.pendingRequestType = -1;
                        Shoutcastradio_1582649363_197cabddad.this.pendingTrackIndex = -1;
                    }

                });
            } else {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, requestType);
            }
        } else {
            // Menu groups map to tone types: 1 to 1, 2 to 2, and 3 (alarm) to 4, matching
            // getRingtoneTypeLabel.
            switch (requestType) {
                case 1: {
                    this.setAsRingtone(trackIndex, 1);
                    break;
                }
                case 2: {
                    this.setAsRingtone(trackIndex, 2);
                    break;
                }
                case 3: {
                    this.setAsRingtone(trackIndex, 4);
                }
            }
            this.pendingRequestType = -1;
            this.pendingTrackIndex = -1;
        }
    }

    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        // One listener serves both buttons and tells them apart by the which argument. Dismissing
        // the dialog goes to the separate cancel listener.
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * Request codes 1 to 3 are the tone types used in checkStoragePermission. An empty
     * grantResults, as when the prompt is interrupted, counts as a refusal. The pending request is
     * cleared in every case, including unknown codes passed to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setAsRingtone(this.pendingTrackIndex, 1);
                    break;
                }
                break;
            }
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setAsRingtone(this.pendingTrackIndex, 2);
                    break;
                }
                break;
            }
            case 3: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setAsRingtone(this.pendingTrackIndex, 4);
                    break;
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
        this.pendingRequestType = -1;
        this.pendingTrackIndex = -1;
    }

    /**
     * Keeps the request pending and, on OK, opens the system screen that lets this package modify
     * system settings. onActivityResult with code 50 picks the request up again.
     */
    private void requestWriteSettings(int requestType, int trackIndex) {
        this.pendingRequestType = requestType;
        this.pendingTrackIndex = trackIndex;
        this.showConfirmDialog(this.getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener(){

            @Override
            public final void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE: {
                        Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        intent.setData(Uri.parse("package:com.mivorio.dev854418.app973990"));
                        Shoutcastradio_1582649363_197cabddad.this.startActivityForResult(intent, 50);
                        return;
                    }
                    case DialogInterface.BUTTON_NEGATIVE: {
                        Shoutcastradio_1582649363_197cabddad.this.pendingRequestType = -1;
                        Shoutcastradio_1582649363_197cabddad.this.pendingTrackIndex = -1;
                        return;
                    }
                }
                Shoutcastradio_1582649363_197cabddad.this.pendingRequestType = -1;
                Shoutcastradio_1582649363_197cabddad.this.pendingTrackIndex = -1;
            }

        }, new DialogInterface.OnCancelListener(){

            @Override
            public final void onCancel(DialogInterface dialog) {
                Shoutcastradio_1582649363_197cabddad.this.pendingRequestType = -1;
                Shoutcastradio_1582649363_197cabddad.this.pendingTrackIndex = -1;
            }

        });
    }

    private boolean canWriteSettings() {
        // From API 23 writing system settings needs a runtime grant; earlier versions grant it at
        // install, hence true.
        if (Build.VERSION.SDK_INT >= 23) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    /**
     * Receives fetched stream statistics, or StreamStats.empty(), for an item and shows the info
     * dialog. The pending fields are cleared first so a save taken now no longer records a fetch
     * in flight. The dialog work is posted to the main-thread handler.
     */
    void startTrackInfoLoad(final AudioItem item, final StreamStats stats) {
        this.pendingLoader = null;
        this.pendingItem = null;
        if (this.handler == null) {
            return;
        }
        this.handler.post(new Runnable(){

            @Override
            public final void run() {
                Shoutcastradio_1582649363_197cabddad.this.removeDialog(3);
                // The comparison with StreamStats.empty() is by reference. Either case shows only
                // the item title and an empty stats section, which onPrepareDialog then hides.
                if (stats == null || stats == StreamStats.empty()) {
                    Shoutcastradio_1582649363_197cabddad.this.trackInfoTitle = item.title;
                    Shoutcastradio_1582649363_197cabddad.this.trackInfoShoutcast = "";
                } else {
                    String separator = System.getProperty("line.separator");
                    // A non-empty song title goes under the station title after a blank line. For
                    // example, "Station" and "Song" become "Station", an empty line, then "Song".
                    if (stats.getSongTitle().length() > 0) {
                        Shoutcastradio_1582649363_197cabddad.this.trackInfoTitle = item.title + separator + separator + stats.getSongTitle();
                    } else {
                        Shoutcastradio_1582649363_197cabddad.this.trackInfoTitle = item.title;
                    }
                    // Builds five lines: online when status is non-zero and offline otherwise,
                    // then current and unique listeners, peak, maximum and bitrate, all joined by
                    // the platform line separator.
                    Shoutcastradio_1582649363_197cabddad.this.trackInfoShoutcast = Shoutcastradio_1582649363_197cabddad.this.getString(stats.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + separator + Shoutcastradio_1582649363_197cabddad.this.getString(R.string.metadata_current_listeners, stats.currentListeners, stats.uniqueListeners) + separator + Shoutcastradio_1582649363_197cabddad.this.getString(R.string.metadata_peak_listeners, stats.peakListeners) + separator + Shoutcastradio_1582649363_197cabddad.this.getString(R.string.metadata_max_listeners, stats.maxListeners) + separator + Shoutcastradio_1582649363_197cabddad.this.getString(R.string.metadata_bitrate, stats.bitrate);
                }
                // Artist, album and year are emptied so their sections are hidden for streams.
                Shoutcastradio_1582649363_197cabddad.this.trackInfoArtist = "";
                Shoutcastradio_1582649363_197cabddad.this.trackInfoAlbum = "";
                Shoutcastradio_1582649363_197cabddad.this.trackInfoYear = "";
                Shoutcastradio_1582649363_197cabddad.this.trackInfoDescription = item.description;
                Shoutcastradio_1582649363_197cabddad.this.trackInfoScrollY = 0;
                Shoutcastradio_1582649363_197cabddad.this.showingTrackInfo = true;
                Shoutcastradio_1582649363_197cabddad.this.showDialog(2);
                Shoutcastradio_1582649363_197cabddad.this.isNewTrack(item.uri);
            }

        });
    }

    /**
     * True only for a non-null url different from lastBadHtml. A null url is never new.
     */
    private boolean isNewTrack(final String url) {
        if (url != null && !url.equals(this.lastBadHtml)) {
            return true;
        }
        return false;
    }

    /**
     * Creates dialog 2 (track info) and dialog 3 (progress while fetching). Content is filled in
     * onPrepareDialog, which runs on every show.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 2: {
                // The inflated view is kept in a field so onPrepareDialog can fill it and
                // onSaveInstanceState can read its scroll.
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                Dialog dialog = new android.support.v7.app.AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){

                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // Both OK and cancel clear the flag, so a closed dialog isn't restored
                        // after recreation.
                        Shoutcastradio_1582649363_197cabddad.this.showingTrackInfo = false;
                    }

                }).setOnCancelListener(new DialogInterface.OnCancelListener(){

                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        Shoutcastradio_1582649363_197cabddad.this.showingTrackInfo = false;
                    }

                }).create();
                return dialog;
            }
            case 3: {
                ProgressDialog dialog = new ProgressDialog(this);
                dialog.setMessage(this.getString(R.string.getting_track_info));
                dialog.setIndeterminate(true);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){

                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        // Cancelling the progress dialog stops the fetch and forgets its item.
                        // With no loader running, the dialog just closes.
                        if (Shoutcastradio_1582649363_197cabddad.this.pendingLoader != null) {
                            Shoutcastradio_1582649363_197cabddad.this.pendingLoader.cancel(true);
                            Shoutcastradio_1582649363_197cabddad.this.pendingLoader = null;
                            Shoutcastradio_1582649363_197cabddad.this.pendingItem = null;
                            Shoutcastradio_1582649363_197cabddad.this.removeDialog(3);
                        }
                    }

                });
                return dialog;
            }
        }
        return super.onCreateDialog(id);
    }

    /**
     * For dialog 2 it copies the stored fields into the info layout. For dialog 3 it starts the
     * background fetch for pendingItem, so each showing of the progress dialog begins a new fetch.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (this.showingTrackInfo && this.trackInfoView != null) {
                TextView view = (TextView)this.trackInfoView.findViewById(R.id.title_text);
                if (view != null) {
                    // An empty or missing title shows the track_has_no_title string instead.
                    if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                        view.setText(this.trackInfoTitle);
                    } else {
                        view.setText(this.getString(R.string.track_has_no_title));
                    }
                }
                // The artist, album, year, stats and description sections all follow one pattern:
                // with text, the heading, divider and text are shown; with none, all three are
                // hidden so no empty heading remains.
                View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
                if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(this.trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }
                View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
                View albumLine = this.trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView)this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(this.trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }
                View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
                View yearLine = this.trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView)this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(this.trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }
                View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(this.trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }
                View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView)this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(this.trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        // The scroll is restored in a posted runnable so it runs after the dialog
                        // content has been laid out; scrolling earlier would have no content
                        // height to scroll through.
                        final ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Runnable(){

                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, Shoutcastradio_1582649363_197cabddad.this.trackInfoScrollY);
                                }

                            });
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
                return;
            }
        } else if (id == 3) {
            final AudioItem item = this.pendingItem;
            if (item != null) {
                // Live streams fetch statistics only when isNewTrack accepts the uri. Otherwise
                // the dialog opens at once with empty stats.
                if (item.type.isLiveStream()) {
                    if (this.isNewTrack(item.uri)) {
                        this.pendingItem = item;
                        Shoutcastradio_1582649363_197cabddad_StreamInfoListener listener = new Shoutcastradio_1582649363_197cabddad_StreamInfoListener(this, item);
                        StreamInfoTask task = new StreamInfoTask(listener);
                        this.pendingLoader = task;
                        task.execute(item.uri);
                        return;
                    }
                    this.startTrackInfoLoad(item, StreamStats.empty());
                    return;
                }
                this.pendingItem = item;
                Shoutcastradio_1582649363_197cabddad_TrackDetailsListener listener = new Shoutcastradio_1582649363_197cabddad_TrackDetailsListener(this, item);
                // Local assets are read through a file descriptor opened from the APK. Remote
                // items fall through to RemoteInfoTask with the uri.
                if (item.isAsset()) {
                    AssetInfoTask task = new AssetInfoTask(listener);
                    this.pendingLoader = task;
                    try {
                        String folder;
                        String assetPath = item.uri;
                        // The playlist folder, when set, prefixes the asset path; for example
                        // folder "tracks" and uri "a.mp3" open "tracks/a.mp3".
                        if (this.playlist != null && (folder = this.playlist.folder) != null && !"".equals(folder)) {
                            assetPath = folder + "/" + assetPath;
                        }
                        task.execute(new AssetFileDescriptor[]{this.getAssets().openFd(assetPath)});
                        return;
                    }
                    catch (IOException ex) {
                        ex.printStackTrace();
                        this.pendingLoader = null;
                        this.pendingItem = null;
                        if (this.handler != null) {
                            this.handler.post(new Shoutcastradio_1582649363_197cabddad_ShowItemInfo(this, item));
                        }
                        return;
                    }
                }
                RemoteInfoTask task = new RemoteInfoTask(listener);
                this.pendingLoader = task;
                task.execute(item.uri);
                return;
            }
            // A null pendingItem, for example after cancellation, posts the error display instead.
            if (this.handler != null) {
                this.handler.post(new Shoutcastradio_1582649363_197cabddad_ShowTrackInfoError(this));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Code 50 is the return from the write-settings screen. If permission is now granted
            // and a request is still pending, the flow resumes at the storage check; otherwise the
            // request is dropped. The result is always passed on to the superclass.
            case 50: {
                if (this.canWriteSettings()) {
                    if (this.pendingRequestType != -1 && this.pendingTrackIndex != -1) {
                        this.checkStoragePermission(this.pendingRequestType, this.pendingTrackIndex);
                        break;
                    }
                    break;
                }
                this.pendingRequestType = -1;
                this.pendingTrackIndex = -1;
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private boolean hasTelephony() {
        // A missing TelephonyManager is treated as "has telephony". Only an explicit
        // PHONE_TYPE_NONE counts as a device without a phone.
        TelephonyManager manager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager == null) {
            return true;
        }
        return manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Validates in order: external storage mounted, playlist present, index valid, not a live
     * stream, and telephony when setting a ringtone (type 1). Each failure shows its own toast. It
     * then hands the item, folder and type to SetRingtoneService.
     */
    private void setAsRingtone(int trackIndex, int type) {
        AudioItem ai = null;
        if (!Shoutcastradio_1582649363_197cabddad.isExternalStorageMounted()) {
            Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, this.getRingtoneTypeLabel(type)), Toast.LENGTH_LONG).show();
            return;
        }
        if (this.playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        if (this.playlist.isValidIndex(trackIndex)) {
            ai = this.playlist.getItem(trackIndex);
        }
        if (ai == null) {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            return;
        }
        if (ai.type.isLiveStream()) {
            Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, this.getRingtoneTypeLabel(type)), Toast.LENGTH_LONG).show();
            return;
        }
        if (!this.hasTelephony()) {
            if (type == 1) {
                Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                return;
            }
        }
        Intent intent = new Intent(this, SetRingtoneService.class);
        intent.putExtra("com.mivorio.dev854418.app973990.SetRingtoneService.AUDIO_ITEM", ai);
        intent.putExtra("com.mivorio.dev854418.app973990.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
        intent.putExtra("com.mivorio.dev854418.app973990.SetRingtoneService.RINGTONE_TYPE", type);
        this.startService(intent);
    }

    /**
     * Accepts only the tone types 1, 2 and 4 used by setAsRingtone; any other value throws.
     */
    private String getRingtoneTypeLabel(int type) {
        switch (type) {
            case 1: {
                return this.getString(R.string.ringtone);
            }
            case 2: {
                return this.getString(R.string.notification_sound);
            }
            case 4: {
                return this.getString(R.string.alarm_sound);
            }
        }
        throw new IllegalArgumentException("Invalid type: " + String.valueOf(type));
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Formats an item for sharing. A title gets "(artist, album, year)" with only the non-empty
     * parts, then the uri if it is shareable; without a title the uri alone is used. For example,
     * title "Song", artist "A", year "1999" and no album give "Song (A, 1999)". An empty result
     * returns "" so callers can use their own fallback.
     */
    private String buildShareText(AudioItem item) {
        String message = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean artistHasData = artist != null && artist.length() > 0;
                boolean albumHasData = album != null && album.length() > 0;
                boolean yearHasData = year != null && year.length() > 0;
                if (artistHasData || albumHasData || yearHasData) {
                    title = title + " (";
                    if (artistHasData) {
                        title = title + artist;
                        if (albumHasData) {
                            title = title + ", " + album;
                        }
                        if (yearHasData) {
                            title = title + ", " + year;
                        }
                    } else if (albumHasData) {
                        title = title + album;
                        if (yearHasData) {
                            title = title + ", " + year;
                        }
                    } else if (yearHasData) {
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
                message = title;
            } else {
                String url = item.uri;
                if (url != null && url.length() > 0) {
                    message = item.uri;
                }
            }
        }
        return message.length() > 0 ? this.getString(R.string.listening_to, message) : "";
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        int id = v.getId();
        // Play hands the playlist to the service and asks it to start at the playlist's current
        // index, or 0 without a playlist, with player type 3.
        if (id == R.id.play) {
            if (this.audioService == null) {
                return;
            }
            this.audioService.setPlaylist(this.playlist);
            this.audioService.playerType = 3;
            Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            int currentIndex = 0;
            if (this.playlist != null) {
                currentIndex = this.playlist.getCurrentIndex();
            }
            intent.putExtra("com.mivorio.dev854418.app973990.extra.TRACK_INDEX", currentIndex);
            intent.putExtra("com.mivorio.dev854418.app973990.extra.PLAYER_TYPE", 3);
            this.startService(intent);
            Shoutcastradio_1582649363_197cabddad.getEventName();
            this.getActivityTitleForAnalytics();
            return;
        }
        if (id == R.id.pause) {
            if (this.audioService == null) {
                return;
            }
            this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
            return;
        }
        if (id == R.id.stop) {
            if (this.audioService == null) {
                return;
            }
            this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
            return;
        }
        if (id == R.id.prev) {
            // Previous and next go through the service while it holds our playlist. Otherwise only
            // the local index moves and the list is redrawn to show the new selection, without
            // starting playback.
            if (this.isPlaylistPlaying()) {
                this.startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
            } else if (this.playlist != null) {
                this.playlist.previous();
                RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.next) {
            if (this.isPlaylistPlaying()) {
                this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
            } else if (this.playlist != null) {
                this.playlist.advance(Playlist.AdvanceReason.MANUAL);
                RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.indicator_shuffle) {
            // Toggles between SEQUENTIAL and SHUFFLE based on the effective mode, with a
            // confirming toast.
            if (this.resolvePlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                this.setShuffleMode(Playlist.ShuffleMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
            } else {
                this.setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat) {
            // Cycles the saved repeat mode OFF to ONE_TRACK to ALL_TRACKS and back to OFF,
            // defaulting to OFF when nothing is stored.
            Playlist.RepeatMode mode = Playlist.RepeatMode.valueOf(this.getPrefs().getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
            switch (mode) {
                case ALL_TRACKS: {
                    this.setRepeatMode(Playlist.RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                    break;
                }
                case OFF: {
                    this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                    break;
                }
                case ONE_TRACK: {
                    this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    /**
     * Expands the refresh item's action view (the progress indicator) if the menu exists;
     * otherwise it marks it pending for onCreateOptionsMenu.
     */
    private void updateRefreshAction() {
        if (this.refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(this.refreshItem);
            this.progressPending = false;
        } else {
            this.progressPending = true;
        }
    }

    private void clearRefreshAction() {
        if (this.refreshItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(this.refreshItem);
        }
        this.progressPending = false;
    }

    /**
     * Syncs the controls with the service, but only when the service holds our playlist. The title
     * is re-read only while trackTitleView is null, which onStop and playTrack arrange.
     */
    private void updatePlaybackUi() {
        if (this.audioService == null) {
            return;
        }
        if (!this.isPlaylistPlaying()) {
            return;
        }
        if (this.audioService.hasTrack()) {
            if (this.trackTitleView == null) {
                this.setTrackTitle(this.audioService.getNowPlayingText());
            }
            int currentPos = this.audioService.getPosition();
            if (currentPos != -1) {
                // setTimeText runs before the check below and caches currentTimeView, so the
                // progress chain can be posted on the first call.
                this.setTimeText(TimeFormatter.format(currentPos));
            } else {
                this.setTimeText("0:00");
            }
            if (this.audioService.isPlaying() && this.currentTimeView != null) {
                // Removing before posting keeps at most one progress runnable queued on the view,
                // however often this runs.
                this.currentTimeView.removeCallbacks(this.progressUpdater);
                this.currentTimeView.postDelayed(this.progressUpdater, 1000L);
            }
        } else {
            this.setTimeText("0:00");
        }
        this.updatePlayButtons(this.audioService.isPlaying());
    }

    /**
     * Asks the manager to load the saved JSON file if it is younger than maxAgeMillis. The answer
     * arrives as PLAYLIST_LOADED, or PLAYLIST_NOT_LOADED, which triggers an expansion.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev854418.app973990.Shoutcastradio_1582649363_197cabddad.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1582649363_197cabddad_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.FILENAME", "Shoutcastradio_1582649363_197cabddad_playlist.json");
        intent.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        this.startService(intent);
    }

    private void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev854418.app973990.Shoutcastradio_1582649363_197cabddad.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1582649363_197cabddad_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.FILENAME", "Shoutcastradio_1582649363_197cabddad_playlist.json");
        // The intent carries only the file name, so the playlist is handed over through
        // setLastPlaylist before the service is started.
        Shoutcastradio_1582649363_197cabddad_PlaylistManager.setLastPlaylist(this.playlist);
        this.startService(intent);
    }

    /**
     * The pause button shows only when the service is playing our playlist, and the play button in
     * every other case, so exactly one of the pair is visible when both exist.
     */
    private void updatePlayButtons(boolean isPlaying) {
        boolean isThisPlaylistCurrent = false;
        if (isPlaying && this.isPlaylistPlaying()) {
            isThisPlaylistCurrent = true;
        }
        if (this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (isThisPlaylistCurrent) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (isThisPlaylistCurrent) {
                this.pauseButton.setVisibility(View.VISIBLE);
            } else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }

    private void showToast(String message) {
        if (message == null || message.length() <= 0) {
            return;
        }
        // One toast is created and reused, so quick successive messages update its text instead of
        // queueing new toasts.
        if (this.statusToast == null) {
            this.statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        }
        if (this.statusToast != null) {
            this.statusToast.setText(message);
            this.statusToast.show();
        }
    }

    private void setTimeText(String text) {
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView)this.findViewById(R.id.time_current);
        }
        if (this.currentTimeView != null) {
            this.currentTimeView.setText(text);
        }
    }

    private void setTrackTitle(String text) {
        // statusText is recorded even if the view isn't found, so saved state keeps the latest
        // title.
        this.statusText = text;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView)this.findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(text);
        }
    }

    private boolean isCachedFileAvailable(String path) {
        // Requires a bound cache service and a non-empty path, then checks the resolved file on
        // disk.
        return this.cacheService != null && path != null && path.length() > 0 && new File(this.cacheService.getFilePath(path)).exists();
    }

    private static Playlist.RepeatMode defaultRepeatMode() {
        return Playlist.RepeatMode.OFF;
    }

    // hands the loaded playlist to the audio service, keeping the track that is currently playing selected
    private void syncServicePlaylist(Playlist newPlaylist) {
        // Callers assign newPlaylist to this.playlist first, so matches compares the service's
        // playlist with the new one. When they don't match and the service's playlist isn't the
        // same as the new one, nothing is handed over. When there is no service playlist, the new
        // one is given directly.
        if (this.audioService != null && newPlaylist != null) {
            Playlist current = this.audioService.getPlaylist();
            if (current != null) {
                Playlist.checkState();
                if (!current.matches(this.playlist)) {
                    if (!current.isSameAs(newPlaylist)) {
                        return;
                    }
                    int trackIndex = current.getCurrentIndex();
                    // The service's own index is kept if its item still equals what is playing.
                    // Otherwise the playing item is located in the new playlist by identity, then
                    // by uri. For example, a track at index 3 that now sits at 5 sets index 5.
                    if (trackIndex == -1 || !AudioItem.areSame(current.getItem(trackIndex), this.audioService.getCurrentItem())) {
                        AudioItem currentItem = this.audioService.getCurrentItem();
                        if (currentItem != null) {
                            trackIndex = newPlaylist.indexOf(currentItem);
                            if (trackIndex == -1) {
                                trackIndex = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            trackIndex = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(trackIndex)) {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                // Copies the service's playback state so the new playlist reports the real play or
                // pause state.
                newPlaylist.playbackState = this.audioService.getPlaybackState();
            }
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.playerType = 3;
        }
    }

    private static boolean isSeekBarEnabled() {
        // A fixed false: seek-bar handling is switched off for this screen.
        return false;
    }

    private static boolean isTimeDisplayEnabled() {
        return true;
    }

    private static boolean isNowPlayingEnabled() {
        return true;
    }

    private static boolean isCachingEnabled() {
        // A fixed false, which is the value onServiceConnected passes to the service's
        // setAutoPlay.
        return false;
    }

    /**
     * Reconciles cache entries with the playlist in the background and returns whether anything
     * changed, in which case onPostExecute redraws the list unless cancelled. The activity field
     * must be set before execute, since doInBackground reads it without a check.
     */
    final class CacheSyncTask
    extends AsyncTask {
        Shoutcastradio_1582649363_197cabddad activity;

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object result) {
            Boolean changed = (Boolean)result;
            if (!this.isCancelled() && changed.booleanValue() && this.activity.recyclerView != null) {
                RecyclerView.Adapter adapter = this.activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            boolean changed = false;
            if (this.activity.playlist == null || this.activity.cacheService == null) {
                return changed;
            }
            boolean keepFiles = CachePolicy.isCachingEnabled();
            boolean autoDownload = CachePolicy.isAutoDownloadEnabled();
            if (this.activity.audioService != null) {
                boolean isSame = this.activity.playlist.isSameAs(this.activity.audioService.getPlaylist());
                AudioItem now = isSame ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                int size = this.activity.playlist.size();
                // The loop checks isCancelled on every item, so the cancel(true) from onStop stops
                // it partway.
                for (int i = 0; i < size && !this.isCancelled(); ++i) {
                    AudioItem item = this.activity.playlist.getItem(i);
                    if (item == null) continue;
                    String uri = item.uri;
                    boolean isCurrent = item.isSameAs(now);
                    if (this.activity.cacheService.hasItem(uri)) {
                        boolean fileExists;
                        CacheItem cacheItem = this.activity.cacheService.getCacheItem(uri);
                        // A pinned entry whose file is missing, or any pinned entry when caching
                        // is off, is unpinned. A downloaded entry is pinned if its file exists and
                        // otherwise reset to NONE.
                        if (cacheItem.pinned) {
                            fileExists = keepFiles && this.activity.isCachedFileAvailable(cacheItem.fileName);
                            if (!fileExists) {
                                this.activity.cacheService.setFlag(uri, false);
                                changed = true;
                            }
                        } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                            fileExists = keepFiles && this.activity.isCachedFileAvailable(cacheItem.fileName);
                            if (fileExists) {
                                this.activity.cacheService.setFlag(uri, true);
                            } else {
                                this.activity.cacheService.setState(uri, CacheItem.CacheState.NONE);
                            }
                            changed = true;
                        }
                        CacheItem.CacheState currentState = cacheItem.state;
                        // A queued entry starts downloading when auto-download is on and the item
                        // is downloadable and not live. A PLAYING or STREAMING entry that isn't
                        // the service's current track is marked STOPPED.
                        if (autoDownload && currentState == CacheItem.CacheState.QUEUED) {
                            if (item.isDownloadable() && !item.type.isLiveStream()) {
                                this.activity.cacheService.startDownload(item.uri);
                            }
                        } else if (currentState == CacheItem.CacheState.PLAYING || currentState == CacheItem.CacheState.STREAMING) {
                            if (!isSame || !isCurrent) {
                                this.activity.cacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                changed = true;
                            }
                        }
                    }
                    // Only the service's current item on our playlist gets a live state: STREAMING
                    // or PLAYING while playing, PAUSED while paused, and no change when stopped.
                    if (!isSame || !isCurrent) continue;
                    if (this.activity.audioService.isPlaying()) {
                        if (this.activity.audioService.isStreaming()) {
                            this.activity.cacheService.setState(uri, CacheItem.CacheState.STREAMING);
                        } else {
                            this.activity.cacheService.setState(uri, CacheItem.CacheState.PLAYING);
                        }
                    } else {
                        if (!this.activity.audioService.isPaused()) continue;
                        this.activity.cacheService.setState(uri, CacheItem.CacheState.PAUSED);
                    }
                    changed = true;
                }
            } else {
                // Without a service only the file checks run, since no item can be current.
                int size = this.activity.playlist.size();
                boolean fileExists = false;
                for (int i = 0; i < size && !this.isCancelled(); ++i) {
                    AudioItem item = this.activity.playlist.getItem(i);
                    if (item == null) continue;
                    String uri = item.uri;
                    if (!this.activity.cacheService.hasItem(uri)) continue;
                    CacheItem cacheItem = this.activity.cacheService.getCacheItem(uri);
                    if (cacheItem.pinned) {
                        fileExists = keepFiles && this.activity.isCachedFileAvailable(cacheItem.fileName);
                        if (fileExists) continue;
                        this.activity.cacheService.setFlag(uri, false);
                        changed = true;
                        continue;
                    }
                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) continue;
                    fileExists = keepFiles && this.activity.isCachedFileAvailable(cacheItem.fileName);
                    if (fileExists) {
                        this.activity.cacheService.setFlag(uri, true);
                    } else {
                        this.activity.cacheService.setState(uri, CacheItem.CacheState.NONE);
                    }
                    changed = true;
                }
            }
            return changed;
        }
    }

    public class SetRingtoneReceiver
    extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev854418.app973990.SetRingtoneService.RINGTONE_SET".equals(action)) {
                return;
            }
            if ("com.mivorio.dev854418.app973990.SetRingtoneService.ERROR".equals(action)) {
                return;
            }
        }
    }

    public class AudioCacheServiceReceiver
    extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Shoutcastradio_1582649363_197cabddad.isCachingEnabled();
        }
    }

    /**
     * Handles the PlaylistManager service's results for this activity's playlist: loaded or
     * expanded playlists replace the current one, a failed load triggers an expansion, and
     * expansion errors stop the spinner.
     */
    public class PlaylistManagerReceiver
    extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev854418.app973990.Shoutcastradio_1582649363_197cabddad.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Evaluated before the playlist field is replaced, so it asks whether the service
                // had no playlist or the old one.
                boolean isCurrentPlaylist = Shoutcastradio_1582649363_197cabddad.this.audioService != null && (Shoutcastradio_1582649363_197cabddad.this.audioService.getPlaylist() == null || Shoutcastradio_1582649363_197cabddad.this.audioService.getPlaylist().isSameAs(Shoutcastradio_1582649363_197cabddad.this.playlist));
                // The saved repeat and shuffle modes override whatever the loaded file holds.
                Playlist.RepeatMode currentRepeatMode = Playlist.RepeatMode.valueOf(Shoutcastradio_1582649363_197cabddad.this.getPrefs().getString("REPEAT_MODE", Shoutcastradio_1582649363_197cabddad.defaultRepeatMode().name()));
                Playlist.ShuffleMode currentShuffleMode = Shoutcastradio_1582649363_197cabddad.this.resolvePlaylistMode();
                Playlist playlist = Shoutcastradio_1582649363_197cabddad_PlaylistManager.getLastPlaylist();
                if (playlist != null) {
                    Shoutcastradio_1582649363_197cabddad.this.playlist = playlist;
                    Shoutcastradio_1582649363_197cabddad.this.playlist.repeatMode = currentRepeatMode;
                    Shoutcastradio_1582649363_197cabddad.this.playlist.shuffleMode = currentShuffleMode;
                    Shoutcastradio_1582649363_197cabddad.this.syncServicePlaylist(Shoutcastradio_1582649363_197cabddad.this.playlist);
                    // Refreshing the list may perform the pending one-shot auto-play.
                    Shoutcastradio_1582649363_197cabddad.this.refreshPlaylistList();
                    // The loaded playlist is written straight back to the file.
                    Shoutcastradio_1582649363_197cabddad.this.savePlaylist();
                    if (isCurrentPlaylist) {
                        Shoutcastradio_1582649363_197cabddad.this.audioService.setPlaylist(Shoutcastradio_1582649363_197cabddad.this.playlist);
                        Shoutcastradio_1582649363_197cabddad.this.audioService.playerType = 3;
                    }
                    Shoutcastradio_1582649363_197cabddad.isSeekBarEnabled();
                    Shoutcastradio_1582649363_197cabddad.isTimeDisplayEnabled();
                    Shoutcastradio_1582649363_197cabddad.this.updatePlaybackUi();
                    if (Shoutcastradio_1582649363_197cabddad.this.audioService != null && Shoutcastradio_1582649363_197cabddad.this.isPlaylistPlaying() && Shoutcastradio_1582649363_197cabddad.this.audioService.getPlaybackState() == AudioService.PlaybackState.Paused && Shoutcastradio_1582649363_197cabddad.this.blinkTimer != null) {
                        Shoutcastradio_1582649363_197cabddad.this.blinkTimer.stop();
                    }
                    Shoutcastradio_1582649363_197cabddad.isCachingEnabled();
                }
                return;
            }
            if ("com.mivorio.dev854418.app973990.Shoutcastradio_1582649363_197cabddad.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // When no saved file is usable, the playlist is rebuilt by expansion instead.
                Shoutcastradio_1582649363_197cabddad.this.expandPlaylist();
                return;
            }
            // Same replacement as for a load, but with no save here, because expandPlaylist asked
            // the manager to save after expanding. The spinner is cleared even when no playlist
            // arrived.
            if ("com.mivorio.dev854418.app973990.Shoutcastradio_1582649363_197cabddad.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean isCurrentPlaylist = Shoutcastradio_1582649363_197cabddad.this.audioService != null && (Shoutcastradio_1582649363_197cabddad.this.audioService.getPlaylist() == null || Shoutcastradio_1582649363_197cabddad.this.audioService.getPlaylist().isSameAs(Shoutcastradio_1582649363_197cabddad.this.playlist));
                Playlist.RepeatMode currentRepeatMode = Playlist.RepeatMode.valueOf(Shoutcastradio_1582649363_197cabddad.this.getPrefs().getString("REPEAT_MODE", Shoutcastradio_1582649363_197cabddad.defaultRepeatMode().name()));
                Playlist.ShuffleMode currentShuffleMode = Shoutcastradio_1582649363_197cabddad.this.resolvePlaylistMode();
                Playlist playlist = Shoutcastradio_1582649363_197cabddad_PlaylistManager.getLastPlaylist();
                if (playlist != null) {
                    Shoutcastradio_1582649363_197cabddad.this.playlist = playlist;
                    Shoutcastradio_1582649363_197cabddad.this.playlist.repeatMode = currentRepeatMode;
                    Shoutcastradio_1582649363_197cabddad.this.playlist.shuffleMode = currentShuffleMode;
                    Shoutcastradio_1582649363_197cabddad.this.syncServicePlaylist(Shoutcastradio_1582649363_197cabddad.this.playlist);
                    Shoutcastradio_1582649363_197cabddad.this.refreshPlaylistList();
                    if (isCurrentPlaylist) {
                        Shoutcastradio_1582649363_197cabddad.this.audioService.setPlaylist(Shoutcastradio_1582649363_197cabddad.this.playlist);
                        Shoutcastradio_1582649363_197cabddad.this.audioService.playerType = 3;
                    }
                    Shoutcastradio_1582649363_197cabddad.isCachingEnabled();
                }
                Shoutcastradio_1582649363_197cabddad.this.clearRefreshAction();
                return;
            }
            if ("com.mivorio.dev854418.app973990.Shoutcastradio_1582649363_197cabddad.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) return;
            if (!"com.mivorio.dev854418.app973990.Shoutcastradio_1582649363_197cabddad.PlaylistManager.broadcast.ERROR".equals(action)) return;
            String status = intent.getStringExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.STATUS");
            if (status == null) return;
            // valueOf throws if the status string names no PlaylistStatus constant. Only an
            // expansion error changes the UI, by stopping the spinner.
            PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
            switch (playlistStatus) {
                case ERROR_SAVING: {
                    return;
                }
                case ERROR_LOADING: {
                    return;
                }
                case ERROR_EXPANDING: {
                    Shoutcastradio_1582649363_197cabddad.this.clearRefreshAction();
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    /**
     * Applies playback broadcasts from AudioService to the controls. Broadcasts are ignored
     * entirely while the service holds a different playlist.
     */
    public class AudioServiceReceiver
    extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!Shoutcastradio_1582649363_197cabddad.this.isPlaylistPlaying()) {
                return;
            }
            if ("com.mivorio.dev854418.app973990.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev854418.app973990.extra.STATE");
                intent.getIntExtra("com.mivorio.dev854418.app973990.extra.PLAYER_TYPE", 0);
                // Enum valueOf throws if the STATE extra is missing or unknown.
                AudioService.PlaybackState libState = AudioService.PlaybackState.valueOf(state);
                switch (libState) {
                    // Stopped resets the seek bar and time, shows the play button and makes the
                    // time steadily visible. It blanks the title unless the title is absent or is
                    // already the no_track placeholder.
                    case Stopped: {
                        if (Shoutcastradio_1582649363_197cabddad.this.seekBar == null) {
                            Shoutcastradio_1582649363_197cabddad.this.seekBar = (SeekBar)Shoutcastradio_1582649363_197cabddad.this.findViewById(R.id.seekbar);
                        }
                        if (Shoutcastradio_1582649363_197cabddad.this.seekBar != null) {
                            Shoutcastradio_1582649363_197cabddad.this.seekBar.setProgress(0);
                        }
                        Shoutcastradio_1582649363_197cabddad.this.setTimeText("0:00");
                        Shoutcastradio_1582649363_197cabddad.this.updatePlayButtons(false);
                        if (Shoutcastradio_1582649363_197cabddad.this.blinkTimer != null && Shoutcastradio_1582649363_197cabddad.this.currentTimeView != null) {
                            Shoutcastradio_1582649363_197cabddad.this.blinkTimer.stop();
                            Shoutcastradio_1582649363_197cabddad.this.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (Shoutcastradio_1582649363_197cabddad.this.statusText == null) break;
                        if (Shoutcastradio_1582649363_197cabddad.this.statusText.equals(Shoutcastradio_1582649363_197cabddad.this.getString(R.string.no_track))) break;
                        Shoutcastradio_1582649363_197cabddad.this.setTrackTitle("");
                        break;
                    }
                    // Preparing shows the new now-playing text and the pause button at once,
                    // before any audio is heard.
                    case Preparing: {
                        if (Shoutcastradio_1582649363_197cabddad.this.audioService != null) {
                            Shoutcastradio_1582649363_197cabddad.this.setTrackTitle(Shoutcastradio_1582649363_197cabddad.this.audioService.getNowPlayingText());
                        }
                        Shoutcastradio_1582649363_197cabddad.this.updatePlayButtons(true);
                        if (Shoutcastradio_1582649363_197cabddad.this.blinkTimer != null && Shoutcastradio_1582649363_197cabddad.this.currentTimeView != null) {
                            Shoutcastradio_1582649363_197cabddad.this.blinkTimer.stop();
                            Shoutcastradio_1582649363_197cabddad.this.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (Shoutcastradio_1582649363_197cabddad.this.seekBar != null) {
                            Shoutcastradio_1582649363_197cabddad.this.seekBar.setProgress(0);
                        }
                        Shoutcastradio_1582649363_197cabddad.this.setTimeText("0:00");
                        break;
                    }
                    case Playing: {
                        Shoutcastradio_1582649363_197cabddad.isSeekBarEnabled();
                        Shoutcastradio_1582649363_197cabddad.isTimeDisplayEnabled();
                        Shoutcastradio_1582649363_197cabddad.this.updatePlaybackUi();
                        Shoutcastradio_1582649363_197cabddad.this.updatePlayButtons(true);
                        if (Shoutcastradio_1582649363_197cabddad.this.blinkTimer == null) break;
                        if (Shoutcastradio_1582649363_197cabddad.this.currentTimeView == null) break;
                        Shoutcastradio_1582649363_197cabddad.this.blinkTimer.stop();
                        Shoutcastradio_1582649363_197cabddad.this.currentTimeView.setVisibility(View.VISIBLE);
                        break;
                    }
                    // Paused swaps back to the play button and starts flashing the time text.
                    case Paused: {
                        Shoutcastradio_1582649363_197cabddad.this.updatePlayButtons(false);
                        if (Shoutcastradio_1582649363_197cabddad.this.blinkTimer == null) break;
                        Shoutcastradio_1582649363_197cabddad.this.blinkTimer.start();
                        break;
                    }
                    default: {
                        break;
                    }
                }
                // Every state change redraws the list so rows can reflect the new state.
                RecyclerView.Adapter adapter = Shoutcastradio_1582649363_197cabddad.this.recyclerView.getAdapter();
                if (adapter == null) return;
                adapter.notifyDataSetChanged();
                return;
            }
            if ("com.mivorio.dev854418.app973990.broadcast.POSITION_CHANGED".equals(action)) {
                if (Shoutcastradio_1582649363_197cabddad.this.seekBar != null) {
                    // The position extra defaults to 0 when absent.
                    int position = intent.getIntExtra("com.mivorio.dev854418.app973990.extra.SEEK_POSITION", 0);
                    Shoutcastradio_1582649363_197cabddad.this.seekBar.setProgress(position);
                    Shoutcastradio_1582649363_197cabddad.this.setTimeText(TimeFormatter.format(position));
                    return;
                } else {
                    Shoutcastradio_1582649363_197cabddad.isTimeDisplayEnabled();
                    int position = intent.getIntExtra("com.mivorio.dev854418.app973990.extra.SEEK_POSITION", 0);
                    Shoutcastradio_1582649363_197cabddad.this.setTimeText(TimeFormatter.format(position));
                    return;
                }
            }
            if ("com.mivorio.dev854418.app973990.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                Shoutcastradio_1582649363_197cabddad.isNowPlayingEnabled();
                String nowPlayingText = intent.getStringExtra("com.mivorio.dev854418.app973990.extra.NOW_PLAYING_TEXT");
                // Empty text becomes the no_track placeholder. Non-empty text arriving while the
                // service is stopped and a real title is still shown is blanked instead. For
                // example, "Song" after a stop with "Old" on screen writes "".
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = Shoutcastradio_1582649363_197cabddad.this.getString(R.string.no_track);
                } else if (Shoutcastradio_1582649363_197cabddad.this.audioService != null && Shoutcastradio_1582649363_197cabddad.this.audioService.getPlaybackState() == AudioService.PlaybackState.Stopped && Shoutcastradio_1582649363_197cabddad.this.statusText != null && !Shoutcastradio_1582649363_197cabddad.this.statusText.equals(Shoutcastradio_1582649363_197cabddad.this.getString(R.string.no_track))) {
                    nowPlayingText = "";
                }
                Shoutcastradio_1582649363_197cabddad.this.setTrackTitle(nowPlayingText);
                return;
            }
            if ("com.mivorio.dev854418.app973990.broadcast.TRACK_CHANGED".equals(action)) return;
            if (!"com.mivorio.dev854418.app973990.broadcast.ERROR".equals(action)) return;
            // A service error message replaces the title line; a broadcast without a message is
            // ignored.
            String errMsg = intent.getStringExtra("com.mivorio.dev854418.app973990.extra.ERROR_MESSAGE");
            if (errMsg == null) return;
            Shoutcastradio_1582649363_197cabddad.this.setTrackTitle(errMsg);
        }
    }

}
