/*
 * Runs audio playback as a started and bound service. Start intents carry play, pause, stop,
 * previous and next actions, and bound clients use the binder methods to read state, seek and swap
 * playlists. Playback is a small state machine over one MediaPlayer: each track change releases
 * the old player, builds a new one for the playlist's current item and prepares it asynchronously,
 * and onPrepared starts it. Each call to setPlaybackState mirrors the new state into the playlist,
 * drives the foreground notification and sends a local broadcast. When a play request names
 * another playlist, the request is parked in the pending fields until a playlist loader reports
 * back through the static hooks.
 */
package com.mivorio.dev854418.app973990;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/*
==============================================================================================
AudioService

Plays the current item of its playlist with one MediaPlayer and broadcasts every change
through the LocalBroadcastManager.
==============================================================================================
 */

public class AudioService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener {

    public enum PlaybackState { Stopped, Preparing, Playing, Paused }

    private static final String ACTION_PLAY = "com.mivorio.dev854418.app973990.audio.action.PLAY";
    private static final String ACTION_PAUSE = "com.mivorio.dev854418.app973990.audio.action.PAUSE";
    private static final String ACTION_STOP = "com.mivorio.dev854418.app973990.audio.action.STOP";
    private static final String ACTION_PREVIOUS = "com.mivorio.dev854418.app973990.audio.action.PREVIOUS";
    private static final String ACTION_NEXT = "com.mivorio.dev854418.app973990.audio.action.NEXT";

    private static final String BROADCAST_STATE_CHANGED = "com.mivorio.dev854418.app973990.broadcast.STATE_CHANGED";
    private static final String BROADCAST_POSITION_CHANGED = "com.mivorio.dev854418.app973990.broadcast.POSITION_CHANGED";
    private static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = "com.mivorio.dev854418.app973990.broadcast.NOW_PLAYING_TEXT_CHANGED";
    private static final String BROADCAST_ERROR = "com.mivorio.dev854418.app973990.broadcast.ERROR";

    private static final String EXTRA_TRACK_INDEX = "com.mivorio.dev854418.app973990.extra.TRACK_INDEX";
    private static final String EXTRA_PLAYER_TYPE = "com.mivorio.dev854418.app973990.extra.PLAYER_TYPE";
    private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev854418.app973990.extra.PLAYLIST_ID";
    private static final String EXTRA_TITLE = "com.mivorio.dev854418.app973990.extra.TITLE";
    private static final String EXTRA_PLAYLIST_LOAD_INTENT = "com.mivorio.dev854418.app973990.extra.PLAYLIST_LOAD_INTENT";
    private static final String EXTRA_STATE = "com.mivorio.dev854418.app973990.extra.STATE";
    private static final String EXTRA_SEEK_POSITION = "com.mivorio.dev854418.app973990.extra.SEEK_POSITION";
    private static final String EXTRA_NOW_PLAYING_TEXT = "com.mivorio.dev854418.app973990.extra.NOW_PLAYING_TEXT";
    private static final String EXTRA_ERROR_MESSAGE = "com.mivorio.dev854418.app973990.extra.ERROR_MESSAGE";

    private static final String NOTIFICATION_CHANNEL = "audio_playback";

    // The live service; the playlist managers call the static hooks from their worker threads
    private static volatile AudioService instance;

    /**
     * Set from the bind or play intent extras, keeping the old value when the extra is absent, and
     * sent with every state broadcast.
     */
    public int playerType;

    /**
     * Main-thread handler; the playlist hand-over and the error toast are posted here.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocalBroadcastManager broadcastManager;
    /**
     * Created anew for each track by prepare and released by releasePlayer; the Playing and Paused
     * states are reached only after it was prepared.
     */
    private MediaPlayer player;
    private Playlist playlist;
    private AudioItem currentItem;
    private PlaybackState playbackState = PlaybackState.Stopped;
    /**
     * True when the current item is read from its URI over the network instead of from an asset or
     * a file.
     */
    private boolean streaming;
    /**
     * When set, handing over a playlist while stopped starts its current track.
     */
    private boolean autoPlay;
    /**
     * Playlist id of a play request waiting for that playlist to load; it is cleared when the
     * request plays, is superseded, or its load intent cannot be sent.
     */
    private String pendingPlaylistId;
    private int pendingTrackIndex = -1;

    public AudioService() {
    }

    //region(Playlist hooks)
    static void onPlaylistLoaded(Playlist playlist) {
        handOver(playlist);
    }

    static void onPlaylistExpanded(Playlist playlist) {
        handOver(playlist);
    }

    private static void handOver(final Playlist playlist) {
        // The volatile instance is read once, so the posted task uses the service seen here;
        // nothing happens when no service is running.
        final AudioService service = instance;
        if (service != null && playlist != null)
            service.handler.post(() -> service.playPending(playlist));
    }

    private void playPending(Playlist playlist) {
        // Only the playlist the parked request asked for is used; any other delivered playlist is
        // ignored.
        if (pendingPlaylistId == null || !pendingPlaylistId.equals(playlist.id))
            return;
        int index = pendingTrackIndex;
        // The request is cleared before playing, so a later hook for the same playlist, such as an
        // expansion after the load, finds nothing pending.
        pendingPlaylistId = null;
        pendingTrackIndex = -1;
        setPlaylist(playlist);
        play(index);
    }
    //endregion

    //region(Service)
    @Override
    public void onCreate() {
        super.onCreate();
        // Publishing the instance lets the static hooks reach this service; onDestroy clears it.
        instance = this;
        broadcastManager = LocalBroadcastManager.getInstance(this);
        // From O on, the channel must exist before the playback notification can be posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL,
                    getString(R.string.audio_playback_notification_channel), NotificationManager.IMPORTANCE_LOW);
            channel.setShowBadge(false);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Keeps the current player type when the bind intent carries none.
        playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
        return new ServiceBinder<>(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent matches no action and only returns START_NOT_STICKY.
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_PLAY.equals(action)) {
            playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
            int index = intent.getIntExtra(EXTRA_TRACK_INDEX, 0);
            String playlistId = intent.getStringExtra(EXTRA_PLAYLIST_ID);
            PendingIntent loadIntent = intent.getParcelableExtra(EXTRA_PLAYLIST_LOAD_INTENT);
            // A load is needed when the request names a playlist and a way to load it, and that
            // playlist is not the loaded one. Example: id "B" while "A" is loaded parks B and the
            // index, sends the load intent, and playPending plays the index once B arrives.
            // Otherwise the index plays on the current playlist.
            if (playlistId != null && loadIntent != null && (playlist == null || !playlistId.equals(playlist.id))) {
                pendingPlaylistId = playlistId;
                pendingTrackIndex = index;
                try {
                    loadIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    pendingPlaylistId = null;
                    fail(getString(R.string.unable_to_play_track, intent.getStringExtra(EXTRA_TITLE)));
                }
            } else {
                pendingPlaylistId = null;
                play(index);
            }
        } else if (ACTION_PAUSE.equals(action)) {
            pause();
        } else if (ACTION_STOP.equals(action)) {
            stop();
        } else if (ACTION_PREVIOUS.equals(action)) {
            // Previous and next move the playlist cursor and prepare afresh, dropping any paused
            // position; they do nothing before a playlist is set.
            if (playlist != null) {
                playlist.previous();
                prepare();
            }
        } else if (ACTION_NEXT.equals(action)) {
            if (playlist != null) {
                playlist.advance(Playlist.AdvanceReason.MANUAL);
                prepare();
            }
        }
        // The system does not recreate the service after killing it; playback resumes only on a
        // new command.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Cleared first so later hooks find no service to post to.
        instance = null;
        releasePlayer();
        super.onDestroy();
    }
    //endregion

    //region(Playback)
    private void play(int index) {
        // Out-of-range indexes and a missing playlist are ignored without any broadcast.
        if (playlist == null || !playlist.isValidIndex(index))
            return;
        // Paused on the same index with the same item resumes instead of restarting. For example,
        // paused on track 2, play(2) continues from the paused position, while play(3) or a
        // changed item prepares from the start.
        if (playbackState == PlaybackState.Paused && playlist.isCurrentIndex(index)
                && AudioItem.areSame(currentItem, playlist.getItem(index))) {
            player.start();
            setPlaybackState(PlaybackState.Playing);
            return;
        }
        playlist.setCurrentIndex(index);
        prepare();
    }

    private void prepare() {
        // The previous player is released first, so at most one MediaPlayer exists at a time.
        releasePlayer();
        currentItem = playlist.getCurrentItem();
        // With no current item, playback stops and the service stops itself.
        if (currentItem == null) {
            stop();
            return;
        }
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // The partial wake lock keeps the CPU running during playback with the screen off; it
        // requires the WAKE_LOCK permission.
        player.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnSeekCompleteListener(this);
        try {
            streaming = false;
            if (currentItem.isAsset()) {
                String folder = playlist.folder;
                // Assets resolve relative to the playlist folder: folder "music" and uri "a.mp3"
                // open "music/a.mp3", and a null or empty folder uses the uri alone. The
                // descriptor may be closed once setDataSource returns, which try-with-resources
                // does.
                try (AssetFileDescriptor afd = getAssets().openFd(folder == null || folder.isEmpty() ? currentItem.uri : folder + "/" + currentItem.uri)) {
                    player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                }
            } else {
                // A local file, the file AudioCacheService downloaded it to, or else the network
                File file = new File(currentItem.uri);
                // Falls back to the cache path generated for the uri, and streams the uri itself
                // only when neither file exists.
                if (!file.isFile())
                    file = new File(new AudioCacheMap().generatePath(currentItem.uri));
                streaming = !file.isFile();
                player.setDataSource(streaming ? currentItem.uri : file.getAbsolutePath());
            }
            // Preparing and the new title are broadcast before prepareAsync, so onPrepared can
            // only come after them.
            setPlaybackState(PlaybackState.Preparing);
            broadcastNowPlayingText();
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            fail(getString(R.string.unable_to_play_track, getNowPlayingText()));
        }
    }

    private void pause() {
        // Only a playing track pauses; a pause during Preparing is dropped, and the track still
        // starts once prepared.
        if (playbackState == PlaybackState.Playing) {
            player.pause();
            setPlaybackState(PlaybackState.Paused);
        }
    }

    private void stop() {
        releasePlayer();
        currentItem = null;
        // The state broadcast is skipped when already stopped, but the empty now-playing text is
        // always sent and the service always stops itself.
        if (playbackState != PlaybackState.Stopped)
            setPlaybackState(PlaybackState.Stopped);
        broadcastNowPlayingText();
        stopSelf();
    }

    private void fail(String message) {
        // Stopping first means the error broadcast comes after any Stopped state broadcast.
        stop();
        Intent i = new Intent(BROADCAST_ERROR);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(EXTRA_ERROR_MESSAGE, message);
        broadcastManager.sendBroadcast(i);
        // The message reaches listeners as a broadcast extra and the user through a task posted to
        // the main-thread handler.
        handler.post(new AudioService_ShowMessage(this, message));
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // This is where the Preparing state set in prepare turns into Playing.
        mp.start();
        setPlaybackState(PlaybackState.Playing);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The playlist picks the next item for the COMPLETED reason; prepare then plays it, or
        // stops the service when no item is current.
        playlist.advance(Playlist.AdvanceReason.COMPLETED);
        prepare();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        fail(getString(R.string.unable_to_play_track, getNowPlayingText()));
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion, which would advance the playlist after fail.
        return true;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        Intent i = new Intent(BROADCAST_POSITION_CHANGED);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        // Reports the position the player reached after the seek.
        i.putExtra(EXTRA_SEEK_POSITION, getPosition());
        broadcastManager.sendBroadcast(i);
    }

    private void setPlaybackState(PlaybackState state) {
        playbackState = state;
        // Keeps the playlist's playbackState equal to the service's, including for a playlist set
        // later through setPlaylist.
        if (playlist != null)
            playlist.playbackState = state;
        // Playing puts the service in the foreground with a freshly built notification. Paused and
        // Preparing leave the foreground but keep the notification, and Stopped removes it.
        if (state == PlaybackState.Playing)
            startForeground(R.id.audio_playback_notification, buildNotification());
        else
            stopForeground(state == PlaybackState.Stopped);
        Intent i = new Intent(BROADCAST_STATE_CHANGED);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(EXTRA_STATE, state.name());
        i.putExtra(EXTRA_PLAYER_TYPE, playerType);
        broadcastManager.sendBroadcast(i);
    }

    private void broadcastNowPlayingText() {
        Intent i = new Intent(BROADCAST_NOW_PLAYING_TEXT_CHANGED);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(EXTRA_NOW_PLAYING_TEXT, currentItem != null ? currentItem.title : "");
        broadcastManager.sendBroadcast(i);
    }

    // Opens the screen that owns the playlist: its id starts with the screen's class name
    private Notification buildNotification() {
        Intent open = new Intent();
        String id = playlist.id != null ? playlist.id : "";
        // The class name is the id's text before the first slash: id "PlayerActivity/songs" opens
        // the package name plus ".PlayerActivity". An id without a slash gives indexOf -1, which
        // is clamped to 0, so the class name is empty.
        open.setClassName(this, AudioService.class.getPackage().getName() + "." + id.substring(0, Math.max(0, id.indexOf('/'))));
        // The current index and a from-notification flag go to the opened screen as extras.
        open.putExtra("AutoPlayTrack", playlist.getCurrentIndex());
        open.putExtra("fromNotification", true);
        open.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_IMMUTABLE is available from M on; FLAG_UPDATE_CURRENT replaces the extras of an
        // earlier matching PendingIntent, so the index is the current one.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT;
        return new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(getNowPlayingText())
                .setContentIntent(PendingIntent.getActivity(this, 0, open, flags))
                .setOngoing(true)
                .setShowWhen(false)
                .build();
    }

    void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
    //endregion

    //region(Binder API)
    public Playlist getPlaylist() {
        return playlist;
    }

    // A sync hands over an updated copy of the same list, index carried over: swap without restarting
    public void setPlaylist(Playlist playlist) {
        // With autoPlay set and playback stopped, a valid current index in the new playlist starts
        // at once.
        this.playlist = playlist;
        if (playlist != null) {
            playlist.playbackState = playbackState;
            if (autoPlay && playbackState == PlaybackState.Stopped && playlist.isValidIndex(playlist.getCurrentIndex()))
                play(playlist.getCurrentIndex());
        }
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public String getPlayAction() {
        return ACTION_PLAY;
    }

    public String getPauseAction() {
        return ACTION_PAUSE;
    }

    public String getStopAction() {
        return ACTION_STOP;
    }

    public String getPreviousAction() {
        return ACTION_PREVIOUS;
    }

    public String getNextAction() {
        return ACTION_NEXT;
    }

    public PlaybackState getPlaybackState() {
        return playbackState;
    }

    public boolean isStopped() {
        return playbackState == PlaybackState.Stopped;
    }

    public boolean isPaused() {
        return playbackState == PlaybackState.Paused;
    }

    public boolean isPlaying() {
        return playbackState == PlaybackState.Playing;
    }

    public boolean hasTrack() {
        return playbackState == PlaybackState.Playing || playbackState == PlaybackState.Paused;
    }

    public boolean isStreaming() {
        // The flag keeps its value after the track ends, so it is masked once playback stops.
        return streaming && playbackState != PlaybackState.Stopped;
    }

    public AudioItem getCurrentItem() {
        return currentItem;
    }

    public String getNowPlayingText() {
        if (currentItem == null || currentItem.title == null || currentItem.title.isEmpty())
            return getString(R.string.no_track);
        return currentItem.title;
    }

    public int getPosition() {
        // Returns -1 when no track is loaded; the player is touched only in Playing or Paused,
        // which come after preparation.
        return hasTrack() ? player.getCurrentPosition() : -1;
    }

    public int getDuration() {
        return hasTrack() ? player.getDuration() : -1;
    }

    public void seekTo(int position) {
        // Seeks are dropped unless a track is playing or paused; onSeekComplete reports the new
        // position.
        if (hasTrack())
            player.seekTo(position);
    }

    public Playlist.RepeatMode getRepeatMode() {
        // Without a playlist, the defaults OFF and SEQUENTIAL are reported, and setRepeatMode does
        // nothing.
        return playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
    }

    public void setRepeatMode(Playlist.RepeatMode mode) {
        if (playlist != null)
            playlist.repeatMode = mode;
    }

    public Playlist.ShuffleMode getShuffleMode() {
        return playlist != null ? playlist.shuffleMode : Playlist.ShuffleMode.SEQUENTIAL;
    }
    //endregion
}
