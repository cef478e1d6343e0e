/*
 * Runs once for each radio screen class in the parameters, each with a flag for whether it starts
 * playing when opened. setUp starts a local HTTP server that serves /7.html and creates
 * AudioService, registering its binder so the screen's bindService receives that same instance. It
 * gives each station URI a long fake duration and opens the screen through the launcher, and
 * settle() hands the intents the screen starts to the service. Tests cover the station list and
 * the play, pause and stop controls, shuffle and repeat taps through the screen's onClick, and the
 * track-info dialog built from the server's /7.html figures.
 */
package com.mivorio.dev854418.app973990;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

// The radio screens as the launcher opens them: their stations, playback through AudioService, and a station's /7.html figures
@RunWith(ParameterizedRobolectricTestRunner.class)
public class RadioScreensTest {

    /**
     * Each row gives a screen class name, which labels the run, and whether that screen starts
     * playing on open.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> screens() {
        return Arrays.asList(new Object[][]{
                {"Shoutcastradio_1582644621_818d0a2c8d", true}, {"Shoutcastradio_1582645785_ce568cb242", true},
                {"Shoutcastradio_1582649011_f8f4e6bcd6", true}, {"Shoutcastradio_1582649110_2ee89f1b0a", true},
                {"Shoutcastradio_1582649199_96bca84da0", true}, {"Shoutcastradio_1582649277_d053023625", false},
                {"Shoutcastradio_1582649363_197cabddad", true}, {"Shoutcastradio_1582649450_139cf545eb", true},
                {"Shoutcastradio_1582862849_2ccf226ab9", true}, {"Shoutcastradio_1582649522_d032af80d1", true},
        });
    }

    private static final String P = "com.mivorio.dev854418.app973990.";
    private final Application app = RuntimeEnvironment.getApplication();
    private final String name;
    private final boolean startsOnOpen;
    private HttpServer server;
    private AudioService service;
    private Activity screen;
    private RecyclerView recycler;

    public RadioScreensTest(String name, boolean startsOnOpen) {
        this.name = name;
        this.startsOnOpen = startsOnOpen;
    }

    @Before
    public void setUp() throws Exception {
        // A SHOUTCAST v1 server's /7.html: 7 listeners (5 unique), peak 9, room for 100, 128 kbps, and the song title
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Any request to /7.html gets this body with status 200.
        server.createContext("/7.html", exchange -> {
            byte[] body = "<html><body>7,1,9,100,5,128,Test Song, Part 2</body></html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();

        service = Robolectric.buildService(AudioService.class).create().get();
        ComponentName audio = new ComponentName(app, AudioService.class);
        // The binder handed to the screen comes from the same service object the tests assert on.
        shadowOf(app).setComponentNameAndServiceForBindService(audio, service.onBind(new Intent().setComponent(audio)));
        // Live streams: no end within a test
        for (String uri : array("_track_files"))
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri), new ShadowMediaPlayer.MediaInfo(3600000, 0));

        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The launcher row for this screen is the index of its full class name in
        // activity_000_classes.
        int position = Arrays.asList(app.getResources().getStringArray(R.array.activity_000_classes)).indexOf(P + name);
        launcher.getListView().performItemClick(null, position, position);
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        // The screen class is loaded from the captured intent's component and run through setup().
        screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        // The screen's first intents are processed before the list is looked up, so an opening
        // play has already reached the service.
        settle();
        recycler = screen.findViewById(R.id.recycler);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String[] array(String suffix) {
        // The array is found by name, the screen name plus the suffix, as an array resource in the
        // app's package.
        return app.getResources().getStringArray(app.getResources().getIdentifier(name + suffix, "array", app.getPackageName()));
    }

    // Hands the intents the screen sends to AudioService over to it and runs the main looper
    private void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        // Drains every started-service intent, passing only those for AudioService on to it, and
        // idles after each because handling one can queue more.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (AudioService.class.getName().equals(intent.getComponent().getClassName()))
                service.onStartCommand(intent, 0, 1);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void click(View view) {
        view.performClick();
        settle();
    }

    private View row(int position) {
        // A fixed 1080×1920 layout gives the requested row a view holder;
        // findViewHolderForAdapterPosition has none for a row that is not laid out.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1080, 1920);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    private void assertControls(AudioService.PlaybackState state) {
        assertEquals(state, service.getPlaybackState());
        // Only Playing shows pause and hides play; Paused and Stopped show play and hide pause.
        boolean playing = state == AudioService.PlaybackState.Playing;
        assertEquals(playing ? View.GONE : View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        assertEquals(playing ? View.VISIBLE : View.GONE, screen.findViewById(R.id.pause).getVisibility());
    }

    @Test
    public void stationsPlayThroughTheServiceAndTheControlsFollow() {
        String[] titles = array("_track_titles");
        assertEquals(titles.length, recycler.getAdapter().getItemCount());
        // Each row shows its station title in text1.
        assertEquals(titles[0], ((TextView) row(0).findViewById(android.R.id.text1)).getText().toString());
        // Opened from the launcher, the screen starts its first station; SC9277 waits for a tap
        assertControls(startsOnOpen ? AudioService.PlaybackState.Playing : AudioService.PlaybackState.Stopped);

        click(screen.findViewById(R.id.stop));
        assertControls(AudioService.PlaybackState.Stopped);
        // Tapping a row plays it and shows its title in the now-playing area.
        click(row(0));
        assertControls(AudioService.PlaybackState.Playing);
        assertEquals(titles[0], ((TextView) screen.findViewById(R.id.track_title)).getText().toString());
        click(screen.findViewById(R.id.pause));
        assertControls(AudioService.PlaybackState.Paused);
        click(screen.findViewById(R.id.play));
        assertControls(AudioService.PlaybackState.Playing);
    }

    // Radio controls show no shuffle or repeat indicator; the screens still answer its tap.
    private void tap(int indicator) {
        // A bare view with the indicator's id stands in for the tap. The cast needs the screen
        // itself to be a View.OnClickListener.
        View view = new View(screen);
        view.setId(indicator);
        ((View.OnClickListener) screen).onClick(view);
        settle();
    }

    @Test
    public void shuffleTappedTwiceIsOffAgain() {
        // Starting from SEQUENTIAL, one tap turns shuffle on and a second turns it off.
        tap(R.id.indicator_shuffle);
        assertEquals(Playlist.ShuffleMode.SHUFFLE, service.getShuffleMode());
        tap(R.id.indicator_shuffle);
        assertEquals(Playlist.ShuffleMode.SEQUENTIAL, service.getShuffleMode());
    }

    @Test
    public void repeatTapsCycleThroughOneAllAndOff() {
        // Starting from OFF, each tap moves on by one: ONE_TRACK, then ALL_TRACKS, then OFF again.
        for (Playlist.RepeatMode mode : new Playlist.RepeatMode[]{Playlist.RepeatMode.ONE_TRACK, Playlist.RepeatMode.ALL_TRACKS, Playlist.RepeatMode.OFF}) {
            tap(R.id.indicator_repeat);
            assertEquals(mode, service.getRepeatMode());
        }
    }

    @Test
    public void trackInfoShowsTheStationsFigures() throws Exception {
        AudioItem station = (AudioItem) ((PlaylistAdapter) recycler.getAdapter()).getItem(0);
        // The first station's item is changed in place so that its /7.html request goes to the
        // local server.
        station.uri = "http://127.0.0.1:" + server.getAddress().getPort();
        // ContextMenuBuilder is an internal platform class, so it is built by reflection; the
        // row's createContextMenu then fills it.
        ContextMenu menu = (ContextMenu) Class.forName("com.android.internal.view.menu.ContextMenuBuilder")
                .getConstructor(Context.class).newInstance(screen);
        row(0).createContextMenu(menu);
        MenuItem trackInfo = null;
        // The item is found by its title; if none matches, trackInfo stays null.
        for (int i = 0; i < menu.size(); i++)
            if (menu.getItem(i).getTitle().toString().equals(screen.getString(R.string.audio_context_menu_track_info)))
                trackInfo = menu.getItem(i);
        screen.onContextItemSelected(trackInfo);

        Dialog dialog = null;
        // The figures arrive on another thread, so the loop polls up to 200 times 25 ms, about 5
        // seconds, idling so that the posted result runs, until a dialog with shoutcast_text
        // appears.
        for (int i = 0; i < 200 && (dialog == null || dialog.findViewById(R.id.shoutcast_text) == null); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            dialog = ShadowDialog.getLatestDialog();
        }
        assertNotNull(dialog.findViewById(R.id.shoutcast_text));
        String title = ((TextView) dialog.findViewById(R.id.title_text)).getText().toString();
        String figures = ((TextView) dialog.findViewById(R.id.shoutcast_text)).getText().toString();
        // The song title itself contains a comma, so the whole text after the sixth field has to
        // reach the dialog title.
        assertTrue(title, title.startsWith(station.title) && title.endsWith("Test Song, Part 2"));
        // Each figure from the body must appear, formatted with its string resource: 7 listeners
        // with 5 unique, a peak of 9, room for 100 and 128 kbps.
        for (String line : new String[]{screen.getString(R.string.metadata_status_online),
                screen.getString(R.string.metadata_current_listeners, 7, 5), screen.getString(R.string.metadata_peak_listeners, 9),
                screen.getString(R.string.metadata_max_listeners, 100), screen.getString(R.string.metadata_bitrate, 128)})
            assertTrue(figures, figures.contains(line));
    }
}
