/*
 * Opens Audio533929 through the launcher's list and checks its tracks, its playback controls,
 * share, track info, rotation and refresh against one AudioService created by the test. setUp
 * starts the local HTTP server, installs the proxy selector, fixes what the media shadows report
 * and binds the service, and only then launches the screen. settle() must follow every action that
 * starts services or posts to the main looper, because playlist work and service commands run only
 * when it hands them on. Some assertions need the server's answers: the stream's figures, the
 * count of stats requests and the playlist that refresh reloads.
 */
package com.mivorio.dev854418.app973990;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

// Audio533929 as the launcher opens it. Its .pls (the stand-in server's address in its track arrays) is fetched
// through a proxy selector from a server on 127.0.0.1, which also serves the /7.html of the stream the .pls names.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class Audio533929Test {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Counts hits on /live/7.html, so a test can prove that figures already fetched, even empty
     * ones, are not asked for again.
     */
    private final AtomicInteger statsRequests = new AtomicInteger();
    /**
     * Volatile because the server's handler thread reads it while the test thread may append a
     * second entry to it, as the refresh test does.
     */
    private volatile String pls;
    /**
     * The stream's track info test expects the dialog to read 3 listeners, 2 unique, a peak of 7,
     * room for 100, 128 kbps and the title "Tones, live" from this body.
     */
    private volatile String stats = "<html><body>3,1,7,100,2,128,Tones, live</body></html>";
    private HttpServer server;
    /**
     * Kept so tearDown can put the JVM-wide selector back; without that, later test classes would
     * still route port 8000 to a stopped server.
     */
    private ProxySelector defaultProxySelector;
    private ServiceController<AudioService> audio;
    private ActivityController<Audio533929> controller;
    private Audio533929 screen;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the OS pick a free port, which the next line reads back to build the live
        // stream's address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String live = "http://127.0.0.1:" + server.getAddress().getPort() + "/live";
        // Built only once the port is known; File1 names the live stream on this same server.
        pls = "[playlist]\nFile1=" + live + "\nTitle1=Test FM\nLength1=-1\nVersion=2\n";
        // One handler answers every path: the playlist, the stream's stats page, and a 404 for
        // anything else.
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/live/7.html"))
                statsRequests.incrementAndGet();
            byte[] body = (path.equals("/station.pls") ? pls : path.equals("/live/7.html") ? stats : "").getBytes(StandardCharsets.UTF_8);
            // An empty body gets a 404 with length -1, which the JDK server sends with no response
            // body; anything else gets a 200 with its exact length.
            exchange.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // The local server acts as an HTTP proxy, so a proxied request still reaches it with its
        // original path, such as /station.pls.
        Proxy proxy = new Proxy(Proxy.Type.HTTP, server.getAddress());
        defaultProxySelector = ProxySelector.getDefault();
        // Only URIs on port 8000 go through the proxy; the live stream's URL carries the server's
        // own port and is reached directly with NO_PROXY.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(uri.getPort() == 8000 ? proxy : Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        // Every player source reports 2000 ms, so a playing tone shows a total of "0:02" and a
        // seek to 1500 ms stays inside the track.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        // Keys an asset's data source by its offset alone, so the DataSource a test builds from
        // tone_1.wav matches the one the app opens for that asset.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);

        audio = Robolectric.buildService(AudioService.class).create();
        ComponentName name = new ComponentName(app, AudioService.class);
        // Whenever the screen binds to AudioService it gets this instance's binder, so the test
        // and the screen drive the same service.
        shadowOf(app).setComponentNameAndServiceForBindService(name, audio.get().onBind(new Intent().setComponent(name)));

        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = launcher.getListView();
        assertEquals("Audio Player", list.getItemAtPosition(0));
        // Position 0 must be "Audio Player"; clicking it starts the screen's intent, which the
        // next line reads back and builds the activity with.
        list.performItemClick(null, 0, 0);
        controller = Robolectric.buildActivity(Audio533929.class, shadowOf(launcher).getNextStartedActivity()).setup();
        screen = controller.get();
        // Lets the playlist load before any test reads rows or controls.
        settle();
    }

    @After
    public void tearDown() {
        ProxySelector.setDefault(defaultProxySelector);
        server.stop(0);
    }

    // Runs the main looper and the services the screen starts, the playlist manager's work on this thread
    private void settle() {
        // Drains the main looper first so that services started by posted work are queued before
        // the loop reads them.
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            // Playlist manager intents are handled at once on this thread through onHandleIntent;
            // any other started service is taken as a command for AudioService, always with start
            // id 1.
            if (i.getComponent().getClassName().equals(Audio533929_PlaylistManager.class.getName()))
                Robolectric.buildIntentService(Audio533929_PlaylistManager.class, i).create().get().onHandleIntent(i);
            else
                audio.withIntent(i).startCommand(0, 1);
            // Idles again after each intent, because its results are posted to the main looper and
            // can start further services.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void await(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 100 times, 50 ms apart (about 5 s), settling each round so background
        // results reach the UI; the final assert fails the test on timeout.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            settle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private List<String> rows() {
        RecyclerView recycler = screen.findViewById(R.id.recycler);
        List<String> rows = new ArrayList<>();
        // Reads only laid-out children; the w400dp-h1000dp qualifiers make the screen tall enough
        // for every row to be attached.
        for (int i = 0; i < recycler.getChildCount(); i++)
            rows.add(((TextView) recycler.getChildAt(i).findViewById(android.R.id.text1)).getText().toString());
        return rows;
    }

    private View row(int position) {
        RecyclerView recycler = screen.findViewById(R.id.recycler);
        // The row must be laid out, since it is looked up through its view holder.
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        settle();
    }

    private void chooseFromContextMenu(int position, String choice) {
        // A long click must open the context menu as an AlertDialog; every item whose text equals
        // the choice is clicked.
        assertTrue(row(position).performLongClick());
        ListView items = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (items.getItemAtPosition(i).toString().equals(choice))
                items.performItemClick(null, i, i);
        }
        settle();
    }

    private String dialogText(int id) {
        TextView view = ShadowDialog.getLatestDialog().findViewById(id);
        // Returns null for a hidden field, so tests can assert that a tag the track lacks is not
        // shown.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    @Test
    public void listsItsTracks() {
        assertEquals("Audio Player", screen.getTitle());
        assertEquals(List.of("Tone 1", "Tone 2", "Tone 3", "Mivorio Test FM", "Test FM"), rows());
        assertEquals("No track", text(R.id.track_title));
    }

    @Test
    public void tappingATrackPlaysItAndTheControlsFollowTheService() {
        row(0).performClick();
        settle();
        AudioService service = audio.get();
        assertTrue(service.isPlaying());
        assertEquals("Tone 1", text(R.id.track_title));
        // 2000 ms from the media info provider, shown as minutes and seconds.
        assertEquals("0:02", text(R.id.time_total));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());

        // Advances the main looper's clock by one second so the periodic progress update runs;
        // dividing by 1000 at the next step allows for update granularity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        SeekBar seekBar = screen.findViewById(R.id.seekbar);
        assertEquals(1, seekBar.getProgress() / 1000);
        assertEquals("0:01", text(R.id.time_current));

        click(R.id.pause);
        assertTrue(service.isPaused());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.time_current).getVisibility()); // blinks while paused
        click(R.id.play);
        assertTrue(service.isPlaying());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.time_current).getVisibility());

        click(R.id.next);
        assertEquals("Tone 2", text(R.id.track_title));
        click(R.id.prev);
        assertEquals("Tone 1", text(R.id.track_title));

        // fromUser true makes the screen seek the service to 1500 ms.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 1500, true);
        settle();
        // 1500 / 100 = 15, while the time label truncates 1500 ms to "0:01".
        assertEquals(15, service.getPosition() / 100);
        assertEquals(15, seekBar.getProgress() / 100);
        assertEquals("0:01", text(R.id.time_current));
    }

    @Test
    public void shuffleAndRepeatChangeTheModesAndAreKept() {
        click(R.id.indicator_shuffle);
        assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
        click(R.id.indicator_repeat);
        assertEquals("Repeating the current song", ShadowToast.getTextOfLatestToast());
        // The modes live on the manager's current playlist, the object the toggles change.
        Playlist playlist = Audio533929_PlaylistManager.getCurrentPlaylist();
        assertEquals(Playlist.ShuffleMode.SHUFFLE, playlist.shuffleMode);
        assertEquals(Playlist.RepeatMode.ONE_TRACK, playlist.repeatMode);
        shadowOf(screen).clickMenuItem(R.id.repeat_mode_all);
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, playlist.repeatMode);

        // A new screen loads the saved playlist and takes the modes from the preferences
        Robolectric.buildActivity(Audio533929.class).setup();
        settle();
        Playlist loaded = Audio533929_PlaylistManager.getCurrentPlaylist();
        // A new instance proves the modes came back from storage, not from the object changed
        // above.
        assertTrue(loaded != playlist);
        assertEquals(Playlist.ShuffleMode.SHUFFLE, loaded.shuffleMode);
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, loaded.repeatMode);
    }

    @Test
    public void shareSendsThePlayingTrackOrTheChosenStream() {
        row(0).performClick();
        settle();
        shadowOf(screen).clickMenuItem(R.id.share);
        Intent send = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Listening to Tone 1", send.getStringExtra(Intent.EXTRA_TEXT));

        // Row 4 is the "Test FM" stream, so the shared text also carries its URL.
        chooseFromContextMenu(4, "Share");
        send = shadowOf(screen).getNextStartedActivity();
        assertEquals("Listening to Test FM http://127.0.0.1:" + server.getAddress().getPort() + "/live", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    // (Robolectric prepares a managed dialog only when it creates it: one track-info dialog per screen)
    @Test
    public void trackInfoOfAnAssetShowsItsTags() throws Exception {
        AssetFileDescriptor afd = app.getAssets().openFd("tone_1.wav");
        // Built from the asset's descriptor, offset and length; with the transform above it
        // matches the source the app's retriever opens.
        DataSource tone1 = DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        ShadowMediaMetadataRetriever.addMetadata(tone1, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Mivorio");
        ShadowMediaMetadataRetriever.addMetadata(tone1, MediaMetadataRetriever.METADATA_KEY_YEAR, "2020");

        chooseFromContextMenu(0, "Track info");
        await(() -> screen.showingTrackInfo);
        assertEquals("Tone 1", dialogText(R.id.title_text));
        assertEquals("Mivorio", dialogText(R.id.artist_text));
        // No album tag was added, so the album field stays hidden.
        assertEquals(null, dialogText(R.id.album_text));
        assertEquals("2020", dialogText(R.id.year_text));
        assertEquals("Two seconds of a test tone", dialogText(R.id.description_text));
    }

    @Test
    public void rotatedWhileAnAssetsInfoIsFetchedItShowsItOnceThePlaylistIsBack() throws Exception {
        // Repeats chooseFromContextMenu without its settle, so the fetch has not reported when the
        // screen is recreated.
        assertTrue(row(0).performLongClick());
        ListView items = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getCount(); i++)
            if (items.getItemAtPosition(i).toString().equals("Track info"))
                items.performItemClick(null, i, i);
        // Rotated before the fetch reports. The platform shows the waiting dialog (id 3) again on the new screen while
        // that screen reloads its playlist; Robolectric restores no managed dialog, so the test shows it.
        controller.recreate();
        screen = controller.get();
        screen.showDialog(3);
        await(() -> screen.showingTrackInfo);
        assertEquals("Tone 1", dialogText(R.id.title_text));
        // The recreated screen reloaded all five tracks as well.
        assertEquals(List.of("Tone 1", "Tone 2", "Tone 3", "Mivorio Test FM", "Test FM"), rows());
    }

    @Test
    public void trackInfoOfAStreamShowsItsFigures() throws Exception {
        chooseFromContextMenu(4, "Track info");
        await(() -> screen.showingTrackInfo);
        // The figures page adds the stream's title after a blank line.
        assertEquals("Test FM\n\nTones, live", dialogText(R.id.title_text));
        assertEquals("Online\n3 listeners (2 unique)\nPeak: 7 listeners\nRoom for 100 listeners\n128 kbps", dialogText(R.id.shoutcast_text));
    }

    @Test
    public void aStreamWithoutFiguresShowsNoneAndIsNotAskedAgain() throws Exception {
        // A body without the comma-separated figures.
        stats = "<html><body>offline</body></html>";
        chooseFromContextMenu(4, "Track info");
        await(() -> screen.showingTrackInfo);
        assertEquals("Test FM", dialogText(R.id.title_text));
        assertEquals(null, dialogText(R.id.shoutcast_text));

        // Cancelling the dialog lets the same choice open it again.
        ShadowDialog.getLatestDialog().cancel();
        chooseFromContextMenu(4, "Track info");
        await(() -> screen.showingTrackInfo && ShadowDialog.getLatestDialog().isShowing());
        // Still one request: the second time the screen used what the first fetch found.
        assertEquals(1, statsRequests.get());
    }

    @Test
    public void refreshExpandsThePlaylistThroughItsManager() {
        // Appends a second entry to the playlist the server answers, so only a fresh fetch can
        // show "Other FM".
        pls += "File2=http://127.0.0.1:" + server.getAddress().getPort() + "/other\nTitle2=Other FM\nLength2=-1\n";
        shadowOf(screen).clickMenuItem(R.id.refresh);
        settle();
        assertEquals(List.of("Tone 1", "Tone 2", "Tone 3", "Mivorio Test FM", "Test FM", "Other FM"), rows());
        // After a refresh the manager reports the playlist as saved.
        assertEquals(PlaylistStatus.SAVED, Audio533929_PlaylistManager.readStatus(screen));
    }
}
