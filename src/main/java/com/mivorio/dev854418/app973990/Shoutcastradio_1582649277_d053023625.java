/*
 * Shows a radio playlist in a RecyclerView and drives playback through a bound AudioService, which
 * it commands by starting the service with the service's own action strings. onCreate builds the
 * playlist directly from four resource arrays, or, when the playlist is expandable, asks the
 * companion playlist manager service to load a saved JSON copy. The manager answers with local
 * broadcasts that PlaylistManagerReceiver turns into the activity's playlist, syncs into the
 * service and shows in the list. onStart binds the service and registers three local receivers,
 * and onStop undoes all of it, so broadcasts are only handled between those two calls. Playback
 * state returns through AudioServiceReceiver, which switches the play and pause buttons, the time
 * text and a blinking indicator. Context-menu entries share a track, fetch track info into managed
 * dialogs, drive the cache service, or set a track as a system sound after settings and storage
 * permission checks.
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
import android.support.v7.app.AlertDialog;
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

import com.mivorio.dev854418.app973990.MivorioActivity.ParentChecker;
import com.mivorio.dev854418.app973990.AudioService.PlaybackState;
import com.mivorio.dev854418.app973990.CacheItem.CacheState;
import com.mivorio.dev854418.app973990.Playlist.AdvanceReason;
import com.mivorio.dev854418.app973990.Playlist.PlaylistBuilder;
import com.mivorio.dev854418.app973990.Playlist.PlaylistSource;
import com.mivorio.dev854418.app973990.Playlist.RepeatMode;
import com.mivorio.dev854418.app973990.Playlist.ShuffleMode;
import com.mivorio.dev854418.app973990.PlaylistAdapter.ContextMenuListener;
import com.mivorio.dev854418.app973990.PlaylistAdapter.ItemClickListener;

import java.io.File;
import java.io.IOException;

public class Shoutcastradio_1582649277_d053023625 extends MivorioActivity implements View.OnClickListener, ItemClickListener, ContextMenuListener {
	/**
	 * Read directly by CacheSyncTask through its activity field, as well as by the adapter code in
	 * this class.
	 */
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;

	static private boolean firstRun = true;
	/**
	 * Static, so every instance of this activity shares one checker; isParentReachable passes it
	 * this activity and the key "material".
	 */
	static private ParentChecker parentReachability = new ParentChecker();
	/**
	 * Set to true in onRetainCustomNonConfigurationInstance and reset to false on each onPause.
	 */
	private boolean retainingInstance;
	/**
	 * -1 means the theme id has not been read yet; onCreate fills it once from AppInfo, and the
	 * share code passes it when looking up the app name.
	 */
	int themeId = -1;

	/**
	 * Sound type (1, 2 or 3, the same values as the context-menu group ids) waiting on a
	 * permission answer, or -1 when nothing is pending; it is also passed as the permission
	 * request code.
	 */
	private int pendingPermissionRequest = -1;
	/**
	 * Playlist position that the pending sound request applies to, or -1; cleared together with
	 * pendingPermissionRequest.
	 */
	private int pendingPermissionValue = -1;

	private Playlist playlist;

	private AudioService audioService;
	private PlaylistLoadTask itemLoader;

	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView trackTitleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	private CacheSyncTask cacheSyncTask;
	private AudioCacheService audioCacheService;

	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver setRingtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;

	private LocalBroadcastManager localBroadcastManager;

	/**
	 * serviceBound becomes true only in onServiceConnected, while serviceBinding is set as soon as
	 * bindService is called; onStop unbinds when either is set, so a bind that has not connected
	 * yet is released too.
	 */
	private boolean serviceBound;
	private boolean serviceBinding;
	private boolean cacheServiceBound;

	/**
	 * Overwritten from PodcastPreferences on every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	
	/**
	 * One Toast is kept and reused by showToast, so a new message replaces the text of the current
	 * one instead of queuing another toast.
	 */
	private Toast toast = null;

	/**
	 * Starting values only; applyToolbarColor replaces both from the theme or a swatch before the
	 * controls are tinted.
	 */
	private int toolbarColor = 0xdfffffff;
	private int toolbarAccentColor = 0xdfffffff;
	private int toolbarSwatchColor;
	/**
	 * These flags decide which context-menu entries populateContextMenu adds and whether the share
	 * action stays in the options menu; the three sound flags start false, so those entries are
	 * not offered unless a flag is changed.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationSoundAllowed = false;
	private boolean alarmSoundAllowed = false;
	private boolean shareAllowed = true;
	private boolean shareOptionAllowed = true;

	/**
	 * Last text given to setTrackTitle, kept even when the title view is missing so it can be
	 * saved in the instance state and put back in onCreate.
	 */
	private String statusText;
	/**
	 * Flipped after every blinker tick, so successive ticks alternately show and hide the time
	 * text.
	 */
	private boolean indicatorVisible = false;
	private final Handler handler = new Handler();
	private int rotation = -1;

	/**
	 * Track index from the "AutoPlayTrack" intent extra, -1 when none; refreshTrackList or
	 * onServiceConnected consumes it, whichever first has both a playlist and a service, and
	 * resets it to -1.
	 */
	private int autoPlayTrackIndex = -1;

	// Ensure playlist is loaded before playing
	private boolean autoPlayPending;

	/**
	 * True when the track list is produced by the playlist manager rather than built directly; it
	 * gates loading on create, reloading on restart, saving on stop and the refresh action.
	 */
	private boolean playlistExpandable;

	// Animated "expanding playlist" indicator
	private boolean needRefreshAction;
	/**
	 * Set by updateRefreshAction when the refresh menu item did not exist yet; onCreateOptionsMenu
	 * sees it and starts the progress then. It is saved across recreation.
	 */
	private boolean startProgressWhenReady;
	private MenuItem refreshMenuItem;

	/**
	 * Each tick applies the current indicatorVisible value to the time text and then inverts it,
	 * producing the blink while playback is paused; nothing happens while currentTimeView is null.
	 */
	private BlinkTimer blinker = new BlinkTimer(new Runnable() {
		@Override
		public void run() {
			if(currentTimeView != null) {
				if(indicatorVisible) {
					currentTimeView.setVisibility(View.VISIBLE);
				} else {
					currentTimeView.setVisibility(View.INVISIBLE);
				}
				indicatorVisible = !indicatorVisible;
			}
		}
	});
	
    /**
     * Reads the service position once a second; it reposts itself only while the service reports
     * playing, so a pause or stop ends the loop without an explicit removal.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
    		if(audioService != null) {
    			if(seekBar != null) {
    				int position = audioService.getPosition();
    				// A position of -1 means the service has none; the bar receives the -1 as is
    				// and the text falls back to 0:00.
    				if(position != -1) {
    					seekBar.setProgress(position);
    					setTimeText(TimeFormatter.format(position));
    				} else {
    					seekBar.setProgress(position);
    					setTimeText("0:00");
    				}
    				if(audioService.isPlaying()) {
    					seekBar.postDelayed(progressUpdater, 1000);
    				}
    			} else {
    				// Without a seek bar the same update runs on the time text alone and the next
    				// tick is posted on that view instead.
    				int position = audioService.getPosition();
    				if(position != -1) {
    					setTimeText(TimeFormatter.format(position));
    				} else {
    					setTimeText("0:00");
    				}
    				if(audioService.isPlaying()) {
    					currentTimeView.postDelayed(progressUpdater, 1000);
    				}
    			}
    		}
        }
    };

	/**
	 * Delegates to the shared static checker.
	 */
	@Override
	protected boolean isParentReachable() {
		return parentReachability.isReachable(this, "material");
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Shoutcastradio_1582649277_d053023625_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Radio";
	}

	@Override
	protected void setContentView() {
		this.setContentView(R.layout.audio_main);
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
	protected boolean isDetailActivity() {
		return false;
	}

	/**
	 * Order matters: the controls stub is inflated and the buttons looked up before the playlist
	 * is built, because refreshTrackList and setTrackTitle need those views.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		localBroadcastManager = LocalBroadcastManager.getInstance(this);

		setToolbarTitle(R.string.Shoutcastradio_1582649277_d053023625_activity_title);

		// Swaps the generic controls stub for the radio controls layout; with View.NO_ID the
		// inflated root keeps its own id instead of taking the stub's, and the stub is hidden if
		// inflation yields nothing.
		ViewStub radioControlsStub = (ViewStub)findViewById(R.id.music_controls);
		if(radioControlsStub != null) {
			radioControlsStub.setLayoutResource(R.layout.radio_controls);
			radioControlsStub.setInflatedId(View.NO_ID);
			View v = radioControlsStub.inflate();
			if(v == null) radioControlsStub.setVisibility(View.GONE);
		}
		
		// Each button is looked up only if not already known, and all three share this activity as
		// listener, so onClick tells them apart by view id.
		if(playButton == null) playButton = (ImageButton)findViewById(R.id.play);
		if(playButton != null) {
			playButton.setOnClickListener(this);
		}
		
		if(pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
		if(pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		
		if(stopButton == null) stopButton = (ImageButton)findViewById(R.id.stop);
		if(stopButton != null) {
			stopButton.setOnClickListener(this);
		}
		
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		// Only the first call reads the theme id; later calls keep the cached value.
		if (themeId == -1) {
            themeId = AppInfo.getThemeId(this); 
	    }

		// Becomes true when the restored state shows the track info dialog or has a track info
		// request in flight; it forces the load below to use a maximum age of 0.
		boolean playlistIsLoading = false;
		
		// Restores the values written by onSaveInstanceState under the same keys; the restored
		// title text is pushed straight to the title view.
		if(savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			playlistIsLoading = showingTrackInfo;
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if(trackInfoItem != null) {
				playlistIsLoading = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			
			statusText = savedInstanceState.getString("StatusText");
			if(statusText != null) setTrackTitle(statusText);

			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		Intent intent = getIntent();
		if(intent != null) {
			autoPlayTrackIndex = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}

		autoPlayPending = false;

		// When the manager is not already loading or expanding, the playlist is either requested
		// from it (expandable) or built here from the resource arrays; when it is busy, its
		// eventual broadcast delivers the playlist instead.
		if(!Shoutcastradio_1582649277_d053023625_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1582649277_d053023625_track_types, R.array.Shoutcastradio_1582649277_d053023625_track_files);
			if(playlistExpandable) {
				needRefreshAction = true;

				// 86400000 is 24 × 60 × 60 × 1000 milliseconds; with the dialog flags restored the
				// load instead receives 0.
				long maxAgeMilliseconds = 86400000; //24 hours
				if(showingTrackInfo || playlistIsLoading) maxAgeMilliseconds = 0;
				loadPlaylist(maxAgeMilliseconds);
			} else {
				// Uses the same name, source, shuffle and repeat settings that
				// startPlaylistExpansion gives the manager's playlist.
				PlaylistBuilder playlistBuilder = new PlaylistBuilder(this);
				playlistBuilder.name = "Shoutcastradio_1582649277_d053023625/radio_playlist_8";
				playlistBuilder = playlistBuilder.addTracks(this,
						R.array.Shoutcastradio_1582649277_d053023625_track_files,
						R.array.Shoutcastradio_1582649277_d053023625_track_titles,
						R.array.Shoutcastradio_1582649277_d053023625_track_descriptions,
						R.array.Shoutcastradio_1582649277_d053023625_track_types);
				playlistBuilder.source = PlaylistSource.AUTOMATIC;
				playlistBuilder.shuffleMode = getShuffleMode();
				playlistBuilder.repeatMode = RepeatMode.OFF;
				playlistBuilder.ownerClassName = getClass().getName();
				playlist = playlistBuilder.build();

				// Attaches the adapter and may start a requested auto-play, but only once the
				// service is connected.
				refreshTrackList();
			}
		} else {
			// Expandability is recomputed only on a fresh launch; after recreation the restored
			// values are kept.
			if(savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1582649277_d053023625_track_types, R.array.Shoutcastradio_1582649277_d053023625_track_files);
				needRefreshAction = playlistExpandable;
			}
			
			if(Shoutcastradio_1582649277_d053023625_PlaylistManager.isExpanding(this)) {
				updateRefreshAction();
			}
		}

	    // Hardware volume keys adjust the music stream while this activity is in front.
	    setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdHelper.show(this, contentAdLayout);

		// Stores the display rotation at creation time.
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if(display != null) {
			rotation = display.getRotation();
		}
		
		// Apply the theme colors to the controls
		applyToolbarColor(-1);
	}

	/**
	 * Works out the control color, then tints the play, pause and stop icons and colors the title
	 * and time text with it. A value of -1 means "use the theme's primary color"; because an
	 * opaque white int (0xFFFFFFFF) also equals -1, such a swatch takes the theme path. If the
	 * theme has no toolbar theme (resource id 0), the previous toolbarColor is kept.
	 */
	private void applyToolbarColor(int dominantSwatchColor) {
		if(dominantSwatchColor == -1) {
			// Use toolbar color from theme
			int toolbarThemeResId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
			if(toolbarThemeResId != 0) {
				toolbarColor = ThemeUtils.getPrimaryColor(ThemeUtils.themeFromAttr(this, toolbarThemeResId));
			}
		} else {
			toolbarColor = dominantSwatchColor;
		}
		
		// The accent starts as the main color and is replaced by the theme's secondary color when
		// a toolbar theme exists, with toolbarColor passed along to getSecondaryColor.
		toolbarAccentColor = toolbarColor;
		
		int toolbarThemeResId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
		if(toolbarThemeResId != 0) {
			toolbarAccentColor = ThemeUtils.getSecondaryColor(ThemeUtils.themeFromAttr(this, 
					toolbarThemeResId), toolbarColor);
		}
		
		ImageView playView = (ImageView)findViewById(R.id.play);
		if(playView != null) {
			playView.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
		}

		ImageView pauseView = (ImageView)findViewById(R.id.pause);
		if(pauseView != null) {
			pauseView.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
		}

		TextView titleTextView = (TextView)findViewById(R.id.track_title);
		if(titleTextView != null) {
			titleTextView.setTextColor(toolbarColor);
		}

		TextView timeTextView = (TextView)findViewById(R.id.time_current);
		if(timeTextView != null) {
			timeTextView.setTextColor(toolbarColor);
		}
		
		ImageView stopView = (ImageView)findViewById(R.id.stop);
		if(stopView != null) {
			stopView.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
		}
	}
	
    /**
     * The toolbarColor parameter shadows the field; the dominant swatch paints the controls'
     * background while the parameter goes to applyToolbarColor to tint the icons and text.
     */
    @Override
    protected void onToolbarSwatchReady(int dominantSwatchColor, int toolbarColor) {
		if(dominantSwatchColor != -1) {
			toolbarSwatchColor = dominantSwatchColor;

			LinearLayout controlFrame = (LinearLayout) findViewById(R.id.music_controls);
			if(controlFrame != null) {
				controlFrame.setBackgroundColor(toolbarSwatchColor);
			}
		}
    	applyToolbarColor(toolbarColor);
    }

	/**
	 * Yields "radio_event".
	 */
	private static String getAnalyticsEventName() {
		return "Radio".toLowerCase() + "_event";
	}

	/**
	 * Binding, receiver registration and the now-playing refresh all happen here because onStop
	 * tears down the same set.
	 */
	@Override
	public void onStart() {
		super.onStart();

		playerType = PodcastPreferences.getPlayerType(this);

		// The serviceBinding flag prevents a second bindService while the first one has not
		// connected yet; the extra carries the value 3 as player type.
		if(!serviceBound && !serviceBinding) {
			serviceBinding = true;
			Intent bindIntent = new Intent("com.mivorio.dev854418.app973990.audio.action.START", null, this, AudioService.class);
			bindIntent.putExtra("com.mivorio.dev854418.app973990.extra.PLAYER_TYPE", 3);
			bindService(bindIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is registered only if its field is null, and onStop unregisters it and
		// nulls the field, so every start registers exactly one of each.
		if(audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev854418.app973990.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev854418.app973990.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev854418.app973990.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev854418.app973990.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev854418.app973990.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if(audioServiceReceiver != null) {
				localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
			}
		}

		if(setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev854418.app973990.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev854418.app973990.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver();
			if(setRingtoneReceiver != null) {
				localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
			}
		}

		if(playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev854418.app973990.Shoutcastradio_1582649277_d053023625.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev854418.app973990.Shoutcastradio_1582649277_d053023625.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev854418.app973990.Shoutcastradio_1582649277_d053023625.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev854418.app973990.Shoutcastradio_1582649277_d053023625.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev854418.app973990.Shoutcastradio_1582649277_d053023625.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver();
			if(playlistManagerReceiver != null) {
				localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
			}
		}

		// Does nothing until the service has connected; onServiceConnected calls it again.
		updateNowPlaying();
	}

	/**
	 * Only an expandable playlist is re-synced: EXPANDED re-runs the expansion, SAVED reloads the
	 * file with a 24-hour maximum age, and any other status leaves the list as it is.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		if(playlistExpandable) {
			AdHelper.refresh();
	
			PlaylistStatus status = Shoutcastradio_1582649277_d053023625_PlaylistManager.readStatus(this);
	
			if(status == PlaylistStatus.EXPANDED) {
				startPlaylistExpansion();
			} else if(status == PlaylistStatus.SAVED) {
				// Load the saved playlist
				long maxAgeMillis = 86400000; // 24 hours in milliseconds
				loadPlaylist(maxAgeMillis);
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
	protected void onUserLeaveHint() {
	}

	@Override
	public void onPause() {
		super.onPause();

		// Stores the first fully visible row plus the playlist's playback state and current index
		// in the activity's private preferences.
		saveListPosition();
		
		retainingInstance = false;
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdHelper.show(this, contentAdLayout);
	}

	/**
	 * The progress loop is stopped first, then the playlist is saved unless the manager is already
	 * saving or expanding it, then the background sync, service binding, blinker and receivers are
	 * released.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if(currentTimeView != null) {
			currentTimeView.removeCallbacks(progressUpdater);
		}
		
		if(playlistExpandable) {
			if(!Shoutcastradio_1582649277_d053023625_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}

		if(cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}

		if(serviceBound || serviceBinding) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBinding = false;
		}

		if(blinker != null) {
			blinker.stop();
		}
		
		if(audioServiceReceiver != null) {
			localBroadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if(setRingtoneReceiver != null) {
			localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}

		if(playlistManagerReceiver != null) {
			localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// Forgetting the title view makes the next updateNowPlaying re-read the title from the
		// service, since it only sets the title when this field is null.
		trackTitleView = null;
		seekBar = null;

		// Collapses the refresh progress so it does not stay expanded while the activity is
		// stopped.
		hideRefreshAction();
	}

	/**
	 * The running track info task is cancelled and its item dropped before the service reference
	 * is released and the superclass finishes the destroy.
	 */
	@Override
	public void onDestroy() {
		// Cancel any pending background work tasks
    	if(trackInfoTask != null) {
    		trackInfoTask.cancel(true);
    		trackInfoTask = null;
    	}
    	trackInfoItem = null;

    	audioService = null;
    	
		super.onDestroy();
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	/**
	 * Keys match the ones read in onCreate. The scroll offset is written only while the info
	 * dialog is showing and its view has the scroll view, so a later restore otherwise reads the
	 * default 0.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if(trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}

		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if(showingTrackInfo) {
			if(trackInfoView != null) {
				View v = trackInfoView.findViewById(R.id.scrollview);
				if(v != null) {
					trackInfoScrollY = v.getScrollY();
					outState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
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
	 * Publishes a playlist built without tracks as the manager's current playlist, then sends the
	 * EXPAND request with the four resource array ids and the JSON file name. The answer comes
	 * back as the PLAYLIST_EXPANDED broadcast, which PlaylistManagerReceiver handles.
	 */
	private void startPlaylistExpansion() {
		Intent startIntent = new Intent("com.mivorio.dev854418.app973990.Shoutcastradio_1582649277_d053023625.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Shoutcastradio_1582649277_d053023625_PlaylistManager.class);

		PlaylistBuilder playlistBuilder = new PlaylistBuilder(this);
		playlistBuilder.name = "Shoutcastradio_1582649277_d053023625/radio_playlist_8";
		playlistBuilder.source = PlaylistSource.AUTOMATIC;
		playlistBuilder.shuffleMode = getShuffleMode();
		playlistBuilder.repeatMode = RepeatMode.OFF;
		playlistBuilder.ownerClassName = getClass().getName();

		Shoutcastradio_1582649277_d053023625_PlaylistManager.setCurrentPlaylist(playlistBuilder.build());

		startIntent.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1582649277_d053023625_track_files);
		startIntent.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1582649277_d053023625_track_titles);
		startIntent.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1582649277_d053023625_track_descriptions);
		startIntent.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1582649277_d053023625_track_types);
		startIntent.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.FILENAME", "Shoutcastradio_1582649277_d053023625_playlist.json");
		// Asks the manager to write the expanded playlist to the file, so the EXPANDED handler
		// does not save it again.
		startIntent.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(startIntent);

		// Shows the refresh progress now, or once the menu exists.
		updateRefreshAction();
	}
	
	/**
	 * The first call creates the adapter with this activity as item-click and context-menu
	 * listener; later calls only hand the adapter the new playlist. The saved scroll position is
	 * then restored.
	 */
	private void refreshTrackList() {
		if(recyclerView == null) return;

		if(recyclerView.getAdapter() == null) {
			recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1582649277_d053023625));
		} else {
			PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
			if(adapter != null) adapter.setPlaylist(playlist);
		}

		restoreListPosition();

		// Delay playback of track until the playlist has been loaded
		if(playlist != null && audioService != null) {
			// Is there an auto play request
			if(autoPlayTrackIndex >= 0) {
				// Auto-play starts only if the service is stopped, or paused on some other
				// playlist; a pause on this same playlist is left alone. The request is cleared
				// either way, so it fires at most once. Example: index 2 requested while the
				// service is paused on this playlist gives no playback and the index goes back to
				// -1.
				boolean serviceViewingCurrentPlaylist = playlist.isSameAs(audioService.getPlaylist());
				if(audioService.isStopped() || (audioService.isPaused() && !serviceViewingCurrentPlaylist)) {
					playTrack(autoPlayTrackIndex);
				}
				autoPlayTrackIndex = -1;
				autoPlayPending = false;
			} 
			// Or is autoplay pending (eg. playlist manager is loading or expanding a playlist)
			else if(autoPlayPending) {
				boolean serviceViewingCurrentPlaylist = playlist.isSameAs(audioService.getPlaylist());
				if(audioService.isStopped() || (audioService.isPaused() && !serviceViewingCurrentPlaylist)) {
					playTrack(0);
				}
				autoPlayPending = false;
			}
		}
	}

	/**
	 * Negative positions, such as RecyclerView.NO_POSITION (-1), are ignored.
	 */
	@Override
	public final void onItemClick(int position) {
		if(position < 0) return;

		playTrack(position);

		getAnalyticsEventName();
		getActivityTitleForAnalytics();
	}

	/**
	 * Marks the track as current on the activity's playlist, then hands the playlist to the
	 * service and starts it with the play action and the track index. If the adapter has no item
	 * at that position the method returns after moving the index; with no service connected,
	 * nothing is played.
	 */
	private void playTrack(int trackNum) {
		if(playlist != null) {
			playlist.setCurrentIndex(trackNum);
		}

		AudioItem item = null;
		
		PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
		if(adapter != null) {
			item = (AudioItem) adapter.getItem(trackNum);
		}

		if(item == null) return;

		if(audioService != null) {
			// Make sure the service has the current playlist
			audioService.setPlaylist(playlist);

			audioService.playerType = 3;
			audioService.setAutoPlay(false);

			// Start the service
			String action = audioService.getPlayAction();
			Intent intent = new Intent(action, null, Shoutcastradio_1582649277_d053023625.this,
					audioService.getClass());
			intent.putExtra("com.mivorio.dev854418.app973990.extra.TRACK_INDEX", trackNum);
			startService(intent);

			// Clearing the title view makes the following updateNowPlaying show the new track's
			// title.
			trackTitleView = null;
			
			// If the service is not bound yet, binding with the same intent lets
			// onServiceConnected refresh the display; otherwise the display is refreshed at once.
			if(!serviceBound) {
				serviceBinding = true;
				bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateNowPlaying();
			}
		}
	}

	/**
	 * Named preference file holding REPEAT_MODE and PLAYLIST_MODE; this is separate from the
	 * activity-private preferences used for the list position.
	 */
	private SharedPreferences getPrefs() {
		final String PREFS_FILENAME = "com.mivorio.dev854418.app973990.AudioActivity";
		return getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
	}

	/**
	 * Applies the mode to the service and to the activity's playlist, then stores its enum name;
	 * commit writes synchronously before the toast appears.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastString) {
		if(this.audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if(playlist != null) {
			playlist.repeatMode = repeatMode;
		}
		
		// Write preference. Don't care what mode audioService has.
		SharedPreferences prefs = getPrefs();
		if(prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		
		if(toastString != null && toastString.length() > 0) {
			showToast(toastString);
		}
	}

	/**
	 * Updates both the activity's playlist and whatever playlist the service holds, which may be
	 * the same object, then persists the mode name under PLAYLIST_MODE.
	 */
	private void setShuffleMode(ShuffleMode shuffleMode, String toastString) {
		if(playlist != null) {
			playlist.shuffleMode = shuffleMode;
		}

		Playlist p = null;
		if(audioService != null) {
			p = audioService.getPlaylist();
		}
		if(p != null) p.shuffleMode = shuffleMode;
		
		// Write preference
		final String OPT_PLAYLIST_MODE = "PLAYLIST_MODE";
		SharedPreferences prefs = getPrefs();
		if(prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null) {
				editor.putString(OPT_PLAYLIST_MODE, shuffleMode.name());
				editor.commit();
			}
		}
		
		if(toastString != null && toastString.length() > 0) {
			showToast(toastString);
		}
	}

	/**
	 * A stored PLAYLIST_MODE wins, and ShuffleMode.valueOf throws if the stored name is not a
	 * constant. Without a stored value the activity's playlist is asked first, then the service,
	 * then SEQUENTIAL is used.
	 */
	private ShuffleMode getShuffleMode() {
		String saved = getPrefs().getString("PLAYLIST_MODE", null);
		ShuffleMode shuffleMode = saved != null ? ShuffleMode.valueOf(saved) : null;

		if(shuffleMode == null) {
			// Activity playlist first, then the service, then the default
			if(playlist != null) {
				shuffleMode = playlist.shuffleMode;
			} else if(audioService != null) {
				shuffleMode = audioService.getShuffleMode();
			} else {
				shuffleMode = ShuffleMode.SEQUENTIAL;
			}
		}
		
		return shuffleMode;
	}

	/**
	 * Reads "listIndex" from the activity's private preferences, defaulting to row 0.
	 */
	private void restoreListPosition() {
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if(prefs != null) {
			// Get position
			final String OPT_LIST_INDEX = "listIndex";
			int pos = prefs.getInt(OPT_LIST_INDEX, 0);
			
			if(layoutManager != null) {
				layoutManager.scrollToPosition(pos);
			}
		}
	}
	
	/**
	 * findFirstCompletelyVisibleItemPosition returns -1 when no row is fully visible, which is
	 * stored as 0.
	 */
	private void saveListPosition() {
		if(layoutManager != null) {
			int pos = layoutManager.findFirstCompletelyVisibleItemPosition();
			if(pos == -1) pos = 0;

			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if(prefs != null) {
				// Save position
				final String OPT_LIST_INDEX = "listIndex";
				SharedPreferences.Editor editor = prefs.edit();
				if(editor != null) {
					editor.putInt(OPT_LIST_INDEX, pos);
					if(playlist != null) {
						editor.putString("playerState", playlist.playbackState.name());
						editor.putInt("currentTrack", playlist.getCurrentIndex());
					}
					editor.commit();
				}
			}
		}
	}

	/**
	 * The share action is kept as an always-visible action when allowed, otherwise removed. The
	 * refresh item is kept only while needRefreshAction is set, and a progress request that
	 * arrived before the menu existed is started here.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		if(shareOptionAllowed) {
			MenuItem item = menu.findItem(R.id.share);
			if(item != null) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if(item != null) {
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					item.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		if(needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if(startProgressWhenReady) {
				updateRefreshAction();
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
	 * Items not handled here go to the superclass. The shuffle cases leave handled false, so the
	 * superclass also receives those items after the mode is stored.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {
			case R.id.goto_current_track: {
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
			}
			// The list position is saved first so refreshTrackList can scroll back to it after the
			// expanded playlist arrives.
			case R.id.refresh: {
				saveListPosition();
				startPlaylistExpansion();

				getAnalyticsEventName();
				getActivityTitleForAnalytics();
				handled = true;
				break;
			}
			case R.id.stop: {
				if(audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, Shoutcastradio_1582649277_d053023625.this,
							audioService.getClass());
					startService(intent);
				}
				handled = true;
				break;
			}
			case R.id.shuffle_mode_on: {
				setShuffleMode(ShuffleMode.SHUFFLE, null);
				// Fall through so subclass can react
				break;
			}
			case R.id.shuffle_mode_off: {
				setShuffleMode(ShuffleMode.SEQUENTIAL, null);
				// Fall through so subclass can react
				break;
			}
			case R.id.repeat_mode_all: {
				if(playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
			}
			case R.id.repeat_mode_single: {
				if(playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			}
			case R.id.repeat_mode_off: {
				if(playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;
			}
			// Share text comes from the service when it has a track, otherwise from the playlist's
			// current item; if both give nothing, the app name is used inside the listening_to
			// string.
			case R.id.share: {
				String shareText = "";
				if(audioService != null && audioService.hasTrack()) {
					String s = audioService.getNowPlayingText();
					// The service's placeholder no_track text is not shared.
					if(s != null && s.length() > 0 && !s.equals(getString(R.string.no_track))) {
						shareText = getString(R.string.listening_to, s);
					}
					
					AudioItem currentItem = audioService.getCurrentItem();
					if(currentItem != null) {
						if(currentItem.isUriShareable()) {
							if(shareText.length() > 0) shareText += " ";
							shareText = shareText + currentItem.uri;
						}
					}
				} else if(playlist != null && playlist.getCurrentIndex() != -1) {
					shareText = getListeningToText(playlist.getCurrentItem());
				}

				if(shareText.length() == 0) shareText = getString(R.string.listening_to, AppInfo.getAppName(this, themeId));

				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, shareText);

				startActivity(intent);

				handled = true;
				break;
			}
		}

		if(!handled) {
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}
	
	/**
	 * True only when a service is connected and its playlist is the same as the activity's by
	 * Playlist.isSameAs.
	 */
	private boolean isServiceOnCurrentPlaylist() {
		return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
	}

	/**
	 * Each entry uses the row position as item id and an action code as group id, which
	 * onContextItemSelected decodes. Invalid positions get no entries at all, and the track info
	 * entry (group 6) needs a non-null item.
	 */
	@Override
	public final void populateContextMenu(ContextMenu menu, int position) {
		if(playlist == null || !playlist.isValidIndex(position)) return;
		
		AudioItem item = playlist.getItem(position);
		if(item != null) {
			menu.setHeaderTitle(item.title);
			menu.add(6, position, 0, R.string.audio_context_menu_track_info);
		} else {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
		}

		// The ringtone entry also needs a device with a phone radio, per isTelephonyAvailable.
		if(ringtoneAllowed && isTelephonyAvailable()) {
			menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
		}
		if(notificationSoundAllowed) {
			menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
		}
		if(alarmSoundAllowed) {
			menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
		}
		if(shareAllowed) {
			menu.add(4, position, 0, R.string.audio_context_menu_share);
		}
	}

	/**
	 * The item id carries the row position and the group id carries the action; an item id of -1
	 * goes straight to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int position = item.getItemId();
		if(position == -1) {
			return super.onContextItemSelected(item);
		}

		boolean handled = true;
		switch(item.getGroupId()) {
			// Groups 1 to 3 need write-settings access first; without it the user is sent to the
			// system screen and the request is resumed in onActivityResult.
			case 1: {
				if(ringtoneAllowed) {
					if(canWriteSettings()) {
						setTrackAsSound(1, position);
					} else {
						requestWriteSettingsPermission(1, position);
					}
				}
				break;
			}
			case 2: {
				if(notificationSoundAllowed) {
					if(canWriteSettings()) {
						setTrackAsSound(2, position);
					} else {
						requestWriteSettingsPermission(2, position);
					}
				}
				break;
			}
			case 3: {
				if(alarmSoundAllowed) {
					if(canWriteSettings()) {
						setTrackAsSound(3, position);
					} else {
						requestWriteSettingsPermission(3, position);
					}
				}
				break;
			}
			// Builds the same listening_to text as the share menu for the chosen row, falling back
			// to the app name.
			case 4: {
				if(shareAllowed) {
					Intent intent = null;
					if(playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if(audioItem != null) {
							String shareText = getListeningToText(audioItem);

							if(shareText.length() == 0) {
								shareText = getString(R.string.listening_to, AppInfo.getAppName(this, themeId));
							}

							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, shareText);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					
					if(intent != null) {
						startActivity(intent);
					}
				}
				break;
			}
			// Storing the item and showing the progress dialog starts the fetch, because
			// onPrepareDialog launches the task for trackInfoItem.
			case 6: {
				if(playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if(audioItem != null) {
						trackInfoItem = audioItem;
						showDialog(DIALOG_PROGRESS);
					}
				}
				break;
			}
			// Download-then-play: the cache service receives a PendingIntent that later starts
			// AudioService with this track. Items that are not downloadable, or are live streams,
			// are ignored.
			case 11: {
				if(playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if(audioItem != null) {
						if(audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
							// Ask the cache service to download the file, then start playback through the callback.
							int requestCode = RequestCodes.next();
	
							// Each PendingIntent gets its own request code from RequestCodes.next,
							// because PendingIntents that differ only in extras are treated as
							// equal and an older one would be reused with its old track index.
							Playlist p = playlist;
	
							String trackTitle = audioItem.title;
	
							// The play intent carries everything the service needs to rebuild the
							// context without this activity: track index, player type, playlist
							// id, the manager's action prefix, the title and a PendingIntent that
							// reloads the saved JSON playlist.
							Intent startServiceIntent = new Intent("com.mivorio.dev854418.app973990.audio.action.PLAY", null, this, AudioService.class);
							startServiceIntent.putExtra("com.mivorio.dev854418.app973990.extra.TRACK_INDEX", position);
							startServiceIntent.putExtra("com.mivorio.dev854418.app973990.extra.PLAYER_TYPE", 3);
							if(p != null) {
								startServiceIntent.putExtra("com.mivorio.dev854418.app973990.extra.PLAYLIST_ID", p.id);
							}
							startServiceIntent.putExtra("com.mivorio.dev854418.app973990.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1582649277_d053023625_PlaylistManager.getActionPrefix());
	
							if(trackTitle != null && !trackTitle.isEmpty()) {
								startServiceIntent.putExtra("com.mivorio.dev854418.app973990.extra.TITLE", trackTitle);
							}
	
							Intent loadIntent = Shoutcastradio_1582649277_d053023625_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1582649277_d053023625_playlist.json");
							startServiceIntent.putExtra("com.mivorio.dev854418.app973990.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this,
									RequestCodes.next(), loadIntent, 0));
	
							PendingIntent callBackIntent = PendingIntent.getService(this, requestCode, startServiceIntent, 0);
	
							// A bound cache service takes the request directly; otherwise a
							// DOWNLOAD intent with AUTOPLAY true carries the callback.
							if(callBackIntent != null) {
								if(audioCacheService != null) {
									audioCacheService.queueDownload(audioItem.uri, false, true, callBackIntent);
								} else {
									Intent intent = new Intent("com.mivorio.dev854418.app973990.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.mivorio.dev854418.app973990.extra.FROM_URI", audioItem.uri);
									intent.putExtra("com.mivorio.dev854418.app973990.extra.AUTOPLAY", true);
									intent.putExtra("com.mivorio.dev854418.app973990.extra.AUTOPLAY_INTENT", callBackIntent);
									startService(intent);
								}
	
								getAnalyticsEventName();
								getActivityTitleForAnalytics();
							} else {
								Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
							}
						}
					}
				}
				break;
			}
			// Download without playback, through the bound cache service or a DOWNLOAD intent with
			// AUTOPLAY false.
			case 12: {
				if(playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if(audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
						if(audioCacheService != null) {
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
			}
			// Cancelling needs the bound cache service; without it the entry does nothing.
			case 13: {
				if(playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(position);
					if(audioItem != null) {
						audioCacheService.cancelDownload(audioItem.uri);
					}
				}
				break;
			}
			case 14: {
				playTrack(position);

				getAnalyticsEventName();
				getActivityTitleForAnalytics();
				break;
			}
			case 15: {
				playTrack(position);

				getAnalyticsEventName();
				getActivityTitleForAnalytics();
				break;
			}
			// Pause and stop (groups 16 and 17) act only when the row is the current track of the
			// playlist the service is playing; other rows are ignored.
			case 16: {
				if(audioService != null && playlist != null) {
					if(playlist.isSameAs(audioService.getPlaylist())) {
						if(playlist.isCurrentIndex(position)) {
							audioService.playerType = 3;
							audioService.setAutoPlay(false);
							Intent intent = new Intent(audioService.getPauseAction(), null, Shoutcastradio_1582649277_d053023625.this,
									audioService.getClass());
							startService(intent);
						}
					}
				}
				break;
			}
			case 17: {
				if(audioService != null && playlist != null) {
					if(playlist.isSameAs(audioService.getPlaylist())) {
						if(playlist.isCurrentIndex(position)) {
							audioService.playerType = 3;
							audioService.setAutoPlay(false);
							Intent intent = new Intent(audioService.getStopAction(), null, Shoutcastradio_1582649277_d053023625.this,
									audioService.getClass());
							startService(intent);
						}
					}
				}
				break;
			}
			// Rewinds to the start: the current track is seeked to 0 in the service, and the cache
			// position for the row's URI is set to 0 when the cache service is bound. The rows are
			// redrawn only if something was reset.
			case 18: {
				if(audioService != null && playlist != null) {
					boolean reset = false;
					if(playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.playerType = 3;
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if(audioCacheService != null) {
							audioCacheService.setIndex(playlist.getUri(position), 0);
						}
						reset = true;
					} else if(audioCacheService != null) {
						audioCacheService.setIndex(playlist.getUri(position), 0);
						reset = true;
					}

					if(reset) {
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if(adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			}
			// Deletes the cached file through the bound cache service or a DELETE intent.
			case 19: {
				if(playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if(audioItem != null) {
						if(audioCacheService != null) {
							audioCacheService.deleteCache(audioItem.uri);
						} else {
							Intent intent = new Intent("com.mivorio.dev854418.app973990.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev854418.app973990.extra.FROM_URI", audioItem.uri);
							startService(intent);
						}
					}
				}
				break;
			}
			default: {
				handled = super.onContextItemSelected(item);
				break;
			}
		}

		return handled;
	}

	/**
	 * Remembers the request, then checks storage permission. If granted, the ringtone service
	 * starts immediately with type 1→1, 2→2 or 3→4 (the values getSoundTypeName accepts) and the
	 * pending request is cleared. Otherwise a rationale dialog or the system prompt asks, and
	 * onRequestPermissionsResult continues with the stored position.
	 */
	private void setTrackAsSound(int ringtoneType, int position) {
		pendingPermissionRequest = ringtoneType;
		pendingPermissionValue = position;

		int storagePermission = ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if(storagePermission != PackageManager.PERMISSION_GRANTED) {
			if(ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				String promptMsg = getString(R.string.file_save_permission_request);
				showPermissionDialog(promptMsg, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch(which) {
							case DialogInterface.BUTTON_NEGATIVE:
								pendingPermissionRequest = -1;
								pendingPermissionValue = -1;
								break;
							// The sound type doubles as the request code, so
							// onRequestPermissionsResult cases 1 to 3 map back to the chosen
							// sound.
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Shoutcastradio_1582649277_d053023625.this,
										new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
										pendingPermissionRequest);
								break;
							default:
								pendingPermissionRequest = -1;
								pendingPermissionValue = -1;
								break;
						}
					}
				}, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						pendingPermissionRequest = -1;
						pendingPermissionValue = -1;
					}
				});
			} else {
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						ringtoneType);
				// Callback onRequestPermissionsResult interface
			}
		} else {
			switch(ringtoneType) {
				case 1: startSetRingtoneService(position, 1); break;
				case 2: startSetRingtoneService(position, 2); break;
				case 3: startSetRingtoneService(position, 4); break;
				default: break;
			}

			pendingPermissionRequest = -1;
			pendingPermissionValue = -1;
		}
	}

	/**
	 * OK and Cancel share one click listener, which tells them apart by the which argument;
	 * dismissing the dialog goes to the separate cancel listener.
	 */
	private void showPermissionDialog(String message, DialogInterface.OnClickListener clickListener,
									  DialogInterface.OnCancelListener cancelListener) {
		new AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, clickListener)
				.setNegativeButton(android.R.string.cancel, clickListener)
				.setOnCancelListener(cancelListener)
				.create()
				.show();
	}

	/**
	 * Request codes 1 to 3 are the sound types set by setTrackAsSound; a grant starts the ringtone
	 * service with the stored position and the mapped type. The pending pair is cleared afterwards
	 * in every case, including denial and unknown codes.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		switch(requestCode) {
			case 1: {
				if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					startSetRingtoneService(pendingPermissionValue, 1);
				}
				break;
			}
			case 2: {
				if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					startSetRingtoneService(pendingPermissionValue, 2);
				}
				break;
			}
			case 3: {
				if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					startSetRingtoneService(pendingPermissionValue, 4);
				}
				break;
			}
			default: {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
			}
		}

		pendingPermissionRequest = -1;
		pendingPermissionValue = -1;
	}

	/**
	 * Opens the system write-settings screen for this package with request code 50;
	 * onActivityResult resumes the stored request when access was granted.
	 */
	private void requestWriteSettingsPermission(int ringtoneType, int position) {
		pendingPermissionRequest = ringtoneType;
		pendingPermissionValue = position;

		String promptMsg = getString(R.string.write_settings_permission_request);
		showPermissionDialog(promptMsg, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case DialogInterface.BUTTON_NEGATIVE:
						pendingPermissionRequest = -1;
						pendingPermissionValue = -1;
						break;
					case DialogInterface.BUTTON_POSITIVE:
						Intent write_settings_intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
						write_settings_intent.setData(Uri.parse("package:com.mivorio.dev854418.app973990"));
						startActivityForResult(write_settings_intent, 50);
						break;
					default:
						pendingPermissionRequest = -1;
						pendingPermissionValue = -1;
						break;
				}
			}
		}, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				pendingPermissionRequest = -1;
				pendingPermissionValue = -1;
			}
		});
	}

	/**
	 * Before API 23 no runtime grant exists, so the answer is true.
	 */
	private boolean canWriteSettings() {
		boolean writeSettings = true;
		if(Build.VERSION.SDK_INT >= 23) {
			writeSettings = Settings.System.canWrite(this);
		}
		return writeSettings;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returning from the write settings screen
		if(requestCode == 50) {
			// Access granted: setTrackAsSound runs with the stored pair, which then goes on to the
			// storage permission check. Access still denied: the pending pair is dropped.
			if(canWriteSettings()) {
				if(pendingPermissionRequest != -1 && pendingPermissionValue != -1) {
					setTrackAsSound(pendingPermissionRequest, pendingPermissionValue);
				}
			} else {
				pendingPermissionRequest = -1;
				pendingPermissionValue = -1;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	///////////////////////////////////////////////////////////////////////////////////
	// TRACK INFO
	///////////////////////////////////////////////////////////////////////////////////

	final static int DIALOG_TRACK_INFO = 2;
	/**
	 * Dialog ids for showDialog, onCreateDialog and onPrepareDialog.
	 */
	final static int DIALOG_PROGRESS = 3;
	
	/**
	 * Text shown by the track info dialog; prepareTrackInfo fills these, onSaveInstanceState keeps
	 * them, and onPrepareDialog hides any section whose text is empty.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	/**
	 * Item whose info is being fetched; non-null while a request is in flight, and saved as a
	 * Parcelable so a recreated activity knows a fetch was under way.
	 */
	AudioItem trackInfoItem;
	/**
	 * The running info task, kept so the progress dialog's cancel and onDestroy can stop it.
	 */
	BackgroundTask trackInfoTask;
	/**
	 * Compared by isNewHtml and saved under "LastBad7Html"; volatile so a value written by another
	 * thread is seen here.
	 */
	volatile String lastBadHtml;

	/**
	 * Ends the fetch: the task and item references are cleared at once, and the rest is posted to
	 * the main thread, which closes the progress dialog, fills the text fields and shows the info
	 * dialog.
	 */
	void prepareTrackInfo(final AudioItem item, final StreamStats streamStats) {
		trackInfoTask = null;
		trackInfoItem = null;

		if(handler != null) handler.post(new Runnable() {
			@Override
			public void run() {
				removeDialog(DIALOG_PROGRESS);

				// Stream stats are used only when not null and not the StreamStats.empty()
				// instance (compared by identity). Example: item title "Station A" and song "Tune"
				// give "Station A", two line separators, then "Tune".
				if(streamStats != null && streamStats != StreamStats.empty()) {
					String separator = System.getProperty("line.separator");
					if(streamStats.getSongTitle().length() > 0) {
						trackInfoTitle = item.title + separator + separator + streamStats.getSongTitle();
					} else {
						trackInfoTitle = item.title;
					}
					// Lists online or offline status (any non-zero status counts as online),
					// current and unique listeners, peak, maximum and bitrate, one per line.
					trackInfoShoutcast = getString(streamStats.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + separator +
							getString(R.string.metadata_current_listeners, streamStats.currentListeners, streamStats.uniqueListeners) + separator +
							getString(R.string.metadata_peak_listeners, streamStats.peakListeners) + separator +
							getString(R.string.metadata_max_listeners, streamStats.maxListeners) + separator +
							getString(R.string.metadata_bitrate, streamStats.bitrate);
				} else {
					trackInfoTitle = item.title;
					trackInfoShoutcast = "";
				}
				// Artist, album and year are cleared so their sections are hidden.
				trackInfoArtist = "";
				trackInfoAlbum = "";
				trackInfoYear = "";
				trackInfoDescription = item.description;
				trackInfoScrollY = 0;

				showingTrackInfo = true;
				showDialog(Shoutcastradio_1582649277_d053023625.DIALOG_TRACK_INFO);
				isNewHtml(item.uri);
			}
		});
	}
	
    /**
     * True for any non-null string that differs from lastBadHtml; null is never new. With
     * lastBadHtml null, every non-null URI counts as new.
     */
    private boolean isNewHtml(String html) {
    	boolean newHtml = html != null && !html.equals(lastBadHtml);
    	return newHtml;
    }
	
	/**
	 * True while the info dialog is meant to be visible; OK and cancel clear it, and it is saved
	 * so the dialog state survives recreation.
	 */
	boolean showingTrackInfo;
	/**
	 * Kept so onPrepareDialog can fill the dialog and onSaveInstanceState can read its scroll
	 * offset.
	 */
	private View trackInfoView;
	
	/**
	 * Managed dialogs are created once per id and then reused, so the inflated info view stays the
	 * same until the dialog is removed.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch(id) {
			case DIALOG_TRACK_INFO: {
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				dialog = builder
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								showingTrackInfo = false;
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								showingTrackInfo = false;
							}
						})
						.create();
				break;
			}
			case DIALOG_PROGRESS: {
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				// Cancelling the progress dialog stops the running task, forgets the item and
				// removes the dialog so the next request creates a fresh one.
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if(trackInfoTask != null) {
							trackInfoTask.cancel(true);
							trackInfoTask = null;
							trackInfoItem = null;
							removeDialog(DIALOG_PROGRESS);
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
	 * For the info dialog, each section's heading, divider and text are shown or hidden together
	 * depending on whether the text is empty. For the progress dialog, this is where the fetch for
	 * trackInfoItem is started.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if(id == DIALOG_TRACK_INFO) {
			if(showingTrackInfo && trackInfoView != null) {
				// The title row is always shown, with a placeholder string when there is no title.
				TextView titleTextView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if(titleTextView != null) {
					if(trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleTextView.setText(trackInfoTitle);
					} else {
						titleTextView.setText(getString(R.string.track_has_no_title));
					}
				}
	
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistTextView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if(trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if(artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if(artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if(artistTextView != null) {
						artistTextView.setText(trackInfoArtist);
						artistTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if(artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if(artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if(artistTextView != null) {
						artistTextView.setVisibility(View.GONE);
					}
				}
	
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumTextView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if(trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if(albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if(albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if(albumTextView != null) {
						albumTextView.setText(trackInfoAlbum);
						albumTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if(albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if(albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if(albumTextView != null) {
						albumTextView.setVisibility(View.GONE);
					}
				}
	
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearTextView = (TextView)trackInfoView.findViewById(R.id.year_text);
				if(trackInfoYear != null && trackInfoYear.length() > 0) {
					if(yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if(yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if(yearTextView != null) {
						yearTextView.setText(trackInfoYear);
						yearTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if(yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if(yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if(yearTextView != null) {
						yearTextView.setVisibility(View.GONE);
					}
				}
	
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastTextView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if(shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if(shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if(shoutcastTextView != null) {
						shoutcastTextView.setText(trackInfoShoutcast);
						shoutcastTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if(shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if(shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if(shoutcastTextView != null) {
						shoutcastTextView.setVisibility(View.GONE);
					}
				}
	
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionTextView = (TextView)trackInfoView.findViewById(R.id.description_text);
				if(trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if(descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if(descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if(descriptionTextView != null) {
						descriptionTextView.setText(trackInfoDescription);
						descriptionTextView.setVisibility(View.VISIBLE);
	
						// Restore the saved scroll position once the view is laid out
						final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						// The scroll is posted so it runs after the new text has been laid out;
						// scrolling before layout would have no content to move through.
						if(scrollView != null) {
							scrollView.post(new Runnable() {
								@Override
								public void run() {
									scrollView.scrollTo(0, trackInfoScrollY);
								}
							});
						}
					}
				} else {
					if(descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if(descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if(descriptionTextView != null) {
						descriptionTextView.setVisibility(View.GONE);
					}
				}
			}
		} else if(id == DIALOG_PROGRESS) {
			// Picks the fetch by item type: live streams query stream statistics, assets read the
			// packaged file and other items are read remotely. With no item, an error runnable is
			// posted instead.
			final AudioItem item = trackInfoItem;
			if(item != null) {
				if(item.type.isLiveStream()) {
					// Get info on the Shoutcast stream
					if(isNewHtml(item.uri)) {
						// A URI equal to lastBadHtml is not queried again; empty stats are shown
						// right away instead.
						trackInfoItem = item;

						Shoutcastradio_1582649277_d053023625_StreamInfoListener streamListener = new Shoutcastradio_1582649277_d053023625_StreamInfoListener(this, item);
						StreamInfoTask streamInfoTask = new StreamInfoTask(streamListener);
						trackInfoTask = streamInfoTask;
						streamInfoTask.execute(item.uri);
					} else {
						prepareTrackInfo(item, StreamStats.empty());
					}
				} else {
					trackInfoItem = item;

					Shoutcastradio_1582649277_d053023625_TrackDetailsListener trackInfoListener = new Shoutcastradio_1582649277_d053023625_TrackDetailsListener(this, item);
					if(item.isAsset()) {
						AssetInfoTask assetInfoTask = new AssetInfoTask(trackInfoListener);
						trackInfoTask = assetInfoTask;
						try {
							String fileName = item.uri;
							String folder = playlist != null ? playlist.folder : null;
							// The asset path is prefixed with the playlist folder when one is set:
							// folder "music" and file "a.mp3" open "music/a.mp3", an empty or
							// missing folder opens "a.mp3".
							String path = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
							assetInfoTask.execute(getAssets().openFd(path));
						} catch (IOException e) {
							// If the asset cannot be opened, the fetch state is cleared and the
							// item's own details are posted for display.
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;

							if(handler != null) handler.post(new Shoutcastradio_1582649277_d053023625_ShowItemInfo(this, item));
						}
					} else {
						// Fetch the track info from the remote file
						RemoteInfoTask remoteInfoTask = new RemoteInfoTask(trackInfoListener);
						trackInfoTask = remoteInfoTask;
						remoteInfoTask.execute(item.uri);
					}
				}
			} else {
				if(handler != null) handler.post(new Shoutcastradio_1582649277_d053023625_ShowTrackInfoError(this));
			}
		}
	}

	///////////////////////////////////////////////////////////////////////////////////
	// MUSIC/RADIO CONTROLS
	///////////////////////////////////////////////////////////////////////////////////

	private ServiceConnection audioServiceConnection = new ServiceConnection()
	{
		// Keeps the service reference, refreshes the display, restarts the blink if the service is
		// paused on this playlist, then reconciles playlists and finally runs any auto-play
		// request.
		@Override
		public void onServiceConnected(ComponentName className, IBinder iBinder) {
			ServiceBinder binder = (ServiceBinder)iBinder;
			audioService = (AudioService)binder.serviceReference.get();
			serviceBound = true;

			updateNowPlaying();

			// Make the pause button keep blinking
			if(audioService != null && isServiceOnCurrentPlaylist()) {
				if(audioService.getPlaybackState() == PlaybackState.Paused) {
					if(blinker != null) {
						blinker.start();
					}
				}
			}

			// Make sure our state is in sync with the service's
			if(playlist != null && audioService != null) {
				Playlist servicePlaylist = audioService.getPlaylist();
				// If the service already holds a non-empty playlist that is the same as ours, its
				// instance replaces the activity's so both share one current index and state; a
				// different non-empty playlist is left untouched.
				if(servicePlaylist != null && servicePlaylist.size() != 0) {
					boolean samePlaylist = playlist.isSameAs(servicePlaylist);
					if(samePlaylist) {
						playlist = servicePlaylist;
						audioService.playerType = 3;
						audioService.setAutoPlay(false);

						PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
						if(adapter != null) adapter.setPlaylist(servicePlaylist);
					}
				} else {
					// The service has no playlist yet, so give it ours
					audioService.setPlaylist(playlist);
					// A service with no playlist or an empty one receives the activity's playlist.
					audioService.playerType = 3;
					audioService.setAutoPlay(false);
				}

				// Is there an auto play request
				if(autoPlayTrackIndex >= 0) {
					// An explicit auto-play index plays here without the stopped-or-paused check
					// that refreshTrackList applies.
					playTrack(autoPlayTrackIndex);
					autoPlayTrackIndex = -1;
					autoPlayPending = false;
				}
				// Or is autoplay pending (playlist manager is loading or expanding)
				else if(autoPlayPending) {
					if(audioService.isStopped() || (audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist()))) {
						playTrack(0);
					}
					autoPlayPending = false;
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			// Only the flag is cleared; the audioService reference is kept.
			serviceBound = false;
		}
	};

	private ServiceConnection cacheServiceConnection = new ServiceConnection()
	{
		// On connect, the cache service merges "audio_cache.dat" into its data and deletes it,
		// then switches to this activity's own cache file.
		@Override
		public void onServiceConnected(ComponentName arg0, IBinder iBinder) {
			ServiceBinder binder = (ServiceBinder)iBinder;
			audioCacheService = (AudioCacheService)binder.serviceReference.get();
			cacheServiceBound = true;

			audioCacheService.mergeAndDelete("audio_cache.dat");
			audioCacheService.setCurrentFile("Shoutcastradio_1582649277_d053023625_cache.dat");
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			cacheServiceBound = false;
			// Also drops the playlist loader reference when the cache service goes away.
			itemLoader = null;
		}
	};

	/**
	 * Handles broadcasts from the audio service; everything is ignored unless the service is
	 * playing this activity's playlist.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if(!isServiceOnCurrentPlaylist()) {
				return;
			}

			if("com.mivorio.dev854418.app973990.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.mivorio.dev854418.app973990.extra.STATE");
				intent.getIntExtra("com.mivorio.dev854418.app973990.extra.PLAYER_TYPE", 0);
				
				// The STATE extra must name a PlaybackState constant; valueOf throws for unknown
				// names.
				PlaybackState newState = PlaybackState.valueOf(stateName);
				switch(newState) {
					case Preparing: {
						if(audioService != null) {
							String title = audioService.getNowPlayingText();
							setTrackTitle(title);
						}
						// true puts the pause button in place of play (see setPlayPauseVisible);
						// Preparing also stops any blink and resets the bar and time.
						setPlayPauseVisible(true);
						
						if(blinker != null) {
							if(currentTimeView != null) {
								blinker.stop();
								currentTimeView.setVisibility(View.VISIBLE);
							}
						}
						if(seekBar != null) {
							seekBar.setProgress(0);
						}
						setTimeText("0:00");
						break;
					}
					case Playing: {
						updateNowPlaying();
						
						setPlayPauseVisible(true);

						if(blinker != null) {
							if(currentTimeView != null) {
								blinker.stop();
								currentTimeView.setVisibility(View.VISIBLE);
							}
						}
						break;
					}					
					// Paused shows the play button and starts the blinking time text.
					case Paused: {
						setPlayPauseVisible(false);

						if(blinker != null) {
							blinker.start();
						}
						
						break;
					}					
					// The seek bar is looked up again here because onStop nulls it. The title is
					// blanked unless it already shows the no_track text.
					case Stopped: {
						if(seekBar == null) {
							seekBar = (SeekBar)findViewById(R.id.seekbar);
						}
						if(seekBar != null) {
							seekBar.setProgress(0);
						}
						setTimeText("0:00");
						
						setPlayPauseVisible(false);

						if(blinker != null) {
							if(currentTimeView != null) {
								blinker.stop();
								currentTimeView.setVisibility(View.VISIBLE);
							}
						}
						
						if(statusText != null && !statusText.equals(getString(R.string.no_track))) {
							String title = "";
							setTrackTitle(title);
						}
						break;
					}
					default:
						break;
				}

				// Rows are redrawn after each state change so their per-track state reflects the
				// new playback state.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if(adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if("com.mivorio.dev854418.app973990.broadcast.POSITION_CHANGED".equals(action)) {
				// A missing SEEK_POSITION extra is read as 0.
				if(seekBar != null) {
					int position = intent.getIntExtra("com.mivorio.dev854418.app973990.extra.SEEK_POSITION", 0);
					seekBar.setProgress(position);
					setTimeText(TimeFormatter.format(position));
				} else {
					int position = intent.getIntExtra("com.mivorio.dev854418.app973990.extra.SEEK_POSITION", 0);
					setTimeText(TimeFormatter.format(position));
				}
			}
			else if("com.mivorio.dev854418.app973990.broadcast.TRACK_CHANGED".equals(action)) {
			}
			else if("com.mivorio.dev854418.app973990.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// Empty text becomes the no_track string. While the service is stopped and the
				// current title is not no_track, the text is blanked, matching the Stopped
				// handling above.
				String nowPlayingText = intent.getStringExtra("com.mivorio.dev854418.app973990.extra.NOW_PLAYING_TEXT");
				if(nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = getString(R.string.no_track);
				} else {
					if(audioService != null && audioService.getPlaybackState() == PlaybackState.Stopped) {
						if(statusText != null && !statusText.equals(getString(R.string.no_track))) {
							nowPlayingText = "";
						}
					}
				}
				setTrackTitle(nowPlayingText);
			}
			else if("com.mivorio.dev854418.app973990.broadcast.ERROR".equals(action)) {
				// The error message replaces the title; a null message is ignored.
				String message = intent.getStringExtra("com.mivorio.dev854418.app973990.extra.ERROR_MESSAGE");
				if(message != null) {
					setTrackTitle(message);
				}
			}
		}
	}

	///////////////////////////////////////////////////////////////////////////////////
	// CACHE SERVICE
	///////////////////////////////////////////////////////////////////////////////////

	public class AudioCacheServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}
	
    /**
     * Reconciles the cache service's records for every playlist item with the files on disk and
     * with what the audio service is doing, then redraws the list if anything changed. The
     * activity field has to be set before execute, and doInBackground reads the activity's fields
     * from the background thread.
     */
    final class CacheSyncTask extends AsyncTask {
		Shoutcastradio_1582649277_d053023625 activity;

		@Override
		protected final void onPostExecute(Object synced_) {
			boolean synced = (Boolean)synced_;
			
			// The redraw is skipped after cancellation, and also when nothing changed.
			if(!isCancelled() && synced) {
				if(activity.recyclerView != null) {
					RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
					if(adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
		
		@Override
		protected final Object doInBackground(Object[] params) {
			// Becomes true whenever a cache record is changed, which is what makes onPostExecute
			// redraw the list.
			boolean synced = false;

			if(activity.playlist != null && activity.audioCacheService != null) {
				boolean cachingEnabled = CachePolicy.isCachingEnabled();
				boolean downloadEnabled = CachePolicy.isAutoDownloadEnabled();

				if(activity.audioService != null) {
					boolean serviceViewingCurrentPlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());

					// When the service is on another playlist, a placeholder item is compared
					// against each playlist item instead of the service's current one.
					AudioItem serviceItem = serviceViewingCurrentPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();

					int numTracks = activity.playlist.size();
					// isCancelled is checked on every pass so onStop's cancel ends the loop early.
					for(int i = 0; i < numTracks && !isCancelled(); i++) {
						AudioItem item = activity.playlist.getItem(i);
						if(item == null) continue;

						String url = item.uri;

						boolean itemMatchesServiceItem = item.isSameAs(serviceItem);

						// First make sure the cached state matches the files that are really there
						if(activity.audioCacheService.hasItem(url)) {
							CacheItem cacheItem = activity.audioCacheService.getCacheItem(url);
							
							// A pinned entry whose file is missing is unpinned. When caching is
							// disabled the file is not checked and counts as missing, so every
							// pinned entry is unpinned.
							if(cacheItem.pinned) {
								boolean fileExists = false;
								if(cachingEnabled && activity.audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
									String path = activity.audioCacheService.getFilePath(cacheItem.fileName);
									File f = new File(path);
									fileExists = f.exists();
								}
								if(!fileExists) {
									activity.audioCacheService.setFlag(url, false);
									synced = true;
								}
							} else if(cacheItem.state == CacheState.DOWNLOADED) {
								// A downloaded entry is pinned if its file exists and reset to
								// NONE if not; with caching disabled it is reset to NONE. Both
								// outcomes count as a change.
								boolean fileExists = false;
								if(cachingEnabled && activity.audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
									String path = activity.audioCacheService.getFilePath(cacheItem.fileName);
									File f = new File(path);
									fileExists = f.exists();
								}
								if(!fileExists) {
									activity.audioCacheService.setState(url, CacheState.NONE);
								} else {
									activity.audioCacheService.setFlag(url, true);
								}
								synced = true;
							}
								
							CacheState cacheState = cacheItem.state;
							
							// With auto-download enabled, entries still QUEUED are queued again
							// unless they are not downloadable or are live streams.
							if(downloadEnabled && cacheState == CacheState.QUEUED) {
								if(item.isDownloadable() && !item.type.isLiveStream()) {
									// Re-add the file to the download queue
									activity.audioCacheService.startDownload(item.uri);
								}
							} else if(cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
								// Are they still playing or streaming?
								if(!serviceViewingCurrentPlaylist || !itemMatchesServiceItem) {
									// An entry still marked PLAYING or STREAMING that is not the
									// service's current item is set to STOPPED.
									activity.audioCacheService.setState(url, CacheState.STOPPED);
									synced = true;
								}
							}
						}

						// Then mark the item the service is playing
						if(serviceViewingCurrentPlaylist && itemMatchesServiceItem) {
							// The service's current item is marked STREAMING, PLAYING or PAUSED;
							// any other service state skips the item without counting a change.
							if(activity.audioService.isPlaying()) {
								if(activity.audioService.isStreaming()) {
									activity.audioCacheService.setState(url, CacheState.STREAMING);
								} else {
									activity.audioCacheService.setState(url, CacheState.PLAYING);
								}
							} else if(activity.audioService.isPaused()) {
								activity.audioCacheService.setState(url, CacheState.PAUSED);
							} else {
								continue;
							}
							synced = true;
						}
					}
				} else {
					// Without a service connection only the on-disk checks run; play states are
					// left untouched.
					int numTracks = activity.playlist.size();
					for(int i = 0; i < numTracks && !isCancelled(); i++) {
						AudioItem item = activity.playlist.getItem(i);
						if(item == null) continue;

						String url = item.uri;

						if(activity.audioCacheService.hasItem(url)) {
							CacheItem cacheItem = activity.audioCacheService.getCacheItem(url);
							
							if(cacheItem.pinned) {
								boolean fileExists = false;
								if(cachingEnabled && activity.audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
									String path = activity.audioCacheService.getFilePath(cacheItem.fileName);
									File f = new File(path);
									fileExists = f.exists();
								}
								if(!fileExists) {
									activity.audioCacheService.setFlag(url, false);
									synced = true;
								}
							} else if(cacheItem.state == CacheState.DOWNLOADED) {
								boolean fileExists = false;
								if(cachingEnabled && activity.audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
									String path = activity.audioCacheService.getFilePath(cacheItem.fileName);
									File f = new File(path);
									fileExists = f.exists();
								}
								if(!fileExists) {
									activity.audioCacheService.setState(url, CacheState.NONE);
								} else {
									activity.audioCacheService.setFlag(url, true);
								}
								synced = true;
							}
						}
					}
				}
			}
			
			return synced;
		}

		@Override
		protected final void onCancelled() {
		}
		
    }

	///////////////////////////////////////////////////////////////////////////////////
	// RINGTONE
	///////////////////////////////////////////////////////////////////////////////////

	public class SetRingtoneReceiver extends BroadcastReceiver
	{
		/**
		 * Both ringtone service results are matched, but neither leads to any action here.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if("com.mivorio.dev854418.app973990.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if("com.mivorio.dev854418.app973990.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}

	/**
	 * Devices without a phone radio report PHONE_TYPE_NONE; when the telephony service is
	 * unavailable the device is assumed to have one.
	 */
	private boolean isTelephonyAvailable() {
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		if(telephonyManager != null) {
			return (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
		}
		return true;
	}

	/**
	 * Checks, in order: external storage mounted, a playlist, a valid row, not a live stream, and
	 * a phone radio for type 1. Each failure shows its own toast; only when all pass does
	 * SetRingtoneService receive the item, the playlist folder and the type.
	 */
	private void startSetRingtoneService(int position, int ringtoneType) {
		if(Shoutcastradio_1582649277_d053023625.isExternalStorageMounted()) {
			if(playlist != null) {
				AudioItem item = null;
				if(playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if(item != null) {
					if(item.type.isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, 
								getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					} else if(!isTelephonyAvailable() && ringtoneType == 1) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev854418.app973990.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.mivorio.dev854418.app973990.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
						intent.putExtra("com.mivorio.dev854418.app973990.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					}
				} else {
					String msg = getString(R.string.error_could_not_get_selected_item);
					Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
				}
			} else {
				String msg = getString(R.string.error_no_playlist);
				Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
			}
		} else {
			String msg = getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(ringtoneType));
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Accepts only types 1, 2 and 4 and throws for any other value, so callers must pass the
	 * mapped type.
	 */
	private String getSoundTypeName(int ringtoneType) {
		switch(ringtoneType) {
			case 1: return getString(R.string.ringtone);
			case 2: return getString(R.string.notification_sound);
			case 4: return getString(R.string.alarm_sound);
			default: throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
	}
	
	private static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
	
	/**
	 * Builds "title (album, artist, year)" with only the parts that are present, then appends the
	 * URI when it is shareable, and wraps the result in the listening_to string. Example: title
	 * "Song", no album, artist "Band", year "1999" gives "Song (Band, 1999)".
	 */
	private String getListeningToText(AudioItem item) {
		String shareText = "";
		if(item != null) {
			String title = item.title;
			if(title != null && title.length() > 0) {
				String album = item.album;
				String artist = item.artist;
				String year = item.year;

				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;

				if(hasAlbum || hasArtist || hasYear) {
					title = title + " (";
					if(hasAlbum) {
						title = title + album;
						if(hasArtist) {
							title = title + ", " + artist;
						}
						if(hasYear) {
							title = title + ", " + year;
						}
					} else {
						if(hasArtist) {
							title = title + artist;
							if(hasYear) {
								title = title + ", " + year;
							}
						} else if(hasYear) {
							title = title + year;
						}
					}
					title = title + ")";
				}

				shareText = title;
				if(item.isUriShareable()) {
					if(shareText.length() > 0) shareText += " ";
					shareText = shareText + item.uri;
				}
			} else {
				// Without a title, the URI alone is used when it is non-empty.
				String url = item.uri;
				if(url != null && url.length() > 0) {
					shareText = item.uri;
				}
			}
		}

		// Returns "" when there is nothing to share, so callers can test for length 0 and fall
		// back to the app name.
		return shareText.length() > 0 ? getString(R.string.listening_to, shareText) : "";
	}

	/////////////////////////////////////////////////////////////////////////////////
	// PLAYBACK 
	/////////////////////////////////////////////////////////////////////////////////

	@Override
	public void onClick(View view) {
		// Play, pause and stop require a connected service and act through its action intents.
		// Previous and next go through the service only when it is playing this playlist;
		// otherwise they just move the local current index and redraw the rows. Shuffle and repeat
		// cycle their stored modes.
		if(view == null) return;

		int id = view.getId();
		if(id == R.id.play) {
			if(audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.playerType = 3;

				String action = audioService.getPlayAction();
				Intent intent = new Intent(action, null, Shoutcastradio_1582649277_d053023625.this,
						audioService.getClass());
				// Play resumes at the playlist's current index, or at 0 without a playlist.
				intent.putExtra("com.mivorio.dev854418.app973990.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
				intent.putExtra("com.mivorio.dev854418.app973990.extra.PLAYER_TYPE", 3);
				startService(intent);

				getAnalyticsEventName();
				getActivityTitleForAnalytics();
			}
		}
		else if(id == R.id.pause) {
			if(audioService != null) {
				Intent intent = new Intent(audioService.getPauseAction(), null, Shoutcastradio_1582649277_d053023625.this,
						audioService.getClass());
				startService(intent);
			}
		}
		else if(id == R.id.stop) {
			if(audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, Shoutcastradio_1582649277_d053023625.this,
						audioService.getClass());
				startService(intent);
			}
		}
		else if(id == R.id.prev) {
			if(isServiceOnCurrentPlaylist()) {
				Intent intent = new Intent(audioService.getPreviousAction(), null, Shoutcastradio_1582649277_d053023625.this,
						audioService.getClass());
				startService(intent);
			} else if(playlist != null) {
				playlist.previous();
				
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if(adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else if(id == R.id.next) {
			if(isServiceOnCurrentPlaylist()) {
				Intent intent = new Intent(audioService.getNextAction(), null, Shoutcastradio_1582649277_d053023625.this,
						audioService.getClass());
				startService(intent);
			} else if(playlist != null) {
				playlist.advance(AdvanceReason.MANUAL);
				
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if(adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else if(id == R.id.indicator_shuffle) {
			// Toggles between SEQUENTIAL and SHUFFLE based on getShuffleMode, so the stored
			// preference decides the starting point.
			if(getShuffleMode() == ShuffleMode.SEQUENTIAL) {
				setShuffleMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			} else {
				setShuffleMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
		}
		else if(id == R.id.indicator_repeat) {
			// Cycles from the stored preference rather than the playlist field: OFF → ONE_TRACK →
			// ALL_TRACKS → OFF, with a toast for each step.
			RepeatMode repeatMode = RepeatMode.valueOf(getPrefs().getString("REPEAT_MODE", RepeatMode.OFF.name()));

			switch(repeatMode) {
				case OFF: {
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				}
				case ONE_TRACK: {
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				}
				case ALL_TRACKS: {
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				}
				default:
					break;
			}
		}
	}

	/**
	 * Expanding the refresh item's action view shows the progress; if the menu has not been built
	 * yet, the flag makes onCreateOptionsMenu start it.
	 */
	private void updateRefreshAction() {
		if(refreshMenuItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
			startProgressWhenReady = false;
		} else {
			// The menu is not ready yet; start the progress once it is
			startProgressWhenReady = true;
		}
	}

	private void hideRefreshAction() {
		if(refreshMenuItem != null) android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
		startProgressWhenReady = false;
	}
	
	/**
	 * Syncs the title, time, progress loop and play/pause buttons with the service; nothing
	 * happens unless the service is playing this activity's playlist.
	 */
	private void updateNowPlaying() {
		// User could have selected a track from another playlist
		if(audioService != null && isServiceOnCurrentPlaylist()) {
			if(audioService.hasTrack()) {
				// The title is pulled from the service only when no title view is cached, which
				// after onStop or playTrack is the case.
				if(trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}

				int pos = audioService.getPosition();
				if(pos != -1) {
					setTimeText(TimeFormatter.format(pos));
				} else {
					setTimeText("0:00");
				}

				// The pending updater is removed before posting so repeated calls keep a single
				// once-a-second loop.
				if(audioService.isPlaying() && currentTimeView != null) {
					currentTimeView.removeCallbacks(progressUpdater);
					currentTimeView.postDelayed(progressUpdater, 1000);
				}
			} else {
				setTimeText("0:00");
			}

			// Passing isPlaying shows the pause button while playing and the play button
			// otherwise.
			boolean showPlay = audioService.isPlaying();
			setPlayPauseVisible(showPlay);
		}
	}

	/**
	 * Asks the manager to read the JSON file if it is no older than the given age; it answers with
	 * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(long maxAgeMilliseconds) {
		Intent loadIntent = new Intent("com.mivorio.dev854418.app973990.Shoutcastradio_1582649277_d053023625.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1582649277_d053023625_PlaylistManager.class);
		loadIntent.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.FILENAME", "Shoutcastradio_1582649277_d053023625_playlist.json");
		loadIntent.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
		startService(loadIntent);
	}

	private void savePlaylist() {
		Intent saveIntent = new Intent("com.mivorio.dev854418.app973990.Shoutcastradio_1582649277_d053023625.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1582649277_d053023625_PlaylistManager.class);
		saveIntent.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.FILENAME", "Shoutcastradio_1582649277_d053023625_playlist.json");
		// The save intent carries only the file name, so the playlist has to be published to the
		// manager before the service starts.
		Shoutcastradio_1582649277_d053023625_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	}
	
	private void setPlayPauseVisible(boolean visibleState) {
		// The pause button appears only when asked and the service is on this playlist; in every
		// other case the play button is shown instead.
		boolean showPause = visibleState && isServiceOnCurrentPlaylist();

		if(playButton == null) playButton = (ImageButton)findViewById(R.id.play);
		if(playButton != null) {
			if(showPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		
		if(pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
		if(pauseButton != null) {
			if(showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Empty or null messages are skipped.
	 */
	private void showToast(String toastString) {
		if(toastString != null && toastString.length() > 0) {
			if(toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if(toast != null) {
				toast.setText(toastString);
				toast.show();
			}
		}
	}

	private void setTimeText(String newText) {
		if(currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if(currentTimeView != null) {
			currentTimeView.setText(newText);
		}
	}

	/**
	 * statusText is recorded before the view lookup, so the text is saved even when the title view
	 * is missing.
	 */
	private void setTrackTitle(String newText) {
		statusText = newText;

		if(trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if(trackTitleView != null) {
			trackTitleView.setText(newText);
		}
	}
	
    ///////////////////////////////////////////////////////////////////////////////////
	// PLAYLIST MANAGER 
	///////////////////////////////////////////////////////////////////////////////////

	private void syncServicePlaylist(Playlist newPlaylist) {
		// With no playlist in the service, the new playlist is simply handed over. Otherwise, if
		// the service's playlist differs in content from the activity's, the new one is adopted
		// only when it is the same playlist, with its current index moved to the track the service
		// is playing. The shown callers assign playlist = newPlaylist first, so both references
		// are one object here.
		if(audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if(servicePlaylist != null) {
				Playlist.checkState();
				if(!servicePlaylist.matches(playlist)) {
					if(!servicePlaylist.isSameAs(newPlaylist)) {
						return;
					}

					// Find the service's current track in the new playlist
					int index = servicePlaylist.getCurrentIndex();
					// The service's index is trusted only if it still points at the service's
					// current item. Example: index 4 with a different item at 4 makes the code
					// search the new playlist for the item, then for its URI, and -1 leaves the
					// new playlist's index unchanged.
					if(index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem serviceItem = audioService.getCurrentItem();
						if(serviceItem != null) {
							index = newPlaylist.indexOf(serviceItem);
							if(index == -1) {
								// Then by url
								index = newPlaylist.indexOfUri(serviceItem.uri);
							}
						} else {
							index = -1;
						}
					}

					if(newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The new playlist takes over the service's playback state so rows show the right
				// state.
				newPlaylist.playbackState = audioService.getPlaybackState();
			}
			audioService.setPlaylist(newPlaylist);
			audioService.playerType = 3;
		}
	}
	
	/**
	 * Handles the playlist manager's answers; the handling keeps the activity's playlist, the
	 * service and the list in step.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if("com.mivorio.dev854418.app973990.Shoutcastradio_1582649277_d053023625.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Computed before the playlist field is replaced, so it compares against the old
				// playlist; a service without a playlist also counts.
				boolean serviceViewingCurrentPlaylist = 
						audioService != null && 
						(audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));

				// The stored repeat and shuffle choices are reapplied because the loaded playlist
				// carries its own.
				RepeatMode repeatMode = RepeatMode.valueOf(getPrefs().getString("REPEAT_MODE", RepeatMode.OFF.name()));
				ShuffleMode shuffleMode = getShuffleMode();

				Playlist newPlaylist = Shoutcastradio_1582649277_d053023625_PlaylistManager.getCurrentPlaylist();
				if(newPlaylist != null) {
					playlist = newPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					// The service is synced before refreshTrackList so the list shows the correct
					// current track and any auto-play sees the updated service.
					syncServicePlaylist(playlist);

					// Refresh the list now that the current track is in sync
					refreshTrackList();

					// The loaded playlist is written back right away.
					savePlaylist();

					if(serviceViewingCurrentPlaylist) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}

					updateNowPlaying();

					if(audioService != null && isServiceOnCurrentPlaylist()) {
						if(audioService.getPlaybackState() == PlaybackState.Paused) {
							if(blinker != null) {
								blinker.start();
							}
						}
					}
				}
			}
			else if("com.mivorio.dev854418.app973990.Shoutcastradio_1582649277_d053023625.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// If the playlist could not be loaded, start the expansion process.
				startPlaylistExpansion();
			}
			else if("com.mivorio.dev854418.app973990.Shoutcastradio_1582649277_d053023625.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// Same steps as the loaded case without the save, since the expand request already
				// asked the manager to save.
				boolean serviceViewingCurrentPlaylist =
						audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));

				RepeatMode repeatMode = RepeatMode.valueOf(getPrefs().getString("REPEAT_MODE", RepeatMode.OFF.name()));
				ShuffleMode shuffleMode = getShuffleMode();

				Playlist newPlaylist = Shoutcastradio_1582649277_d053023625_PlaylistManager.getCurrentPlaylist();
				if(newPlaylist != null) {
					playlist = newPlaylist;

					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					syncServicePlaylist(playlist);

					// Refresh the list now that the current track is in sync
					refreshTrackList();

					if(serviceViewingCurrentPlaylist) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}
				}
				
				// The expansion has completed even if no playlist was found
				hideRefreshAction();
			}
			else if("com.mivorio.dev854418.app973990.Shoutcastradio_1582649277_d053023625.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			}
			else if("com.mivorio.dev854418.app973990.Shoutcastradio_1582649277_d053023625.PlaylistManager.broadcast.ERROR".equals(action)) {
				// The STATUS extra must name a PlaylistStatus constant; only ERROR_EXPANDING hides
				// the refresh progress, and the other statuses are only matched.
				String status = intent.getStringExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.STATUS");
				if(status != null) {
					PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
					switch(playlistStatus) {
						case ERROR_SAVING:
							break;
						case ERROR_LOADING: {
							break;
						}
						case ERROR_EXPANDING: {
							hideRefreshAction();
							break;
						}
						default:
							break;
					}
				}
			}
		}
	}
	
}
