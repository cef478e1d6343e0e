/*
 * Tests run the playlist manager by building it as an intent service and calling onHandleIntent,
 * on the test thread or, for cancel, on a worker thread. Each test then idles the main looper and
 * checks the recorded broadcasts, the manager's static current playlist, the saved file and the
 * saved status. An in-process HttpServer answers each request with the PLS body and the chosen
 * response code. It can hold the first request until released, so a cancel can arrive during a
 * fetch. setUp routes every URI through a proxy to that server, and tearDown restores the JVM-wide
 * default selector and stops the server.
 */
package com.mivorio.dev854418.app973990;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

// Audio533929_PlaylistManager driven as Audio533929 drives it: intents in, local broadcasts out.
// The track arrays name a remote .pls; its requests go through a proxy selector to a server on 127.0.0.1.
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {

    private static final String PREFIX = "com.mivorio.dev854418.app973990.Audio533929.PlaylistManager.";
    private static final String EXTRA = "com.mivorio.dev854418.app973990.PlaylistManager.extra.";
    private static final String FILENAME = "Audio533929_playlist.json";
    private static final String PLS = "[playlist]\nNumberOfEntries=2\nFile1=http://radio.example.com:8000/live\nTitle1=Station One\nLength1=-1\n"
            + "File2=show.mp3\nTitle2=The Show\nLength2=3600\nVersion=2\n";

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Intent> broadcasts = new ArrayList<>();
    /**
     * requests counts every request the server sees; firstRequest tells the test the first one has
     * arrived, and release lets it go on.
     */
    private final AtomicInteger requests = new AtomicInteger();
    private final CountDownLatch firstRequest = new CountDownLatch(1);
    private final CountDownLatch release = new CountDownLatch(1);
    /**
     * Volatile because the server's handler thread reads these while test threads write them.
     */
    private volatile boolean holdFirstRequest;
    private volatile int responseCode = 200;
    private HttpServer server;
    private ProxySelector defaultProxySelector;

    @Before
    public void setUp() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                // getAndIncrement returns 0 only once, so only the very first request can be held.
                if (requests.getAndIncrement() == 0 && holdFirstRequest) {
                    firstRequest.countDown();
                    // The wait is bounded to 10 seconds, and tearDown also counts down, so a held
                    // request cannot block the server forever.
                    release.await(10, TimeUnit.SECONDS);
                }
                byte[] body = PLS.getBytes(StandardCharsets.UTF_8);
                // The body is sent with whatever status is set, so the 404 case still receives the
                // PLS text.
                exchange.sendResponseHeaders(responseCode, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } catch (InterruptedException | IOException e) {
                // Closing the exchange ends the request if waiting is interrupted or the write
                // fails, for example once the client has gone away.
                exchange.close();
            }
        });
        server.start();
        // Every request, whatever its host, goes as an HTTP proxy request to the local server, so
        // the remote and localhost URLs never leave the test.
        final Proxy proxy = new Proxy(Proxy.Type.HTTP, server.getAddress());
        // ProxySelector's default is shared by the whole JVM, so the previous one is kept for
        // tearDown.
        defaultProxySelector = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(proxy);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        IntentFilter filter = new IntentFilter();
        for (String b : new String[]{"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_SAVED", "PLAYLIST_EXPANDED", "ERROR"})
            filter.addAction(PREFIX + "broadcast." + b);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
    }

    @After
    public void tearDown() {
        // Releases a request a test may have left held, so stopping the server does not wait on
        // it.
        release.countDown();
        ProxySelector.setDefault(defaultProxySelector);
        server.stop(0);
    }

    /**
     * Only create() runs here; the caller invokes onHandleIntent itself, so the work runs
     * synchronously instead of on the service's own worker.
     */
    private Audio533929_PlaylistManager startManager(Intent intent) {
        return Robolectric.buildIntentService(Audio533929_PlaylistManager.class, intent).create().get();
    }

    private void handle(Intent intent) {
        startManager(intent).onHandleIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent intent(String action) {
        return new Intent(PREFIX + "action." + action, null, context, Audio533929_PlaylistManager.class);
    }

    // What Audio533929.expandPlaylist() sends, after handing the manager the playlist without tracks.
    private Intent expandIntent() {
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(context);
        builder.name = "Audio533929/playlist_12";
        Audio533929_PlaylistManager.setCurrentPlaylist(builder.build());
        Intent i = intent("EXPAND");
        i.putExtra(EXTRA + "FILES_RES_ID", R.array.Audio533929_track_files);
        i.putExtra(EXTRA + "TITLES_RES_ID", R.array.Audio533929_track_titles);
        i.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audio533929_track_descriptions);
        i.putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Audio533929_track_types);
        i.putExtra(EXTRA + "FILENAME", FILENAME);
        i.putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
        return i;
    }

    private Intent loadIntent(long maxAge) {
        Intent i = intent("LOAD");
        i.putExtra(EXTRA + "FILENAME", FILENAME);
        i.putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAge);
        return i;
    }

    /**
     * Gives the last action name without its prefix, plus the STATUS extra when present, for
     * example "PLAYLIST_NOT_LOADED NOT_FOUND", or "PLAYLIST_SAVED" with no status.
     */
    private String lastBroadcast() {
        Intent last = broadcasts.get(broadcasts.size() - 1);
        String status = last.getStringExtra(EXTRA + "STATUS");
        return last.getAction().substring((PREFIX + "broadcast.").length()) + (status != null ? " " + status : "");
    }

    @Test
    public void expandPutsThePlsEntriesInPlaceAndSavesThePlaylist() {
        // Confirms the resource arrays qualify for expansion before EXPAND is sent.
        assertTrue(Playlist.isExpandable(context, R.array.Audio533929_track_types, R.array.Audio533929_track_files));
        handle(expandIntent());

        // EXPANDED, carrying the playlist id, is broadcast first and SAVED last.
        assertEquals(PREFIX + "broadcast.PLAYLIST_EXPANDED", broadcasts.get(0).getAction());
        assertEquals("Audio533929/playlist_12", broadcasts.get(0).getStringExtra(EXTRA + "PLAYLIST_ID"));
        assertEquals("PLAYLIST_SAVED", lastBroadcast());
        Playlist expanded = Audio533929_PlaylistManager.getCurrentPlaylist();
        // Six tracks: index 2 is still the plain asset, and the two PLS entries sit at indexes 4
        // and 5 with their titles, types and resolved URIs.
        assertEquals(6, expanded.size());
        assertEquals("tone_3.wav", expanded.getUri(2));
        AudioItem live = expanded.getItem(4);
        assertEquals("http://radio.example.com:8000/live", live.uri);
        assertEquals("Station One", live.title);
        assertTrue(live.type.isLiveStream());
        AudioItem show = expanded.getItem(5);
        assertEquals("http://localhost:8000/show.mp3", show.uri);
        assertTrue(show.isDownloadable());
        assertTrue(context.getFileStreamPath(FILENAME).exists());
        // readStatus reports SAVED straight after the expansion's save.
        assertEquals(PlaylistStatus.SAVED, Audio533929_PlaylistManager.readStatus(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void loadOfTheSavedFileGivesTheSamePlaylistAndFresh() {
        handle(expandIntent());
        Playlist expanded = Audio533929_PlaylistManager.getCurrentPlaylist();
        // A maximum age of 86 400 000 ms, one day, against a file written moments ago, so the
        // status is FRESH.
        handle(loadIntent(86400000L));

        assertEquals("PLAYLIST_LOADED", lastBroadcast());
        assertEquals(PlaylistStatus.FRESH, Audio533929_PlaylistManager.readStatus(RuntimeEnvironment.getApplication()));
        Playlist loaded = Audio533929_PlaylistManager.getCurrentPlaylist();
        // The loaded playlist is a new object, yet each track matches the expanded one,
        // descriptions included.
        assertNotSame(expanded, loaded);
        assertTrue(loaded.isSameAs(expanded));
        assertEquals(expanded.size(), loaded.size());
        for (int i = 0; i < loaded.size(); i++) {
            assertTrue(loaded.getItem(i).isSameAs(expanded.getItem(i)));
            assertEquals(expanded.getItem(i).description, loaded.getItem(i).description);
        }
    }

    @Test
    public void loadOfAMissingOrTooOldFileIsNotLoaded() throws InterruptedException {
        // No file has been written in this test yet, so the status is NOT_FOUND.
        handle(loadIntent(86400000L));
        assertEquals("PLAYLIST_NOT_LOADED NOT_FOUND", lastBroadcast());

        handle(expandIntent());
        // Sleeping 20 ms makes the saved file older than the 10 ms maximum age, so the status is
        // STALE.
        Thread.sleep(20);
        handle(loadIntent(10L));
        assertEquals("PLAYLIST_NOT_LOADED STALE", lastBroadcast());
    }

    @Test
    public void failedFetchIsAnExpandingError() {
        responseCode = 404;
        handle(expandIntent());

        // A 404 fetch yields one ERROR broadcast with ERROR_EXPANDING, with no EXPANDED or SAVED
        // before it and no file written.
        assertEquals(1, broadcasts.size());
        assertEquals("ERROR ERROR_EXPANDING", lastBroadcast());
        assertFalse(context.getFileStreamPath(FILENAME).exists());
    }

    @Test
    public void cancelStopsARunningExpansion() throws InterruptedException {
        // The worker's onHandleIntent blocks inside the held fetch, and the await confirms the
        // fetch has started before the cancel is sent.
        holdFirstRequest = true;
        final Intent expand = expandIntent();
        final Audio533929_PlaylistManager manager = startManager(expand);
        Thread worker = new Thread(() -> manager.onHandleIntent(expand));
        worker.start();
        assertTrue(firstRequest.await(5, TimeUnit.SECONDS));

        // CANCEL comes in through onStartCommand on the test thread with start id 2, as a second
        // startService would, while the worker is still busy.
        manager.onStartCommand(intent("CANCEL"), 0, 2);
        // The worker must finish within 5 seconds although the server would hold the request for
        // up to 10, so the cancel has to end the fetch rather than wait it out.
        worker.join(5000);
        assertFalse(worker.isAlive());
        shadowOf(Looper.getMainLooper()).idle();

        // A cancelled expansion yields only CANCELLED_EXPANDING and no saved file.
        assertEquals(1, broadcasts.size());
        assertEquals("ERROR CANCELLED_EXPANDING", lastBroadcast());
        assertFalse(context.getFileStreamPath(FILENAME).exists());
    }
}
