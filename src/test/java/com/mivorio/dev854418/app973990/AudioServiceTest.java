/*
 * Drives AudioService directly under Robolectric, with no screen involved. setUp records each
 * state name or now-playing text that the service broadcasts locally into heard. It also registers
 * a fake 1000 ms duration for each of the three tone assets and takes the service instance from
 * its binder. Tests call onStartCommand with action intents and idle the main looper so posted
 * work and broadcasts run, and idleFor(1000 ms) lets a tone reach its end. Assertions cover
 * broadcast order, pause, resume and stop, movement under repeat and shuffle, and a play request
 * for a playlist the service must first load through a PendingIntent to a playlist manager.
 */
package com.mivorio.dev854418.app973990;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {

    /**
     * Prefix put in front of every action, extra and broadcast name that the tests build.
     */
    private static final String P = "com.mivorio.dev854418.app973990.";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled in arrival order by the receiver; a test clears it to check only the broadcasts that
     * follow.
     */
    private final List<String> heard = new ArrayList<>();
    private AudioService service;

    @Before
    public void setUp() throws Exception {
        IntentFilter filter = new IntentFilter(P + "broadcast.STATE_CHANGED");
        filter.addAction(P + "broadcast.NOW_PLAYING_TEXT_CHANGED");
        // An intent that carries categories only matches a filter that lists each of them, so the
        // default category is added here as well.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String state = intent.getStringExtra(P + "extra.STATE");
                // A state broadcast carries extra.STATE; any other matched broadcast is recorded
                // by its now-playing text, which can be empty, as the stop test expects.
                heard.add(state != null ? state : intent.getStringExtra(P + "extra.NOW_PLAYING_TEXT"));
            }
        }, filter);
        // The service opens its own descriptor of each asset: key the data sources by offset
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        // The descriptor is opened only to read each asset's start offset and length; with the
        // transform above the key becomes "asset@<offset>", which also matches the descriptor the
        // service opens. MediaInfo(1000, 0) gives each tone a 1000 ms duration and no preparation
        // delay.
        for (int i = 1; i <= 3; i++) {
            AssetFileDescriptor afd = app.getAssets().openFd("tone_" + i + ".wav");
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength()),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
            afd.close();
        }
        AudioService created = Robolectric.buildService(AudioService.class).create().get();
        Intent bind = new Intent(P + "audio.action.START", null, app, AudioService.class).putExtra(P + "extra.PLAYER_TYPE", 0);
        // onBind returns a ServiceBinder whose serviceReference yields the instance that every
        // test drives.
        service = (AudioService) ((ServiceBinder<?>) created.onBind(bind)).serviceReference.get();
    }

    /**
     * Three asset tracks with the titles reused as descriptions; the id matches the one that
     * playThirdTrack asks for.
     */
    private static Playlist tones() {
        String[] files = {"tone_1.wav", "tone_2.wav", "tone_3.wav"};
        String[] titles = {"Tone 1", "Tone 2", "Tone 3"};
        String[] types = {"asset_file", "asset_file", "asset_file"};
        return new Playlist.PlaylistBuilder("Audio533929/playlist_12", "Tones").addTracks(files, titles, titles, types).build();
    }

    /**
     * A negative index leaves out TRACK_INDEX. Idling after onStartCommand runs the posted work,
     * so the broadcasts are in heard before the caller asserts.
     */
    private void send(String action, int index) {
        Intent intent = new Intent(action, null, app, AudioService.class);
        if (index >= 0)
            intent.putExtra(P + "extra.TRACK_INDEX", index);
        service.onStartCommand(intent, 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * 1000 ms is exactly a tone's fake duration, so the current tone completes and the service's
     * completion handling runs.
     */
    private void playToEnd() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    /**
     * Gives the title while playing and the state name otherwise, so one assertion can tell
     * "Stopped" from a track.
     */
    private String playing() {
        return service.isPlaying() ? service.getNowPlayingText() : service.getPlaybackState().name();
    }

    @Test
    public void playOfAnAssetPreparesThenPlays() {
        Playlist playlist = tones();
        service.setPlaylist(playlist);
        send(service.getPlayAction(), 1);
        // Preparing comes first, then the chosen track's text, then Playing once the fake prepare
        // completes.
        assertEquals(Arrays.asList("Preparing", "Tone 2", "Playing"), heard);
        assertEquals(AudioService.PlaybackState.Playing, playlist.playbackState);
        assertEquals(1000, service.getDuration());
    }

    @Test
    public void pauseResumeAndStop() {
        service.setPlaylist(tones());
        send(service.getPlayAction(), 0);
        send(service.getPauseAction(), -1);
        // After a pause the service still holds the track; heard is cleared so that only the
        // resume's broadcasts are checked next.
        assertTrue(service.isPaused() && service.hasTrack());
        heard.clear();

        send(service.getPlayAction(), 0);
        // A play on the paused track resumes it: only Playing is broadcast, with no Preparing and
        // no title.
        assertEquals(Arrays.asList("Playing"), heard);

        send(service.getStopAction(), -1);
        assertTrue(service.isStopped());
        // "Playing" is left over from the resume; stop then adds "Stopped" and an empty
        // now-playing text.
        assertEquals(Arrays.asList("Playing", "Stopped", ""), heard);
    }

    @Test
    public void nextPreviousAndCompletionFollowRepeatAndShuffle() {
        Playlist playlist = tones();
        service.setPlaylist(playlist);
        // The repeat mode starts OFF, so completing the last track, index 2, ends playback.
        send(service.getPlayAction(), 2);
        playToEnd();
        assertEquals("Stopped", playing());

        service.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS);
        send(service.getPlayAction(), 2);
        // With ALL_TRACKS, next from index 2 wraps to Tone 1, previous from index 0 wraps to Tone
        // 3, and completing Tone 3 wraps to Tone 1 again.
        send(service.getNextAction(), -1);
        assertEquals("Tone 1", playing());
        send(service.getPreviousAction(), -1);
        assertEquals("Tone 3", playing());
        playToEnd();
        assertEquals("Tone 1", playing());

        service.setRepeatMode(Playlist.RepeatMode.ONE_TRACK);
        // ONE_TRACK replays Tone 1 on completion, yet a manual next still moves on to Tone 2.
        playToEnd();
        assertEquals("Tone 1", playing());
        send(service.getNextAction(), -1);
        assertEquals("Tone 2", playing());

        // Shuffled, the last track is followed by the two others, then playback ends
        service.setRepeatMode(Playlist.RepeatMode.OFF);
        send(service.getPlayAction(), 2);
        // The shuffle mode is set on the playlist itself; shuffle() then orders the tracks from
        // the current one, Tone 3. The order of the other two is random, hence the set comparison
        // below.
        playlist.shuffleMode = Playlist.ShuffleMode.SHUFFLE;
        playlist.shuffle();
        playToEnd();
        String second = playing();
        playToEnd();
        assertEquals(new HashSet<>(Arrays.asList("Tone 1", "Tone 2")), new HashSet<>(Arrays.asList(second, playing())));
        playToEnd();
        assertEquals("Stopped", playing());
    }

    // What a screen's download-and-play sends: the third track of a playlist the service may not hold yet
    private void playThirdTrack(String playlistId, Intent load) {
        Intent play = new Intent(P + "audio.action.PLAY", null, app, AudioService.class);
        play.putExtra(P + "extra.TRACK_INDEX", 2);
        play.putExtra(P + "extra.PLAYLIST_ID", playlistId);
        // The PendingIntent targets the service with request code 1 and no flags. Nothing is idled
        // here; each caller decides when the looper runs.
        play.putExtra(P + "extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(app, 1, load, 0));
        service.onStartCommand(play, 0, 1);
    }

    @Test
    public void playOfAnUnloadedPlaylistLoadsItThenPlays() throws Exception {
        Intent load = Audio533929_PlaylistManager.createLoadIntent(app, "Audio533929_playlist.json");
        playThirdTrack("Audio533929/playlist_12", load);

        // The service does not hold that playlist, so it starts the load intent, which the shadow
        // records, and it stays stopped.
        assertEquals(load.getAction(), shadowOf(app).getNextStartedService().getAction());
        assertTrue(service.isStopped());

        // onPlaylistLoaded is static and is called from another thread, as a manager's worker
        // would; idling the main looper then runs what it posts, and the waiting request for index
        // 2 starts.
        Thread manager = new Thread(() -> AudioService.onPlaylistLoaded(tones()));
        manager.start();
        manager.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Tone 3", playing());
        assertEquals("Audio533929/playlist_12", service.getPlaylist().id);
    }

    /**
     * onHandleIntent runs synchronously on the test thread; idling afterwards delivers the
     * manager's broadcasts and posted work.
     */
    private void runManager(Intent intent) {
        Robolectric.buildIntentService(Audio533080_PlaylistManager.class, intent).create().get().onHandleIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playWaitingForAnUnsavedPlaylistStartsOnceTheScreenHasExpandedIt() {
        playThirdTrack("Audio533080/playlist_2", Audio533080_PlaylistManager.createLoadIntent(app, "Audio533080_playlist.json"));
        // This test has not saved a playlist file, so the load gives the service nothing to play.
        runManager(shadowOf(app).getNextStartedService());
        assertTrue(service.isStopped());

        // What Audio533080.expandPlaylist() sends
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(app);
        builder.name = "Audio533080/playlist_2";
        // The manager is given a trackless playlist with only the waited-for name; EXPAND fills
        // its tracks from the resource arrays below.
        Audio533080_PlaylistManager.setCurrentPlaylist(builder.build());
        String extra = "com.mivorio.dev854418.app973990.PlaylistManager.extra.";
        Intent expand = new Intent(P + "Audio533080.PlaylistManager.action.EXPAND", null, app, Audio533080_PlaylistManager.class);
        expand.putExtra(extra + "FILES_RES_ID", R.array.Audio533080_track_files);
        expand.putExtra(extra + "TITLES_RES_ID", R.array.Audio533080_track_titles);
        expand.putExtra(extra + "DESCRIPTIONS_RES_ID", R.array.Audio533080_track_descriptions);
        expand.putExtra(extra + "TRACK_TYPES_RES_ID", R.array.Audio533080_track_types);
        expand.putExtra(extra + "FILENAME", "Audio533080_playlist.json");
        expand.putExtra(extra + "SAVE_AFTER_EXPANDING", true);
        runManager(expand);

        // The manager hands the service the expanded playlist
        assertEquals("Tone 3", playing());
        // The expanded playlist holds four tracks, and the request that was waiting for index 2
        // starts once it arrives.
        assertEquals(4, service.getPlaylist().size());
    }
}
