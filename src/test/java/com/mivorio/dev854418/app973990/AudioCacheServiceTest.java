/*
 * Runs AudioCacheService against a local HTTP server whose three paths give an audio file, an HTML
 * page and an audio response that stalls until released. Each test binds the service as a screen
 * does, sends it commands through onStartCommand, and watches its cache items and the local
 * broadcasts a registered receiver collects. Services it starts in turn are handed their intents
 * by deliverStartedServices, and waitFor repeats that delivery, idles the main looper and sleeps
 * until a condition holds or ten seconds pass. The tests cover download, refusal of a non-audio
 * answer, cancel, delete, the map surviving a restart, and the updater reporting cancelled when
 * destroyed mid-save.
 */
package com.mivorio.dev854418.app973990;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.mivorio.dev854418.app973990.CacheItem.CacheState;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * Name of the cache map file each bound service is pointed at.
     */
    private static final String FILE = "Test_cache.dat";
    private static final String UPDATER_CANCELLED = "com.mivorio.dev854418.app973990.AudioCacheUpdater.broadcast.CANCELLED";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds the /slow.mp3 response open after its first 1024 bytes; tearDown counts it down so the
     * blocked handler can end.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    /**
     * One instance per service class name, kept across deliveries as the system would keep a
     * running service.
     */
    private final Map<String, Service> services = new HashMap<>();
    private final List<ServiceController<?>> controllers = new ArrayList<>();
    /**
     * Filled on the main looper, since LocalBroadcastManager delivers from there; waitFor's idle
     * is what lets broadcasts arrive.
     */
    private final List<Intent> broadcasts = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            broadcasts.add(intent);
        }
    };
    private HttpServer server;
    private AudioCacheService cache;
    /**
     * Raised for each delivered intent, so the cancel test can compare the downloader's stopSelf
     * id with the last start.
     */
    private int startId;

    @Before
    public void setUp() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/song.mp3", ex -> answer(ex, "audio/mpeg", "ID3 song"));
        server.createContext("/page.mp3", ex -> answer(ex, "text/html", "<html></html>"));
        server.createContext("/slow.mp3", ex -> {
            ex.getResponseHeaders().set("Content-Type", "audio/mpeg");
            // A length of 0 makes the JDK server send a chunked body, so the client sees data but
            // no end until the stream closes.
            ex.sendResponseHeaders(200, 0);
            OutputStream out = ex.getResponseBody();
            out.write(new byte[1024]);
            out.flush();
            try {
                release.await();
            } catch (InterruptedException ignored) {
            }
            out.close();
        });
        // A pool lets the stalled slow handler run beside other requests instead of blocking the
        // server's single default thread.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        IntentFilter filter = new IntentFilter(AudioCacheService.BROADCAST_ERROR);
        filter.addAction(AudioCacheService.BROADCAST_DELETED);
        filter.addAction(AudioCacheService.BROADCAST_SAVED);
        filter.addAction(AudioCacheService.BROADCAST_ALREADY_IN_CACHE);
        filter.addAction(UPDATER_CANCELLED);
        // Broadcasts that carry the default category match only if the filter lists it too.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
        // Done before every bind, including the one after a simulated restart.
        AudioCacheService.registerMap(FILE, null);
        cache = bind();
    }

    @After
    public void tearDown() {
        // Released before the server stops, so a handler still blocked on the latch returns.
        release.countDown();
        server.stop(0);
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        for (ServiceController<?> c : controllers) c.destroy();
    }

    private void answer(HttpExchange ex, String type, String body) throws IOException {
        // Only the accept header the cache sends gets the file.
        boolean accepted = "audio/*".equals(ex.getRequestHeaders().getFirst("Accept"));
        ex.getResponseHeaders().set("Content-Type", type);
        // The length is the string's char count, which equals its byte count for these ASCII
        // bodies.
        ex.sendResponseHeaders(accepted ? 200 : 406, body.length());
        ex.getResponseBody().write(body.getBytes());
        ex.close();
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    // Binds the cache service as the screens do.
    private AudioCacheService bind() {
        ServiceController<AudioCacheService> controller = Robolectric.buildService(AudioCacheService.class).create();
        controllers.add(controller);
        // The binder keeps a reference to its service, which is read back so the test calls it
        // directly.
        ServiceBinder<?> binder = (ServiceBinder<?>) controller.get().onBind(new Intent());
        AudioCacheService service = (AudioCacheService) binder.serviceReference.get();
        // Points the service at FILE before any command is sent.
        service.setCurrentFile(FILE);
        return service;
    }

    private void send(String action, String uri) {
        // Called directly with start id 1 rather than through the system's start queue.
        cache.onStartCommand(new Intent(action).putExtra(AudioCacheService.EXTRA_FROM_URI, uri), 0, 1);
    }

    // Hands the intents of started services to their one instance, as the system would.
    private void deliverStartedServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            if (!services.containsKey(name)) {
                ServiceController<? extends Service> c =
                        Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                controllers.add(c);
                services.put(name, c.get());
            }
            services.get(name).onStartCommand(intent, 0, ++startId);
        }
    }

    private void waitFor(BooleanSupplier done) throws Exception {
        // A ten second deadline; each round delivers started services, then idles the main looper
        // so their results and broadcasts land.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            deliverStartedServices();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private Intent received(String action, String uri) {
        for (Intent i : broadcasts) {
            // A null uri matches any broadcast of the action; otherwise the uri may appear as
            // either the source URI or the file extra.
            if (i.getAction().equals(action) && (uri == null || uri.equals(i.getStringExtra(AudioCacheService.EXTRA_FROM_URI))
                    || uri.equals(i.getStringExtra(AudioCacheService.EXTRA_FILE)))) return i;
        }
        return null;
    }

    private String download(String path) throws Exception {
        String uri = url(path);
        send(AudioCacheService.ACTION_DOWNLOAD, uri);
        // Returns only once the item reaches DOWNLOADED.
        waitFor(() -> cache.getCacheItem(uri).state == CacheState.DOWNLOADED);
        return uri;
    }

    @Test
    public void downloadSavesTheFileAndMarksItDownloaded() throws Exception {
        String uri = download("/song.mp3");
        assertTrue(cache.isCached(uri));
        // The saved file holds the exact body the server sent.
        assertEquals("ID3 song", new String(Files.readAllBytes(new File(cache.getFilePath(uri)).toPath())));

        // Already cached: nothing is fetched and the download notification goes again.
        send(AudioCacheService.ACTION_DOWNLOAD, uri);
        waitFor(() -> received(AudioCacheService.BROADCAST_ALREADY_IN_CACHE, uri) != null);
        // The already-cached path also takes the service out of the foreground.
        assertTrue(shadowOf(cache).isForegroundStopped());
    }

    @Test
    public void htmlAnswerIsRefusedWithError() throws Exception {
        String uri = url("/page.mp3");
        send(AudioCacheService.ACTION_DOWNLOAD, uri);
        waitFor(() -> received(AudioCacheService.BROADCAST_ERROR, uri) != null);
        assertEquals(CacheState.ERROR, cache.getCacheItem(uri).state);
        // The error text names the refused content type.
        assertTrue(received(AudioCacheService.BROADCAST_ERROR, uri).getStringExtra(AudioCacheService.EXTRA_ERROR_MESSAGE).contains("text/html"));
        // No file is left behind for a refused answer.
        assertFalse(new File(cache.getFilePath(uri)).exists());
    }

    @Test
    public void cancelStopsTheRunningDownload() throws Exception {
        String uri = url("/slow.mp3");
        send(AudioCacheService.ACTION_DOWNLOAD, uri);
        // The slow path stalls after its first bytes, so the item stays in DOWNLOADING until
        // cancelled.
        waitFor(() -> cache.getCacheItem(uri).state == CacheState.DOWNLOADING);
        cache.cancelDownload(uri);
        // Hands the cancel intent the service started to the downloader before the stalled
        // response is released.
        deliverStartedServices();
        release.countDown();
        waitFor(() -> cache.getCacheItem(uri).state == CacheState.CANCELLED);
        assertFalse(new File(cache.getFilePath(uri)).exists());
        // The downloader's last start, the cancel, ends its work too: the service can stop.
        Service downloader = services.get(FileDownloader.class.getName());
        // The downloader may stop only with the id of its latest start, the cancel.
        waitFor(() -> shadowOf(downloader).getStopSelfId() == startId);
    }

    @Test
    public void updaterDestroyedDuringItsSaveReportsCancelled() throws Exception {
        // Its save stalls on opening its temp file, a pipe, until the service has been destroyed.
        File temp = app.getFileStreamPath("Other_cache.dat.tmp");
        temp.getParentFile().mkdirs();
        // mkfifo makes the temp file a named pipe; opening it for writing blocks until a reader
        // opens it, which pauses the save.
        assertEquals(0, new ProcessBuilder("mkfifo", temp.getPath()).start().waitFor());
        ServiceController<AudioCacheUpdater> updater = Robolectric.buildService(AudioCacheUpdater.class).create();
        controllers.add(updater);
        updater.get().onStartCommand(new Intent("com.mivorio.dev854418.app973990.AudioCacheUpdater.action.SET_DOWNLOADED")
                .putExtra("com.mivorio.dev854418.app973990.extra.AUDIO_CACHE_FILENAME", "Other_cache.dat")
                .putExtra("com.mivorio.dev854418.app973990.extra.KEY", url("/song.mp3"))
                .putExtra("com.mivorio.dev854418.app973990.extra.PATH", "/sdcard/song.mp3"), 0, 1);
        // Waits until the updater's worker thread is inside saveCache, so the destroy happens
        // during the save.
        waitFor(() -> Thread.getAllStackTraces().entrySet().stream().anyMatch(e -> e.getKey().getName().equals("IntentService[AudioCacheUpdater]")
                && Arrays.toString(e.getValue()).contains("saveCache")));
        updater.destroy();
        // Opening the pipe for reading unblocks the writer; draining it to end of stream lets the
        // save finish after the destroy.
        try (FileInputStream in = new FileInputStream(temp)) {
            while (in.read() != -1) ;
        }
        // A null uri accepts any cancelled broadcast from the updater.
        waitFor(() -> received(UPDATER_CANCELLED, null) != null);
    }

    @Test
    public void deleteRemovesTheFileAndTheEntry() throws Exception {
        String uri = download("/song.mp3");
        String path = cache.getFilePath(uri);
        send(AudioCacheService.ACTION_DELETE, uri);
        // The deleted broadcast is matched by uri.
        waitFor(() -> received(AudioCacheService.BROADCAST_DELETED, uri) != null);
        assertFalse(new File(path).exists());
        assertFalse(cache.isCached(uri));
    }

    @Test
    public void mapSurvivesSaveAndLoad() throws Exception {
        String uri = download("/song.mp3");
        String path = cache.getFilePath(uri);
        // Waits for the saved broadcast so the map is on disk before the restart.
        waitFor(() -> received(AudioCacheService.BROADCAST_SAVED, null) != null);

        // A restart: the service and its registered map are gone, only the file is left.
        controllers.get(0).destroy();
        AudioCacheService.registerMap(FILE, null);
        cache = bind();
        // The new service loads the map asynchronously, so the test polls instead of checking
        // once.
        waitFor(() -> cache.isCached(uri));
        assertEquals(path, cache.getFilePath(uri));
        // The entry comes back with the same path and the DOWNLOADED state.
        assertEquals(CacheState.DOWNLOADED, cache.getCacheItem(uri).state);
    }
}
