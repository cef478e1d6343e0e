/*
 * A radio screen that lists a playlist in a RecyclerView and drives AudioService playback through
 * the bound service object and start intents. onCreate either builds a static playlist from
 * resource arrays or asks the playlist manager service to load a saved one. In the second case the
 * playlist arrives later through PlaylistManagerReceiver, which replaces the field, reconciles the
 * service's current track and rebuilds the list. onStart binds AudioService and registers three
 * local receivers, and onStop undoes all of it. Setting a ringtone, notification or alarm sound
 * runs through write-settings and storage permission steps that carry the pending action in
 * pendingRequestCode and pendingIndex. Track info is fetched by a background task started when the
 * progress dialog is prepared.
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
 * Receives clicks on the playback controls, context-menu population requests for rows and row
 * clicks from PlaylistAdapter.
 */
public class Shoutcastradio_1582649522_d032af80d1 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter.ContextMenuListener, PlaylistAdapter.ItemClickListener
{
	private static boolean enabled = true;
	/**
	 * Static, so one checker is shared by every instance of this screen.
	 */
	private static ParentChecker parentChecker = new ParentChecker();

	@Override
	protected boolean isParentReachable() {
		// The Up arrow is shown only when MainActivity resolves in this package.
		return parentChecker.isReachable(this, "material");
	}
	
	/**
	 * Returns parent class names from resources
	 */
	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Shoutcastradio_1582649522_d032af80d1_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Radio";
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
	protected boolean isToolbarEnabled() { return true; }

	@Override
	protected void setContentView() {
		// The layout must contain the recycler view, because onCreate uses it without a null
		// check.
		setContentView(R.layout.audio_main);
	}

    private LocalBroadcastManager broadcastManager;
  	
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	/**
	 * True only on a fresh launch that did not come from a notification. It is consumed once, when
	 * both the playlist and the bound service are available.
	 */
	private boolean startPlayback;
    /**
     * Restored from the saved bundle on recreation, because the manager may still be working when
     * the screen comes back.
     */
    private boolean playlistExpandable;		//<-can be expanded if missing
	private CacheSyncTask cacheSyncTask;
	private boolean cacheBound;
	/**
	 * Set when the activity is retained across a configuration change and cleared again in
	 * onPause.
	 */
	private boolean configChanging;
	private boolean shareMenuEnabled = true;
	/**
	 * Last text shown as the track title, saved in the bundle so the title survives recreation.
	 */
	private String statusText;
	
	private boolean needRefreshAction;		//<- needs refresh action if true
	private boolean startProgressWhenReady;	//<- start progress when action created
	private MenuItem refreshMenuItem;		//<- menu item for refresh action

	/**
	 * Stays -1 until onCreate reads the theme, so the lookup runs once per instance.
	 */
	int themeId = -1;
	/**
	 * Pending system-sound action: 1 ringtone, 2 notification, 3 alarm. Together with pendingIndex
	 * (the row) it survives the permission round trips; -1 in either means nothing is pending.
	 */
	private int pendingRequestCode = -1;
	private int pendingIndex = -1;
	private PlayerType streamMode = PlayerType.STREAM;
	/**
	 * Created lazily and then reused, so a new message replaces the one on screen instead of
	 * queueing behind it.
	 */
	private Toast toast = null;
	private int toolbarSwatch;
	private Playlist playlist;
	private SetRingtoneReceiver setRingtoneReceiver;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		broadcastManager = LocalBroadcastManager.getInstance(this);

		setToolbarTitle(R.string.Shoutcastradio_1582649522_d032af80d1_activity_title);

		// Inflate radio controls if applicable
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			// NO_ID lets the inflated controls keep the id given in their own layout.
			stub.setInflatedId(View.NO_ID);
			View controls = stub.inflate();
			if (controls == null) {
				stub.setVisibility(View.GONE);
			}
		}

		// The button fields start out null; updatePlayPauseButtons reuses these look-ups later.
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

    	recyclerView = (RecyclerView)findViewById(R.id.recycler);
    	recyclerView.setHasFixedSize(true);
    	layoutManager = new LinearLayoutManager(this);
    	recyclerView.setLayoutManager(layoutManager);
    	
    	// True when a track-info fetch was running before recreation. It forces an immediate
    	// playlist reload below.
    	boolean loading = false;
				
		if (themeId == -1) {
			themeId = AppInfo.getThemeId(this);
		}
		
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			pendingTrack = savedInstanceState.getParcelable("GettingTrackInfo");
            // A saved pendingTrack means the progress dialog was open, and that managed dialog
            // will be prepared again and restart the fetch.
            loading = pendingTrack != null;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");

			// setTrackTitle assigns statusText again with the same value and fills the title view
			// if the layout has one.
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		Intent intent = getIntent();
		boolean started = false;
		if (intent != null) {
			// -1 means no track was requested; any other value is played once the service and
			// playlist are both ready.
			autoPlayIndex = intent.getIntExtra("AutoPlayTrack", -1);
			started = intent.getBooleanExtra("fromNotification", false);
		}
		// For example, a rotation brings a saved bundle and a notification launch sets
		// fromNotification, and both leave startPlayback false so playback is not restarted.
		startPlayback = savedInstanceState == null && !started;
		// Check whether the playlist is already loading or expanding
        // If so, don't do anything now.  Instead, we'll wait for the
        // service to respond to the previous request.
        if (!Shoutcastradio_1582649522_d032af80d1_PlaylistManager.isLoadingOrExpanding(this)) {
            // Determine whether we have a static-only playlist, or we'll
            // need to expand it after loading
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Shoutcastradio_1582649522_d032af80d1_track_types,
                    R.array.Shoutcastradio_1582649522_d032af80d1_track_files);
            
            // Reload at once if the track info is showing or being fetched,
            // otherwise accept a saved playlist up to 24 hours old.
            if (playlistExpandable) {
                // We have to have a refresh progress bar action
		        needRefreshAction = true;
			    // The playlist is not built here. It arrives through PLAYLIST_LOADED, or through
			    // an expansion after PLAYLIST_NOT_LOADED, in PlaylistManagerReceiver.
			    requestPlaylistLoad((showingTrackInfo || loading) ? 0L : 86400000L);
		    } else {
			    //create and bind playlist based on resources
    			Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
    			// The name, source, shuffle, repeat and owner settings match the template in
    			// expandPlaylist; keep the two in step.
    			builder.name = "Shoutcastradio_1582649522_d032af80d1/radio_playlist_11";
    			builder = builder.addTracks(this, R.array.Shoutcastradio_1582649522_d032af80d1_track_files,
                                         R.array.Shoutcastradio_1582649522_d032af80d1_track_titles,
                                         R.array.Shoutcastradio_1582649522_d032af80d1_track_descriptions,
                                         R.array.Shoutcastradio_1582649522_d032af80d1_track_types);
                builder.source = Playlist.PlaylistSource.AUTOMATIC;
    			// Prefers the stored shuffle preference and falls back to SEQUENTIAL when neither
    			// a playlist nor the service is available yet.
    			builder.shuffleMode = getPlaylistMode();
    			builder.repeatMode = Playlist.RepeatMode.OFF;
    			builder.ownerClassName = getClass().getName();
    			// The service is usually still unbound here, so setupPlaylistView only fills the
    			// list, and autoplay waits for onServiceConnected.
    			playlist = builder.build();
    			setupPlaylistView();
            }
		} else {
            // This is just to initialize expandable so we know if the
            // refresh action is visible
            if (savedInstanceState == null) {
		        // Only on first creation; after recreation both flags come from the bundle
		        // instead.
		        needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                                    R.array.Shoutcastradio_1582649522_d032af80d1_track_types,
                                    R.array.Shoutcastradio_1582649522_d032af80d1_track_files);
		    }
		    // Just show the progress bar action
		    if (Shoutcastradio_1582649522_d032af80d1_PlaylistManager.isExpanding(this)) {
		        // The options menu may not exist yet, in which case this only sets
		        // startProgressWhenReady for onCreateOptionsMenu to act on.
		        showRefreshAction();
		    }
		}
		// Makes the hardware volume keys adjust the music stream while this screen is showing.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);		
        AdHelper.show(this, (LinearLayout)findViewById(R.id.contentAdLayout));

		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay();
		if (d != null) {
			displayRotation = d.getRotation();
		}

		// -1 asks for the theme's toolbar colour rather than a palette colour.
		applyToolbarColors(-1);
	}
	
	@Override
	protected void onUserLeaveHint()
	{
	}

	/**
	 * Colors the playback controls; -1 takes the color from the toolbar theme
	 */
	private void applyToolbarColors(int paletteColor) {
		// -1 is also opaque white (0xFFFFFFFF), so that colour always selects the theme colour.
		// When the theme attribute is 0, toolbarColor keeps its previous value.
		if (paletteColor == -1) {
			int tid = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
			if (tid != 0) {
				toolbarColor = ThemeUtils.getPrimaryColor(ThemeUtils.themeFromAttr(this, tid));
			}
		}
		else {
			toolbarColor = paletteColor;
		}

		toolbarAccentColor = toolbarColor;
		int tid = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
		if (tid != 0) {
			// The accent starts as the toolbar colour and is replaced only when the toolbar theme
			// attribute resolves.
			toolbarAccentColor = ThemeUtils.getSecondaryColor(ThemeUtils.themeFromAttr(this, tid), toolbarColor);
		}

		ImageView play = (ImageView)findViewById(R.id.play);
		if (play != null) {
			// SRC_IN keeps each icon's shape and replaces its pixels with the toolbar colour.
			play.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView pause = (ImageView)findViewById(R.id.pause);
		if (pause != null) {
			pause.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
		}

		TextView content = (TextView)findViewById(R.id.track_title);
		if (content != null) {
			content.setTextColor(toolbarColor);
		}

		TextView timeCurrent = (TextView)findViewById(R.id.time_current);
		if (timeCurrent != null) {
			timeCurrent.setTextColor(toolbarColor);
		}

		ImageView stop = (ImageView) findViewById(R.id.stop);
		if (stop != null) {
			stop.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
		}
	}

	@Override
	protected void onToolbarSwatchReady(int swatch, int paletteColor) {
		// -1 means no swatch, so the controls' background is left as it was while the colours are
		// still applied.
		if (swatch != -1) {
			toolbarSwatch = swatch;
			LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
			if (controls != null) {
				controls.setBackgroundColor(toolbarSwatch);
			}
		}

		applyToolbarColors(paletteColor);
	}

    private static String getEventPrefix()
	{
		// Builds "radio_event" each time it is called.
		return ("Radio".toLowerCase() + "_event");
	}
	
	@Override
	/**
	 * Binds to the AudioService and registers the broadcast receivers
	 */
	public void onStart()
	{
		super.onStart();
		// PodcastPreferences always returns STREAM.
		streamMode = PodcastPreferences.getPlayerType(this);
		// bindPending stops a second bind while the first is in flight. onStop unbinds when either
		// flag is set, since a bind call was made in both cases.
		if (!serviceBound && !bindPending) {
			bindPending = true;
			Intent i = new Intent("com.mivorio.dev854418.app973990.audio.action.START",
				null, this, AudioService.class);
			i.putExtra("com.mivorio.dev854418.app973990.extra.PLAYER_TYPE", 3);
			bindService(i, playbackConnection, BIND_AUTO_CREATE);
		}
		// Each receiver is registered only while its field is null. onStop unregisters the
		// receivers and nulls the fields, so every onStart after an onStop registers them again.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev854418.app973990.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev854418.app973990.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev854418.app973990.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev854418.app973990.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev854418.app973990.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null) {
				broadcastManager.registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev854418.app973990.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev854418.app973990.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver();
			if (setRingtoneReceiver != null) {
				broadcastManager.registerReceiver(setRingtoneReceiver, filter);
			}

        }

        if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
			        "com.mivorio.dev854418.app973990.Shoutcastradio_1582649522_d032af80d1.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev854418.app973990.Shoutcastradio_1582649522_d032af80d1.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev854418.app973990.Shoutcastradio_1582649522_d032af80d1.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev854418.app973990.Shoutcastradio_1582649522_d032af80d1.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev854418.app973990.Shoutcastradio_1582649522_d032af80d1.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver();
			if (playlistManagerReceiver != null) {
				broadcastManager.registerReceiver(playlistManagerReceiver, filter);
			}
		}
		// Does nothing until the service is bound and playing this playlist; onServiceConnected
		// calls it again.
		refreshPlaybackUi();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
        // Only expandable playlists are refreshed on return. Any status other than EXPANDED or
        // SAVED leaves the current list as it is.
        if (playlistExpandable) {
		    AdHelper.refresh();
		    PlaylistStatus status = Shoutcastradio_1582649522_d032af80d1_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                // An EXPANDED status means the manager finished but no save followed, so the
                // playlist is expanded again.
                expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
                // Reload the saved playlist if it is less than a day old
                requestPlaylistLoad(86400000L);
            }
        }
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
   	}	

   	@Override
	public void onBackPressed() {
        super.onBackPressed();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// The first fully visible row is stored so that restoreListPosition can scroll back to it.
		saveListPosition();
		configChanging = false;
	}
	
	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();
		AdHelper.show(this, (LinearLayout)findViewById(R.id.contentAdLayout));
	}

	@Override
	public void onStop()
	{
		super.onStop();
		if (currentTimeView != null) {
			// Stops the once-a-second time updates; refreshPlaybackUi starts them again when
			// playback is running.
			currentTimeView.removeCallbacks(progressUpdater);
		}
		
		//save current playlist if expandable
		if (playlistExpandable && !Shoutcastradio_1582649522_d032af80d1_PlaylistManager.isSavingOrExpanding(this)) {
		    savePlaylist();
		}
		
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		if (serviceBound || bindPending) {
			// Unbinding does not trigger onServiceDisconnected, so both flags are cleared here
			// directly.
			unbindService(playbackConnection);
			serviceBound = false;
			bindPending = false;
		}
		if (blinkController != null) {
			blinkController.stop();
		}
		if (audioServiceReceiver != null){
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
		// Nulling the view makes refreshPlaybackUi set the title again after a restart, because it
		// only writes the title when this field is null.
		trackTitleView = null;
		seekBar = null;
        // Collapses the progress action and clears startProgressWhenReady.
        hideRefreshAction();
	}

	@Override
	public void onDestroy()
	{
		// Stops a running track-info fetch so that it does not finish against a destroyed screen.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrack = null;
		audioService = null;
		super.onDestroy();
    }

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// Called only when the activity is being recreated for a configuration change.
		configChanging = true;
		Object data = super.onRetainCustomNonConfigurationInstance();
		return data;
		
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Stored only while a fetch is running; on restore its presence sets loading.
		if (pendingTrack != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrack);
		}
		
		outState.putString("LastBad7Html", lastBadHtml);

		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll position is read only while the info dialog is visible and its scroll view
		// exists.
		if (showingTrackInfo && trackInfoView != null) {
		    View pane = trackInfoView.findViewById(R.id.scrollview);
		    if (pane != null) {
			    trackInfoScrollY = pane.getScrollY();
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
	 * Asks the playlist manager to expand the resource arrays into a playlist and to save it
	 * afterwards, and shows the progress action. The result comes back as PLAYLIST_EXPANDED or as
	 * ERROR with ERROR_EXPANDING.
	 */
	private void expandPlaylist() {
	    Intent i = new Intent(
			"com.mivorio.dev854418.app973990.Shoutcastradio_1582649522_d032af80d1.PlaylistManager.action.EXPAND", 
			null, 
			this.getApplicationContext(), 
			Shoutcastradio_1582649522_d032af80d1_PlaylistManager.class);

        // These parameters are used to call the expander
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.name = "Shoutcastradio_1582649522_d032af80d1/radio_playlist_11";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getPlaylistMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.ownerClassName = this.getClass().getName();
        // The template goes through a static field rather than the intent, so it must be set
        // before startService.
        Shoutcastradio_1582649522_d032af80d1_PlaylistManager.setCurrentPlaylist(builder.build());

        i.putExtra(
            "com.mivorio.dev854418.app973990.PlaylistManager.extra.FILES_RES_ID",
            R.array.Shoutcastradio_1582649522_d032af80d1_track_files);
        i.putExtra(
            "com.mivorio.dev854418.app973990.PlaylistManager.extra.TITLES_RES_ID",
            R.array.Shoutcastradio_1582649522_d032af80d1_track_titles);
        i.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
            R.array.Shoutcastradio_1582649522_d032af80d1_track_descriptions);
        i.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.TRACK_TYPES_RES_ID",
            R.array.Shoutcastradio_1582649522_d032af80d1_track_types);

        // The filename parameter is needed for manual load and for save.
        i.putExtra(
            "com.mivorio.dev854418.app973990.PlaylistManager.extra.FILENAME",
            "Shoutcastradio_1582649522_d032af80d1_playlist.json");

        i.putExtra(
            "com.mivorio.dev854418.app973990.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
            true);

	    // The application context is used for the intent so it does not hold a reference to this
	    // activity.
	    startService(i);
	    showRefreshAction();
	}
	
	/**
	 * Creates the adapter once; later calls only swap in the new playlist. If a bound service is
	 * idle, or paused on another playlist, this also starts the requested track.
	 */
	private void setupPlaylistView()
	{
		if (recyclerView == null) {
			return;
		}

		if (recyclerView.getAdapter() == null) {
			PlaylistAdapter adapter = new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1582649522_d032af80d1);
			recyclerView.setAdapter(adapter);
		} else {
			PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}
		// Scrolls back to the last saved row each time the playlist is set.
		restoreListPosition();

		if (playlist != null) {
			if (audioService != null) {
				if (autoPlayIndex >= 0) {
					boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
					// && binds tighter than ||, so this reads stopped || (paused && different
					// playlist). Playing this playlist, or being paused on it, is left alone;
					// being paused on another playlist starts ours.
					if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
						playTrack(autoPlayIndex);
					}
					// Consumed even when nothing was played, so a later reload does not autoplay
					// again.
					autoPlayIndex = -1;
					startPlayback = false;
				}
				else if (startPlayback) {
					boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
					if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
						playTrack(0);
					}
					startPlayback = false;
				}
			}
		}
	}
	
	@Override
	public final void onItemClick(int i) {
		if (i < 0) {
			return;
		}
		playTrack(i);
		getEventPrefix();
		getActivityTitleForAnalytics();
	}
	
	/**
	 * Compares by isSameAs, so it is false when the service is unbound or has another playlist.
	 */
	private boolean isPlayingThisPlaylist()
	{	
		return this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist());
	}
	
	/**
	 * Sets the playlist's current index and asks the service to play that row. If the adapter has
	 * no item at that index, nothing more happens.
	 */
	private void playTrack(int trackNumber)
	{
		if (playlist != null) {
		    playlist.setCurrentIndex(trackNumber);
		}
		
		PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
		AudioItem item = null;
		if (adapter != null) {
			item = (AudioItem) adapter.getItem(trackNumber);
		}
		if (item == null) {
			return;
		}

		//play current track (by trackNumber at the time of click)
		Intent intent = null;
		// Without a bound service only the index changes; nothing is played.
		if (audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.playerType = 3;
			audioService.setAutoPlay(false);
			intent = new Intent(audioService.getPlayAction(), null, 
				this, audioService.getClass());
			intent.putExtra("com.mivorio.dev854418.app973990.extra.TRACK_INDEX", trackNumber);
			startService(intent);
			
			// Nulling the view makes refreshPlaybackUi read the new track's title.
			trackTitleView = null;
			
			if (serviceBound) {
				refreshPlaybackUi();
			}
			else {
				// The start intent is also used for the bind so that the service is running when
				// the connection arrives.
				bindPending = true;
				bindService(intent, playbackConnection, BIND_AUTO_CREATE);
			}
		}
	
	}	
	
	/**
	 * A separate preferences file from getPreferences, shared by name, which holds the repeat and
	 * shuffle modes.
	 */
	private SharedPreferences getPrefs()
	{
		return this.getSharedPreferences("com.mivorio.dev854418.app973990.AudioActivity", Context.MODE_PRIVATE);
	}

	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

	/**
	 * Applies the repeat mode to the service and the playlist, then stores it; commit writes
	 * synchronously. Passing a null or empty message shows no toast.
	 */
	private void setRepeatMode(Playlist.RepeatMode repeatMode, String msg)
	{
		if (audioService != null) audioService.setRepeatMode(repeatMode);
		if (playlist != null) playlist.repeatMode = repeatMode;
		SharedPreferences sp = getPrefs();
		if (sp != null) {
			SharedPreferences.Editor se = sp.edit();
			if (se != null) {
				se.putString("REPEAT_MODE", repeatMode.name());
				se.commit();
			}
		}
		if (msg != null && msg.length() > 0) {
			showToast(msg);
		}
	}

	private void setShuffleMode(Playlist.ShuffleMode mode, String msg)
	{
		// Both the screen's playlist and the service's playlist object are updated, because they
		// may be different objects.
		if (playlist != null) playlist.shuffleMode = mode;
		Playlist ap = null;
		if (audioService != null) {
			ap = audioService.getPlaylist();
		}
		if (ap != null) {
			ap.shuffleMode = mode;
		}
		SharedPreferences sp = getPrefs();
		if (sp != null) {
			SharedPreferences.Editor se = sp.edit();
			if (se != null) {
				se.putString("PLAYLIST_MODE", mode.name());
				se.commit();
			}
		}
		if (msg != null && msg.length() > 0) {
			showToast(msg);
		}
	}

	private Playlist.ShuffleMode getPlaylistMode()
	{
		String saved = getPrefs().getString("PLAYLIST_MODE", null);
		// valueOf throws IllegalArgumentException if the stored text is not a ShuffleMode constant
		// name.
		Playlist.ShuffleMode result = saved != null ? Playlist.ShuffleMode.valueOf(saved) : null;

		// Fallback order when nothing is stored: the screen's playlist, then the service, then
		// SEQUENTIAL.
		if (result == null) {
			if (playlist != null) {
				result = playlist.shuffleMode;
			}
			else if (audioService != null) {
				result = audioService.getShuffleMode();
			}
			else {
				result = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}
		return result;
	}

	private void restoreListPosition()
	{
		// getPreferences uses this activity's own file, separate from getPrefs, so the list
		// position is kept per screen.
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			int listIndex = prefs.getInt("listIndex", 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(listIndex);
			}
		}
    }

    private void saveListPosition()
    {
    	if (layoutManager != null) {
    		// Just get the first row visible
    		int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
    		if (listIndex == -1) {
    			listIndex = 0;
    		}
    		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
    		if (prefs != null) {	
    			SharedPreferences.Editor editor = prefs.edit();
    			if (editor != null) {
    				editor.putInt("listIndex", listIndex);
					if (playlist != null) {
						editor.putString("playerState", playlist.playbackState.name());
						editor.putInt("currentTrack", playlist.getCurrentIndex());
					}
					editor.commit();
    			}
    		}
        }
    }

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        
        /*
         * Inflate the menu; this adds items to the action bar if it is present.
         */
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        // The share item is pinned to the bar with its own icon; when disabled it is removed from
        // the menu.
        if (shareMenuEnabled) {
	        final MenuItem item = menu.findItem(R.id.share);
	        if (item != null) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		        if (item != null) {
			        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			        item.setIcon(R.drawable.ic_share_black_24dp);
		        }
	        }
        }
        else {
        	menu.removeItem(R.id.share);
        }

	    if (needRefreshAction) {
		    // The item is kept so that showRefreshAction and hideRefreshAction can expand and
		    // collapse it. A progress request made before the menu existed is carried out here.
		    refreshMenuItem = menu.findItem(R.id.refresh);
		    if (startProgressWhenReady) {
			    showRefreshAction();
		    }
	    }
	    else {
		    refreshMenuItem = null;
		    menu.removeItem(R.id.refresh);
	    }
	    // The base helper ignores the last argument and returns the platform's result.
	    return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
		boolean changed = false;
    	switch (item.getItemId()) {
    		case R.id.share: {
    			String musicTitle = "";
    			// Share text precedence: the service's now-playing text plus a shareable URI, then
    			// the playlist's current item, then the app name.
    			if (audioService != null && audioService.hasTrack()) {
        	    	String trackTitle = audioService.getNowPlayingText();
    				// The no_track placeholder is never shared as a title.
    				if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
    					musicTitle = getString(R.string.listening_to, trackTitle);
    				}
    				AudioItem currentItem = audioService.getCurrentItem();
    				if (currentItem != null && currentItem.isUriShareable()) {
    					if (musicTitle.length() > 0) {
    						musicTitle += " ";
    					}
    					musicTitle += currentItem.uri;
    				}
    			}
    			else if (playlist != null &&  playlist.getCurrentIndex() != -1) {
    				musicTitle = buildNowPlayingText(playlist.getCurrentItem());
    			}

				if (musicTitle.length() == 0) {
        			String stationTitle = AppInfo.getAppName(this, themeId);
        			musicTitle = getString(R.string.listening_to, stationTitle);
				}
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, musicTitle); 
				startActivity(shareIntent);
    		 }
    			return true;

    		case R.id.goto_current_track:
    			// This item only shows a message.
    			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
    			return true;

    		case R.id.refresh:
				// The position is saved first so the rebuilt list can scroll back to it.
				saveListPosition();
			    expandPlaylist();
			    getEventPrefix();
				getActivityTitleForAnalytics();
			    return true;

    		case R.id.repeat_mode_off:
        		// Repeat items need a playlist and fall through to super without one; the shuffle
        		// items act without a playlist.
        		if (playlist != null) {
        			setRepeatMode(Playlist.RepeatMode.OFF, null);
        			changed = true;
        		}
        		break;
    		case R.id.repeat_mode_all:
        		if (playlist != null) {
        			setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
        			changed = true;
        		}
        		break;
    		case R.id.repeat_mode_single:
        		if (playlist != null) {
        			setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
        			changed = true;
        		}
        		break;
    		case R.id.shuffle_mode_off:
    			setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
    			break;
    		case R.id.shuffle_mode_on:
    			setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
    			break;

    		case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, 
                            this, audioService.getClass()));
                }
                changed = true;
                break;
    			
    		default:
    				;
    	}
    	// Handled items that changed something return true; everything else goes to the base
    	// class, which handles Up.
    	return changed || super.onOptionsItemSelected(item);
	}

	@Override
	public final void populateContextMenu(ContextMenu menu, int item) {
		if (playlist != null && playlist.isValidIndex(item)) {
			AudioItem current = playlist.getItem(item);
			if (current != null) {
				menu.setHeaderTitle(current.title);
				// Track info is offered only when the row has an item.
				menu.add(6, item, Menu.NONE, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			
			//Do not set Ringtone on devices without telephony
			if (ringtoneEnabled && hasTelephony()) {
				// With the flag values set further down, only track info and share are ever added
				// here.
				menu.add(1, item, Menu.NONE, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, item, Menu.NONE, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, item, Menu.NONE, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, item, Menu.NONE, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// The item id is the row index; -1 marks items that did not come from a row.
		int position = item.getItemId();
		if (position == -1) {
			return super.onContextItemSelected(item);
		}
		AudioItem audioItem = null;
		switch (item.getGroupId()) {
			case 1:	//Ringtone
				if (ringtoneEnabled) {
					// Write-settings access is needed first; the storage step follows either
					// directly or after returning from the settings screen.
					if (canWriteSettings()) {
						requestStoragePermission(1, position);
					}
					else {
						requestWriteSettingsPermission(1, position);
					}
				}
				break;
			case 2:	//Notification
				if (notificationEnabled) {
					if (canWriteSettings()) {
						requestStoragePermission(2, position);
					}
					else {
						requestWriteSettingsPermission(2, position);
					}
				}
				break;
			case 3:	//Alarm
				if (alarmEnabled) {
					if (canWriteSettings()) {
						requestStoragePermission(3, position);
					}
					else {
						requestWriteSettingsPermission(3, position);
					}
				}
				break;
			case 4:	//Share
				if (shareEnabled) {
					Intent sendIntent = null;
					if (playlist != null) {
						audioItem = playlist.getItem(position);
						if (audioItem != null) {
							String text = buildNowPlayingText(audioItem);
			    			// An empty text from buildNowPlayingText falls back to the app's name.
			    			if (text.length() == 0) {
			        			text = getString(R.string.listening_to, AppInfo.getAppName(this, themeId));
			    			}
							sendIntent = new Intent(Intent.ACTION_SEND);
							sendIntent.setType("text/plain");
							sendIntent.putExtra(Intent.EXTRA_TEXT, text);
						}
						else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (sendIntent != null) {
						startActivity(sendIntent); 
					}
				}
				break;
			case 6:	//Track Info
				if (playlist != null) {
					audioItem = playlist.getItem(position);
					if (audioItem != null) {
						pendingTrack = audioItem;
						// Shows the progress dialog; its onPrepareDialog starts the fetch for
						// pendingTrack.
						showDialog(3);
					}
				}
				break;
			case 11:	//Play (and cache)
				if (playlist == null) {
					break;
				}
				audioItem = playlist.getItem(position);
				// Only downloadable items that are not live streams can be cached.
				if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
					// Each PendingIntent gets a fresh request code, so it is never merged with an
					// earlier one whose intent differs only in extras.
					int requestCode = RequestCodes.next();
					Playlist pl = playlist;
					String title = audioItem.title;
					Intent i = new Intent("com.mivorio.dev854418.app973990.audio.action.PLAY", null, this, AudioService.class);
					i.putExtra("com.mivorio.dev854418.app973990.extra.TRACK_INDEX", position);
					i.putExtra("com.mivorio.dev854418.app973990.extra.PLAYER_TYPE", 3);
					if (pl != null) {
						i.putExtra("com.mivorio.dev854418.app973990.extra.PLAYLIST_ID", pl.id);
					}
					i.putExtra("com.mivorio.dev854418.app973990.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1582649522_d032af80d1_PlaylistManager.getActionPrefix());
					if (title != null && !title.isEmpty()) {
						i.putExtra("com.mivorio.dev854418.app973990.extra.TITLE", title);
					}
					// The play intent carries a way to load this screen's saved playlist, so it
					// can run without this screen.
					Intent loadIntent = Shoutcastradio_1582649522_d032af80d1_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1582649522_d032af80d1_playlist.json");
					i.putExtra("com.mivorio.dev854418.app973990.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
					PendingIntent pend = PendingIntent.getService(this, requestCode, i, 0);
					if (pend != null) {
						// Uses the bound cache service when it is connected; otherwise the same
						// request is sent as a start intent.
						if (audioCacheService != null) {
							audioCacheService.queueDownload(audioItem.uri, false, true, pend);
						}
						else {
							Intent downloadIntent = new Intent("com.mivorio.dev854418.app973990.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							downloadIntent.putExtra("com.mivorio.dev854418.app973990.extra.FROM_URI", audioItem.uri);
							downloadIntent.putExtra("com.mivorio.dev854418.app973990.extra.AUTOPLAY", true);
							downloadIntent.putExtra("com.mivorio.dev854418.app973990.extra.AUTOPLAY_INTENT", pend);
							startService(downloadIntent);
						}
						getEventPrefix();
						getActivityTitleForAnalytics();
					}
					else {
						Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
					}
				}
				break;
			case 12: //Download to Cache
				if (playlist == null) {
					break;
				}
				audioItem = playlist.getItem(position);
				if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
					if (audioCacheService != null) {
						audioCacheService.startDownload(audioItem.uri);
					}
					else {
						Intent playlistIntent = new Intent("com.mivorio.dev854418.app973990.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
						playlistIntent.putExtra("com.mivorio.dev854418.app973990.extra.FROM_URI", audioItem.uri);
						playlistIntent.putExtra("com.mivorio.dev854418.app973990.extra.AUTOPLAY", false);
						startService(playlistIntent);
					}
				}
				break;
			case 13: //Cancel Download
				if (playlist != null && audioCacheService != null) {
					audioItem = playlist.getItem(position);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.uri);
					}
				}
				break;
			case 14: //Play
				playTrack(position);
				getEventPrefix();
				getActivityTitleForAnalytics();
				break;
			case 15: //Start over
				playTrack(position);
				getEventPrefix();
				getActivityTitleForAnalytics();
				break;
			case 16: //Pause 
				if (audioService != null && playlist != null) {
					// Pause and stop act only when the row is the current track of the playlist
					// the service is playing.
					if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.playerType = 3;
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
				}
				break;
			case 17: //Stop
				if (audioService != null && playlist != null) {
					if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
				}
				break;
			case 18:	//Start over
				if (audioService != null && playlist != null) {
					boolean restarted = false;
					// If the row is not the playing track, only its cached position is reset, and
					// that needs the cache service.
					if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.playerType = 3;
                        audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setIndex(playlist.getUri(position), 0);
						}
						restarted = true;
					}
					else if (audioCacheService != null) {
						audioCacheService.setIndex(playlist.getUri(position), 0);
						restarted = true;
					}

					if (restarted) {
						// Redraws the rows so that their state reflects the reset position.
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19: //Delete
				if (playlist != null) {
					audioItem = playlist.getItem(position);
					if (audioItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteCache(audioItem.uri);
						}
						else {
							Intent playlistIntent = new Intent("com.mivorio.dev854418.app973990.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							playlistIntent.putExtra("com.mivorio.dev854418.app973990.extra.FROM_URI", audioItem.uri);
							startService(playlistIntent);
						}
					}
				}
				break;

			default:
				// Unknown groups go to the base class; every handled group returns true even if it
				// did nothing.
				return super.onContextItemSelected(item);
		}
		return true;
	}
	
	/**
	 * Acts at once when storage access is already granted. Otherwise it either explains and then
	 * asks, or asks directly, using the action type as the request code so that
	 * onRequestPermissionsResult can map the answer back.
	 */
	private final void requestStoragePermission(int type, int position)
	{
		pendingRequestCode = type;
		pendingIndex = position;

		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showConfirmDialog(
						getString(R.string.file_save_permission_request),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										ActivityCompat.requestPermissions(Shoutcastradio_1582649522_d032af80d1.this,
											new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, pendingRequestCode);
										break;
									default:
										// Any button other than OK drops the pending action.
										pendingRequestCode = -1;
										pendingIndex = -1;
										break;
								}
							}
						},
						new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								pendingRequestCode = -1;
								pendingIndex = -1;
							}
						});
			}
			else {
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, type);
			}
		}
		else {
			switch (type) {
				case 1:
					// pendingIndex equals position here, as it was set at the top of the method.
					setAsSystemSound(pendingIndex, RingtoneManager.TYPE_RINGTONE);
					break;
				case 2:
					setAsSystemSound(pendingIndex, RingtoneManager.TYPE_NOTIFICATION);
					break;
				case 3:
					setAsSystemSound(pendingIndex, RingtoneManager.TYPE_ALARM);
					break;
				default:
					break;
			}
			// The action is done, so nothing is left pending.
			pendingRequestCode = -1;
			pendingIndex = -1;
		}

	}

	private final void showConfirmDialog(String message, DialogInterface.OnClickListener listener,
										 DialogInterface.OnCancelListener cancelListener)
	{
		// The same listener handles both buttons; the which argument tells them apart.
		new android.support.v7.app.AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, listener)
				.setNegativeButton(android.R.string.cancel, listener)
				.setOnCancelListener(cancelListener)
				.create().show();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] perms, int[] grantResults)
	{
		// Request codes 1 to 3 are the action types given to requestPermissions.
		switch (requestCode) {
			case 1: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsSystemSound(pendingIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			}
			case 2: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsSystemSound(pendingIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			}
			case 3: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsSystemSound(pendingIndex, RingtoneManager.TYPE_ALARM);
				}
				break;
			}
			default: {
				super.onRequestPermissionsResult(requestCode, perms, grantResults);
			}
		}
		// Cleared after every answer, granted or not.
		pendingRequestCode = -1;
		pendingIndex = -1;
	}

	/**
	 * Records the pending action and asks before opening the system write-settings screen. Its
	 * result comes back to onActivityResult under request code 50.
	 */
	private final void requestWriteSettingsPermission(int type, int position)
	{
		pendingRequestCode = type;
		pendingIndex = position;

		showConfirmDialog(
				getString(R.string.write_settings_permission_request),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								Intent i = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
								// The package URI must match this app's package, or the settings
								// screen shows the wrong app.
								i.setData(Uri.parse("package:com.mivorio.dev854418.app973990"));
								startActivityForResult(i, 50);
								break;
							default:
								pendingRequestCode = -1;
								pendingIndex = -1;
								break;
						}
					}
				},
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						pendingRequestCode = -1;
						pendingIndex = -1;
					}
				});
	}

	private final boolean canWriteSettings() {
		// Before API 23 writing system settings needs no runtime grant.
		return (Build.VERSION.SDK_INT >= 23) ? Settings.System.canWrite(this) : true;
	}

    /**
     * Track-info state; the text fields feed onPrepareDialog and are saved in the instance state
     * bundle.
     */
    boolean showingTrackInfo;
    volatile String lastBadHtml;
    private View trackInfoView;
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
	AudioItem pendingTrack;
	/**
	 * The running fetch; cancelling the progress dialog cancels it.
	 */
	BackgroundTask trackInfoTask;

	/**
	 * Clears the fetch state at once, then fills the dialog text on the handler's thread and shows
	 * the info dialog. Calling this with StreamStats.empty() shows the item's own title and
	 * description with no stream section.
	 */
	void loadTrackInfo(final AudioItem item, final StreamStats stats) {
		// Done with the task
		trackInfoTask = null;
		pendingTrack = null;

		if (handler == null) {
			return;
		}

		handler.post(new Runnable() {
			@Override
			public void run() {
				removeDialog(3);
				
				String newline = System.getProperty("line.separator");
				
				// Compared by reference, so only the exact object returned by empty() counts as no
				// stats.
				if (stats != null && stats != StreamStats.empty()) {
					if (stats.getSongTitle().length() > 0) {
						// The song title follows the item title after a blank line; when the song
						// title is empty only the item title is shown.
						trackInfoTitle = item.title + newline + newline + stats.getSongTitle();
					}
					else {
						trackInfoTitle = item.title;
					}
					// A non-zero status counts as online.
					trackInfoShoutcast = getString(stats.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + newline +
					getString(R.string.metadata_current_listeners, stats.currentListeners, stats.uniqueListeners) + newline +
					getString(R.string.metadata_peak_listeners, stats.peakListeners) + newline +
					getString(R.string.metadata_max_listeners, stats.maxListeners) + newline +
					getString(R.string.metadata_bitrate, stats.bitrate);
				}
				else {
					trackInfoTitle = item.title;
					trackInfoShoutcast = "";
				}
				// Artist, album and year are always blank here, so onPrepareDialog hides those
				// sections.
				trackInfoArtist = "";
				trackInfoAlbum = "";
				trackInfoYear = "";
				trackInfoDescription = item.description;
				trackInfoScrollY = 0;
				
				showingTrackInfo = true;
				// Managed dialogs are prepared on every show, so the new text is applied even when
				// the dialog is reused.
				showDialog(2);

				isDifferentHtml(item.uri);
			}
		});		
	}

	/**
	 * False for null, and for the value held in lastBadHtml.
	 */
	private boolean isDifferentHtml(String html) {
		return html != null && !html.equals(lastBadHtml);
	}

	/**
	 * Dialog 2 shows the track info and dialog 3 shows progress while info is fetched. Managed
	 * dialogs are created once; removeDialog(3) forces a new one next time.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id) {
			case 2:	// track info
				// Kept in a field so that onPrepareDialog can fill it and onSaveInstanceState can
				// read its scroll position.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

				dialog = new android.support.v7.app.AlertDialog.Builder(this)
									.setTitle(R.string.track_info_dialog_title)
									.setView(trackInfoView)
									.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialogInterface, int which) {
											// Cleared on OK or cancel, so a saved state does not
											// reopen the dialog.
											showingTrackInfo = false;
										}
									})
									.setOnCancelListener(new DialogInterface.OnCancelListener() {
										@Override
										public void onCancel(DialogInterface dialogInterface) {
											showingTrackInfo = false;
										}
									})
									.create();
				break;
			case 3:	// getting track info
				ProgressDialog progress = new ProgressDialog(this);
				dialog = progress; 
				progress.setMessage(getString(R.string.getting_track_info));
				progress.setIndeterminate(true);
				progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialogInterface) {
						// Does nothing if the fetch has already finished.
						if (trackInfoTask != null) {
							trackInfoTask.cancel(true);
							trackInfoTask = null;
							pendingTrack = null;
							removeDialog(3);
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
	protected void onPrepareDialog(int dialogId, Dialog dialog) {
		super.onPrepareDialog(dialogId, dialog);
		// Each section (artist, album, year, stream status, description) and its heading and rule
		// are shown only when its text is non-empty.
		if (dialogId == 2 && showingTrackInfo && trackInfoView != null) {
			TextView tv;

			tv = (TextView) trackInfoView.findViewById(R.id.title_text);
			if (tv != null) {
				if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
					tv.setText(trackInfoTitle);
				} else {
					tv.setText(getString(R.string.track_has_no_title));
				}
			}

			View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
			View artistLine = trackInfoView.findViewById(R.id.artist_line);
			tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
			if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
				if (artistHeading != null) {
					artistHeading.setVisibility(View.VISIBLE);
				}
				if (artistLine != null) {
					artistLine.setVisibility(View.VISIBLE);
				}
				if (tv != null) {
					tv.setText(trackInfoArtist);
					tv.setVisibility(View.VISIBLE);
				}
			} else {
				if (artistHeading != null) {
					artistHeading.setVisibility(View.GONE);
				}
				if (artistLine != null) {
					artistLine.setVisibility(View.GONE);
				}
				if (tv != null) {
					tv.setVisibility(View.GONE);
				}
			}

			View albumHeading = trackInfoView.findViewById(R.id.album_heading);
			View albumLine = trackInfoView.findViewById(R.id.album_line);
			tv = (TextView) trackInfoView.findViewById(R.id.album_text);
			if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
				if (albumHeading != null) {
					albumHeading.setVisibility(View.VISIBLE);
				}
				if (albumLine != null) {
					albumLine.setVisibility(View.VISIBLE);
				}
				if (tv != null) {
					tv.setText(trackInfoAlbum);
					tv.setVisibility(View.VISIBLE);
				}
			} else {
				if (albumHeading != null) {
					albumHeading.setVisibility(View.GONE);
				}
				if (albumLine != null) {
					albumLine.setVisibility(View.GONE);
				}
				if (tv != null) {
					tv.setVisibility(View.GONE);
				}
			}

			View yearHeading = trackInfoView.findViewById(R.id.year_heading);
			View yearLine = trackInfoView.findViewById(R.id.year_line);
			tv = (TextView) trackInfoView.findViewById(R.id.year_text);
			if (trackInfoYear != null && trackInfoYear.length() > 0) {
				if (yearHeading != null) {
					yearHeading.setVisibility(View.VISIBLE);
				}
				if (yearLine != null) {
					yearLine.setVisibility(View.VISIBLE);
				}
				if (tv != null) {
					tv.setText(trackInfoYear);
					tv.setVisibility(View.VISIBLE);
				}
			} else {
				if (yearHeading != null) {
					yearHeading.setVisibility(View.GONE);
				}
				if (yearLine != null) {
					yearLine.setVisibility(View.GONE);
				}
				if (tv != null) {
					tv.setVisibility(View.GONE);
				}
			}

			View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
			View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
			tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
			if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
				if (shoutcastHeading != null) {
					shoutcastHeading.setVisibility(View.VISIBLE);
				}
				if (shoutcastLine != null) {
					shoutcastLine.setVisibility(View.VISIBLE);
				}
				if (tv != null) {
					tv.setText(trackInfoShoutcast);
					tv.setVisibility(View.VISIBLE);
				}
			} else {
				if (shoutcastHeading != null) {
					shoutcastHeading.setVisibility(View.GONE);
				}
				if (shoutcastLine != null) {
					shoutcastLine.setVisibility(View.GONE);
				}
				if (tv != null) {
					tv.setVisibility(View.GONE);
				}
			}

			View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
			View descriptionLine = trackInfoView.findViewById(R.id.description_line);
			tv = (TextView) trackInfoView.findViewById(R.id.description_text);
			if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
				if (descriptionHeading != null) {
					descriptionHeading.setVisibility(View.VISIBLE);
				}
				if (descriptionLine != null) {
					descriptionLine.setVisibility(View.VISIBLE);
				}
				if (tv != null) {
					tv.setText(trackInfoDescription);
					tv.setVisibility(View.VISIBLE);
					// Posted so that the scroll runs after layout, when the content height is
					// known.
					final ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
					if (sv != null) {
						sv.post(new Runnable() {
							@Override
							public void run() {
								sv.scrollTo(0, trackInfoScrollY);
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
				if (tv != null) {
					tv.setVisibility(View.GONE);
				}
			}
		}
		else if (dialogId == 3 && pendingTrack != null) {
			// Live streams query stream statistics, assets read their file, and any other item is
			// fetched remotely; each task reports back through a listener.
			AudioItem track = pendingTrack;
			if (track.type.isLiveStream()) {
				// Skip re-loading if we have already loaded.
				if (!isDifferentHtml(track.uri)) {
					// A URI equal to lastBadHtml skips the network and shows the item without
					// stream statistics.
					loadTrackInfo(track, StreamStats.empty());
					return;
				}

				pendingTrack = track;

				Shoutcastradio_1582649522_d032af80d1_StreamInfoListener listener = new Shoutcastradio_1582649522_d032af80d1_StreamInfoListener(this, track);
				StreamInfoTask streamTask = new StreamInfoTask(listener);
				trackInfoTask = streamTask;
				streamTask.execute(new String[] { track.uri });
			}
			else {
				pendingTrack = track;
				Shoutcastradio_1582649522_d032af80d1_TrackDetailsListener listener = new Shoutcastradio_1582649522_d032af80d1_TrackDetailsListener(this, track);
				// For assets the playlist folder is prefixed, so folder "music" and uri "a.mp3"
				// open "music/a.mp3".
				if (track.isAsset()) {
					AssetInfoTask assetTask = new AssetInfoTask(listener);
					trackInfoTask = assetTask;
					try {
						String path = track.uri;
						String folder = playlist != null ? playlist.folder : null;
						if (folder != null && !"".equals(folder)) {
							path = folder + "/" + path;
						}
						// If the asset cannot be opened, the fetch is dropped and a runnable that
						// shows the item's own info is posted instead.
						assetTask.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
					}
					catch (IOException e) {
						e.printStackTrace();
						trackInfoTask = null;
						pendingTrack = null;
						if (handler != null) {
							handler.post(new Shoutcastradio_1582649522_d032af80d1_ShowItemInfo(this, track));
						}
					}
				}
				else {
					RemoteInfoTask remoteTask = new RemoteInfoTask(listener);
					trackInfoTask = remoteTask;
					remoteTask.execute(new String[] { track.uri });
				}
			}
		}
		else if (dialogId == 3) {
			//track is null
			if (handler != null) {
				// Dialog 3 without a pending track posts the error display instead of starting a
				// fetch.
				handler.post(new Shoutcastradio_1582649522_d032af80d1_ShowTrackInfoError(this));
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 50 returns from the write-settings screen. If access is now granted, the stored
		// action moves on to the storage step; otherwise it is dropped.
		switch(requestCode) {
		    case 50:	//WRITE_SETTINGS
				if (canWriteSettings()) {
					if (pendingRequestCode != -1 && pendingIndex != -1) {
						requestStoragePermission(pendingRequestCode, pendingIndex);
					}
				}
				else {
					pendingRequestCode = -1;
					pendingIndex = -1;
				}
				break;
	    }
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * A missing telephony manager counts as having telephony; only PHONE_TYPE_NONE counts as none.
	 */
	private boolean hasTelephony() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Checks, in order: storage mounted, playlist present, valid index, not a live stream, and
	 * telephony for ringtones. Each failed check shows a message. On success the item, folder and
	 * type go to SetRingtoneService.
	 */
	private void setAsSystemSound(int index, int type) {
		if (isExternalStorageMounted()) {
			if (playlist != null) {
				AudioItem item;
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				}
				else {
					item = null;
				}
				if (item != null) {
					if (item.type.isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
						return;
					}
					if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						return;
					}
					Intent intent = new Intent(this, SetRingtoneService.class);
					intent.putExtra("com.mivorio.dev854418.app973990.SetRingtoneService.AUDIO_ITEM", item);
					intent.putExtra("com.mivorio.dev854418.app973990.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
					intent.putExtra("com.mivorio.dev854418.app973990.SetRingtoneService.RINGTONE_TYPE", type);
					startService(intent);
					return;
				}
				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				return;
			}
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			return;
		}
		Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
	}

	/**
	 * Only the three RingtoneManager types are named; any other value throws.
	 */
	private String getSoundTypeName(int type) {
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				return getString(R.string.ringtone);
			case RingtoneManager.TYPE_NOTIFICATION:
				return getString(R.string.notification_sound);
			case RingtoneManager.TYPE_ALARM:
				return getString(R.string.alarm_sound);
			default:
				throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(type)));
		}
	}

	private static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	private AudioService audioService;
    private boolean serviceBound = false;
    private boolean bindPending = false;
  	/**
  	 * Connection to AudioService. On connect it adopts the service's copy of the same playlist or
  	 * hands ours over, then carries out any pending autoplay.
  	 */
  	private ServiceConnection playbackConnection = new ServiceConnection()
  	{
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
		  	ServiceBinder binder = (ServiceBinder) service;
	  		audioService = (AudioService) binder.serviceReference.get();

    		serviceBound = true;
    		
    		refreshPlaybackUi();

    		// If player is paused start the blinking
			if (audioService != null && isPlayingThisPlaylist()) {
				// Resumes blinking the time text when the service is paused on this playlist.
				if (audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
					if (blinkController != null) {
						blinkController.start();
					}
				}
			}

			if (playlist != null && audioService != null) {
				Playlist ap = audioService.getPlaylist();
				// If the service holds a different non-empty playlist, nothing is handed over and
				// the service keeps it.
				if (ap != null && ap.size() != 0) {
					// The service has a playlist; if it is ours, use the service's copy
					if (playlist.isSameAs(ap)) {
						// Using the service's object keeps the current index and playback state
						// the same in both places.
						playlist = ap;	// overwrite our playlist
						audioService.playerType = 3;
						audioService.setAutoPlay(false);
						PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
						if (adapter != null) {
							adapter.setPlaylist(ap);
						}
					}
				}
				else {
					// Create a new service playlist based on our current one
					audioService.setPlaylist(playlist);
					// An empty or missing service playlist is replaced by ours.
					audioService.playerType = 3;
					audioService.setAutoPlay(false);
				}
				// Make sure we are playing the correct track if specified
				if (autoPlayIndex >= 0) {
					// A requested track wins over plain startup playback; both are consumed here.
					playTrack(autoPlayIndex);
					autoPlayIndex = -1;
					startPlayback = false;
					return;
				}
				if (startPlayback) {
					// Same rule as in setupPlaylistView: stopped, or paused on another playlist.
					if (audioService.isStopped() || audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist())) {
						playTrack(0);
					}
					startPlayback = false;
				}
			}
        }

		@Override
        public void onServiceDisconnected(ComponentName className) {
			// audioService is left set; only the bound flag changes.
			serviceBound = false;
        }
	};
  	
  	private AudioCacheService audioCacheService;
	/**
	 * Connection to the audio cache service. The old shared cache file is merged in before this
	 * screen's own file is selected, so the order of the two calls matters.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection()
    {
		@Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            ServiceBinder binder = (ServiceBinder) service;
            audioCacheService = (AudioCacheService) binder.serviceReference.get();
            cacheBound = true;
            
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile("Shoutcastradio_1582649522_d032af80d1_cache.dat");
        }

		@Override
        public void onServiceDisconnected(ComponentName className) {
            cacheBound = false;
            trackLoader = null;
        }
    };
	
	private PlaylistLoadTask trackLoader;
	/**
	 * Created with the activity, so posted runnables run on the thread that built it.
	 */
	private final Handler handler = new Handler();

	/**
	 * Context-menu switches; none of them is changed in this class.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;

	private PlaylistManagerReceiver playlistManagerReceiver;

	
	/**
	 * Builds "title (album, artist, year)" using only the parts that are set, and appends the URI
	 * when it is shareable. For example, title "Song", artist "Band", year "1999" gives "Song
	 * (Band, 1999)" inside the listening_to text. With no title the URI alone is used; an empty
	 * result returns "" so callers can fall back.
	 */
	private String buildNowPlayingText(AudioItem a)
	{
		String result = "";
		if (a != null && a.title != null && a.title.length() > 0) {
			String album = a.album;
			String artist = a.artist;
			String year = a.year;
			boolean validAlbum = album != null && album.length() > 0;
			boolean validArtist = artist != null && artist.length() > 0;
			boolean validYear = year != null && year.length() > 0;
			result = a.title;
			if (validAlbum || validArtist || validYear) {
				result += " (";
				if (validAlbum) {
					result += album;
					if (validArtist) {
						result += ", " + artist;
					}
					if (validYear) {
						result += ", " + year;
					}
				} else if (validArtist) {
					result += artist;
					if (validYear) {
						result += ", " + year;
					}
				} else if (validYear) {
					result += year;
				}
				result += ")";
			}
			if (a.isUriShareable()) {
				result = (result.length() > 0 ? result + " " : result) + a.uri;
			}
		}
		else if (a != null && a.uri != null && a.uri.length() > 0) {
			result = a.uri;
		}
		return result.length() > 0 ? getString(R.string.listening_to, result) : "";
	}

	
	@Override
	public void onClick(View view)
	{
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// Play hands our playlist to the service and plays its current index, or index
					// 0 without a playlist.
					audioService.setPlaylist(playlist);
					audioService.playerType = 3;
		            Intent startService = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
		            startService.putExtra("com.mivorio.dev854418.app973990.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					startService.putExtra("com.mivorio.dev854418.app973990.extra.PLAYER_TYPE", 3);
					startService(startService);

					getEventPrefix();
					getActivityTitleForAnalytics();
				}
			}
			else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			}
			else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			}
			else if (id == R.id.prev) {
				// Previous and next go through the service only when it plays this playlist;
				// otherwise only the local index moves and the list is redrawn.
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				}
				else if (playlist != null) {
					playlist.previous();
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				}
				else if (playlist != null) {
					playlist.advance(Playlist.AdvanceReason.MANUAL);
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.indicator_shuffle) {
				// Toggles from the stored mode, not from the playlist field.
				if (getPlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL) {
					setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else {
					setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat) {
				// Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, starting from the stored
				// preference.
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.valueOf(getPrefs().getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
				switch (repeatMode) {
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
						;
				}
			}
		}
  	}


	/**
	 * Tries to show the refresh action (progress display)
	 * NOTE: currently assumes only one active refresh/progress action at a time
	 */
	private void showRefreshAction() {
		// With no menu item yet, the request is recorded and onCreateOptionsMenu starts the
		// progress when the menu is built.
		if (refreshMenuItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
			startProgressWhenReady = false;
		}
		else {
			startProgressWhenReady = true;
		}
	}

	private void hideRefreshAction() {
		if (refreshMenuItem != null) {
			android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		// Always clears the flag, so a progress request made before the menu existed is dropped.
		startProgressWhenReady = false;
	}

	/**
	 * Updates the track title, time and play/pause buttons from the service
	 */
	private void refreshPlaybackUi() {
		// Acts only when the service plays this playlist. The title is written only when
		// trackTitleView is null, which is the case after a restart or a new track.
		if (audioService != null && isPlayingThisPlaylist()) {
			if (audioService.hasTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int position = audioService.getPosition();
				if (position != -1) {
					setTimeText(TimeFormatter.format(position));
				}
				else {
					setTimeText("0:00");
				}
				if (audioService.isPlaying() && currentTimeView != null) {
					currentTimeView.removeCallbacks(progressUpdater);
					// Removing before posting keeps at most one pending tick.
					currentTimeView.postDelayed(progressUpdater, 1000);
				}
			}
			else {
				setTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}


	/**
	 * Asks the manager to load the saved playlist, accepting it only if it is no older than maxAge
	 * milliseconds. The result arrives as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which starts
	 * an expansion.
	 */
	private void requestPlaylistLoad(long maxAge) {
		Intent i = new Intent(
			"com.mivorio.dev854418.app973990.Shoutcastradio_1582649522_d032af80d1.PlaylistManager.action.LOAD", 
			null, 
			this, 
			Shoutcastradio_1582649522_d032af80d1_PlaylistManager.class);
		i.putExtra(
			"com.mivorio.dev854418.app973990.PlaylistManager.extra.FILENAME",
			"Shoutcastradio_1582649522_d032af80d1_playlist.json");
		i.putExtra(
			"com.mivorio.dev854418.app973990.PlaylistManager.extra.MAX_AGE_MILLISECS",
			maxAge);
		startService(i);
	}

	private void savePlaylist() {
	    Intent i = new Intent(
			"com.mivorio.dev854418.app973990.Shoutcastradio_1582649522_d032af80d1.PlaylistManager.action.SAVE", 
			null, 
			this, 
			Shoutcastradio_1582649522_d032af80d1_PlaylistManager.class);
		i.putExtra(
			"com.mivorio.dev854418.app973990.PlaylistManager.extra.FILENAME",
			"Shoutcastradio_1582649522_d032af80d1_playlist.json");
		// The playlist goes through the static field, so it must be set before the service starts.
		Shoutcastradio_1582649522_d032af80d1_PlaylistManager.setCurrentPlaylist(playlist);
		startService(i);
	}

	private void updatePlayPauseButtons(boolean playing)
	{
		boolean
			showPlayButton = true,
			showPauseButton = true;

		// Pause shows only while this playlist is playing; in every other case play shows, so
		// exactly one of the two is visible.
		if (playing && isPlayingThisPlaylist()) {
			showPlayButton = false;
		}
		else {
			showPauseButton = false;
		}

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPlayButton) {
				playButton.setVisibility(View.VISIBLE);
			}
			else {
				playButton.setVisibility(View.GONE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPauseButton) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	private void showToast(String msg) {
		if (msg != null && msg.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(msg);
				toast.show();
			}
		}
	}

	private void setTimeText(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	private void setTrackTitle(String text) {
		// statusText is kept even when the layout has no title view, so the text still reaches the
		// saved state.
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * Keeps the service's current track in step with a newly loaded playlist
	 * and hands the playlist to the service.
	 */
	private void syncServicePlaylist(Playlist loaded) {
		// Hands a freshly loaded playlist to the service. When the service's playlist differs from
		// ours, the load is accepted only if it is the same playlist, and its current index is
		// pointed at the service's track, first by item and then by URI. For example, a service
		// playing "b.mp3" at old index 2 now found at index 4 sets index 4. The service's playback
		// state is copied over before the handover.
		if (audioService != null && loaded != null) {
			Playlist current = audioService.getPlaylist();
			if (current != null) {
				Playlist.checkState();
				// When the service's playlist matches ours, the current index is left as loaded.
				if (!current.matches(playlist)) {
					if (!current.isSameAs(loaded)) {
						return;
					}
					int i = current.getCurrentIndex();
					// An index of -1, or one whose item differs from the service's current item,
					// means the index must be found again.
					if (i == -1 || !AudioItem.areSame(current.getItem(i), audioService.getCurrentItem())) {
						// Look the track up in the loaded playlist
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							i = loaded.indexOf(item);
							if (i == -1) {
								i = loaded.indexOfUri(item.uri);
							}
						}
						else {
							i = -1;
						}
					}
					// An index that is not found stays -1 and is not applied.
					if (loaded.isValidIndex(i)) {
						loaded.setCurrentIndex(i);
					}
				}
				loaded.playbackState = audioService.getPlaybackState();
			}
			audioService.setPlaylist(loaded);
			audioService.playerType = 3;
		}
	}

    private int displayRotation = -1;

	private int toolbarColor = 0xDFFFFFFF;
	private int toolbarAccentColor = 0xDFFFFFFF;

	/**
	 * Toggles the time text's visibility on each tick; started while paused and stopped for every
	 * other state.
	 */
	private BlinkTimer blinkController = new BlinkTimer(
		new Runnable() {
			@Override
			public void run()
			{
				if (currentTimeView != null) {
					if (titleBlinkOn) {
						currentTimeView.setVisibility(View.VISIBLE);
					}
					else {
						currentTimeView.setVisibility(View.INVISIBLE);
					}
					titleBlinkOn = !titleBlinkOn;
				}
			}
		 }
	);
	private boolean titleBlinkOn = false;
	/**
	 * Updates the seek bar and time text, and reposts itself every 1000 ms while playing. It uses
	 * the seek bar when present and otherwise the time view.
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
				}
				else {
					int position = audioService.getPosition();
					if (position != -1) {
						setTimeText(TimeFormatter.format(position));
					}
					else {
						setTimeText("0:00");
					}

					if (audioService.isPlaying()) {
						currentTimeView.postDelayed(progressUpdater, 1000);
					}
				}
			}
		}
	};

	/**
	 * -1 means no autoplay request.
	 */
	private int autoPlayIndex = -1;

	public class AudioServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			// Broadcasts are ignored unless the service plays this playlist, so another screen's
			// playback never changes these controls.
			if (!isPlayingThisPlaylist()) {
				// Ignore events for other playlists
				return;
			}
			if ("com.mivorio.dev854418.app973990.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.mivorio.dev854418.app973990.extra.STATE");
				intent.getIntExtra("com.mivorio.dev854418.app973990.extra.PLAYER_TYPE", 0);		
				switch (AudioService.PlaybackState.valueOf(state)) {
					case Preparing:
						if (audioService != null) {
							setTrackTitle(audioService.getNowPlayingText());
						}
						// Preparing already shows pause, since playback is about to start.
						updatePlayPauseButtons(true);
						if (blinkController != null && currentTimeView != null) {
							blinkController.stop();
							currentTimeView.setVisibility(View.VISIBLE);
						}
						if (seekBar != null) {
							seekBar.setProgress(0);
						}
						setTimeText("0:00");
						break;
					case Playing:
						refreshPlaybackUi();
						updatePlayPauseButtons(true);
						if (blinkController != null && currentTimeView != null) {
							blinkController.stop();
							currentTimeView.setVisibility(View.VISIBLE);
						}
						break;
					case Paused:
						updatePlayPauseButtons(false);
						if (blinkController != null) {
							blinkController.start();
						}
						break;
					case Stopped:
						if (seekBar == null) {
							seekBar = (SeekBar) findViewById(R.id.seekbar);
						}
						if (seekBar != null) {
							seekBar.setProgress(0);
						}
						setTimeText("0:00");
						updatePlayPauseButtons(false);
						if (blinkController != null && currentTimeView != null) {
							blinkController.stop();
							currentTimeView.setVisibility(View.VISIBLE);
						}
						// On stop the title is cleared unless it already shows the no_track
						// placeholder.
						if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
							setTrackTitle("");
						}
						break;
					default:
						break;
				}
				// Every state change redraws the rows so that their play state is current.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.mivorio.dev854418.app973990.broadcast.POSITION_CHANGED".equals(action)) {
				if (seekBar != null) {
					int position = intent.getIntExtra("com.mivorio.dev854418.app973990.extra.SEEK_POSITION", 0);
					seekBar.setProgress(position);
					setTimeText(TimeFormatter.format(position));
				}
				else {
					int position = intent.getIntExtra("com.mivorio.dev854418.app973990.extra.SEEK_POSITION", 0);
					setTimeText(TimeFormatter.format(position));
				}
			}
			else if ("com.mivorio.dev854418.app973990.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String trackText = intent.getStringExtra("com.mivorio.dev854418.app973990.extra.NOW_PLAYING_TEXT");
				// Empty text shows the placeholder. While stopped, real text is blanked unless the
				// title currently shows the placeholder.
				if (trackText == null || trackText.length() == 0) {
					trackText = getString(R.string.no_track);
				}
				else if (audioService != null && audioService.getPlaybackState() == AudioService.PlaybackState.Stopped) {
					if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
						trackText = "";
					}
				}
				setTrackTitle(trackText);
			}
			else if ("com.mivorio.dev854418.app973990.broadcast.TRACK_CHANGED".equals(action)) {
			}
			else if ("com.mivorio.dev854418.app973990.broadcast.ERROR".equals(action)) {				
				// Error messages are shown in the title line.
				String msg = intent.getStringExtra("com.mivorio.dev854418.app973990.extra.ERROR_MESSAGE");
				if (msg != null) {
					setTrackTitle(msg);
				}
			}
		}
	}

  	private AudioServiceReceiver audioServiceReceiver;

	public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context,Intent intent)
        {
            String intentAction = intent.getAction();
            if ("com.mivorio.dev854418.app973990.SetRingtoneService.RINGTONE_SET".equals(intentAction)) {

            }
            else if ("com.mivorio.dev854418.app973990.SetRingtoneService.ERROR".equals(intentAction)) {

            }
        }
    }

    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if ("com.mivorio.dev854418.app973990.Shoutcastradio_1582649522_d032af80d1.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

                // The service gets the loaded playlist if it has none or is playing ours
                boolean activeSource = audioService != null &&
                    (audioService.getPlaylist() == null ||
                    audioService.getPlaylist().isSameAs(playlist));

                // activeSource, computed just above, must be worked out before the playlist field
                // is replaced below, because it compares the service's playlist with the old one.
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.valueOf(getPrefs().getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();
                // The manager hands the loaded playlist back through the same static field it was
                // given.
                Playlist other = Shoutcastradio_1582649522_d032af80d1_PlaylistManager.getCurrentPlaylist();
                if (other != null) {
                    playlist = other;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    // The service is synced before the list is rebuilt and the playlist saved
                    // again.
                    syncServicePlaylist(playlist);

                    // Setup recycler AND save...
                    setupPlaylistView();
                    savePlaylist();

                    if (activeSource) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
                    }
                    // However the UI needs to be updated
                    refreshPlaybackUi();

                    // If playback is paused no need for blink
                    if (audioService != null && isPlayingThisPlaylist()) {
                        if (audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                            if (blinkController != null) {
                                blinkController.stop();
                            }
                        }
                    }
                }
            }
            else if ("com.mivorio.dev854418.app973990.Shoutcastradio_1582649522_d032af80d1.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // There is no saved playlist, so expand a new one...
                expandPlaylist();
            }
            else if ("com.mivorio.dev854418.app973990.Shoutcastradio_1582649522_d032af80d1.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Similar to loaded but hide refresh action at the end
                boolean activeSource = audioService != null &&
                    (audioService.getPlaylist() == null ||
                    audioService.getPlaylist().isSameAs(playlist));

                // Same steps as for a load, except that no save is made here; the manager was
                // asked to save after expanding.
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.valueOf(getPrefs().getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();
                Playlist other = Shoutcastradio_1582649522_d032af80d1_PlaylistManager.getCurrentPlaylist();
                if (other != null) {
                    playlist = other;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(playlist);

                    setupPlaylistView();

                    if (activeSource) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
                    }
                }
                // Runs even when no playlist came back, so the progress action never stays open.
                hideRefreshAction();
            }
            else if ("com.mivorio.dev854418.app973990.Shoutcastradio_1582649522_d032af80d1.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

            }
            else if ("com.mivorio.dev854418.app973990.Shoutcastradio_1582649522_d032af80d1.PlaylistManager.broadcast.ERROR".equals(action)) {
                String status = intent.getStringExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.STATUS");
                if (status != null) {
                    // Only ERROR_EXPANDING needs UI work: it stops the progress display.
                    switch (PlaylistStatus.valueOf(status)) {
                        case ERROR_LOADING:
                            break;
                        case ERROR_EXPANDING:
                            hideRefreshAction();
                            break;
                        case ERROR_SAVING:
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

	/**
	 * Brings cache entries for the playlist's items in line with the files on disk and with
	 * current playback. activity must be set before execute, since doInBackground reads it without
	 * a check.
	 */
	final class CacheSyncTask extends AsyncTask<Boolean, Void, Boolean>
	{
		Shoutcastradio_1582649522_d032af80d1 activity;

	    /** Runs on a worker thread; syncs the cache states of the playlist's items */
	    @Override protected Boolean doInBackground(Boolean... params) {
	    	// Returns true when any entry changed, so onPostExecute knows whether to redraw.
	    	boolean modifiedAny = false;

	    	// Without both a playlist and the cache service nothing is checked and false is
	    	// returned.
	    	if (activity.playlist != null && activity.audioCacheService != null) {
	    		boolean keepCachedFiles = CachePolicy.isCachingEnabled();
	    		boolean autoDownload = CachePolicy.isAutoDownloadEnabled();
	    		AudioItem currentItem;

		    	if (activity.audioService != null) {
		    		boolean playingThisPlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
		    		// AudioItem.empty() stands in for the current item when the service plays
		    		// another playlist.
		    		currentItem = playingThisPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
		    		// Sync cache data
		    		final int count = activity.playlist.size();
		    		boolean fixedDownloadState;
			        for (int index = 0; index < count; index++) {
			        	// Check if the task has been cancelled, if so bail.
				        if (isCancelled()) break;

						AudioItem item = activity.playlist.getItem(index);
						if (item == null) {
							continue;
						}

						String url = item.uri;
						boolean isCurrent = item.isSameAs(currentItem);

			        	fixedDownloadState = false;
			        	if (activity.audioCacheService.hasItem(url)) {
			        		CacheItem entry = activity.audioCacheService.getCacheItem(url);

			        		// A pinned entry whose file is missing, or whose file is not kept
			        		// because caching is off, loses its flag.
			        		if (entry.pinned) {
				        		boolean exists = false;
				        		if (keepCachedFiles && activity.audioCacheService != null && 
				        				entry.fileName != null && entry.fileName.length() > 0) {
						        	exists = new File(activity.audioCacheService.getFilePath(entry.fileName)).exists();
				        		}
				        		if (!exists) {
				        			activity.audioCacheService.setFlag(url, false);
				        			fixedDownloadState = true;
				        		}
			        		}
		        			else if (entry.state == CacheItem.CacheState.DOWNLOADED) {
		        				// Check that downloaded files still exist
				        		boolean exists = false;
				        		// A downloaded entry keeps its flag when its file exists and drops
				        		// to NONE otherwise; either way the row counts as changed.
				        		if (keepCachedFiles && activity.audioCacheService != null && 
				        				entry.fileName != null && entry.fileName.length() > 0) {
						        	exists = new File(activity.audioCacheService.getFilePath(entry.fileName)).exists();
				        		}
				        		if (exists) {
		        					activity.audioCacheService.setFlag(url, true);
				        		}
				        		else {
				        			activity.audioCacheService.setState(url, CacheItem.CacheState.NONE);
				        		}
				        		fixedDownloadState = true;
		        			}
		        			
		        			CacheItem.CacheState state = entry.state;
		        			// Entries left QUEUED are restarted only for downloadable items that
		        			// are not live streams.
		        			if (autoDownload && state == CacheItem.CacheState.QUEUED) {
		        				//queue the download
		        				if (item.isDownloadable() && !item.type.isLiveStream()) {
		        					activity.audioCacheService.startDownload(item.uri);
		        				}
		        			}
		        			else if (state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) {
		        				// A PLAYING or STREAMING mark left on any row other than the
		        				// service's current track is reset to STOPPED.
		        				if (!playingThisPlaylist || !isCurrent) {
		        					activity.audioCacheService.setState(url, CacheItem.CacheState.STOPPED);
				        			fixedDownloadState = true;
		        				}
		        			}
			        	}
			        	// The current row takes STREAMING, PLAYING or PAUSED from the service; a
			        	// stopped service leaves the entry's state as it is.
			        	if (playingThisPlaylist && isCurrent) {
		        			if (activity.audioService.isPlaying()) {
		        				if (activity.audioService.isStreaming()) {
		        					activity.audioCacheService.setState(url, CacheItem.CacheState.STREAMING);
		        				}
		        				else {
		        					activity.audioCacheService.setState(url, CacheItem.CacheState.PLAYING);
		        				}
		        				fixedDownloadState = true;
		        			}
		        			else if (activity.audioService.isPaused()) {
		        				activity.audioCacheService.setState(url, CacheItem.CacheState.PAUSED);
		        				fixedDownloadState = true;
		        			}
			        	}
			        	if (fixedDownloadState) {
			        		modifiedAny = true;
			        	}
			        }
		    	}
		    	else {
		    		// Without the playback service only the file checks run; no playback states
		    		// are touched.
		    		final int count = activity.playlist.size();
		    		boolean fixedDownloadState;
			        for (int index = 0; index < count; index++) {
			        	// Check if the task has been cancelled, if so bail.
				        if (isCancelled()) break;

						AudioItem item = activity.playlist.getItem(index);
						if (item == null) {
							continue;
						}

						String url = item.uri;

			        	fixedDownloadState = false;
			        	if (activity.audioCacheService.hasItem(url)) {
			        		CacheItem entry = activity.audioCacheService.getCacheItem(url);
			        		if (entry.pinned) {
				        		boolean exists = false;
				        		if (keepCachedFiles && activity.audioCacheService != null && 
				        				entry.fileName != null && entry.fileName.length() > 0) {
						        	exists = new File(activity.audioCacheService.getFilePath(entry.fileName)).exists();
				        		}
				        		if (!exists) {
				        			activity.audioCacheService.setFlag(url, false);
				        			fixedDownloadState = true;
				        		}
			        		}
		        			else if (entry.state == CacheItem.CacheState.DOWNLOADED) {
		        				// Check that downloaded files still exist
				        		boolean exists = false;
				        		if (keepCachedFiles && activity.audioCacheService != null && 
				        				entry.fileName != null && entry.fileName.length() > 0) {
						        	exists = new File(activity.audioCacheService.getFilePath(entry.fileName)).exists();
				        		}
				        		if (exists) {
		        					activity.audioCacheService.setFlag(url, true);
				        		}
				        		else {
				        			activity.audioCacheService.setState(url, CacheItem.CacheState.NONE);
				        		}
				        		fixedDownloadState = true;
		        			}
			        	}
			        	if (fixedDownloadState) {
			        		modifiedAny = true;
			        	}
			        }
		    	}
	        }
	        return modifiedAny;
	    }

	    /** Runs on the UI thread; refreshes the list when anything changed */
	    @Override protected void onPostExecute(Boolean result) {
	    	// Redraws only when the task was not cancelled and something changed.
	    	if (!isCancelled() && result && activity.recyclerView != null) {
			    RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
	        }
	    }

	    @Override protected void onCancelled() {}
	}
}
