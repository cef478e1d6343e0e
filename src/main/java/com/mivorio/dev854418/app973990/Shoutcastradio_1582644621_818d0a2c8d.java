/*
 * Runs a radio-station screen that plays a list of stations, shows them in a RecyclerView, and
 * drives a bound AudioService by sending it play, pause, stop and seek intents. The list is built
 * directly from resource arrays, or, when Playlist.isExpandable says so, loaded or expanded in the
 * background by the playlist manager service and delivered back through local broadcasts. onCreate
 * chooses how the playlist is obtained, and onStart binds the audio service and registers the
 * receivers. The service connection and the playlist-manager receiver both reconcile the
 * activity's playlist field with the service's playlist and trigger any pending autoplay. onStop
 * saves the playlist, unbinds and unregisters, so each start/stop pair must stay balanced.
 * Track-info dialogs, sharing, caching actions and setting a track as a system sound hang off the
 * options and context menus.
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

import com.mivorio.dev854418.app973990.AudioService.PlaybackState;
import com.mivorio.dev854418.app973990.Playlist.AdvanceReason;
import com.mivorio.dev854418.app973990.Playlist.PlaylistSource;
import com.mivorio.dev854418.app973990.Playlist.RepeatMode;
import com.mivorio.dev854418.app973990.Playlist.ShuffleMode;

import java.io.File;
import java.io.IOException;

/**
 * The activity passes itself as the click, item-click and context-menu listener, both to the
 * control buttons and to every PlaylistAdapter it creates.
 */
public class Shoutcastradio_1582644621_818d0a2c8d extends MivorioActivity
        implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
	
	/**
	 * Static, so one checker is shared by every instance of this activity.
	 */
	private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();
	private static boolean defaultEnabled = true;
	
	
	@Override
	protected boolean isParentReachable() {
		// Reachability of the parent screen is decided by the shared checker using the "material"
		// key.
		return parentChecker.isReachable(this, "material");
	}
	
	@Override
	public String[] getParentClassNamesArray() {
		// The parent class names come from a string-array resource rather than from code.
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	
	/**
	 * The override has an empty body and does not call super, so any superclass handling of the
	 * user-leave hint is skipped for this screen.
	 */
	@Override
	protected void onUserLeaveHint() {
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}
	
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Shoutcastradio_1582644621_818d0a2c8d_activity_title);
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
	protected void setContentView() {
		setContentView(R.layout.audio_main);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	/**
	 * Builds the event name from the activity type: "Radio".toLowerCase() gives "radio", so the
	 * result is always "radio_event".
	 */
	private static String getEventName() {
		return "Radio".toLowerCase() + "_event";
	}
	
	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);

		// This must be set before onStart, which registers all three receivers through it.
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		
		setToolbarTitle(R.string.Shoutcastradio_1582644621_818d0a2c8d_activity_title);

        // The control bar is a ViewStub, so the play, pause and stop buttons do not exist until it
        // is inflated here. The button lookups below therefore have to come after this block.
        ViewStub stubToInflate = (ViewStub) findViewById(R.id.music_controls);
        if (stubToInflate != null) {
            stubToInflate.setLayoutResource(R.layout.radio_controls);
            // With NO_ID the stub does not override the inflated root's id, so the views keep the
            // ids declared in radio_controls.
            stubToInflate.setInflatedId(View.NO_ID);
            View inflated = stubToInflate.inflate();
            if (inflated == null) {
                stubToInflate.setVisibility(View.GONE);
            }
        }

        // The buttons are looked up only when still null, so a later lookup through
        // setPlayButtonVisible reuses the same references.
        if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        if (stopButton == null) {
			stopButton = (ImageButton)findViewById(R.id.stop);
		}
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }

        recyclerView = (RecyclerView)findViewById(R.id.recycler);
		// The code assumes the layout always contains R.id.recycler; many later methods call
		// recyclerView.getAdapter() without a null check.
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		// themeId starts at -1, which means the theme has not been looked up yet.
		if (themeId == -1) {
			themeId = AppInfo.getThemeId(this);
		}
		
        boolean haveTrackInfo = false;
        
        // These keys mirror those written in onSaveInstanceState; a missing key yields false, 0 or
        // null.
        if (savedState != null) {
        	showingTrackInfo = savedState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedState.getString("LastBad7Html");
            // A non-null item means a track-info fetch was in progress when the activity was
            // destroyed; haveTrackInfo then forces a fresh playlist load below.
            pendingTrackInfoItem = (AudioItem) savedState.getParcelable("GettingTrackInfo");
            if (pendingTrackInfoItem != null) {
            	haveTrackInfo = true;
            }
            trackInfoTitle = savedState.getString("TrackInfoTitle");
            trackInfoAlbum = savedState.getString("TrackInfoAlbum");
            trackInfoArtist = savedState.getString("TrackInfoArtist");
            trackInfoYear = savedState.getString("TrackInfoYear");
            trackInfoShoutcast = savedState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedState.getString("TrackInfoDescription");
            trackInfoScrollY = savedState.getInt("TrackInfoScrollY", 0);
            statusText = savedState.getString("StatusText");
            // Restores the last title or error text into the title view, because the receivers
            // only update it on the next broadcast.
            if (statusText != null) {
            	setTrackTitleText(statusText);
            }
            startProgressWhenReady = savedState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedState.getBoolean("PlaylistIsExpandable");
        }
        
        boolean fromNotification = false;
        Intent intent = getIntent();
        if (intent != null) {
            // -1 means no specific track was requested by the launching intent.
            autoPlayTrackIndex = intent.getIntExtra("AutoPlayTrack", -1);
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }
        // Autoplay is wanted only on a fresh launch not coming from the notification; a rotation
        // (savedState non-null) or a notification tap leaves it false.
        autoPlayPending = (savedState == null) && !fromNotification;
        
        // When the manager is idle, this activity decides here whether the playlist must be loaded
        // and expanded or can be built at once.
        if (!Shoutcastradio_1582644621_818d0a2c8d_PlaylistManager.isLoadingOrExpanding(this)) {
        	playlistExpandable = Playlist.isExpandable(this,
        			R.array.Shoutcastradio_1582644621_818d0a2c8d_track_types,
        			R.array.Shoutcastradio_1582644621_818d0a2c8d_track_files);
	    	if (playlistExpandable) {
	    		needRefreshAction = true;
		        // Always reload while track info is shown or being fetched
		    	long minutes = (showingTrackInfo || haveTrackInfo) ? 0 : 24 * 60;
		    	long milliseconds = minutes * 60 * 1000;
		    	loadPlaylist(milliseconds);
	    	} else {
	            // The non-expandable path builds the playlist synchronously from the four parallel
	            // resource arrays and shows it immediately.
	            Playlist.PlaylistBuilder builder =
	                    new Playlist.PlaylistBuilder(this);
	            // The same name is given to the template in startPlaylistExpansion, so both paths
	            // label their playlist identically.
	            builder.name = "Shoutcastradio_1582644621_818d0a2c8d/radio_playlist_3";
	            builder = builder.addTracks(this,
	            		R.array.Shoutcastradio_1582644621_818d0a2c8d_track_files,
	            		R.array.Shoutcastradio_1582644621_818d0a2c8d_track_titles,
	            		R.array.Shoutcastradio_1582644621_818d0a2c8d_track_descriptions,
	            		R.array.Shoutcastradio_1582644621_818d0a2c8d_track_types);
	            builder.source = PlaylistSource.AUTOMATIC;
	            builder.shuffleMode = getShuffleMode();
	            // Repeat starts OFF here; the saved REPEAT_MODE preference is applied only when
	            // the manager delivers a loaded or expanded playlist.
	            builder.repeatMode = RepeatMode.OFF;
	            builder.ownerClassName = getClass().getName();
	            playlist = builder.build();
	    		// If the service is not bound yet, refreshPlaylistAdapter leaves autoplay pending
	    		// and onServiceConnected performs it.
	    		refreshPlaylistAdapter();
	    	}
        } else {
        	// The manager is already busy. On a fresh start the flags are recomputed; after
        	// recreation the values restored from savedState are kept.
        	if (savedState == null) {
        		playlistExpandable = Playlist.isExpandable(this,
        				R.array.Shoutcastradio_1582644621_818d0a2c8d_track_types,
        				R.array.Shoutcastradio_1582644621_818d0a2c8d_track_files);
        		needRefreshAction = playlistExpandable;
        	}
        	if (Shoutcastradio_1582644621_818d0a2c8d_PlaylistManager.isExpanding(this)) {
        		// The options menu does not exist yet at this point, so this only sets
        		// startProgressWhenReady for onCreateOptionsMenu to act on.
        		showRefreshProgress();
        	}
        }
		
		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		LinearLayout lo = (LinearLayout)findViewById(R.id.contentAdLayout);
		AdHelper.show(this, lo);

		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null) {
			// rotation keeps its default of -1 if no display is available.
			rotation = display.getRotation();
		}

		// -1 asks applyThemeColors to take the primary color from the toolbar theme.
		applyThemeColors(-1);
	}

	/**
	 * toolbarColor -1 is the sentinel for "use the theme". Any other value is used directly as the
	 * primary color. If the theme attribute resolves to 0, primaryColor keeps its previous value,
	 * which initially is the field default.
	 */
	private void applyThemeColors(int toolbarColor) {
		if (toolbarColor == -1) {
			int toolbarThemeId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
			if (toolbarThemeId != 0) {
				primaryColor = ThemeUtils.getPrimaryColor(ThemeUtils.themeFromAttr(this, toolbarThemeId));
			}
		} else {
			primaryColor = toolbarColor;
		}
		// Compute secondary from primary
		secondaryColor = primaryColor;
		int toolbarThemeId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
		if (toolbarThemeId != 0) {
			secondaryColor = ThemeUtils.getSecondaryColor(ThemeUtils.themeFromAttr(this, toolbarThemeId), primaryColor);
		}

		// The play, pause and stop icons, the title and the elapsed time are all tinted with the
		// primary color; any view missing from the layout is skipped.
		ImageView btnPlay = (ImageView) findViewById(R.id.play);
		if (btnPlay != null) {
			btnPlay.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}

		ImageView btnPause = (ImageView) findViewById(R.id.pause);
		if (btnPause != null) {
			btnPause.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}

		TextView title = (TextView) findViewById(R.id.track_title);
		if (title != null) {
			title.setTextColor(primaryColor);
		}

		TextView time = (TextView) findViewById(R.id.time_current);
		if (time != null) {
			time.setTextColor(primaryColor);
		}

		ImageView btnStop = (ImageView) findViewById(R.id.stop);
		if (btnStop != null) {
			btnStop.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}
	}

	@Override
	protected void onToolbarSwatchReady(int toolbarColor, int contentColor) {
		if (toolbarColor != -1) {
			this.toolbarColor = toolbarColor;
			LinearLayout musicControlsLayout = (LinearLayout) findViewById(R.id.music_controls);
			if (musicControlsLayout != null) {
				musicControlsLayout.setBackgroundColor(this.toolbarColor);
			}
		}
		applyThemeColors(contentColor);
	}

	@Override
	public void onStart() {
		super.onStart();
		
		// The player type preference is re-read on every start so a change made elsewhere takes
		// effect.
		playerMode = PodcastPreferences.getPlayerType(this);

		// bindingPending prevents a second bindService call while a bind from this start or from
		// playTrack is still outstanding.
		if (!serviceBound && !bindingPending) {
			bindingPending = true;
			Intent i = new Intent("com.mivorio.dev854418.app973990.audio.action.START", null, this, AudioService.class);
			// The player type value 3 matches what every other call in this activity assigns to
			// audioService.playerType.
			i.putExtra("com.mivorio.dev854418.app973990.extra.PLAYER_TYPE", 3);
			bindService(i, audioServiceConnection, BIND_AUTO_CREATE);
		}
		
		// Each receiver is created and registered only when its field is null; onStop unregisters
		// and nulls them, so registration happens once per start.
		if (audioServiceReceiver == null) {
			// Register to receive progress updates from service
			IntentFilter filter = new IntentFilter("com.mivorio.dev854418.app973990.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev854418.app973990.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev854418.app973990.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev854418.app973990.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev854418.app973990.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if (null != audioServiceReceiver) {
				localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (setRingtoneReceiver == null) {
			// Results of SetRingtoneService, started by setAsSound, arrive on these actions.
			IntentFilter filter = new IntentFilter("com.mivorio.dev854418.app973990.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev854418.app973990.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver();
			if (null != setRingtoneReceiver) {
				localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			// The playlist manager reports load, save, expand and error outcomes on these actions;
			// PlaylistManagerReceiver handles each one.
			IntentFilter filter = new IntentFilter("com.mivorio.dev854418.app973990.Shoutcastradio_1582644621_818d0a2c8d.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev854418.app973990.Shoutcastradio_1582644621_818d0a2c8d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev854418.app973990.Shoutcastradio_1582644621_818d0a2c8d.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev854418.app973990.Shoutcastradio_1582644621_818d0a2c8d.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev854418.app973990.Shoutcastradio_1582644621_818d0a2c8d.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver();
			if (null != playlistManagerReceiver) {
				localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
			}
		}

		// This returns at once until the service is connected, and onServiceConnected calls it
		// again.
		updatePlaybackUi();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists are refreshed on restart. EXPANDED status triggers a new
		// expansion, SAVED triggers a load that accepts a file up to one day old: 24 * 60 * 60 *
		// 1000 = 86,400,000 ms.
		if (playlistExpandable) {
			AdHelper.refresh();
			PlaylistStatus status = Shoutcastradio_1582644621_818d0a2c8d_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				startPlaylistExpansion();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(24 * 60 * 60 * 1000);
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
		// The scroll position and playback state are saved on every pause, so restoreListPosition
		// sees the latest values.
		saveListState();
		// The flag set in onRetainCustomNonConfigurationInstance is cleared again here.
		retainingInstance = false;
	}
	
	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		LinearLayout lo = (LinearLayout)findViewById(R.id.contentAdLayout);
		// The ad is shown again in the same container used in onCreate once a delayed ad load
		// completes.
		AdHelper.show(this, lo);
	}
	
	@Override
	public void onStop() {
		super.onStop();

		// The playlist is saved only when the manager is not already saving or expanding; an
		// expansion is started with SAVE_AFTER_EXPANDING set, so it saves by itself.
		if (playlistExpandable) {
            if (!Shoutcastradio_1582644621_818d0a2c8d_PlaylistManager.isSavingOrExpanding(this)) {
        		savePlaylist();
            }
		}

        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }

		// Unbinding also while bindingPending is true undoes a bindService call whose connection
		// has not arrived yet.
		if (serviceBound || bindingPending) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			bindingPending = false;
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
		
		// Nulling trackTitleView makes the next updatePlaybackUi re-read the now-playing text from
		// the service; seekBar is looked up again when a Stopped broadcast arrives.
		trackTitleView = null;
		seekBar = null;
		// The refresh progress is collapsed, and any deferred start is dropped by clearing
		// startProgressWhenReady.
		hideRefreshProgress();
	}
	
	@Override
	public void onDestroy() {
		// A running track-info task is cancelled so its result cannot reach a destroyed activity.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackInfoItem = null;
		audioService = null;
		
		super.onDestroy();
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// Marks that the activity is being handed over for a configuration change; onPause clears
		// the flag again.
		this.retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		
		// The pending item is saved only while a fetch is running; onCreate uses its presence to
		// force a fresh playlist load.
		if (pendingTrackInfoItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}
		savedInstanceState.putString("LastBad7Html", lastBadHtml);
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read from the live dialog view only while the dialog is showing;
		// otherwise the key is absent and onCreate reads 0.
		if (showingTrackInfo && trackInfoView != null) {
			View view = trackInfoView.findViewById(R.id.scrollview);
			if (view != null) {
				trackInfoScrollY = view.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedState) {
		super.onRestoreInstanceState(savedState);
	}
    
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
	/**
	 * True until a fresh launch's autoplay has been attempted once the service and the playlist
	 * are both available.
	 */
	private boolean autoPlayPending;
	private boolean retainingInstance;
	private MenuItem refreshMenuItem;
	/**
	 * Set when refresh progress was requested before the options menu existed; onCreateOptionsMenu
	 * consumes it.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Controls whether the refresh item stays in the options menu; true only for expandable
	 * playlists.
	 */
	private boolean needRefreshAction;
	/**
	 * -1 until onCreate reads the display rotation.
	 */
	private int rotation = -1;
	
	/**
	 * The expansion is carried out by the playlist manager service. This method hands it an empty
	 * template playlist carrying the name, source, shuffle mode, repeat OFF and the owner class,
	 * plus the resource ids of the four track arrays. The template is stored in the manager before
	 * the EXPAND intent is sent. With SAVE_AFTER_EXPANDING true the result is also written to
	 * PLAYLIST_FILENAME. Progress is shown until PLAYLIST_EXPANDED or an ERROR_EXPANDING status
	 * arrives.
	 */
	private void startPlaylistExpansion() {
		// Initiate playlist expansion
		Intent intent = new Intent("com.mivorio.dev854418.app973990.Shoutcastradio_1582644621_818d0a2c8d.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Shoutcastradio_1582644621_818d0a2c8d_PlaylistManager.class);
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.name = "Shoutcastradio_1582644621_818d0a2c8d/radio_playlist_3";
        builder.source = PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = RepeatMode.OFF;
        builder.ownerClassName = getClass().getName();
        Shoutcastradio_1582644621_818d0a2c8d_PlaylistManager.setCurrentPlaylist(builder.build());
		intent.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.FILES_RES_ID",
				R.array.Shoutcastradio_1582644621_818d0a2c8d_track_files);
		intent.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Shoutcastradio_1582644621_818d0a2c8d_track_titles);
		intent.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Shoutcastradio_1582644621_818d0a2c8d_track_descriptions);
		intent.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Shoutcastradio_1582644621_818d0a2c8d_track_types);
		intent.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);
		
		showRefreshProgress();
	}

	/**
	 * Creates the adapter on first use and otherwise swaps in the current playlist, then restores
	 * the saved scroll position. Autoplay happens only when the service is stopped, or paused on a
	 * different playlist. For example, launching with AutoPlayTrack 2 while the service is stopped
	 * plays track 2 and resets the index to -1. If the service is playing, nothing starts but the
	 * request is still cleared. With no service yet, both flags stay set for onServiceConnected.
	 */
	private void refreshPlaylistAdapter() {
		if (recyclerView == null) {
			return;
		}
		if (recyclerView.getAdapter() == null) {
			recyclerView.setAdapter(new PlaylistAdapter(this, this, this,
					playlist, R.layout.audio_list_row_shoutcastradio_1582644621_818d0a2c8d));
		} else {
			PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}
		restoreListPosition();
		// Start audio playback
		if (playlist != null && audioService != null) {
            if (autoPlayTrackIndex >= 0) {
    			boolean isCurrent = playlist.isSameAs(audioService.getPlaylist());
            	if (audioService.isStopped() || (audioService.isPaused() && !isCurrent)) {
					playTrack(autoPlayTrackIndex);
				}
            	autoPlayTrackIndex = -1;
            } else if (autoPlayPending) {
    			boolean isCurrent = playlist.isSameAs(audioService.getPlaylist());
            	if (audioService.isStopped() || (audioService.isPaused() && !isCurrent)) {
                    playTrack(0);
                }
            } else {
            	// With no explicit track and no pending autoplay there is nothing to clear.
            	return;
            }
            autoPlayPending = false;
		}
	}
	
	@Override
	public final void onItemClick(int position) {
		// Negative positions, such as RecyclerView.NO_POSITION, are ignored.
		if (position < 0) {
			return;
		}
        // Play selected track
		playTrack(position);
		getEventName();
		getActivityTitleForAnalytics();
	}

	/**
	 * Marks the track as current in the playlist, then hands the playlist to the service and sends
	 * the play action with the chosen index. trackTitleView is nulled so updatePlaybackUi reloads
	 * the now-playing text. If the service is not bound, the same intent is used to bind it again,
	 * and the UI update happens on connection. Nothing is sent when the adapter has no item at the
	 * position or the service is missing.
	 */
	private void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
        PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
		AudioItem item = (adapter != null) ? (AudioItem)adapter.getItem(position) : null;
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
        	audioService.playerType = 3;
			audioService.setAutoPlay(false);
            Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            i.putExtra("com.mivorio.dev854418.app973990.extra.TRACK_INDEX", position);
            startService(i);
			trackTitleView = null;
			if (!serviceBound) {
				bindingPending = true;
				bindService(i, audioServiceConnection, BIND_AUTO_CREATE);
			} else {
    	        updatePlaybackUi();
			}
        }
	}
	
	/**
	 * Repeat and shuffle modes live in this named preferences file, separate from the activity's
	 * own getPreferences file used for list position and playback state.
	 */
	private SharedPreferences getAudioPreferences() {
		return getSharedPreferences("com.mivorio.dev854418.app973990.AudioActivity",
				Context.MODE_PRIVATE);
	}

	/**
	 * The repeat mode is applied to the service, to the local playlist and to preferences. commit
	 * writes synchronously, so a following read by onClick sees the new value at once. A toast is
	 * shown only for non-empty text; the options menu passes null, so it changes silently.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String text) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.repeatMode = repeatMode;
		}
		SharedPreferences settings = getAudioPreferences();
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(PREF_REPEAT_MODE,
						repeatMode.name());
				editor.commit();
			}
		}
		if (text != null && text.length() > 0) {
			showStatusToast(text);
		}
	}
	
	/**
	 * The shuffle mode is written to both the local playlist and the service's playlist object,
	 * which may be the same instance once onServiceConnected adopted it, and then persisted.
	 */
	private void setShuffleMode(ShuffleMode shuffleMode, String text) {
		if (playlist != null) {
			playlist.shuffleMode = shuffleMode;
		}
		Playlist audioPlaylist = null;
		if (audioService != null) {
			audioPlaylist = audioService.getPlaylist();
		}
		if (audioPlaylist != null) {
			audioPlaylist.shuffleMode = shuffleMode;
		}
		SharedPreferences settings = getAudioPreferences();
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(PREF_PLAYLIST_MODE, shuffleMode.name());
				editor.commit();
			}
		}
		if (text != null && text.length() > 0) {
			showStatusToast(text);
		}
	}
	
	/**
	 * Precedence runs saved preference, then the local playlist, then the service, then
	 * SEQUENTIAL. ShuffleMode.valueOf throws if the stored name matches no constant.
	 */
	private ShuffleMode getShuffleMode() {
		String savedMode = getAudioPreferences().getString(PREF_PLAYLIST_MODE, null);
		ShuffleMode modeVal = savedMode != null ? ShuffleMode.valueOf(savedMode) : null;
		if (modeVal == null) {
			if (playlist != null) {
				modeVal = playlist.shuffleMode;
			} else if (audioService != null) {
				modeVal = audioService.getShuffleMode();
			} else {
				modeVal = ShuffleMode.SEQUENTIAL;
			}
		}
		return modeVal;
	}

	private void restoreListPosition() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            // With no saved value the list scrolls to position 0.
            int index = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
            	layoutManager.scrollToPosition(index);
            }
        }
	}
	
	private void saveListState() {
		if (layoutManager != null) {
            // The first fully visible row is -1 when none is fully visible, such as an empty list,
            // and is stored as 0 in that case.
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == -1) {
            	index = 0;
            }
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
	            SharedPreferences.Editor editor = prefs.edit();
	            if (editor != null) {
		            editor.putInt("listIndex", index);
		            if (playlist != null) {
				        // Playback state is stored by enum name and the current track by index,
				        // alongside the scroll position.
				        editor.putString("playerState",
				        		playlist.playbackState.name());
				        editor.putInt("currentTrack", playlist.getCurrentIndex());
		            }
		            editor.commit();
	            }
            }
        }
	}

	/**
	 * Preference keys inside the getAudioPreferences file.
	 */
	private static final String PREF_REPEAT_MODE = "REPEAT_MODE";
	private static final String PREF_PLAYLIST_MODE = "PLAYLIST_MODE";
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		// When sharing is enabled the share item is always shown in the toolbar with its icon;
		// otherwise it is removed from the menu.
		if (shareMenuEnabled) {
			MenuItem menuItem = menu.findItem(R.id.share);
			if (menuItem != null) {
				menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (menuItem != null) {
					menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					menuItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		if (needRefreshAction) {
			// The refresh item is kept so showRefreshProgress can expand its action view later; a
			// deferred progress request is honoured now that the item exists.
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				showRefreshProgress();
			}
		} else {
			// Without a refresh action the item is removed and the reference cleared, so
			// showRefreshProgress can only defer.
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		// The superclass overload is given the inflater and false as extra arguments and decides
		// the final return value.
		return super.onCreateOptionsMenu(inflater, menu, false);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
		switch (item.getItemId()) {
		case R.id.goto_current_track:
			// This item always answers with the no_current_track message.
			Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();
            handled = true;
			break;

		case R.id.repeat_mode_single:
			// The repeat items apply only when a playlist exists, and otherwise fall through to
			// the superclass.
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK,
	            		null);
	            handled = true;
			}
			break;

		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS,
	            		null);
	            handled = true;
			}
			break;

		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF,
	            		null);
	            handled = true;
			}
			break;

		case R.id.shuffle_mode_on:
			// handled stays false for both shuffle items, so the return value comes from
			// super.onOptionsItemSelected.
			setShuffleMode(ShuffleMode.SHUFFLE,
            		null);
			break;

		case R.id.shuffle_mode_off:
			setShuffleMode(ShuffleMode.SEQUENTIAL,
            		null);
			break;

		case R.id.refresh:
			// The scroll position is saved before the expansion replaces the playlist, so the
			// refreshed list can return to it.
			saveListState();
			startPlaylistExpansion();
			getEventName();
			getActivityTitleForAnalytics();
			handled = true;
			break;
			
		case R.id.stop:
			if (audioService != null) {
				// The stop action goes to the service class it reports, without checking which
				// playlist is playing.
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
            handled = true;
			break;

		// Share text is built from the service when it has a track. With now-playing text X and a
		// shareable URI U, the text becomes the listening_to string formatted with X, followed by
		// a space and U. The no_track text is not used as a title. Without a service track, the
		// locally current item is described instead, and an empty result falls back to the app
		// name.
		case R.id.share:
			String shareText = "";
			if (audioService != null && audioService.hasTrack()) {
				String trackTitle = audioService.getNowPlayingText();
				if (trackTitle != null && trackTitle.length() > 0 &&
						!trackTitle.equals(getString(R.string.no_track))) {
					shareText = getString(R.string.listening_to, trackTitle);
				}
				AudioItem currentItem = audioService.getCurrentItem();
				if (currentItem != null && currentItem.isUriShareable()) {
					if (shareText.length() > 0) {
						shareText += " ";
					}
					shareText += currentItem.uri;
				}
			} else if (playlist != null && playlist.getCurrentIndex() != -1) {
				shareText = describeTrack(playlist.getCurrentItem());
			}
			if (shareText.length() == 0) {
				shareText = getString(R.string.listening_to, AppInfo.getAppName(this, themeId));
			}
			
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, shareText);
			startActivity(intent);
            handled = true;
			break;
		}
		
        if (handled || super.onOptionsItemSelected(item)) {
            return true;
        }
        
		return false;
	}
	
	// Context menu groups
	protected static final int ITEM_RINGTONE = 1;
	protected static final int ITEM_NOTIFICATION_SOUND = 2;
	protected static final int ITEM_ALARM_SOUND = 3;
	protected static final int ITEM_SHARE = 4;
	protected static final int ITEM_TRACK_INFO = 6;
	protected static final int ITEM_CACHE_START = 11;
	protected static final int ITEM_CACHE_QUEUE = 12;
	protected static final int ITEM_CACHE_CANCEL = 13;
	protected static final int ITEM_PLAY = 14;
	protected static final int ITEM_RESTART = 15;
	protected static final int ITEM_PAUSE = 16;
	protected static final int ITEM_STOP = 17;
	protected static final int ITEM_REWIND = 18;
	protected static final int ITEM_CACHE_DELETE = 19;
	
	/**
	 * True whenever the service holds a playlist that isSameAs this one, whether or not audio is
	 * actually playing; false while either is null.
	 */
	private boolean isCurrentPlaylistPlaying() {
		return (audioService != null &&
				playlist != null && playlist.isSameAs(audioService.getPlaylist()));
	}
	
		/**
		 * These flags gate both which context entries are added and whether a selected entry is
		 * acted upon.
		 */
		private boolean ringtoneEnabled = false;
		private boolean notificationSoundEnabled = false;
		private boolean alarmSoundEnabled = false;
		private boolean shareEnabled = true;
		private boolean shareMenuEnabled = true;

	@Override
	public final void populateContextMenu(ContextMenu contextMenu, int position) {
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				contextMenu.setHeaderTitle(item.title);
				contextMenu.add(ITEM_TRACK_INFO, position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
			}
            if (ringtoneEnabled && hasTelephony()) {
            	contextMenu.add(ITEM_RINGTONE, position, 0,
						R.string.audio_context_menu_ringtone);
            }
            if (notificationSoundEnabled) {
            	contextMenu.add(ITEM_NOTIFICATION_SOUND, position, 0,
							R.string.audio_context_menu_notification_sound);
            }
            if (alarmSoundEnabled) {
            	contextMenu.add(ITEM_ALARM_SOUND, position, 0,
							R.string.audio_context_menu_alarm_sound);
            }
			if (shareEnabled) {
				contextMenu.add(ITEM_SHARE, position, 0,
								R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int itemIndex = item.getItemId();
		// An item id of -1 carries no track position, so the superclass handles it.
		if (itemIndex == -1) {
			return super.onContextItemSelected(item);
		}
		switch (item.getGroupId()) {
		// Only the item is recorded here; showDialog leads to onPrepareDialog, which starts the
		// actual fetch for pendingTrackInfoItem.
		case ITEM_TRACK_INFO: {
			if (playlist != null) {
				AudioItem trackItem = playlist.getItem(itemIndex);
				if (trackItem != null) {
					pendingTrackInfoItem = trackItem;
					showDialog(DIALOG_TRACK_INFO_PROGRESS);
				}
			}
			break;
		}

		case ITEM_RINGTONE:
            if (ringtoneEnabled) {
				// Setting a sound needs two grants: on devices where system settings are not yet
				// writable, the write-settings screen comes first, and onActivityResult then
				// continues with the storage permission step.
				if (canWriteSettings()) {
					requestStorageThenSet(ITEM_RINGTONE, itemIndex);
				} else {
					requestWriteSettingsThenSet(ITEM_RINGTONE, itemIndex);
				}
            }
			break;
			
		case ITEM_NOTIFICATION_SOUND:
        	if (notificationSoundEnabled) {
				if (canWriteSettings()) {
					requestStorageThenSet(ITEM_NOTIFICATION_SOUND, itemIndex);
				} else {
					requestWriteSettingsThenSet(ITEM_NOTIFICATION_SOUND, itemIndex);
				}
        	}
			break;
			
		case ITEM_ALARM_SOUND:
			if (alarmSoundEnabled) {
				if (canWriteSettings()) {
					requestStorageThenSet(ITEM_ALARM_SOUND, itemIndex);
				} else {
					requestWriteSettingsThenSet(ITEM_ALARM_SOUND, itemIndex);
				}
			}
			break;

		case ITEM_SHARE:
			if (shareEnabled) {
				Intent shareIntent = null;
				if (playlist != null) {
					AudioItem trackItem = playlist.getItem(itemIndex);
					if (trackItem != null) {
						String shareText = describeTrack(trackItem);
						if (shareText.length() == 0) {
							shareText = getString(R.string.listening_to, AppInfo.getAppName(this, themeId));
						}
						shareIntent = new Intent(Intent.ACTION_SEND);
						shareIntent.setType("text/plain");
						shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
					} else {
						Toast.makeText(this, R.string.error_could_not_get_selected_item,
								Toast.LENGTH_LONG)
						.show();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG)
					.show();
				}
				if (shareIntent != null) {
					startActivity(shareIntent);
				}
			}
			break;

		// For a downloadable, non-live track, a PendingIntent that later plays it is prepared and
		// handed to the cache service, or sent in a DOWNLOAD intent with AUTOPLAY set. The play
		// intent carries the track index, player type, playlist id, manager action prefix, the
		// title when non-empty, and a nested PendingIntent that reloads PLAYLIST_FILENAME.
		case ITEM_CACHE_START: {
			if (playlist != null) {
				AudioItem trackItem = playlist.getItem(itemIndex);
				if (trackItem != null && trackItem.isDownloadable() && !trackItem.type.isLiveStream()) {
					// Intents that differ only in extras count as equal for PendingIntent, so a
					// fresh request code per call keeps an earlier play PendingIntent with another
					// track's extras from being reused.
					int requestCode = RequestCodes.next();
					Playlist currentPlaylist = playlist;
					String title = trackItem.title;
					Intent playIntent = new Intent("com.mivorio.dev854418.app973990.audio.action.PLAY",
							null, this, AudioService.class);
					playIntent.putExtra("com.mivorio.dev854418.app973990.extra.TRACK_INDEX", itemIndex);
					playIntent.putExtra("com.mivorio.dev854418.app973990.extra.PLAYER_TYPE", 3);
					if (currentPlaylist != null) {
						playIntent.putExtra("com.mivorio.dev854418.app973990.extra.PLAYLIST_ID", currentPlaylist.id);
					}
					playIntent.putExtra("com.mivorio.dev854418.app973990.extra.PLAYLIST_MANAGER_PREFIX",
							Shoutcastradio_1582644621_818d0a2c8d_PlaylistManager.getActionPrefix());
					if (title != null && !title.isEmpty()) {
						playIntent.putExtra("com.mivorio.dev854418.app973990.extra.TITLE", title);
					}
					Intent loadIntent = Shoutcastradio_1582644621_818d0a2c8d_PlaylistManager.createLoadIntent(this,
							PLAYLIST_FILENAME);
					playIntent.putExtra("com.mivorio.dev854418.app973990.extra.PLAYLIST_LOAD_INTENT",
							PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
					PendingIntent service = PendingIntent.getService(this, requestCode, playIntent, 0);
					if (service != null) {
						if (audioCacheService != null) {
							audioCacheService.queueDownload(trackItem.uri, false, true, service);
						} else {
							Intent downloadIntent = new Intent("com.mivorio.dev854418.app973990.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							downloadIntent.putExtra("com.mivorio.dev854418.app973990.extra.FROM_URI", trackItem.uri);
							downloadIntent.putExtra("com.mivorio.dev854418.app973990.extra.AUTOPLAY", true);
							downloadIntent.putExtra("com.mivorio.dev854418.app973990.extra.AUTOPLAY_INTENT", service);
							startService(downloadIntent);
						}
						getEventName();
						getActivityTitleForAnalytics();
					} else {
						Toast.makeText(this, R.string.error_unable_to_start_audio_service,
								Toast.LENGTH_LONG).show();
					}
				}
			}
			break;
		}

		case ITEM_CACHE_QUEUE: {
			if (playlist != null) {
				AudioItem trackItem = playlist.getItem(itemIndex);
				if (trackItem != null && trackItem.isDownloadable() && !trackItem.type.isLiveStream()) {
					// With the cache service bound the download starts directly; otherwise it is
					// requested by intent with AUTOPLAY false.
					if (audioCacheService != null) {
						audioCacheService.startDownload(trackItem.uri);
					} else {
						Intent downloadIntent = new Intent("com.mivorio.dev854418.app973990.AudioCache.action.DOWNLOAD",
								null, getApplicationContext(), AudioCacheService.class);
						downloadIntent.putExtra("com.mivorio.dev854418.app973990.extra.FROM_URI", trackItem.uri);
						downloadIntent.putExtra("com.mivorio.dev854418.app973990.extra.AUTOPLAY", false);
						startService(downloadIntent);
					}
				}
			}
			break;
		}

		case ITEM_CACHE_CANCEL: {
			// A download is cancelled only through a bound cache service.
			if (playlist != null && audioCacheService != null) {
				AudioItem trackItem = playlist.getItem(itemIndex);
				if (trackItem != null) {
					audioCacheService.cancelDownload(trackItem.uri);
				}
			}
			break;
		}

		case ITEM_PLAY:
			// Play and restart both start the track from the playlist through playTrack.
			playTrack(itemIndex);
			getEventName();
			getActivityTitleForAnalytics();
			break;

		case ITEM_RESTART:
			playTrack(itemIndex);
			getEventName();
			getActivityTitleForAnalytics();
			break;

		case ITEM_PAUSE:
			// Pause and stop are sent only when the service holds this playlist and the chosen row
			// is its current track, so acting on another row does nothing.
			if (audioService != null && playlist != null
					&& playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemIndex)) {
				audioService.playerType = 3;
				audioService.setAutoPlay(false);
				startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
			}
			break;

		case ITEM_STOP:
			if (audioService != null && playlist != null
					&& playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemIndex)) {
				audioService.playerType = 3;
				audioService.setAutoPlay(false);
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			break;

		case ITEM_REWIND:
			// For the current track the service seeks to 0. For any track the cache service's
			// saved index for its URI is reset to 0 when that service is bound. The list is
			// redrawn only if something was reset.
			if (audioService != null && playlist != null) {
				boolean reset = false;
				if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemIndex)) {
					audioService.playerType = 3;
					audioService.setAutoPlay(false);
					audioService.seekTo(0);
					if (audioCacheService != null) {
						audioCacheService.setIndex(playlist.getUri(itemIndex), 0);
					}
					reset = true;
				} else if (audioCacheService != null) {
					audioCacheService.setIndex(playlist.getUri(itemIndex), 0);
					reset = true;
				}
				if (reset) {
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
			break;

		case ITEM_CACHE_DELETE: {
			if (playlist != null) {
				AudioItem trackItem = playlist.getItem(itemIndex);
				if (trackItem != null) {
					if (audioCacheService != null) {
						audioCacheService.deleteCache(trackItem.uri);
					} else {
						Intent deleteIntent = new Intent("com.mivorio.dev854418.app973990.AudioCache.action.DELETE",
								null, getApplicationContext(), AudioCacheService.class);
						deleteIntent.putExtra("com.mivorio.dev854418.app973990.extra.FROM_URI", trackItem.uri);
						startService(deleteIntent);
					}
				}
			}
			break;
		}

		default:
			return super.onContextItemSelected(item);
		}
		// Every recognised group reports the selection as handled, even when its conditions
		// prevented any action.
		return true;
	}

	/**
	 * The pending type and position survive the gap between a permission request or system
	 * settings screen and its result callback; -1 means nothing is pending.
	 */
	private int pendingRingtoneType = -1;
	private int pendingTrackPosition = -1;

	/**
	 * Records the request, then sets the sound at once when storage permission is already granted.
	 * Otherwise it shows a rationale first if the system asks for one, or requests the permission
	 * directly. The ringtone type doubles as the request code, so onRequestPermissionsResult can
	 * tell which sound to set.
	 */
	private void requestStorageThenSet(int ringtoneType, int trackPosition) {
		pendingRingtoneType = ringtoneType;
		pendingTrackPosition = trackPosition;
		if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
				PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showPermissionRationale(
						getString(R.string.file_save_permission_request),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										// The request code is the stored pending type, 1, 2 or 3,
										// which onRequestPermissionsResult maps back to a
										// RingtoneManager type.
										ActivityCompat.requestPermissions(Shoutcastradio_1582644621_818d0a2c8d.this,
												new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
												pendingRingtoneType);
										break;
									// Declining or dismissing the rationale drops the pending
									// request.
									case DialogInterface.BUTTON_NEGATIVE:
										pendingRingtoneType = -1;
										pendingTrackPosition = -1;
										break;
									default:
										pendingRingtoneType = -1;
										pendingTrackPosition = -1;
										break;
								}
							}
						}, new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialogInterface) {
								pendingRingtoneType = -1;
								pendingTrackPosition = -1;
							}
						});
				return;
			}
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
					ringtoneType);
			return;
		}
		// The group ids map to RingtoneManager types: 1 to TYPE_RINGTONE, 2 to TYPE_NOTIFICATION
		// and 3 to TYPE_ALARM; any other value sets nothing.
		switch (ringtoneType) {
			case ITEM_RINGTONE:
				setAsSound(trackPosition, RingtoneManager.TYPE_RINGTONE);
				break;
			case ITEM_NOTIFICATION_SOUND:
				setAsSound(trackPosition, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case ITEM_ALARM_SOUND:
				setAsSound(trackPosition, RingtoneManager.TYPE_ALARM);
				break;
			default:
				break;
		}
		pendingRingtoneType = -1;
		pendingTrackPosition = -1;
	}

	/**
	 * Both buttons share one listener, which tells them apart by the which argument; dismissing
	 * the dialog goes to cancelListener instead.
	 */
	private void showPermissionRationale(final String message,
											final DialogInterface.OnClickListener listener,
											final DialogInterface.OnCancelListener cancelListener) {
		new android.support.v7.app.AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, listener)
				.setNegativeButton(android.R.string.cancel, listener)
				.setOnCancelListener(cancelListener)
				.create()
				.show();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case ITEM_RINGTONE:
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsSound(pendingTrackPosition, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case ITEM_NOTIFICATION_SOUND:
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsSound(pendingTrackPosition, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case ITEM_ALARM_SOUND:
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsSound(pendingTrackPosition, RingtoneManager.TYPE_ALARM);
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
		pendingRingtoneType = -1;
		pendingTrackPosition = -1;
	}

	/**
	 * Opens the system write-settings screen for this package, started with WRITE_SETTINGS_REQ.
	 * The pending values are kept until onActivityResult unless the user declines the rationale.
	 */
	private void requestWriteSettingsThenSet(final int ringtoneType, final int trackPosition) {
		pendingRingtoneType = ringtoneType;
		pendingTrackPosition = trackPosition;
		showPermissionRationale(
				getString(R.string.write_settings_permission_request),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								Intent intent = new Intent(
										Settings.ACTION_MANAGE_WRITE_SETTINGS);
								intent.setData(Uri.parse(
										"package:com.mivorio.dev854418.app973990"));
								startActivityForResult(intent, WRITE_SETTINGS_REQ);
								break;
							case DialogInterface.BUTTON_NEGATIVE:
								pendingRingtoneType = -1;
								pendingTrackPosition = -1;
								break;
							default:
								pendingRingtoneType = -1;
								pendingTrackPosition = -1;
								break;
						}
					}
				}, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialogInterface) {
						pendingRingtoneType = -1;
						pendingTrackPosition = -1;
					}
				});
	}

	/**
	 * Below API 23 writing system settings needs no runtime grant, so this returns true.
	 */
	private boolean canWriteSettings() {
		if (Build.VERSION.SDK_INT >= 23) {
			return Settings.System.canWrite(this);
		}
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code is not consulted; the permission is checked again directly. If it is now
		// granted, the flow continues with the storage permission step.
		if (requestCode == WRITE_SETTINGS_REQ) {
			// Returning from the system "modify settings" screen
			if (canWriteSettings()) {
				if (pendingRingtoneType != -1 && pendingTrackPosition != -1) {
					requestStorageThenSet(pendingRingtoneType, pendingTrackPosition);
				}
			} else {
				pendingRingtoneType = -1;
				pendingTrackPosition = -1;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Created on the activity's thread, so posted runnables run on the same thread as the dialog
	 * methods.
	 */
	private final Handler handler = new Handler();
	
	/**
	 * Managed dialog ids passed to showDialog and removeDialog.
	 */
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_TRACK_INFO_PROGRESS = 3;
	/**
	 * Inflated in onCreateDialog and read by onPrepareDialog and onSaveInstanceState; null until
	 * the info dialog has been created.
	 */
	private View trackInfoView;
	/**
	 * The track-info fields below are saved and restored with the instance state, so the dialog
	 * can be refilled after recreation.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	AudioItem pendingTrackInfoItem;
	BackgroundTask trackInfoTask;
	/**
	 * Compared against item URIs by isNewTrackUrl and saved under the LastBad7Html key.
	 */
	volatile String lastBadHtml;
	private boolean playlistExpandable;

	/**
	 * Clears the task references at once, then posts the dialog work to handler. With stream
	 * stats, the title gets the current song appended after two line separators: item "Station A"
	 * with song "Song B" gives "Station A", a blank line, then "Song B". The stats block lists
	 * online status, listeners, peak, maximum and bitrate. Artist, album and year are always
	 * cleared, and the scroll resets to 0.
	 */
	void onTrackInfoFetched(final AudioItem audioItem, final StreamStats stats) {
		trackInfoTask = null;
		pendingTrackInfoItem = null;
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					removeDialog(DIALOG_TRACK_INFO_PROGRESS);
	
					// StreamStats.empty() is compared by reference, and onPrepareDialog passes
					// exactly that value for URLs that are not new.
					if (stats != null && stats != StreamStats.empty()) {							
						String newLine = System.getProperty("line.separator");
						if (stats.getSongTitle().length() > 0) {
							trackInfoTitle = audioItem.title + newLine + newLine + stats.getSongTitle();
						} else {
							trackInfoTitle = audioItem.title;
						}
						StringBuilder sb = new StringBuilder();
						// Any non-zero status is reported as online.
						sb.append(getString(stats.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline));
						sb.append(newLine);
						sb.append(getString(R.string.metadata_current_listeners, stats.currentListeners, stats.uniqueListeners));
						sb.append(newLine);
						sb.append(getString(R.string.metadata_peak_listeners, stats.peakListeners));
						sb.append(newLine);
						sb.append(getString(R.string.metadata_max_listeners, stats.maxListeners));
						sb.append(newLine);
						sb.append(getString(R.string.metadata_bitrate, stats.bitrate));
						trackInfoShoutcast = sb.toString();
					} else {
						trackInfoTitle = audioItem.title;
						trackInfoShoutcast = "";
					}
					trackInfoArtist = "";
					trackInfoAlbum = "";
					trackInfoYear = "";
					trackInfoDescription = audioItem.description;
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(DIALOG_TRACK_INFO);
					isNewTrackUrl(audioItem.uri);
				}
			});
		}
	}
	boolean showingTrackInfo;

    /**
     * Any non-null URL counts as new while lastBadHtml is null; otherwise it must differ from that
     * value.
     */
    private boolean isNewTrackUrl(String url) {
    	return (url != null && !url.equals(lastBadHtml));
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_TRACK_INFO_PROGRESS:
			// Cancelling the progress dialog cancels the fetch and removes the dialog, so the next
			// showDialog creates and prepares a fresh one.
			ProgressDialog dialog = new ProgressDialog(this);
			dialog.setMessage(getString(R.string.getting_track_info));
			dialog.setIndeterminate(true);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (trackInfoTask != null) {
						trackInfoTask.cancel(true);
						trackInfoTask = null;
						pendingTrackInfoItem = null;
						removeDialog(DIALOG_TRACK_INFO_PROGRESS);
					}
				}
			});
			return dialog;

		case DIALOG_TRACK_INFO:
		{
		    LayoutInflater inflater = LayoutInflater.from(this);
		    // The view is inflated without a parent and kept in trackInfoView, because the dialog
		    // is refilled in onPrepareDialog each time it is shown.
		    trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
			builder.setTitle(R.string.track_info_dialog_title)
		    .setView(trackInfoView)
		    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
		        @Override
		        public void onClick(DialogInterface arg0, int arg1) {
		            // Closing the dialog either way clears showingTrackInfo, which
		            // onSaveInstanceState and onPrepareDialog rely on.
		            showingTrackInfo = false;
		        }
		    });
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface d) {
		            showingTrackInfo = false;
				}
			});
			return builder.create();
		}
		
		default:
			return super.onCreateDialog(id);
		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
        case DIALOG_TRACK_INFO: {
        	// Nothing is filled when the dialog is not meant to be showing or its view was never
        	// inflated.
        	if (!showingTrackInfo || trackInfoView == null) {
        		return;
        	}
            TextView tv = (TextView)trackInfoView.findViewById(R.id.title_text);
            if (tv != null) {
	            if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
	                tv.setText(trackInfoTitle);
	            } else {
	                tv.setText(getString(R.string.track_has_no_title));
	            }
            }
            
            View headingView = trackInfoView.findViewById(R.id.artist_heading);
            View lineView = trackInfoView.findViewById(R.id.artist_line);
            tv = (TextView)trackInfoView.findViewById(R.id.artist_text);
            if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                if (headingView != null) {
                    headingView.setVisibility(View.VISIBLE);
                }
                if (lineView != null) {
                    lineView.setVisibility(View.VISIBLE);
                }
                if (tv != null) {
                	tv.setText(trackInfoArtist);
                	tv.setVisibility(View.VISIBLE);
                }
            } else {
                if (headingView != null) {
                    headingView.setVisibility(View.GONE);
                }
                if (lineView != null) {
                    lineView.setVisibility(View.GONE);
                }
                if (tv != null) {
                	tv.setVisibility(View.GONE);
                }
            }
            
            headingView = trackInfoView.findViewById(R.id.album_heading);
            lineView = trackInfoView.findViewById(R.id.album_line);
            tv = (TextView)trackInfoView.findViewById(R.id.album_text);
            if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                if (headingView != null) {
                    headingView.setVisibility(View.VISIBLE);
                }
                if (lineView != null) {
                    lineView.setVisibility(View.VISIBLE);
                }
                if (tv != null) {
                	tv.setText(trackInfoAlbum);
                	tv.setVisibility(View.VISIBLE);
                }
            } else {
                if (headingView != null) {
                    headingView.setVisibility(View.GONE);
                }
                if (lineView != null) {
                    lineView.setVisibility(View.GONE);
                }
                if (tv != null) {
                	tv.setVisibility(View.GONE);
                }
            }
            
            headingView = trackInfoView.findViewById(R.id.year_heading);
            lineView = trackInfoView.findViewById(R.id.year_line);
            tv = (TextView)trackInfoView.findViewById(R.id.year_text);
            if (trackInfoYear != null && trackInfoYear.length() > 0) {
                if (headingView != null) {
                    headingView.setVisibility(View.VISIBLE);
                }
                if (lineView != null) {
                    lineView.setVisibility(View.VISIBLE);
                }
                if (tv != null) {
                	tv.setText(trackInfoYear);
                	tv.setVisibility(View.VISIBLE);
                }
            } else {
                if (headingView != null) {
                    headingView.setVisibility(View.GONE);
                }
                if (lineView != null) {
                    lineView.setVisibility(View.GONE);
                }
                if (tv != null) {
                	tv.setVisibility(View.GONE);
                }
            }
            
            headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
            lineView = trackInfoView.findViewById(R.id.shoutcast_line);
            tv = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
            if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                if (headingView != null) {
                    headingView.setVisibility(View.VISIBLE);
                }
                if (lineView != null) {
                    lineView.setVisibility(View.VISIBLE);
                }
                if (tv != null) {
                	tv.setText(trackInfoShoutcast);
                	tv.setVisibility(View.VISIBLE);
                }
            } else {
                if (headingView != null) {
                    headingView.setVisibility(View.GONE);
                }
                if (lineView != null) {
                    lineView.setVisibility(View.GONE);
                }
                if (tv != null) {
                	tv.setVisibility(View.GONE);
                }
            }
            
            headingView = trackInfoView.findViewById(R.id.description_heading);
            lineView = trackInfoView.findViewById(R.id.description_line);
            tv = (TextView)trackInfoView.findViewById(R.id.description_text);
            if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                if (headingView != null) {
                    headingView.setVisibility(View.VISIBLE);
                }
                if (lineView != null) {
                    lineView.setVisibility(View.VISIBLE);
                }
                if (tv != null) {
	                tv.setText(trackInfoDescription);
	                tv.setVisibility(View.VISIBLE);
                    final ScrollView scroll = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                    if (scroll != null) {
	                	// The scroll is posted so it runs after layout, when the description's
	                	// height is known and the saved offset can be reached.
	                	scroll.post(new Runnable() { 
	                		@Override
	                		public void run() { 
	                			scroll.scrollTo(0, trackInfoScrollY); 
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
                if (tv != null) {
                    tv.setVisibility(View.GONE);
                }
            }
            break;
        }

		case DIALOG_TRACK_INFO_PROGRESS:
		{
			// Without a pending item there is nothing to fetch, and an error runnable is posted
			// instead.
			if (pendingTrackInfoItem == null) {
				if (handler != null) {
					handler.post(new Shoutcastradio_1582644621_818d0a2c8d_ShowTrackInfoError(this));
				}
				return;
			}
			final AudioItem audioItem = pendingTrackInfoItem;
			// Live streams query stream statistics only for URLs isNewTrackUrl accepts; otherwise
			// the dialog opens at once with empty stats, showing just title and description.
			if (audioItem.type.isLiveStream()) {
				if (isNewTrackUrl(audioItem.uri)) {
					pendingTrackInfoItem = audioItem;
					Shoutcastradio_1582644621_818d0a2c8d_StreamInfoListener returnTo =
							new Shoutcastradio_1582644621_818d0a2c8d_StreamInfoListener(this, audioItem);
		            StreamInfoTask task = new StreamInfoTask(returnTo);
		            trackInfoTask = task;
		            task.execute(new String[]{audioItem.uri});
				} else {
					onTrackInfoFetched(audioItem, StreamStats.empty());
				}
	            return;
			} else {
				pendingTrackInfoItem = audioItem;
				Shoutcastradio_1582644621_818d0a2c8d_TrackDetailsListener returnTo =
						new Shoutcastradio_1582644621_818d0a2c8d_TrackDetailsListener(this, audioItem);
				// Bundled assets are read through a file descriptor, prefixed with the playlist
				// folder when it is non-empty: folder "radio" with URI "a.mp3" opens
				// "radio/a.mp3". If opening fails, the task is dropped and basic item info is
				// shown instead.
				if (audioItem.isAsset()) {
				    AssetInfoTask task = new AssetInfoTask(returnTo);
				    trackInfoTask = task;
				    try {
				    	String assetUrl = audioItem.uri;
			    		String folder = playlist != null ? playlist.folder : null;
			    		if (folder != null && !"".equals(folder)) {
			    			assetUrl = folder + "/" + assetUrl;
			    		}
						AssetFileDescriptor afd = getAssets().openFd(assetUrl);
						task.execute(new AssetFileDescriptor[]{afd});
					} catch (IOException e) {
						e.printStackTrace();
						trackInfoTask = null;
						pendingTrackInfoItem = null;
						if (handler != null) {
							handler.post(new Shoutcastradio_1582644621_818d0a2c8d_ShowItemInfo(this, audioItem));
						}
					}
				} else {
				    // Any other item is fetched remotely using its URI.
				    RemoteInfoTask task = new RemoteInfoTask(returnTo);
				    trackInfoTask = task;
				    task.execute(new String[]{audioItem.uri});
				}
			}
		}
		}
	}
    
	int themeId = -1;

	/**
	 * Set in onServiceConnected and cleared only in onDestroy; onServiceDisconnected clears
	 * serviceBound but keeps this reference.
	 */
	private AudioService audioService;
	private boolean serviceBound;
	private AudioCacheService audioCacheService;
    private boolean cacheBound;
	private LocalBroadcastManager localBroadcastManager;
	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver setRingtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * The playlist shown in the list. It may be replaced by the service's instance or by one
     * delivered from the playlist manager.
     */
    private Playlist playlist;
	private PlaylistLoadTask playlistLoader;
	/**
	 * Overwritten from preferences in every onStart.
	 */
	private PlayerType playerMode = PlayerType.STREAM;
	
	private CacheSyncTask cacheTask;
    private boolean blinkState = false;
	private SeekBar seekBar;
	private TextView timeCurrentView;

	/**
	 * One toast is reused so a new status text replaces the previous one instead of queueing.
	 */
	private Toast statusToast = null;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	private TextView trackTitleView;

	/**
	 * Used when the theme supplies no toolbar theme to derive a color from.
	 */
	private int primaryColor = 0xdfffffff;
	private int toolbarColor;

	private int secondaryColor = 0xdfffffff;

	/**
	 * True from a bindService call until onStop; it stops onStart from binding twice.
	 */
	private boolean bindingPending = false;
	
	private ServiceConnection audioServiceConnection = new ServiceConnection() {

		// Takes the service object from the binder's reference. The code after it checks
		// audioService for null before using it, apart from the later playlist sync, which
		// requires it as well.
		@Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
        	// The service runs in our own process, so its IBinder
        	// gives direct access to the service object.
            audioService = (AudioService) ((ServiceBinder) service).serviceReference.get();
            
			serviceBound = true;
			updatePlaybackUi();

		    // A paused service on this playlist starts the blinking elapsed-time display.
		    if (audioService != null && isCurrentPlaylistPlaying() &&
                    audioService.getPlaybackState() == PlaybackState.Paused) {
				if (blinkTimer != null) {
					blinkTimer.start();
				}
			}
            if (playlist != null && audioService != null) {
				Playlist servicePlaylist = audioService.getPlaylist();
				// An empty or missing service playlist is replaced by this one. If the service
				// already holds the same playlist, its instance is adopted so the activity and
				// service share one object.
				if (servicePlaylist == null || servicePlaylist.size() == 0) {
					// Service playlist is empty or new
					audioService.setPlaylist(playlist);
					audioService.playerType = 3;
					audioService.setAutoPlay(false);
				} else if (playlist.isSameAs(servicePlaylist)) {
					playlist = servicePlaylist;
					audioService.playerType = 3;
					audioService.setAutoPlay(false);
					PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();		
					if (adapter != null) {
						adapter.setPlaylist(servicePlaylist);
					}
				}
				// An explicit track index plays unconditionally here. A pending autoplay of track
				// 0 requires the service to be stopped, or paused on another playlist. Both
				// requests are cleared afterwards.
				if (autoPlayTrackIndex >= 0) {
					playTrack(autoPlayTrackIndex);
					autoPlayTrackIndex = -1;
					autoPlayPending = false;
				} else if (autoPlayPending) {
					if (audioService.isStopped() || (audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist()))) {
						playTrack(0);
					}
					autoPlayPending = false;
				}
            }
        }

		@Override
	    public final void onServiceDisconnected(ComponentName className) {
			// Only the bound flag is cleared; audioService keeps its last reference.
			serviceBound = false;
	    }
	};

	private ServiceConnection cacheServiceConnection = new ServiceConnection() {

		@Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
			// The legacy "audio_cache.dat" file is merged into the cache before this activity's
			// own cache file is made current, so the merge precedes the switch.
			audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceReference.get();
			cacheBound = true;
			audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile("Shoutcastradio_1582644621_818d0a2c8d_cache.dat");
        }

		@Override
	    public final void onServiceDisconnected(ComponentName className) {
			// Losing the cache service also drops the playlist loader reference.
			cacheBound = false;
			playlistLoader = null;
	    }
	};

    /**
     * Each tick flips the elapsed-time view between visible and invisible; blinkState only flips
     * while the view exists.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
		@Override
		public void run() {
            if (timeCurrentView != null) {
                if (blinkState) {
                    timeCurrentView.setVisibility(View.VISIBLE);
                } else {
                    timeCurrentView.setVisibility(View.INVISIBLE);
                }
                blinkState = !blinkState;
            }
		}
	});

    /**
     * Shows the service position once per second while playing, rescheduling itself on the seek
     * bar or the time view. It stops rescheduling as soon as the service is not playing. A
     * position of -1 is shown as "0:00".
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    // Refresh current position
                    int pos = audioService.getPosition();
                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        setElapsedTimeText(TimeFormatter.format(pos));
                    } else {
    	                seekBar.setProgress(pos);
                        setElapsedTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
	                    seekBar.postDelayed(progressRunnable, 1000);
                    }
                } else {
                    int pos = audioService.getPosition();
                    if (pos != -1) {
				        setElapsedTimeText(TimeFormatter.format(pos));
                    } else {
                        setElapsedTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        timeCurrentView.postDelayed(progressRunnable, 1000);
                    }
                }
            }
        }
    };

	/**
	 * Request code for the write-settings screen; it does not collide with the permission codes 1,
	 * 2 and 3.
	 */
	private static final int WRITE_SETTINGS_REQ = 50;

	/**
	 * Expands the refresh item's action view when the menu exists. Otherwise the request is
	 * remembered in startProgressWhenReady and honoured in onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
			startProgressWhenReady = false;
		} else {
			// Menu not ready yet; start once it is created
			startProgressWhenReady = true;
		}
	}
	
	private void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		startProgressWhenReady = false;
	}

    /**
     * Updates the controls only while the service holds this playlist. The title is taken from the
     * service only when trackTitleView is null, which is the case after onStop or playTrack. While
     * playing, the progress runnable is scheduled one second ahead.
     */
    private void updatePlaybackUi() {
	
		if (audioService == null) {
			return;
		}

		if (isCurrentPlaylistPlaying()) {
			if (audioService.hasTrack()) {
				if (trackTitleView == null) {
					setTrackTitleText(audioService.getNowPlayingText());
				}
				int pos = audioService.getPosition();
				if (pos != -1) {
					setElapsedTimeText(TimeFormatter.format(pos));
				} else {
					setElapsedTimeText("0:00");
				}
				if (audioService.isPlaying() && timeCurrentView != null) {
					timeCurrentView.postDelayed(progressRunnable, 1000);
				}
			} else {
				setElapsedTimeText("0:00");
			}

			// true here means playing, which shows the pause button and hides play.
			setPlayButtonVisible(audioService.isPlaying());
		}
    }

	/**
	 * Reconciles a freshly loaded or expanded playlist with the service before handing it over. If
	 * the service plays a playlist different from ours and from the new one, nothing is changed.
	 * Otherwise the service's current index is kept while it still points at the playing item. If
	 * not, the playing item is searched in the new list by item, then by URI. Example: the service
	 * reports -1 while playing URI U, and U sits at position 2 in the new list, so position 2
	 * becomes current.
	 */
	private void applyPlaylistState(Playlist updatedOrSavedPlaylist) {
		if (audioService != null && updatedOrSavedPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.checkState();
				if (!servicePlaylist.matches(playlist)) {
					if (!servicePlaylist.isSameAs(updatedOrSavedPlaylist)) {
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 ||
							!AudioItem.areSame(
									servicePlaylist.getItem(index),
									audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							index = updatedOrSavedPlaylist.indexOf(currentItem);
							if (index == -1) {
								index = updatedOrSavedPlaylist.indexOfUri(currentItem.uri);
							}
						} else {
							index = -1;
						}
					}
					if (updatedOrSavedPlaylist.isValidIndex(index)) {
						updatedOrSavedPlaylist.setCurrentIndex(index);
					}
				}
				// The new playlist takes over the service's playback state so saveListState and
				// the UI see the real state.
				updatedOrSavedPlaylist.playbackState =
						audioService.getPlaybackState();
			}
			// With no playlist in the service, reconciliation is skipped and the new playlist is
			// simply installed.
			audioService.setPlaylist(updatedOrSavedPlaylist);
			audioService.playerType = 3;
		}
	}
    
	/**
	 * Runs in the background to bring cache entries in line with the files on disk and, when the
	 * service is known, with what it is playing. It returns whether anything changed, so
	 * onPostExecute redraws the list only when needed.
	 */
	final class CacheSyncTask extends AsyncTask {
		Shoutcastradio_1582644621_818d0a2c8d activity;

		@Override
		protected final Object doInBackground(Object[] params) {
			boolean updated = false;
			if (activity.playlist != null && activity.audioCacheService != null) {
				boolean enabled = CachePolicy.isCachingEnabled();
				boolean autoDownload = CachePolicy.isAutoDownloadEnabled();
				boolean isCurrentPlaylist = false;
				AudioItem currentItem = null;
				if (activity.audioService != null) {
					isCurrentPlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
					if (isCurrentPlaylist) {
						currentItem = activity.audioService.getCurrentItem();
					} else {
						// When the service plays a different playlist, items are compared against
						// AudioItem.empty() instead of the service's current item.
						currentItem = AudioItem.empty();
					}
					int numTracks = activity.playlist.size();
					// The loop checks isCancelled on every track, so onStop's cancel stops it
					// between items.
					for (int i = 0; i < numTracks && !isCancelled(); i++) {
						AudioItem item = activity.playlist.getItem(i);
						if (item == null) {
							continue;
						}
						String key = item.uri;
						boolean isCurrent = item.isSameAs(currentItem);
						if (activity.audioCacheService.hasItem(key)) {
							CacheItem cacheItem = activity.audioCacheService.getCacheItem(key);
							// A pinned entry whose file is gone, or caching is disabled, loses its
							// flag. A DOWNLOADED entry gets the flag when its file exists and is
							// reset to NONE when it does not.
							if (cacheItem.pinned) {
								boolean isCached = enabled && isCachedFile(activity, cacheItem.fileName);
								if (!isCached) {
									activity.audioCacheService.setFlag(key, false);
									updated = true;
								}
							} else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
								boolean isCached = enabled && isCachedFile(activity, cacheItem.fileName);
								if (isCached) {
									activity.audioCacheService.setFlag(key, true);
								} else {
									activity.audioCacheService.setState(key, CacheItem.CacheState.NONE);
								}
								updated = true;
							}
							CacheItem.CacheState cacheState = cacheItem.state;
							// Queued entries start downloading only when auto-download is on and
							// the track is downloadable and not live.
							if (autoDownload && cacheState == CacheItem.CacheState.QUEUED) {
								if (item.isDownloadable() && !item.type.isLiveStream()) {
									activity.audioCacheService.startDownload(item.uri);
								}
							} else if (cacheState == CacheItem.CacheState.PLAYING ||
									cacheState == CacheItem.CacheState.STREAMING) {
								// A PLAYING or STREAMING state left on any track other than the
								// service's current one is reset to STOPPED.
								if (!isCurrentPlaylist || !isCurrent) {
									activity.audioCacheService.setState(key, CacheItem.CacheState.STOPPED);
									updated = true;
								}
							}
						}
						// The current track's entry mirrors the service: STREAMING or PLAYING
						// while playing, PAUSED while paused. Any other state leaves the entry
						// unchanged and does not count as an update.
						if (isCurrentPlaylist && isCurrent) {
							if (activity.audioService.isPlaying()) {
								if (activity.audioService.isStreaming()) {
									activity.audioCacheService.setState(key, CacheItem.CacheState.STREAMING);
								} else {
									activity.audioCacheService.setState(key, CacheItem.CacheState.PLAYING);
								}
							} else if (activity.audioService.isPaused()) {
								activity.audioCacheService.setState(key, CacheItem.CacheState.PAUSED);
							} else {
								continue;
							}
							updated = true;
						}
					}
				} else {
					// Without a service only file consistency is checked: pinned entries with
					// missing files are unflagged, and DOWNLOADED entries are flagged or reset as
					// above.
					int numTracks = activity.playlist.size();
					for (int i = 0; i < numTracks && !isCancelled(); i++) {
						AudioItem item = activity.playlist.getItem(i);
						if (item == null) {
							continue;
						}
						String key = item.uri;
						if (activity.audioCacheService.hasItem(key)) {
							CacheItem cacheItem = activity.audioCacheService.getCacheItem(key);
							if (cacheItem.pinned) {
								boolean isCached = enabled && isCachedFile(activity, cacheItem.fileName);
								if (isCached) {
									continue;
								}
								activity.audioCacheService.setFlag(key, false);
								updated = true;
							} else if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
								continue;
							} else {
								boolean isCached = enabled && isCachedFile(activity, cacheItem.fileName);
								if (isCached) {
									activity.audioCacheService.setFlag(key, true);
								} else {
									activity.audioCacheService.setState(key, CacheItem.CacheState.NONE);
								}
								updated = true;
							}
						}
					}
				}
			}
			return Boolean.valueOf(updated);
		}

		@Override
		protected final void onCancelled() {
		}
		
		@Override
		protected final void onPostExecute(Object value) {
			boolean updated = ((Boolean) value).booleanValue();
			// The list is redrawn only when the task finished uncancelled and something changed.
			if (!isCancelled() && updated && activity.recyclerView != null) {
				RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * A cache entry counts as cached only when the cache service is bound, the name is non-empty,
	 * and the resolved file exists.
	 */
	private static boolean isCachedFile(Shoutcastradio_1582644621_818d0a2c8d activity, String path) {
		return (activity.audioCacheService != null &&
				path != null && path.length() > 0 &&
				new File(activity.audioCacheService.getFilePath(path)).exists());
	}

    public class AudioServiceReceiver extends BroadcastReceiver {

		public AudioServiceReceiver()
		{
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

	        // Broadcasts are ignored unless the service holds this activity's playlist, so another
	        // playlist's playback never changes these controls.
	        if (!isCurrentPlaylistPlaying()) {
	        	return; // don't mess with different playlists
	        }

			if ("com.mivorio.dev854418.app973990.broadcast.STATE_CHANGED".equals(action)) {
                String stateStr = intent.getStringExtra("com.mivorio.dev854418.app973990.extra.STATE");
				intent.getIntExtra("com.mivorio.dev854418.app973990.extra.PLAYER_TYPE", 0);
				// PlaybackState.valueOf throws if the STATE extra is missing or is not a constant
				// name.
				PlaybackState state = PlaybackState.valueOf(stateStr);

		        switch (state) {
		        case Preparing:
                    if (audioService != null) {
		        	    setTrackTitleText(audioService.getNowPlayingText());
                    }
		        	// Preparing already shows the pause button, stops any blinking and resets the
		        	// seek bar and time to the start.
		        	setPlayButtonVisible(true);
	    			if (blinkTimer != null && timeCurrentView != null) {
		    			blinkTimer.stop();
                        timeCurrentView.setVisibility(View.VISIBLE);
	    			}
					// Reset slider to beginning
					if (seekBar != null) {
						seekBar.setProgress(0);
					}
			        setElapsedTimeText("0:00");
		        	break;
		
		        case Playing: {
		        	updatePlaybackUi();
		        	setPlayButtonVisible(true);
	    			if (blinkTimer != null && timeCurrentView != null) {
		    			blinkTimer.stop();
                        timeCurrentView.setVisibility(View.VISIBLE);
	    			}
		        	break;
		        }
		        case Paused: {
					// Paused shows the play button and starts the blinking time display.
					setPlayButtonVisible(false);
					if (blinkTimer != null) {
						blinkTimer.start();
					}
		        	break;
		        }
		        
		        case Stopped: {
                    // The seek bar is looked up again here because onStop nulls it.
                    if (seekBar == null) {
				        seekBar = (SeekBar)findViewById(R.id.seekbar);
                    }
                    if (seekBar != null) {
					    seekBar.setProgress(0);
                    }
			        setElapsedTimeText("0:00");
					setPlayButtonVisible(false);
	    			if (blinkTimer != null && timeCurrentView != null) {
		    			blinkTimer.stop();
                        timeCurrentView.setVisibility(View.VISIBLE);
	    			}
                    // The no_track text is left in place; any other non-null title is blanked when
                    // playback stops.
                    if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        // Only clear if not already set to error
			        	setTrackTitleText("");
                    }
		        	break;
		        }
		        default:
		        	break;
		        }

				// Every state change redraws the rows so per-track state indicators follow the
				// service.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev854418.app973990.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
	                // A missing SEEK_POSITION extra is treated as 0, so the time then reads as the
	                // start.
	                int seekPos = intent.getIntExtra("com.mivorio.dev854418.app973990.extra.SEEK_POSITION", 0);
					seekBar.setProgress(seekPos);
			        setElapsedTimeText(TimeFormatter.format(seekPos));
                } else {
	                int seekPos = intent.getIntExtra("com.mivorio.dev854418.app973990.extra.SEEK_POSITION", 0);
			        setElapsedTimeText(TimeFormatter.format(seekPos));
                }
			} else if ("com.mivorio.dev854418.app973990.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String trackText = intent.getStringExtra("com.mivorio.dev854418.app973990.extra.NOW_PLAYING_TEXT");
                // Empty text is replaced by no_track. While stopped, non-empty text is blanked
                // unless the title already shows no_track, matching the Stopped branch above.
                if (trackText == null || trackText.length() == 0) {
                    trackText = getString(R.string.no_track);
                } else if (audioService != null && audioService.getPlaybackState() == PlaybackState.Stopped) {
                    if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        trackText = "";
                    }
                }
				setTrackTitleText(trackText);
			} else if ("com.mivorio.dev854418.app973990.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev854418.app973990.broadcast.ERROR".equals(action)) {
				String errorStr = intent.getStringExtra("com.mivorio.dev854418.app973990.extra.ERROR_MESSAGE");
				// The error message replaces the track title, where it remains until another title
				// update.
				if (errorStr != null) {
			        setTrackTitleText(errorStr);
				}
			}
        }
	}

	/**
	 * Receives the RINGTONE_SET and ERROR results of SetRingtoneService; both branches take no
	 * action.
	 */
	public class SetRingtoneReceiver extends BroadcastReceiver {

		public SetRingtoneReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev854418.app973990.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("com.mivorio.dev854418.app973990.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver {

		public AudioCacheServiceReceiver()
		{
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

    public class PlaylistManagerReceiver extends BroadcastReceiver {

        public PlaylistManagerReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // isCurrent is computed against the old playlist before it is replaced. The saved
            // repeat and shuffle modes are applied to the new playlist, which is reconciled with
            // the service, shown, and saved back. If the service had no playlist or held the old
            // one, it receives the new one too.
            if ("com.mivorio.dev854418.app973990.Shoutcastradio_1582644621_818d0a2c8d.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                boolean isCurrent = (audioService != null &&
                        (audioService.getPlaylist() == null ||
                                audioService.getPlaylist().isSameAs(playlist)));
                RepeatMode repeatMode = RepeatMode.valueOf(getAudioPreferences().getString(PREF_REPEAT_MODE, RepeatMode.OFF.name()));
                ShuffleMode shuffleMode = getShuffleMode();
                Playlist newPlaylist = Shoutcastradio_1582644621_818d0a2c8d_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    applyPlaylistState(playlist);
                    refreshPlaylistAdapter();
                    savePlaylist();
                    if (isCurrent) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    updatePlaybackUi();
                    // A blink started for a paused service is stopped once the new playlist is in
                    // place.
                    if (audioService != null && isCurrentPlaylistPlaying() &&
                            audioService.getPlaybackState() == PlaybackState.Paused) {
                        if (blinkTimer != null) {
                            blinkTimer.stop();
                        }
                    }
                }
            } else if ("com.mivorio.dev854418.app973990.Shoutcastradio_1582644621_818d0a2c8d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // When the manager could not load a playlist, a fresh expansion is started
                // instead.
                startPlaylistExpansion();
            } else if ("com.mivorio.dev854418.app973990.Shoutcastradio_1582644621_818d0a2c8d.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // The same as PLAYLIST_LOADED without saving, since expansion was requested with
                // SAVE_AFTER_EXPANDING. Refresh progress is hidden even if no playlist was
                // delivered.
                boolean current = (audioService != null &&
                        (audioService.getPlaylist() == null ||
                                audioService.getPlaylist().isSameAs(playlist)));
                RepeatMode repeatMode = RepeatMode.valueOf(getAudioPreferences().getString(PREF_REPEAT_MODE, RepeatMode.OFF.name()));
                ShuffleMode shuffleMode = getShuffleMode();
                Playlist newPlaylist = Shoutcastradio_1582644621_818d0a2c8d_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    applyPlaylistState(playlist);
                    refreshPlaylistAdapter();
                    if (current) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                hideRefreshProgress();
            } else if ("com.mivorio.dev854418.app973990.Shoutcastradio_1582644621_818d0a2c8d.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.mivorio.dev854418.app973990.Shoutcastradio_1582644621_818d0a2c8d.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusStr = intent.getStringExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.STATUS");
                if (statusStr != null) {
                    // PlaylistStatus.valueOf throws for a status name it does not know. Only
                    // ERROR_EXPANDING has a visible effect, hiding the refresh progress.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
                    switch (status) {
                        case ERROR_LOADING:
                            break;
                        case ERROR_EXPANDING:
                            hideRefreshProgress();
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
	 * -1 means no track was requested through the AutoPlayTrack extra.
	 */
	private int autoPlayTrackIndex = -1;
	/**
	 * One file name is used for loading, saving and expanding, and by the reload intent attached
	 * to cached playback.
	 */
	private static final String PLAYLIST_FILENAME = "Shoutcastradio_1582644621_818d0a2c8d_playlist.json";

    private boolean hasTelephony() {
	    TelephonyManager teleMgr =
	    (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
	    // A missing TelephonyManager is treated as having telephony; only PHONE_TYPE_NONE counts
	    // as no phone.
	    return (teleMgr == null || teleMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

	/**
	 * Checks, in order, that external storage is mounted, that a playlist exists, that the index
	 * is valid, that the track is not a live stream, and that a ringtone is only set on a
	 * telephony device. Each failure shows its own toast. On success the item, playlist folder and
	 * RingtoneManager type are sent to SetRingtoneService.
	 */
	private void setAsSound(int index, int ringtoneType) {
		if (!isExternalStorageMounted()) {
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage,
							getRingtoneTypeLabel(ringtoneType)), Toast.LENGTH_LONG)
					.show();
			return;
		}
		if (playlist != null) {
			AudioItem item = playlist.isValidIndex(index)
					? playlist.getItem(index) : null;
			if (item != null) {
				if (item.type.isLiveStream()) {
					Toast.makeText(this,
							getString(R.string.unable_to_set_live_stream,
									getRingtoneTypeLabel(ringtoneType)), Toast.LENGTH_LONG)
					.show();
				} else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
					Toast.makeText(this,
							R.string.unable_to_set_ringtone_on_wifi,
							Toast.LENGTH_LONG)
					.show();
				} else {
					Intent soundIntent =
							new Intent(this, SetRingtoneService.class);
					soundIntent.putExtra(
							"com.mivorio.dev854418.app973990.SetRingtoneService.AUDIO_ITEM", item);
					soundIntent.putExtra(
							"com.mivorio.dev854418.app973990.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
					soundIntent.putExtra(
							"com.mivorio.dev854418.app973990.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
					
					startService(soundIntent);
				}
			} else {
				Toast.makeText(this, R.string.error_could_not_get_selected_item,
						Toast.LENGTH_LONG)
				.show();
			}
		} else {
			Toast.makeText(this, R.string.error_no_playlist,
					Toast.LENGTH_LONG)
			.show();
		}
	}

	/**
	 * Only the three RingtoneManager types used in this file are accepted; anything else throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeLabel(int ringtoneType) {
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
				throw new IllegalArgumentException("Invalid type: " + String.valueOf(ringtoneType));
			}
		}
	}

	private static boolean isExternalStorageMounted() {
		String state = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts; a read-only mount or an absent card returns false.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}
		return false;
	}

	/**
	 * Appends the artist, album and year that are present in parentheses, separated by commas,
	 * then the URI when it is shareable. Example: title "Song", artist "A", no album, year "1999"
	 * gives "Song (A, 1999)". Without a title only the URI is used. A non-empty result is wrapped
	 * in listening_to; otherwise "" is returned, which callers replace with the app name.
	 */
	private String describeTrack(AudioItem item) {
		String trackDescription = "";
		if (item != null) {
			String title = item.title;
			if (title != null && title.length() > 0) {
				boolean hasArtist = (item.artist != null && item.artist.length() > 0);
				boolean hasAlbum = (item.album != null && item.album.length() > 0);
				boolean hasYear = (item.year != null && item.year.length() > 0);
				if (hasArtist || hasAlbum || hasYear) {
					title += " (";
					if (hasArtist) {
						title += item.artist;
						if (hasAlbum) {
							title += ", " + item.album;
						}
						if (hasYear) {
							title += ", " + item.year;
						}
					} else if (hasAlbum) {
						title += item.album;
						if (hasYear) {
							title += ", " + item.year;
						}
					} else if (hasYear) {
						title += item.year;
					}
					title += ")";
				}
				if (item.isUriShareable()) {
					if (title.length() > 0) {
						title += " ";
					}
					trackDescription = title + item.uri;
				} else {
					trackDescription = title;
				}
			} else if (item.uri != null && item.uri.length() > 0) {
				trackDescription = item.uri;
			}
		}
		return trackDescription.length() > 0 ? getString(R.string.listening_to, trackDescription) : trackDescription;
	}
	
	@Override
	public void onClick(View view) {
		if (view == null) {
			return;
		}
		int id = view.getId();
        
        // Play hands the playlist to the service and replays its current index, or 0 when there is
        // no playlist.
        if (id == R.id.play) {
        	// Play current track again
			if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 3;
                Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                i.putExtra("com.mivorio.dev854418.app973990.extra.TRACK_INDEX",
                        (playlist != null) ? playlist.getCurrentIndex() : 0);
                i.putExtra("com.mivorio.dev854418.app973990.extra.PLAYER_TYPE", 3);
                startService(i);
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
			// Previous and next go through the service when it holds this playlist. Otherwise only
			// the local current index moves and the list is redrawn, without starting playback.
			if (isCurrentPlaylistPlaying()) {
				Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
				startService(intent);
			} else {
				if (playlist != null) {
					playlist.previous();
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG)
					.show();
				}
			}

		} else if (id == R.id.next) {
			if (isCurrentPlaylistPlaying()) {
				Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
				startService(intent);
			} else {
				if (playlist != null) {
					playlist.advance(AdvanceReason.MANUAL);
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG)
					.show();
				}
			}

		} else if (id == R.id.indicator_shuffle) {
			// Shuffle toggles against getShuffleMode, so the preference decides the current mode.
			if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
				setShuffleMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			} else {
				setShuffleMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
		} else if (id == R.id.indicator_repeat) {
			// Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, reading the current
			// mode from preferences with OFF as the default.
			RepeatMode repeatMode = RepeatMode.valueOf(getAudioPreferences().getString(PREF_REPEAT_MODE, RepeatMode.OFF.name()));
			switch (repeatMode) {
            case OFF:
                setRepeatMode(RepeatMode.ONE_TRACK,
                        getString(R.string.repeating_current_song));
				break;

            case ONE_TRACK:
                setRepeatMode(RepeatMode.ALL_TRACKS,
                        getString(R.string.repeating_all_songs));
				break;

            case ALL_TRACKS:
                setRepeatMode(RepeatMode.OFF,
                        getString(R.string.repeat_is_off));
				break;

            default:
				break;
			}
		}
	}

	/**
	 * The manager's current playlist is set before the SAVE intent is sent, because the intent
	 * itself carries only the file name.
	 */
	private void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev854418.app973990.Shoutcastradio_1582644621_818d0a2c8d.PlaylistManager.action.SAVE", null,
				this, Shoutcastradio_1582644621_818d0a2c8d_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		Shoutcastradio_1582644621_818d0a2c8d_PlaylistManager.setCurrentPlaylist(playlist);
		this.startService(intent);
	}

    /**
     * true means playback is active, which hides play and shows pause. It is forced to false
     * unless the service holds this playlist: for example, true while another playlist plays still
     * shows the play button.
     */
    private void setPlayButtonVisible(boolean visible) {
        if (visible && isCurrentPlaylistPlaying()) {
            visible = true;
        } else {
            visible = false;
        }   
    
        if (playButton == null) {
            playButton = (ImageButton) this.findViewById(R.id.play);
        }
        if (playButton != null) {
            if (visible) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (visible) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The age limit is passed as MAX_AGE_MILLISECS. Callers pass 0 while track info is involved
     * and 86,400,000 (one day) otherwise; the result comes back as a manager broadcast.
     */
    private void loadPlaylist(long acceptableAgeMillis) {
		Intent intent = new Intent("com.mivorio.dev854418.app973990.Shoutcastradio_1582644621_818d0a2c8d.PlaylistManager.action.LOAD", null,
				this, Shoutcastradio_1582644621_818d0a2c8d_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.MAX_AGE_MILLISECS", acceptableAgeMillis);
		this.startService(intent);
    }

    /**
     * Empty or null text shows nothing.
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

    private void setElapsedTimeText(String timeText) {
	    // The time view is looked up lazily, so calls made before the controls exist simply do
	    // nothing.
	    if (timeCurrentView == null) {
	    	timeCurrentView = (TextView) findViewById(R.id.time_current);
	    }
	    if (timeCurrentView != null) {
	    	timeCurrentView.setText(timeText);
	    }
    }

	/**
	 * Mirrors the last title text even when no view exists. It is saved with the instance state
	 * and checked against no_track by the audio receiver.
	 */
	private String statusText;

    private void setTrackTitleText(String trackTitle) {
        // The text is recorded before the view lookup, so it survives into onSaveInstanceState
        // even if the view is missing.
        statusText = trackTitle;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(trackTitle);
        }
    }
}
