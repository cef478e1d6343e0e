/*
 * Runs a radio playlist screen. It lists live streams and audio files in a RecyclerView, binds to
 * AudioService for playback and sends that service play, pause, stop, next and previous intents,
 * and uses AudioCacheService for downloads. The playlist is either built at once from resource
 * arrays or loaded and expanded by the playlist manager service, whose local broadcasts replace
 * the list, copy it into the audio service and redraw the rows. The playlist field, the bound
 * service reference and the pending sound action are shared by callbacks, dialogs and receivers.
 * onStart binds the audio service and registers the receivers, and onStop unbinds and unregisters
 * them.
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
 * Acts as the click listener for the transport buttons and as the item-click and context-menu
 * listener for the playlist adapter, so every user action on the list or controls enters through
 * this class.
 */
public class Shoutcastradio_1582645785_ce568cb242 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
	private Playlist playlist;
	/**
	 * Holds the sound action chosen from the context menu (1 ringtone, 2 notification, 3 alarm)
	 * while permission dialogs or the system settings screen are open. It is also used as the
	 * permission request code, and -1 means nothing is pending.
	 */
	private int pendingAction = -1;
	/**
	 * Playlist position that goes with pendingAction; it is reset to -1 together with
	 * pendingAction on every completed or abandoned path.
	 */
	private int pendingIndex = -1;
	private static boolean firstRun = true;
	int themeId = -1;
	/**
	 * Last text passed to setTrackTitle; it is saved under "StatusText" so a recreated activity
	 * shows the same status line before the service reports anything.
	 */
	private String statusText;
	/**
	 * These flags decide which context-menu entries populateContextMenu adds and whether
	 * onContextItemSelected acts on them; with the values set here only the share entry (and track
	 * info) are offered.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareOptionEnabled = true;
	/**
	 * True only for a start without saved state that did not come from a notification. The first
	 * place that sees both a playlist and a bound service uses it to start track 0, then clears it
	 * so later reconnections do not restart playback.
	 */
	private boolean freshStart;
	/**
	 * Phase of the blink cycle; flipped on every timer tick.
	 */
	private boolean blinkVisible = false;
	private static final int REQUEST_CODE_WRITE_SETTINGS = 50;
	/**
	 * Set when the activity hands over a non-configuration instance and cleared in onPause.
	 */
	private boolean retained;
	private final Handler handler = new Handler();
	private Toast toast = null;
	private PlayerType playerType = PlayerType.STREAM;
	private int primaryColor = -536870913;
	private int secondaryColor = -536870913;
	/**
	 * Remembers a refresh animation requested before the options menu existed; onCreateOptionsMenu
	 * starts it once refreshItem is found.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Decides whether the refresh menu item is kept; it is true for expandable playlists and is
	 * saved across recreation.
	 */
	private boolean needRefreshAction;
	/**
	 * True when the track arrays describe a playlist that the manager service must load or expand
	 * instead of one built in place.
	 */
	private boolean playlistExpandable;
	private AudioService mAudioService;
	private LocalBroadcastManager broadcastManager;
	private AudioServiceReceiver audioReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	/**
	 * serviceBound becomes true only when the connection arrives, while bindRequested is set as
	 * soon as bindService is called. onStart binds only when both are false, and onStop unbinds
	 * when either is true, so a bind still in flight is also undone.
	 */
	private boolean serviceBound = false;
	private boolean bindRequested = false;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	private TextView timeView;
	private TextView titleView;
	private SeekBar seekBar;
	private int toolbarSwatch;

	private AudioCacheService mCacheService;
	private CacheSyncTask cacheSyncTask;
	private boolean cacheBound;
	private PlaylistLoadTask playlistLoader;

	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	/**
	 * Shared reset value for both pendingAction and pendingIndex.
	 */
	private static final int PENDING_ACTION_NONE = -1;

	/**
	 * Refresh action item; null before the menu is built or when the refresh entry was removed, in
	 * which case startRefreshAnimation only records the request.
	 */
	private MenuItem refreshItem;
	/**
	 * Ids for the managed dialogs created through showDialog; onCreateDialog and onPrepareDialog
	 * switch on them.
	 */
	private static final int TRACK_INFO_DIALOG_ID = 2;
	private static final int PROGRESS_DIALOG_ID = 3;

	/**
	 * One checker is shared by every instance, since the field is static.
	 */
	private static MivorioActivity.ParentChecker sharedParentChecker = new MivorioActivity.ParentChecker();

	/**
	 * Track index from the "AutoPlayTrack" intent extra; -1 means none. It is used once, by
	 * onServiceConnected or refreshPlaylistView, and then reset to -1.
	 */
	private int autoPlayTrack = -1;

	private int displayRotation = -1;

	/**
	 * Item whose details are being fetched behind the progress dialog; saved as a parcelable under
	 * "GettingTrackInfo" and cleared when the fetch ends or is cancelled.
	 */
	AudioItem mPendingItem;
	/**
	 * The running detail fetch, kept so that cancelling the progress dialog or destroying the
	 * activity can cancel it.
	 */
	BackgroundTask infoTask;
	private View trackInfoView;
	/**
	 * Track info text fields filled by onTrackInfoLoaded and shown by onPrepareDialog; each one is
	 * saved and restored, so the dialog content survives recreation.
	 */
	String trackInfoTitle;
	String trackInfoArtist;
	String trackInfoAlbum;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Scroll offset of the info dialog, captured in onSaveInstanceState and reapplied when the
	 * dialog is prepared.
	 */
	int trackInfoScrollY;
	/**
	 * True while the info dialog is open; its OK and cancel handlers clear it.
	 */
	boolean showingTrackInfo;
	/**
	 * Uri compared by hasChangedHtml; live stream info is fetched only for a uri different from
	 * this value. It is saved under the key "LastBad7Html".
	 */
	volatile String lastBadHtml;

	/**
	 * Each tick toggles the elapsed-time view; the timer is started when playback is paused and
	 * stopped, with the view forced visible, when playback prepares, plays or stops.
	 */
	private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
		@Override
		public final void run() {
			if (timeView != null) {
				// The view is shown when the flag is set and hidden otherwise, then the flag
				// flips, so visibility alternates on successive ticks.
				if (blinkVisible) {
					timeView.setVisibility(View.VISIBLE);
				} else {
					timeView.setVisibility(View.INVISIBLE);
				}
				blinkVisible = !blinkVisible;
			}
		}
	});

	/**
	 * Receives the audio service once bound and reconciles the activity's playlist with whatever
	 * the service already holds.
	 */
	private ServiceConnection audioConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName name, IBinder binder) {
			// The service is taken from the binder's reference, which can yield null; the checks
			// that follow allow for that.
			mAudioService = (AudioService) ((ServiceBinder) binder).serviceReference.get();
			serviceBound = true;

			// Updates title, time and buttons, which only happens when the service is already
			// playing this playlist.
			updatePlaybackUi();

			// A paused service resumes the blinking time display so the paused state is visible
			// after returning to the screen.
			if (mAudioService != null && isPlayingPlaylist()
				&& mAudioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
				if (blinkTimer != null) {
					blinkTimer.start();
				}
			}

			// When the service already holds a non-empty list that is the same as ours, the
			// activity adopts the service's object so both share one current index and playback
			// state. When the service has no list or an empty one, ours is given to it. A
			// different non-empty list is left in place.
			if (playlist != null && mAudioService != null) {
				Playlist serviceList = mAudioService.getPlaylist();
				if (serviceList != null && serviceList.size() != 0) {
					if (playlist.isSameAs(serviceList)) {
						playlist = serviceList;
						mAudioService.playerType = 3;
						mAudioService.setAutoPlay(false);
						PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
						if (adapter != null) {
							adapter.setPlaylist(serviceList);
						}
					}
				} else {
					mAudioService.setPlaylist(playlist);
					mAudioService.playerType = 3;
					mAudioService.setAutoPlay(false);
				}

				// A requested track wins over the fresh-start rule. A fresh start plays track 0
				// only when the service is stopped, or paused on another playlist; for example, a
				// service paused on this same list keeps its position.
				if (autoPlayTrack >= 0) {
					playTrack(autoPlayTrack);
					autoPlayTrack = -1;
					freshStart = false;
				} else if (freshStart) {
					if (mAudioService.isStopped() || (mAudioService.isPaused() && !playlist.isSameAs(mAudioService.getPlaylist()))) {
						playTrack(0);
					}
					freshStart = false;
				}
			}
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
			// Only serviceBound is cleared; bindRequested stays set, so onStart will not issue a
			// second bind and onStop will still unbind.
			serviceBound = false;
		}
	};

	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName name, IBinder binder) {
			// Once the cache service is bound, mergeAndDelete is called on "audio_cache.dat"
			// before the service is pointed at this activity's own cache file name.
			mCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceReference.get();
			cacheBound = true;
			mCacheService.mergeAndDelete("audio_cache.dat");
			mCacheService.setCurrentFile("Shoutcastradio_1582645785_ce568cb242_cache.dat");
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
			cacheBound = false;
			// Dropping the loader reference on disconnect keeps no task tied to the lost service.
			playlistLoader = null;
		}
	};

	/**
	 * Builds "radio_event" by lower-casing "Radio" and adding the suffix.
	 */
	private static String getEventPrefix() {
		return "Radio".toLowerCase() + "_event";
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Radio";
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Shoutcastradio_1582645785_ce568cb242_activity_title);
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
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
	protected boolean isParentReachable() {
		// Parent navigation is checked through the shared checker with the "material" key.
		return sharedParentChecker.isReachable(this, "material");
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	/**
	 * Empty override, so the base class's handling of this callback is not run.
	 */
	@Override
	protected void onUserLeaveHint() {
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_main);
	}

	/**
	 * Builds the controls and list, restores saved state, reads intent extras and then either
	 * builds the playlist in place or asks the manager service for it. The order matters: buttons
	 * and the list must exist before the playlist view is refreshed, and freshStart must be set
	 * before any path that could start playback.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		broadcastManager = LocalBroadcastManager.getInstance(this);

		setToolbarTitle(R.string.Shoutcastradio_1582645785_ce568cb242_activity_title);

		// Inflates the radio control bar into the stub; with NO_ID the inflated root keeps the id
		// from its own layout rather than taking one from the stub.
		ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);
		if (musicControls != null) {
			musicControls.setLayoutResource(R.layout.radio_controls);
			musicControls.setInflatedId(View.NO_ID);
			View controlsView = musicControls.inflate();
			if (controlsView == null) {
				musicControls.setVisibility(View.GONE);
			}
		}

		// Buttons are looked up only if not already set and are wired only if present, so a layout
		// without one of them still works.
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
		// The list's size does not depend on its contents, so the RecyclerView can skip relayout
		// of itself when items change.
		recyclerView.setHasFixedSize(true);

		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		// -1 marks an unresolved theme id; it is read from AppInfo once.
		if (themeId == -1) {
			themeId = AppInfo.getThemeId(this);
		}

		boolean haveInfo = false;
		// Restores the track info fields, the pending fetch item and the refresh flags; the keys
		// must match those written in onSaveInstanceState.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			mPendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if (mPendingItem != null) {
				haveInfo = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			// Reapplies the saved status line right away so the title does not flash empty before
			// the service reports.
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		boolean autoplayFromNotification = false;
		Intent intent = getIntent();
		if (intent != null) {
			// Reads the autoplay index and whether the launch came from a notification; both
			// default to "none".
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			autoplayFromNotification = intent.getBooleanExtra("fromNotification", false);
		}
		// Example: a first launch from the launcher gives true, while a launch from the
		// notification or a rotation gives false.
		freshStart = savedInstanceState == null && !autoplayFromNotification;

		// When the manager is already loading or expanding, the list will arrive by broadcast, so
		// only the flags and animation are restored here; otherwise this start decides how the
		// playlist is obtained.
		if (!Shoutcastradio_1582645785_ce568cb242_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1582645785_ce568cb242_track_types, R.array.Shoutcastradio_1582645785_ce568cb242_track_files);

			if (playlistExpandable) {
				needRefreshAction = true;
				// The age limit passed is 0 while track info is showing or being fetched, and
				// 86,400,000 ms (one day) otherwise.
				loadPlaylist(showingTrackInfo || haveInfo ? 0L : 86400000L);
			} else {
				// A non-expandable list is built synchronously from the four track resource
				// arrays, using the saved shuffle mode; repeat starts OFF here, and the saved
				// REPEAT_MODE is applied only to lists delivered by the manager or through
				// setRepeatMode.
				Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
				builder.name = "Shoutcastradio_1582645785_ce568cb242/radio_playlist_4";
				Playlist.PlaylistBuilder tracksBuilder = builder.addTracks(this, R.array.Shoutcastradio_1582645785_ce568cb242_track_files, R.array.Shoutcastradio_1582645785_ce568cb242_track_titles, R.array.Shoutcastradio_1582645785_ce568cb242_track_descriptions, R.array.Shoutcastradio_1582645785_ce568cb242_track_types);
				tracksBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
				tracksBuilder.shuffleMode = getPlaylistMode();
				tracksBuilder.repeatMode = Playlist.RepeatMode.OFF;
				tracksBuilder.ownerClassName = getClass().getName();
				playlist = tracksBuilder.build();

				refreshPlaylistView();
			}
		} else {
			// On a restart with saved state the restored flags are kept; only a new start
			// recomputes them.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1582645785_ce568cb242_track_types, R.array.Shoutcastradio_1582645785_ce568cb242_track_files);
				needRefreshAction = playlistExpandable;
			}
			// Shows the refresh animation while expansion runs; if the menu is not built yet the
			// request is kept for onCreateOptionsMenu.
			if (Shoutcastradio_1582645785_ce568cb242_PlaylistManager.isExpanding(this)) {
				startRefreshAnimation();
			}
		}

		// Makes the hardware volume keys adjust the music stream on this screen.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		final LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdHelper.show(this, contentAdLayout);

		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}

		// -1 asks applyColors to take the color from the toolbar theme.
		applyColors(-1);
	}

	/**
	 * Tints the play, pause and stop icons with SRC_IN and colors the title and time text. -1
	 * means "take the primary color from the toolbar theme", so an opaque white argument
	 * (0xFFFFFFFF, which equals -1) is read as that request. If no toolbar theme is found,
	 * primaryColor keeps its previous value.
	 */
	private void applyColors(int color) {
		if (color == -1) {
			int theme = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
			if (theme != 0) {
				primaryColor = ThemeUtils.getPrimaryColor(ThemeUtils.themeFromAttr(this, theme));
			}
		} else {
			primaryColor = color;
		}

		// The secondary color starts equal to the primary and is replaced only when a toolbar
		// theme exists.
		secondaryColor = primaryColor;
		int theme = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
		if (theme != 0) {
			secondaryColor = ThemeUtils.getSecondaryColor(ThemeUtils.themeFromAttr(this, theme), primaryColor);
		}

		ImageView image = (ImageView) findViewById(R.id.play);
		if (image != null) {
			image.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}

		image = (ImageView) findViewById(R.id.pause);
		if (image != null) {
			image.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}

		TextView textView = (TextView) findViewById(R.id.track_title);
		if (textView != null) {
			textView.setTextColor(primaryColor);
		}

		textView = (TextView) findViewById(R.id.time_current);
		if (textView != null) {
			textView.setTextColor(primaryColor);
		}

		image = (ImageView) findViewById(R.id.stop);
		if (image != null) {
			image.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}
	}

	/**
	 * -1 means no toolbar color is available, so the control bar background is left unchanged; the
	 * content color is still passed on, and a -1 there falls back to the theme color.
	 */
	@Override
	protected void onToolbarSwatchReady(int toolbarColor, int contentColor) {
		if (toolbarColor != -1) {
			toolbarSwatch = toolbarColor;

			LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
			if (layout != null) {
				layout.setBackgroundColor(toolbarSwatch);
			}
		}

		applyColors(contentColor);
	}

	/**
	 * Keeps the share item as an always-visible action with its icon, or removes it. The refresh
	 * item is kept only for expandable playlists, and a refresh animation requested earlier is
	 * started now that the item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		final MenuInflater menuInflater = getMenuInflater();

		menuInflater.inflate(R.menu.radio_list_options_menu, menu);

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
			if (startProgressWhenReady) {
				startRefreshAnimation();
			}
		} else {
			// Clearing refreshItem makes later animation requests only set startProgressWhenReady.
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menuInflater, menu, false);
	}

	/**
	 * The group id of each entry encodes the action and the item id carries the list position,
	 * which is how onContextItemSelected gets both back. Nothing is added for an invalid position;
	 * the ringtone entry also needs a phone radio.
	 */
	@Override
	public final void populateContextMenu(ContextMenu menu, int position) {
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);

			if (item != null) {
				menu.setHeaderTitle(item.title);
				menu.add(6, position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneEnabled && hasTelephony()) {
				menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
			}

			if (notificationEnabled) {
				menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
			}

			if (alarmEnabled) {
				menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
			}

			if (shareEnabled) {
				menu.add(4, position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The item id is the playlist position set by populateContextMenu; -1 goes to the base
		// class.
		final int index = item.getItemId();

		if (index == -1) {
			return super.onContextItemSelected(item);
		}

		// Groups 1 to 3 set a sound: without system-settings write access the user is first sent
		// to the settings screen, otherwise the storage permission flow starts.
		switch (item.getGroupId()) {
			case 1:
				if (ringtoneEnabled) {
					if (canWriteSettings()) {
						requestSoundWithPermission(1, index);
					} else {
						requestWriteSettingsThenSet(1, index);
					}
				}
				break;

			case 2:
				if (notificationEnabled) {
					if (canWriteSettings()) {
						requestSoundWithPermission(2, index);
					} else {
						requestWriteSettingsThenSet(2, index);
					}
				}
				break;

			case 3:
				if (alarmEnabled) {
					if (canWriteSettings()) {
						requestSoundWithPermission(3, index);
					} else {
						requestWriteSettingsThenSet(3, index);
					}
				}
				break;

			// Shares plain text built from the item, falling back to the "listening to" message
			// with the app name when the item yields no text.
			case 4:
				if (shareEnabled) {
					Intent chooserIntent = null;
					if (playlist != null) {
						AudioItem playlistItem = playlist.getItem(index);
						if (playlistItem != null) {
							String textToShare = getNowPlayingText(playlistItem);
							if (textToShare.length() == 0) {
								textToShare = getString(R.string.listening_to, AppInfo.getAppName(this, themeId));
							}

							chooserIntent = new Intent(Intent.ACTION_SEND);
							chooserIntent.setType("text/plain");
							chooserIntent.putExtra(Intent.EXTRA_TEXT, textToShare);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (chooserIntent != null) {
						startActivity(chooserIntent);
					}
				}
				break;

			// Only records the item and opens the progress dialog; onPrepareDialog then starts the
			// fetch for mPendingItem.
			case 6:
				if (playlist != null) {
					AudioItem playlistItem = playlist.getItem(index);
					if (playlistItem != null) {
						mPendingItem = playlistItem;
						showDialog(PROGRESS_DIALOG_ID);
					}
				}
				break;

			// Queues a download of a non-live item together with a play intent to run after the
			// download. The play intent and the embedded load intent get two separate request
			// codes from RequestCodes.next(), so their PendingIntents do not replace each other.
			case 11:
				if (playlist != null) {
					AudioItem playlistItem = playlist.getItem(index);
					if (playlistItem != null && playlistItem.isDownloadable() && !playlistItem.type.isLiveStream()) {
						int requestCode = RequestCodes.next();
						Playlist currentList = playlist;

						String title = playlistItem.title;
						Intent playIntent = new Intent("com.mivorio.dev854418.app973990.audio.action.PLAY", null, this, AudioService.class);
						playIntent.putExtra("com.mivorio.dev854418.app973990.extra.TRACK_INDEX", index);
						playIntent.putExtra("com.mivorio.dev854418.app973990.extra.PLAYER_TYPE", 3);
						if (currentList != null) {
							playIntent.putExtra("com.mivorio.dev854418.app973990.extra.PLAYLIST_ID", currentList.id);
						}
						playIntent.putExtra("com.mivorio.dev854418.app973990.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1582645785_ce568cb242_PlaylistManager.getActionPrefix());
						if (title != null && !title.isEmpty()) {
							playIntent.putExtra("com.mivorio.dev854418.app973990.extra.TITLE", title);
						}

						Intent loadIntent = Shoutcastradio_1582645785_ce568cb242_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1582645785_ce568cb242_playlist.json");
						playIntent.putExtra("com.mivorio.dev854418.app973990.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));

						PendingIntent autoPlayIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
						if (autoPlayIntent != null) {
							// When the cache service is bound it is called directly; otherwise a
							// DOWNLOAD intent with the same uri and autoplay data starts it.
							if (mCacheService != null) {
								mCacheService.queueDownload(playlistItem.uri, false, true, autoPlayIntent);
							} else {
								Intent queueIntent = new Intent("com.mivorio.dev854418.app973990.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								queueIntent.putExtra("com.mivorio.dev854418.app973990.extra.FROM_URI", playlistItem.uri);
								queueIntent.putExtra("com.mivorio.dev854418.app973990.extra.AUTOPLAY", true);
								queueIntent.putExtra("com.mivorio.dev854418.app973990.extra.AUTOPLAY_INTENT", autoPlayIntent);
								startService(queueIntent);
							}
							getEventPrefix();
							getActivityTitleForAnalytics();
						} else {
							Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
						}
					}
				}
				break;

			// Starts a plain download for a downloadable, non-live item, with autoplay false on
			// the intent path.
			case 12:
				if (playlist != null) {
					AudioItem playlistItem = playlist.getItem(index);
					if (playlistItem != null && playlistItem.isDownloadable() && !playlistItem.type.isLiveStream()) {
						if (mCacheService != null) {
							mCacheService.startDownload(playlistItem.uri);
						} else {
							Intent queueIntent = new Intent("com.mivorio.dev854418.app973990.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							queueIntent.putExtra("com.mivorio.dev854418.app973990.extra.FROM_URI", playlistItem.uri);
							queueIntent.putExtra("com.mivorio.dev854418.app973990.extra.AUTOPLAY", false);
							startService(queueIntent);
						}
					}
				}
				break;

			// Cancelling works only through the bound cache service; when it is not bound nothing
			// is done.
			case 13:
				if (playlist != null && mCacheService != null) {
					AudioItem playlistItem = playlist.getItem(index);
					if (playlistItem != null) {
						mCacheService.cancelDownload(playlistItem.uri);
					}
				}
				break;

			case 14:
				playTrack(index);

				getEventPrefix();
				getActivityTitleForAnalytics();
				break;

			case 15:
				playTrack(index);

				getEventPrefix();
				getActivityTitleForAnalytics();
				break;

			// Pause and stop act only when the service is playing this playlist and the chosen row
			// is its current item.
			case 16:
				if (mAudioService != null && playlist != null && playlist.isSameAs(mAudioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
					mAudioService.playerType = 3;
					mAudioService.setAutoPlay(false);
					Intent pauseIntent = new Intent(mAudioService.getPauseAction(), null, this, mAudioService.getClass());
					startService(pauseIntent);
				}
				break;

			case 17:
				if (mAudioService != null && playlist != null && playlist.isSameAs(mAudioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
					mAudioService.playerType = 3;
					mAudioService.setAutoPlay(false);
					Intent stopIntent = new Intent(mAudioService.getStopAction(), null, this, mAudioService.getClass());
					startService(stopIntent);
				}
				break;

			// Resets a track to its start: the current item is also sought to 0 in the service,
			// while another item only has its cache index set to 0. The list is redrawn when
			// either happened.
			case 18:
				if (mAudioService != null && playlist != null) {
					boolean refresh = false;
					if (playlist.isSameAs(mAudioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						mAudioService.playerType = 3;
						mAudioService.setAutoPlay(false);
						mAudioService.seekTo(0);

						if (mCacheService != null) {
							String uri = playlist.getUri(index);
							mCacheService.setIndex(uri, 0);
						}

						refresh = true;
					} else if (mCacheService != null) {
						String uri = playlist.getUri(index);
						mCacheService.setIndex(uri, 0);

						refresh = true;
					}

					if (refresh) {
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;

			// Deletes the cached copy directly or, when the cache service is not bound, by a
			// DELETE intent.
			case 19:
				if (playlist != null) {
					AudioItem playlistItem = playlist.getItem(index);
					if (playlistItem != null) {
						if (mCacheService != null) {
							mCacheService.deleteCache(playlistItem.uri);
						} else {
							Intent queueIntent = new Intent("com.mivorio.dev854418.app973990.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							queueIntent.putExtra("com.mivorio.dev854418.app973990.extra.FROM_URI", playlistItem.uri);
							startService(queueIntent);
						}
					}
				}
				break;

			default:
				return super.onContextItemSelected(item);
		}

		// Any handled group reports the item as consumed, even when its checks led to no action.
		return true;
	}

	/**
	 * Stores the action and index before any asynchronous step, since the dialog, the permission
	 * result and the settings screen read them later. Example: the notification action stores 2,
	 * so the permission request uses code 2 and onRequestPermissionsResult maps it to
	 * TYPE_NOTIFICATION.
	 */
	private void requestSoundWithPermission(int action, int index) {
		pendingAction = action;
		pendingIndex = index;

		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			// Should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				// Show an explanation; the permission is requested again once the user confirms.
				showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								// Reads pendingAction at click time, so the request code still
								// matches the stored action.
								ActivityCompat.requestPermissions(Shoutcastradio_1582645785_ce568cb242.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingAction);
								break;

							case DialogInterface.BUTTON_NEGATIVE:
							default:
								// Declining clears the pending action so a later permission result
								// cannot apply it.
								pendingAction = PENDING_ACTION_NONE;
								pendingIndex = PENDING_ACTION_NONE;
								break;
						}
					}
				}, new DialogInterface.OnCancelListener() {
					@Override
					public final void onCancel(DialogInterface dialog) {
						pendingAction = PENDING_ACTION_NONE;
						pendingIndex = PENDING_ACTION_NONE;
					}
				});
			} else {
				// No explanation needed, we can request the permission.
				ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
					pendingAction);
			}
		} else {
			// With storage permission already granted the sound is set at once and the pending
			// state is cleared.
			switch (pendingAction) {
				case 1:
					setAsSound(pendingIndex, RingtoneManager.TYPE_RINGTONE);
					break;

				case 2:
					setAsSound(pendingIndex, RingtoneManager.TYPE_NOTIFICATION);
					break;

				case 3:
					setAsSound(pendingIndex, RingtoneManager.TYPE_ALARM);
					break;
			}

			pendingAction = PENDING_ACTION_NONE;
			pendingIndex = PENDING_ACTION_NONE;
		}
	}

	/**
	 * Both buttons share one listener, which tells them apart by the button code; the cancel
	 * listener covers back-press or outside taps, which hit neither button.
	 */
	private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener onCancelListener) {
		new android.support.v7.app.AlertDialog.Builder(this)
			.setMessage(message)
			.setPositiveButton(android.R.string.ok, listener)
			.setNegativeButton(android.R.string.cancel, listener)
			.setOnCancelListener(onCancelListener)
			.create()
			.show();
	}

	/**
	 * Request codes 1 to 3 are the stored sound actions; a grant sets that sound for pendingIndex.
	 * Pending state is cleared for every code, including those passed to the base class.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 1: {
				if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsSound(pendingIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			}

			case 2: {
				if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsSound(pendingIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			}

			case 3: {
				if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsSound(pendingIndex, RingtoneManager.TYPE_ALARM);
				}
				break;
			}

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}

		pendingAction = PENDING_ACTION_NONE;
		pendingIndex = PENDING_ACTION_NONE;
	}

	/**
	 * Explains the need for write-settings access and opens the system page for this package; the
	 * result comes back in onActivityResult under REQUEST_CODE_WRITE_SETTINGS, which continues
	 * with the storage permission step.
	 */
	private void requestWriteSettingsThenSet(int action, int index) {
		pendingAction = action;
		pendingIndex = index;

		showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
						intent.setData(Uri.parse("package:com.mivorio.dev854418.app973990"));
						startActivityForResult(intent, REQUEST_CODE_WRITE_SETTINGS);
						break;

					case DialogInterface.BUTTON_NEGATIVE:
					default:
						pendingAction = PENDING_ACTION_NONE;
						pendingIndex = PENDING_ACTION_NONE;
						break;
				}
			}
		}, new DialogInterface.OnCancelListener() {
			@Override
			public final void onCancel(DialogInterface dialog) {
				pendingAction = PENDING_ACTION_NONE;
				pendingIndex = PENDING_ACTION_NONE;
			}
		});
	}

	/**
	 * Receives fetched details for item. Task state is cleared at once, and the dialog work is
	 * posted to the handler, which was created with the activity and so runs on its thread.
	 */
	void onTrackInfoLoaded(final AudioItem item, final StreamStats info) {
		infoTask = null;
		mPendingItem = null;

		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public final void run() {
					removeDialog(PROGRESS_DIALOG_ID);

					// StreamStats.empty() is compared by reference, so only that exact object, or
					// null, counts as having no stream data.
					if (info != null && info != StreamStats.empty()) {
						String lineSep = System.getProperty("line.separator");
						// Example: item title "Radio X" and song "Song" give "Radio X", two line
						// separators, then "Song"; an empty song title leaves just "Radio X".
						if (info.getSongTitle().length() > 0) {
							trackInfoTitle = item.title + lineSep + lineSep + info.getSongTitle();
						} else {
							trackInfoTitle = item.title;
						}

						// Builds the stream block as lines: online or offline from status
						// (non-zero means online), current and unique listeners, peak, maximum and
						// bitrate.
						trackInfoShoutcast =
							getString(info.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)
								+ lineSep + getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners)
								+ lineSep + getString(R.string.metadata_peak_listeners, info.peakListeners)
								+ lineSep + getString(R.string.metadata_max_listeners, info.maxListeners)
								+ lineSep + getString(R.string.metadata_bitrate, info.bitrate);
					} else {
						trackInfoTitle = item.title;
						trackInfoShoutcast = "";
					}

					// Artist, album and year are cleared so their dialog sections are hidden; only
					// title, stream block and description are shown.
					trackInfoArtist = "";
					trackInfoAlbum = "";
					trackInfoYear = "";
					trackInfoDescription = item.description;

					// The scroll starts at the top for a new result, and showDialog runs
					// onPrepareDialog, which fills the dialog from these fields.
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(TRACK_INFO_DIALOG_ID);

					hasChangedHtml(item.uri);
				}
			});
		}
	}

	/**
	 * True only for a non-null string different from lastBadHtml; while lastBadHtml is null every
	 * non-null uri counts as changed.
	 */
	private boolean hasChangedHtml(String s) {
		return s != null && !s.equals(lastBadHtml);
	}

	/**
	 * Creates the managed dialogs once; their content is filled later in onPrepareDialog. The
	 * inflated info view is kept in trackInfoView so prepare and state saving can reach its
	 * children.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		final Dialog dialog;
		switch (id) {
			case TRACK_INFO_DIALOG_ID:
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new android.support.v7.app.AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public final void onClick(DialogInterface dialog, int which) {
							// Both OK and cancel clear the flag, so onSaveInstanceState stops
							// recording the scroll offset once the dialog is gone.
							showingTrackInfo = false;
						}
					})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public final void onCancel(DialogInterface dialog) {
							showingTrackInfo = false;
						}
					})
					.create();
				break;

			case PROGRESS_DIALOG_ID:
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				// Cancelling the progress dialog cancels a running fetch and discards the managed
				// dialog so the next request creates a fresh one.
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public final void onCancel(DialogInterface dialog) {
						if (infoTask != null) {
							infoTask.cancel(true);
							infoTask = null;
							mPendingItem = null;
							removeDialog(PROGRESS_DIALOG_ID);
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
	 * Runs on every showDialog. For the info dialog each section's heading, divider and text are
	 * shown only when the field is non-empty. For the progress dialog it starts the fetch chosen
	 * by the pending item's type.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		View heading;
		View line;
		TextView text;

		if (id == TRACK_INFO_DIALOG_ID) {
			if (showingTrackInfo && trackInfoView != null) {
				text = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (text != null) {
					// A null or empty title shows the "no title" string instead of an empty line.
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						text.setText(trackInfoTitle);
					} else {
						text.setText(getString(R.string.track_has_no_title));
					}
				}

				heading = trackInfoView.findViewById(R.id.artist_heading);
				line = trackInfoView.findViewById(R.id.artist_line);
				text = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoArtist);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				text = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoAlbum);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				text = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoYear);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoShoutcast);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				text = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoDescription);
						text.setVisibility(View.VISIBLE);

						// The scroll is posted so it runs after the text is laid out; scrolling at
						// once would hit a view with no content height yet.
						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new Runnable() {
								@Override
								public final void run() {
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
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == PROGRESS_DIALOG_ID) {
			// Live streams use StreamInfoTask, unless their uri equals lastBadHtml, in which case
			// empty stats are reported at once. Assets use AssetInfoTask on an opened file
			// descriptor, and every other item uses RemoteInfoTask.
			final AudioItem item = mPendingItem;
			if (item != null) {
				if (item.type.isLiveStream()) {
					if (hasChangedHtml(item.uri)) {
						mPendingItem = item;

						Shoutcastradio_1582645785_ce568cb242_StreamInfoListener listener = new Shoutcastradio_1582645785_ce568cb242_StreamInfoListener(this, item);

						StreamInfoTask task = new StreamInfoTask(listener);
						infoTask = task;
						task.execute(new String[]{item.uri});
					} else {
						onTrackInfoLoaded(item, StreamStats.empty());
					}
				} else {
					mPendingItem = item;

					Shoutcastradio_1582645785_ce568cb242_TrackDetailsListener listener = new Shoutcastradio_1582645785_ce568cb242_TrackDetailsListener(this, item);

					if (item.isAsset()) {
						AssetInfoTask task = new AssetInfoTask(listener);
						infoTask = task;

						try {
							// Get the file descriptor of the asset
							String audioPath = item.uri;

							// Asset paths are prefixed with the playlist folder when it is set;
							// for example folder "music" and uri "a.mp3" open "music/a.mp3".
							String folder = playlist != null ? playlist.folder : null;
							if (folder != null && !"".equals(folder)) {
								audioPath = folder + "/" + audioPath;
							}

							AssetFileDescriptor afd = getAssets().openFd(audioPath);

							task.execute(new AssetFileDescriptor[]{afd});
						} catch (IOException e) {
							e.printStackTrace();
							infoTask = null;
							mPendingItem = null;

							if (handler != null) {
								handler.post(new Shoutcastradio_1582645785_ce568cb242_ShowItemInfo(this, item));
							}
						}
					} else {
						RemoteInfoTask task = new RemoteInfoTask(listener);
						infoTask = task;
						task.execute(new String[]{item.uri});
					}
				}
			} else {
				// With no pending item, for example after state loss, an error is posted instead
				// of a fetch.
				if (handler != null) {
					handler.post(new Shoutcastradio_1582645785_ce568cb242_ShowTrackInfoError(this));
				}
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Writes every value onCreate reads back, under the same keys. The scroll offset is captured
	 * from the live dialog only while it is showing; otherwise the key is absent and onCreate's
	 * default of 0 applies.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (mPendingItem != null) {
			outState.putParcelable("GettingTrackInfo", mPendingItem);
		}

		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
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

	/**
	 * Returning from the write-settings screen, access is checked again because the user may have
	 * left it off. With access and both pending values set, the storage permission step follows;
	 * without access the pending action is dropped.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQUEST_CODE_WRITE_SETTINGS:
				if (canWriteSettings()) {
					if (pendingAction != PENDING_ACTION_NONE
						&& pendingIndex != PENDING_ACTION_NONE) {
						requestSoundWithPermission(pendingAction, pendingIndex);
					}
				} else {
					pendingAction = PENDING_ACTION_NONE;
					pendingIndex = PENDING_ACTION_NONE;
				}
				break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Before API 23 (M) there is no runtime check, so access is assumed.
	 */
	private boolean canWriteSettings() {
		boolean canWrite = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			canWrite = Settings.System.canWrite(this);
		}
		return canWrite;
	}

	/**
	 * Reports a phone radio when the phone type is not NONE; if no telephony manager is available
	 * it assumes one exists.
	 */
	private boolean hasTelephony() {
		boolean hasTelephony = true;
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			hasTelephony = tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		}
		return hasTelephony;
	}

	/**
	 * Checks in order: external storage mounted, playlist present, index valid, item not a live
	 * stream, and for ringtones a phone radio. Only then is the item, the playlist folder and the
	 * sound type sent to SetRingtoneService; each failed check shows its own toast.
	 */
	private void setAsSound(int track, int type) {
		if (isExternalStorageMounted()) {
			AudioItem item = null;
			if (playlist != null) {
				if (playlist.isValidIndex(track)) {
					item = playlist.getItem(track);
				}
				if (item != null) {
					if (item.type.isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
					} else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev854418.app973990.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.mivorio.dev854418.app973990.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
						intent.putExtra("com.mivorio.dev854418.app973990.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Only the three RingtoneManager types used by this class are accepted; any other value throws
	 * IllegalArgumentException.
	 */
	private String getSoundTypeName(int type) {
		String name;
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				name = getString(R.string.ringtone);
				break;

			case RingtoneManager.TYPE_NOTIFICATION:
				name = getString(R.string.notification_sound);
				break;

			case RingtoneManager.TYPE_ALARM:
				name = getString(R.string.alarm_sound);
				break;

			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name;
	}

	/* Checks if external storage is available for read and write */
	private static boolean isExternalStorageMounted() {
		// Only the fully mounted state counts; for example read-only media returns false.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}
		return false;
	}

	/**
	 * Builds the share text: title plus a parenthesised artist, album and year, each present one
	 * joined by ", ", then the uri if shareable. Example: title "Song", artist "A", year "1999"
	 * and no album give "Song (A, 1999)". Without a title only the uri is used, and an empty
	 * result is returned unwrapped.
	 */
	private String getNowPlayingText(AudioItem item) {
		String text = "";

		if (item != null) {
			String title = item.title;
			if (title != null && title.length() > 0) {
				String artist = item.artist;
				String album = item.album;
				String year = item.year;

				boolean haveArtist = artist != null && artist.length() > 0;
				boolean haveAlbum = album != null && album.length() > 0;
				boolean haveYear = year != null && year.length() > 0;

				if (haveArtist || haveAlbum || haveYear) {
					title += " (";
					if (haveArtist) {
						title += artist;
						if (haveAlbum) {
							title += ", " + album;
						}
						if (haveYear) {
							title += ", " + year;
						}
					} else if (haveAlbum) {
						title += album;
						if (haveYear) {
							title += ", " + year;
						}
					} else if (haveYear) {
						title += year;
					}
					title += ")";
				}

				if (item.isUriShareable()) {
					if (title.length() > 0) {
						title += " ";
					}
					title += item.uri;
				}

				text = title;
			} else {
				String uri = item.uri;
				if (uri != null && uri.length() > 0) {
					text = item.uri;
				}
			}
		}

		// Non-empty text is wrapped in the "listening to" string; empty text stays empty so
		// callers can pick their own fallback.
		return text.length() > 0 ? getString(R.string.listening_to, text) : text;
	}

	/**
	 * Handles the control bar. Play hands the playlist to the service and plays its current index,
	 * or 0 without a playlist. Previous and next go through the service only when it is playing
	 * this playlist, otherwise they just move the local index. Shuffle toggles, and repeat cycles
	 * through its three modes.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int viewId = v.getId();
			if (viewId == R.id.play) {
				if (mAudioService != null) {
					mAudioService.setPlaylist(playlist);
					mAudioService.playerType = 3;
					Intent playIntent = new Intent(mAudioService.getPlayAction(), null, this, mAudioService.getClass());
					playIntent.putExtra("com.mivorio.dev854418.app973990.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					playIntent.putExtra("com.mivorio.dev854418.app973990.extra.PLAYER_TYPE", 3);
					startService(playIntent);

					getEventPrefix();
					getActivityTitleForAnalytics();
				}
			} else if (viewId == R.id.pause) {
				if (mAudioService != null) {
					Intent pauseIntent = new Intent(mAudioService.getPauseAction(), null, this, mAudioService.getClass());
					startService(pauseIntent);
				}
			} else if (viewId == R.id.stop) {
				if (mAudioService != null) {
					Intent stopIntent = new Intent(mAudioService.getStopAction(), null, this, mAudioService.getClass());
					startService(stopIntent);
				}
			} else if (viewId == R.id.prev) {
				// isPlayingPlaylist already guarantees mAudioService is non-null here.
				if (isPlayingPlaylist()) {
					Intent previousIntent = new Intent(mAudioService.getPreviousAction(), null, this, mAudioService.getClass());
					startService(previousIntent);
				} else if (playlist != null) {
					playlist.previous();

					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent nextIntent = new Intent(mAudioService.getNextAction(), null, this, mAudioService.getClass());
					startService(nextIntent);
				} else if (playlist != null) {
					playlist.advance(Playlist.AdvanceReason.MANUAL);

					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.indicator_shuffle) {
				if (getPlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL) {
					setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (viewId == R.id.indicator_repeat) {
				// The cycle follows the stored preference rather than the playlist: OFF goes to
				// ONE_TRACK, then ALL_TRACKS, then back to OFF. The stored name must be a valid
				// RepeatMode constant, since valueOf throws otherwise.
				switch (Playlist.RepeatMode.valueOf(getAudioPreferences().getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()))) {
					case OFF:
						setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;

					case ONE_TRACK:
						setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;

					case ALL_TRACKS:
						setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Handles toolbar items. consumedItem decides whether the base class also sees the item.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumedItem = false;

		switch (item.getItemId()) {
			case R.id.refresh:
				// The list scroll position is saved before expanding so it can be restored when
				// the expanded list arrives.
				saveListPosition();

				expandPlaylist();
				consumedItem = true;

				getEventPrefix();
				getActivityTitleForAnalytics();
				break;

			case R.id.share:
				Intent chooserIntent = null;

				String identifier = "";

				// Share text priority: the service's now-playing text (ignoring the "no track"
				// placeholder) plus the current item's shareable uri, then the playlist's current
				// item, then the app-name message.
				if (mAudioService != null && mAudioService.hasTrack()) {
					String title = mAudioService.getNowPlayingText();
					if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
						identifier = getString(R.string.listening_to, title);
					}

					AudioItem currentItem = mAudioService.getCurrentItem();
					if (currentItem != null && currentItem.isUriShareable()) {
						if (identifier.length() > 0) {
							identifier += " ";
						}
						identifier += currentItem.uri;
					}
				} else if (playlist != null) {
					int index = playlist.getCurrentIndex();
					if (index != -1) {
						identifier = getNowPlayingText(playlist.getCurrentItem());
					}
				}

				if (identifier.length() == 0) {
					identifier = getString(R.string.listening_to, AppInfo.getAppName(this, themeId));
				}

				chooserIntent = new Intent(Intent.ACTION_SEND);
				chooserIntent.setType("text/plain");
				chooserIntent.putExtra(Intent.EXTRA_TEXT, identifier);
				startActivity(chooserIntent);
				consumedItem = true;
				break;

			case R.id.stop:
				if (mAudioService != null) {
					Intent stopIntent = new Intent(mAudioService.getStopAction(), null, this, mAudioService.getClass());
					startService(stopIntent);
				}
				consumedItem = true;
				break;

			case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				consumedItem = true;
				break;

			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.OFF, null);
					consumedItem = true;
				}
				break;

			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
					consumedItem = true;
				}
				break;

			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
					consumedItem = true;
				}
				break;

			// The shuffle items leave consumedItem false, so after setting the mode they are also
			// passed to the base class.
			case R.id.shuffle_mode_on:
				setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);
				break;

			case R.id.shuffle_mode_off:
				setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, null);
				break;
		}

		if (consumedItem) {
			return true;
		}

		return super.onOptionsItemSelected(item);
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
	 * Reads the player type, binds the audio service once, registers the three local receivers and
	 * refreshes the playback display. Receivers are created only when null, and onStop resets them
	 * to null, so start and stop stay paired.
	 */
	@Override
	public void onStart() {
		super.onStart();

		playerType = PodcastPreferences.getPlayerType(this);

		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent startIntent = new Intent("com.mivorio.dev854418.app973990.audio.action.START", null, this, AudioService.class);
			startIntent.putExtra("com.mivorio.dev854418.app973990.extra.PLAYER_TYPE", 3);
			// BIND_AUTO_CREATE creates the service if needed; the START intent carries the player
			// type value 3 used throughout this class.
			bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}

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

		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev854418.app973990.Shoutcastradio_1582645785_ce568cb242.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev854418.app973990.Shoutcastradio_1582645785_ce568cb242.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev854418.app973990.Shoutcastradio_1582645785_ce568cb242.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev854418.app973990.Shoutcastradio_1582645785_ce568cb242.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev854418.app973990.Shoutcastradio_1582645785_ce568cb242.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null) {
				broadcastManager.registerReceiver(playlistReceiver, filter);
			}
		}

		updatePlaybackUi();
	}

	/**
	 * On return from the background an expandable list is brought up to date: EXPANDED status
	 * triggers a new expansion, and SAVED status reloads the file with a one-day age limit.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		if (playlistExpandable) {
			AdHelper.refresh();

			PlaylistStatus s = Shoutcastradio_1582645785_ce568cb242_PlaylistManager.getStatus(this);
			if (s == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (s == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// The scroll position is saved on every pause so it survives leaving the screen.
		saveListPosition();

		retained = false;
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();

		final LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdHelper.show(this, contentAdLayout);
	}

	/**
	 * Saves an expandable list unless the manager is already saving or expanding, cancels the
	 * cache sync, unbinds, stops blinking and unregisters the receivers. titleView and seekBar are
	 * cleared so the next start looks them up again, and updatePlaybackUi rewrites the title.
	 */
	@Override
	public void onStop() {
		super.onStop();

		if (playlistExpandable) {
			if (!Shoutcastradio_1582645785_ce568cb242_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}

		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}

		if (serviceBound || bindRequested) {
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
		}

		if (blinkTimer != null) {
			blinkTimer.stop();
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

		titleView = null;
		seekBar = null;

		stopRefreshAnimation();
	}

	/**
	 * The info task is cancelled before super.onDestroy so it does not deliver into a destroyed
	 * activity, and the service reference is dropped.
	 */
	@Override
	public void onDestroy() {
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		mPendingItem = null;

		mAudioService = null;

		super.onDestroy();
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// Marks that the activity is being recreated with a retained instance; onPause clears the
		// mark.
		retained = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	/**
	 * Seeds the manager with a playlist built here without tracks, carrying name, shuffle, repeat
	 * and owner, then sends EXPAND with the four resource array ids, the file name and a request
	 * to save after expanding. The result comes back as PLAYLIST_EXPANDED, and the refresh
	 * animation runs until then.
	 */
	private void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev854418.app973990.Shoutcastradio_1582645785_ce568cb242.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1582645785_ce568cb242_PlaylistManager.class);
		Playlist.PlaylistBuilder b = new Playlist.PlaylistBuilder(this);
		b.name = "Shoutcastradio_1582645785_ce568cb242/radio_playlist_4";
		b.source = Playlist.PlaylistSource.AUTOMATIC;
		b.shuffleMode = getPlaylistMode();
		b.repeatMode = Playlist.RepeatMode.OFF;
		b.ownerClassName = getClass().getName();
		Shoutcastradio_1582645785_ce568cb242_PlaylistManager.setLoadedPlaylist(b.build());
		intent.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1582645785_ce568cb242_track_files);
		intent.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1582645785_ce568cb242_track_titles);
		intent.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1582645785_ce568cb242_track_descriptions);
		intent.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1582645785_ce568cb242_track_types);
		intent.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.FILENAME", "Shoutcastradio_1582645785_ce568cb242_playlist.json");
		intent.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

		startService(intent);

		startRefreshAnimation();
	}

	/**
	 * Creates the adapter on first use and afterwards only swaps its playlist, then restores the
	 * scroll position. The autoplay and fresh-start rules then run here as well as in
	 * onServiceConnected; whichever path first has both a playlist and a service uses them up.
	 */
	private void refreshPlaylistView() {
		if (recyclerView == null) {
			return;
		}

		RecyclerView.Adapter adapter = recyclerView.getAdapter();
		if (adapter == null) {
			adapter = new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1582645785_ce568cb242);
			recyclerView.setAdapter(adapter);
		} else {
			PlaylistAdapter listAdapter = (PlaylistAdapter) adapter;
			if (listAdapter != null) {
				listAdapter.setPlaylist(playlist);
			}
		}

		restoreListPosition();

		if (playlist != null && mAudioService != null) {
			if (autoPlayTrack >= 0) {
				// Here the requested track plays only when the service is stopped, or paused on
				// another list; onServiceConnected plays it without that check.
				boolean serviceMatches = playlist.isSameAs(mAudioService.getPlaylist());
				if (mAudioService.isStopped()
					|| (mAudioService.isPaused() && !serviceMatches)) {
					playTrack(autoPlayTrack);
				}
				autoPlayTrack = -1;
				freshStart = false;
			} else if (freshStart) {
				boolean serviceMatches = playlist.isSameAs(mAudioService.getPlaylist());
				if (mAudioService.isStopped()
					|| (mAudioService.isPaused() && !serviceMatches)) {
					playTrack(0);
				}
				freshStart = false;
			}
		}
	}

	@Override
	public final void onItemClick(int position) {
		// Negative positions, such as a row no longer in the adapter, are ignored.
		if (position < 0) {
			return;
		}
		playTrack(position);

		getEventPrefix();
		getActivityTitleForAnalytics();
	}

	/**
	 * Sets the index on the local playlist first so the service gets the list already pointing at
	 * the chosen track. The item is taken from the adapter, and nothing is sent without both an
	 * item and a service reference.
	 */
	private void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}

		PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
		AudioItem item = adapter != null ? (AudioItem) adapter.getItem(index) : null;
		if (item != null && mAudioService != null) {
			mAudioService.setPlaylist(playlist);
			mAudioService.playerType = 3;
			mAudioService.setAutoPlay(false);
			Intent playIntent = new Intent(mAudioService.getPlayAction(), null, this, mAudioService.getClass());
			playIntent.putExtra("com.mivorio.dev854418.app973990.extra.TRACK_INDEX", index);
			startService(playIntent);

			// Clearing titleView lets updatePlaybackUi set the title for the new track.
			titleView = null;

			// When the connection has dropped, the same play intent is used to bind again;
			// otherwise the display is refreshed now.
			if (!serviceBound) {
				bindRequested = true;
				bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				updatePlaybackUi();
			}
		}
	}

	/**
	 * One private preference file holds REPEAT_MODE and PLAYLIST_MODE; list scroll data lives in
	 * the activity's own preferences instead.
	 */
	private SharedPreferences getAudioPreferences() {
		return getSharedPreferences("com.mivorio.dev854418.app973990.AudioActivity", Context.MODE_PRIVATE);
	}

	/**
	 * Applies the mode to the service and the local playlist and stores its name with commit,
	 * which writes synchronously; a toast appears only for a non-empty message.
	 */
	private void setRepeatMode(Playlist.RepeatMode mode, String message) {
		if (mAudioService != null) {
			mAudioService.setRepeatMode(mode);
		}

		if (playlist != null) {
			playlist.repeatMode = mode;
		}

		SharedPreferences settings = getAudioPreferences();
		if (settings != null) {
			SharedPreferences.Editor prefEditor = settings.edit();
			if (prefEditor != null) {
				prefEditor.putString("REPEAT_MODE", mode.name());
				prefEditor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * The mode is set on both the local playlist and the service's playlist, since the two may be
	 * different objects.
	 */
	private void setPlaylistMode(Playlist.ShuffleMode mode, String message) {
		if (playlist != null) {
			playlist.shuffleMode = mode;
		}

		Playlist serviceList = mAudioService != null ? mAudioService.getPlaylist() : null;
		if (serviceList != null) {
			serviceList.shuffleMode = mode;
		}

		SharedPreferences settings = getAudioPreferences();
		if (settings != null) {
			SharedPreferences.Editor prefEditor = settings.edit();
			if (prefEditor != null) {
				prefEditor.putString("PLAYLIST_MODE", mode.name());
				prefEditor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Takes the stored shuffle mode first, then the playlist's, then the service's, and SEQUENTIAL
	 * when none exists. A stored name must be a valid ShuffleMode constant, since valueOf throws
	 * otherwise.
	 */
	private Playlist.ShuffleMode getPlaylistMode() {
		String savedMode = getAudioPreferences().getString("PLAYLIST_MODE", null);
		Playlist.ShuffleMode shuffleMode = savedMode != null ? Playlist.ShuffleMode.valueOf(savedMode) : null;
		if (shuffleMode == null) {
			if (playlist != null) {
				shuffleMode = playlist.shuffleMode;
			} else if (mAudioService != null) {
				shuffleMode = mAudioService.getShuffleMode();
			} else {
				shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}
		return shuffleMode;
	}

	/**
	 * Saves the first fully visible row, using 0 when none is fully visible (-1), plus the
	 * playlist's playback state and current index.
	 */
	private void saveListPosition() {
		if (layoutManager != null) {
			int position = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (position == -1) {
				position = 0;
			}

			SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
			if (preferences != null) {
				SharedPreferences.Editor editor = preferences.edit();
				if (editor != null) {
					editor.putInt("listIndex", position);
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
	 * Scrolls to the saved row, or to 0 when none was saved.
	 */
	private void restoreListPosition() {
		SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
		if (preferences != null) {
			int position = preferences.getInt("listIndex", 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(position);
			}
		}
	}

	/**
	 * True only when the service is bound and holds a list that is the same as this activity's.
	 */
	private boolean isPlayingPlaylist() {
		return mAudioService != null && playlist != null && playlist.isSameAs(mAudioService.getPlaylist());
	}

	/**
	 * If the refresh item does not exist yet, the request is remembered and onCreateOptionsMenu
	 * starts the animation later.
	 */
	private void startRefreshAnimation() {
		if (refreshItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}

	private void stopRefreshAnimation() {
		if (refreshItem != null) {
			android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
		}
		startProgressWhenReady = false;
	}

	/**
	 * Refreshes the display only when the service plays this playlist. The title is set only when
	 * titleView is null, which is after a new track or a stop. A position of -1 shows "0:00", and
	 * while playing the progress updater is scheduled after 1000 ms.
	 */
	private void updatePlaybackUi() {
		if (mAudioService != null && isPlayingPlaylist()) {
			if (mAudioService.hasTrack()) {
				if (titleView == null) {
					setTrackTitle(mAudioService.getNowPlayingText());
				}

				int position = mAudioService.getPosition();
				if (position != -1) {
					setCurrentTime(TimeFormatter.format(position));
				} else {
					setCurrentTime("0:00");
				}

				if (mAudioService.isPlaying() && timeView != null) {
					timeView.postDelayed(progressUpdater, 1000L);
				}
			} else {
				setCurrentTime("0:00");
			}

			updatePlayPauseButtons(mAudioService.isPlaying());
		}
	}

	/**
	 * Asks the manager to load the saved playlist file with the given age limit; the answer
	 * arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent("com.mivorio.dev854418.app973990.Shoutcastradio_1582645785_ce568cb242.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1582645785_ce568cb242_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.FILENAME", "Shoutcastradio_1582645785_ce568cb242_playlist.json");
		intent.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * The playlist is handed to the manager through its static setter before the SAVE intent
	 * starts, so the service finds it when it runs.
	 */
	private void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev854418.app973990.Shoutcastradio_1582645785_ce568cb242.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1582645785_ce568cb242_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.FILENAME", "Shoutcastradio_1582645785_ce568cb242_playlist.json");
		Shoutcastradio_1582645785_ce568cb242_PlaylistManager.setLoadedPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Play and pause are mutually exclusive; pause is shown only when playback is running and it
	 * is this playlist that plays.
	 */
	private void updatePlayPauseButtons(boolean isPlaying) {
		boolean islocalPlaying = false;
		if (isPlaying) {
			if (isPlayingPlaylist()) {
				islocalPlaying = true;
			}
		}

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (islocalPlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (islocalPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * One toast is reused, so a new message replaces the text on screen instead of queueing behind
	 * the previous one.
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

	private void setTrackTitle(String title) {
		// The text is recorded first so it can be saved even if the title view is not found.
		statusText = title;

		if (titleView == null) {
			titleView = (TextView) findViewById(R.id.track_title);
		}
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	private void setCurrentTime(String text) {
		if (timeView == null) {
			timeView = (TextView) findViewById(R.id.time_current);
		}
		if (timeView != null) {
			timeView.setText(text);
		}
	}

	// Hands the loaded playlist to the service, keeping the service's current track where possible.
	private void syncServicePlaylist(Playlist loadedList) {
		if (mAudioService != null && loadedList != null) {
			Playlist serviceList = mAudioService.getPlaylist();
			if (serviceList != null) {
				Playlist.checkState();
				// A service list that matches the current playlist needs no index repair. A
				// service list unrelated to the loaded one is left alone, and the loaded list is
				// not handed over at all.
				if (!serviceList.matches(playlist)) {
					if (!serviceList.isSameAs(loadedList)) {
						return;
					}
					// The service's index is kept only if the item at that index is the service's
					// current item; otherwise the current item is searched in the loaded list,
					// first as an item and then by uri.
					int serviceIndex = serviceList.getCurrentIndex();
					if (serviceIndex == -1
						|| !AudioItem.areSame(serviceList.getItem(serviceIndex), mAudioService.getCurrentItem())) {
						serviceIndex = -1;
						AudioItem serviceItem = mAudioService.getCurrentItem();
						if (serviceItem != null) {
							serviceIndex = loadedList.indexOf(serviceItem);
							if (serviceIndex == -1) {
								serviceIndex = loadedList.indexOfUri(serviceItem.uri);
							}
						}
					}
					// An index that was not found (-1) leaves the loaded list's own current index
					// unchanged.
					if (loadedList.isValidIndex(serviceIndex)) {
						loadedList.setCurrentIndex(serviceIndex);
					}
				}
				// The loaded list takes over the service's playback state, so play and pause
				// display stay correct after the swap.
				loadedList.playbackState = mAudioService.getPlaybackState();
			}
			mAudioService.setPlaylist(loadedList);
			mAudioService.playerType = 3;
		}
	}

	/**
	 * Updates the seek bar and time once per run and schedules itself again 1000 ms later while
	 * playback continues, so it stops on its own when playback ends.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public final void run() {
			if (mAudioService != null) {
				if (seekBar != null) {
					int position = mAudioService.getPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(position);
						setCurrentTime("0:00");
					}
					if (mAudioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000L);
					}
				} else {
					int position = mAudioService.getPosition();
					if (position != -1) {
						setCurrentTime(TimeFormatter.format(position));
					} else {
						setCurrentTime("0:00");
					}

					if (mAudioService.isPlaying()) {
						timeView.postDelayed(progressUpdater, 1000L);
					}
				}
			}
		}
	};

	/**
	 * Reconciles cache records with the playlist in the background and returns whether anything
	 * changed, in which case onPostExecute redraws the list.
	 */
	final class CacheSyncTask extends AsyncTask {

		Shoutcastradio_1582645785_ce568cb242 activity;

		@Override
		protected final Object doInBackground(Object[] params) {
			boolean isDirty = false;

			// Nothing is checked without both a playlist and a bound cache service.
			if (activity.playlist != null && activity.mCacheService != null) {
				boolean cachingEnabled = CachePolicy.isCachingEnabled();
				boolean autoDownload = CachePolicy.isAutoDownloadEnabled();

				if (activity.mAudioService != null) {
					boolean servicePlaylistMatch = activity.playlist.isSameAs(activity.mAudioService.getPlaylist());
					// When the service plays another playlist, a placeholder from
					// AudioItem.empty() is compared instead of its current item.
					AudioItem serviceItem = servicePlaylistMatch ? activity.mAudioService.getCurrentItem() : AudioItem.empty();

					int l = activity.playlist.size();
					for (int i = 0; i < l; i++) {
						if (isCancelled()) {
							break;
						}

						AudioItem item = activity.playlist.getItem(i);
						if (item == null) {
							continue;
						}
						String uri = item.uri;

						boolean servicePlayingItem = item.isSameAs(serviceItem);
						if (activity.mCacheService.hasItem(uri)) {
							CacheItem cacheItem = activity.mCacheService.getCacheItem(uri);

							// A pinned entry stays pinned only while caching is enabled and its
							// file exists on disk; otherwise the flag is cleared.
							if (cacheItem.pinned) {
								boolean valid = false;
								if (cachingEnabled) {
									if (activity.mCacheService != null && cacheItem.fileName != null) {
										if (cacheItem.fileName.length() > 0) {
											File downloadFile = new File(activity.mCacheService.getFilePath(cacheItem.fileName));
											valid = downloadFile.exists();
										}
									}
								}

								if (!valid) {
									activity.mCacheService.setFlag(uri, false);
									isDirty = true;
								}
							} else {
								// A downloaded, unpinned entry whose file exists gets its flag
								// set; one whose file is gone drops back to NONE. Either way the
								// row needs redrawing.
								if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
									boolean valid = false;
									if (cachingEnabled) {
										if (activity.mCacheService != null && cacheItem.fileName != null) {
											if (cacheItem.fileName.length() > 0) {
												File downloadFile = new File(activity.mCacheService.getFilePath(cacheItem.fileName));
												valid = downloadFile.exists();
											}
										}
									}

									if (valid) {
										activity.mCacheService.setFlag(uri, true);
									} else {
										activity.mCacheService.setState(uri, CacheItem.CacheState.NONE);
									}

									isDirty = true;
								}
							}

							CacheItem.CacheState state = cacheItem.state;
							// With auto-download on, queued downloadable non-live items are
							// started; an entry still marked PLAYING or STREAMING that is not the
							// service's current item becomes STOPPED.
							if (autoDownload && state == CacheItem.CacheState.QUEUED) {
								if (item.isDownloadable() && !item.type.isLiveStream()) {
									activity.mCacheService.startDownload(item.uri);
								}
							} else if (state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) {
								if (!servicePlaylistMatch || !servicePlayingItem) {
									activity.mCacheService.setState(uri, CacheItem.CacheState.STOPPED);
									isDirty = true;
								}
							}
						}

						// The service's current item takes its cache state from the service:
						// STREAMING or PLAYING while playing, PAUSED while paused. In any other
						// state the loop continues without marking a change.
						if (servicePlaylistMatch && servicePlayingItem) {
							if (activity.mAudioService.isPlaying()) {
								if (activity.mAudioService.isStreaming()) {
									activity.mCacheService.setState(uri, CacheItem.CacheState.STREAMING);
								} else {
									activity.mCacheService.setState(uri, CacheItem.CacheState.PLAYING);
								}
							} else if (activity.mAudioService.isPaused()) {
								activity.mCacheService.setState(uri, CacheItem.CacheState.PAUSED);
							} else {
								continue;
							}

							isDirty = true;
						}
					}
				} else {
					// Without an audio service only the file checks run; playing states are not
					// touched.
					int l = activity.playlist.size();
					for (int i = 0; i < l; i++) {
						if (isCancelled()) {
							break;
						}

						AudioItem item = activity.playlist.getItem(i);
						if (item == null) {
							continue;
						}
						String uri = item.uri;

						if (activity.mCacheService.hasItem(uri)) {
							CacheItem cacheItem = activity.mCacheService.getCacheItem(uri);

							if (cacheItem.pinned) {
								boolean valid = false;
								if (cachingEnabled) {
									if (activity.mCacheService != null && cacheItem.fileName != null) {
										if (cacheItem.fileName.length() > 0) {
											File downloadFile = new File(activity.mCacheService.getFilePath(cacheItem.fileName));
											valid = downloadFile.exists();
										}
									}
								}

								if (!valid) {
									activity.mCacheService.setFlag(uri, false);
									isDirty = true;
								}
							} else {
								if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
									boolean valid = false;
									if (cachingEnabled) {
										if (activity.mCacheService != null && cacheItem.fileName != null) {
											if (cacheItem.fileName.length() > 0) {
												File downloadFile = new File(activity.mCacheService.getFilePath(cacheItem.fileName));
												valid = downloadFile.exists();
											}
										}
									}

									if (valid) {
										activity.mCacheService.setFlag(uri, true);
									} else {
										activity.mCacheService.setState(uri, CacheItem.CacheState.NONE);
									}

									isDirty = true;
								}
							}
						}
					}
				}
			}

			return isDirty;
		}

		@Override
		protected final void onCancelled() {
		}

		@Override
		protected final void onPostExecute(Object passedValue) {
			Boolean isDirty = (Boolean) passedValue;
			// A cancelled task skips the redraw even though it finished its loop.
			if (isCancelled()) {
				return;
			}

			if (isDirty && activity.recyclerView != null) {
				RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		public AudioCacheServiceReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	/**
	 * Mirrors audio service broadcasts in the control bar and list; broadcasts are ignored unless
	 * the service is playing this activity's playlist.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		public AudioServiceReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (!isPlayingPlaylist()) {
				return;
			}

			if ("com.mivorio.dev854418.app973990.broadcast.STATE_CHANGED".equals(action)) {
				// The state arrives as the PlaybackState constant name; a missing or unknown name
				// makes valueOf throw.
				String s = intent.getStringExtra("com.mivorio.dev854418.app973990.extra.STATE");
				intent.getIntExtra("com.mivorio.dev854418.app973990.extra.PLAYER_TYPE", 0);

				switch (AudioService.PlaybackState.valueOf(s)) {
					// Preparing shows the new title and the pause button, stops any blink and
					// resets progress to zero.
					case Preparing:
						if (mAudioService != null) {
							setTrackTitle(mAudioService.getNowPlayingText());
						}

						updatePlayPauseButtons(true);

						if (blinkTimer != null && timeView != null) {
							blinkTimer.stop();
							timeView.setVisibility(View.VISIBLE);
						}

						if (seekBar != null) {
							seekBar.setProgress(0);
						}
						setCurrentTime("0:00");
						break;

					case Stopped:
						// The seek bar is looked up lazily here, since onStop cleared it.
						if (seekBar == null) {
							seekBar = (SeekBar) findViewById(R.id.seekbar);
						}
						if (seekBar != null) {
							seekBar.setProgress(0);
						}

						setCurrentTime("0:00");
						updatePlayPauseButtons(false);

						if (blinkTimer != null && timeView != null) {
							blinkTimer.stop();
							timeView.setVisibility(View.VISIBLE);
						}

						// A stopped player clears the status line unless it already shows the "no
						// track" text.
						if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
							setTrackTitle("");
						}
						break;

					// A pause shows the play button and starts the blinking time display.
					case Paused:
						updatePlayPauseButtons(false);

						if (blinkTimer != null) {
							blinkTimer.start();
						}
						break;

					case Playing:
						updatePlaybackUi();
						updatePlayPauseButtons(true);

						if (blinkTimer != null && timeView != null) {
							blinkTimer.stop();
							timeView.setVisibility(View.VISIBLE);
						}
						break;

					default:
						break;
				}

				// The list is redrawn after every state change so row indicators follow the
				// player.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev854418.app973990.broadcast.POSITION_CHANGED".equals(action)) {
				if (seekBar != null) {
					// The position extra defaults to 0, which shows as the start time.
					int position = intent.getIntExtra("com.mivorio.dev854418.app973990.extra.SEEK_POSITION", 0);

					seekBar.setProgress(position);

					setCurrentTime(TimeFormatter.format(position));
				} else {
					int position = intent.getIntExtra("com.mivorio.dev854418.app973990.extra.SEEK_POSITION", 0);

					setCurrentTime(TimeFormatter.format(position));
				}
			} else if ("com.mivorio.dev854418.app973990.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlaying = intent.getStringExtra("com.mivorio.dev854418.app973990.extra.NOW_PLAYING_TEXT");
				// An empty or missing text becomes the "no track" string.
				if (nowPlaying != null && nowPlaying.length() != 0) {
					// While playback is stopped and the status line shows anything other
					// than "No track", the status text is cleared instead.
					if (mAudioService != null && mAudioService.getPlaybackState() == AudioService.PlaybackState.Stopped) {
						if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
							nowPlaying = "";
						}
					}
				} else {
					nowPlaying = getString(R.string.no_track);
				}
				setTrackTitle(nowPlaying);
			} else if ("com.mivorio.dev854418.app973990.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev854418.app973990.broadcast.ERROR".equals(action)) {
				// Errors replace the status line; a broadcast without a message is ignored.
				String errorMessage = intent.getStringExtra("com.mivorio.dev854418.app973990.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					setTrackTitle(errorMessage);
				}
			}
		}
	}

	public class SetRingtoneReceiver extends BroadcastReceiver {

		public SetRingtoneReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!"com.mivorio.dev854418.app973990.SetRingtoneService.RINGTONE_SET".equals(action)) {
				"com.mivorio.dev854418.app973990.SetRingtoneService.ERROR".equals(action);
			}
		}

	}

	/**
	 * Reacts to playlist manager results: a loaded or expanded list replaces the current one and
	 * is synced into the service, a missing list triggers expansion, and an expansion error ends
	 * the refresh animation.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {

		public PlaylistManagerReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.mivorio.dev854418.app973990.Shoutcastradio_1582645785_ce568cb242.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Computed before the playlist is replaced, so it checks whether the service holds
				// nothing or the old list; after the swap the comparison would be against the new
				// list.
				boolean updateServicePlaylist = mAudioService != null && (mAudioService.getPlaylist() == null || mAudioService.getPlaylist().isSameAs(playlist));
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.valueOf(getAudioPreferences().getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
				Playlist.ShuffleMode shuffleMode = getPlaylistMode();

				// The stored repeat and shuffle modes are applied to the received list, since
				// lists from the manager do not carry them.
				Playlist loadedList = Shoutcastradio_1582645785_ce568cb242_PlaylistManager.getLoadedPlaylist();
				if (loadedList != null) {
					playlist = loadedList;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					syncServicePlaylist(playlist);

					refreshPlaylistView();
					// A loaded list is written back at once, so the file holds the modes just
					// applied.
					savePlaylist();

					if (updateServicePlaylist) {
						mAudioService.setPlaylist(playlist);
						mAudioService.playerType = 3;
					}
					updatePlaybackUi();

					if (mAudioService != null && isPlayingPlaylist()
						&& mAudioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
						if (blinkTimer != null) {
							blinkTimer.start();
						}
					}
				}
			} else if ("com.mivorio.dev854418.app973990.Shoutcastradio_1582645785_ce568cb242.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// No saved list was available, so one is built by expansion instead.
				expandPlaylist();
			} else if ("com.mivorio.dev854418.app973990.Shoutcastradio_1582645785_ce568cb242.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// Same handling as a load but without the save, since the EXPAND request already
				// asked to save after expanding. The refresh animation stops whether or not a list
				// came back.
				boolean updateServicePlaylist = mAudioService != null && (mAudioService.getPlaylist() == null || mAudioService.getPlaylist().isSameAs(playlist));
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.valueOf(getAudioPreferences().getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
				Playlist.ShuffleMode shuffleMode = getPlaylistMode();

				Playlist loadedList = Shoutcastradio_1582645785_ce568cb242_PlaylistManager.getLoadedPlaylist();
				if (loadedList != null) {
					playlist = loadedList;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					syncServicePlaylist(playlist);

					refreshPlaylistView();

					if (updateServicePlaylist) {
						mAudioService.setPlaylist(playlist);
						mAudioService.playerType = 3;
					}
				}

				stopRefreshAnimation();
			} else if ("com.mivorio.dev854418.app973990.Shoutcastradio_1582645785_ce568cb242.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			} else if ("com.mivorio.dev854418.app973990.Shoutcastradio_1582645785_ce568cb242.PlaylistManager.broadcast.ERROR".equals(action)) {
				// The status is a PlaylistStatus constant name; only an expansion error needs
				// handling here, to end the refresh animation.
				String statusValue = intent.getStringExtra("com.mivorio.dev854418.app973990.PlaylistManager.extra.STATUS");
				if (statusValue != null) {
					PlaylistStatus playlistStatus = PlaylistStatus.valueOf(statusValue);
					switch (playlistStatus) {
						case ERROR_SAVING:
							break;

						case ERROR_LOADING:
							break;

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
}
