/*
 * Tests StreamInfoTask against a local HTTP server that answers /7.html under the station url with
 * the current status and body. The test is the task's listener: onResult stores the stats, and
 * onError stores the url, the code and whether it ran on the main thread. lookup waits for the
 * background work, then idles the main looper so the callbacks run. A parsed page gives its
 * figures; a bad body gives code -1, an HTTP error its status and a network failure -2, each with
 * StreamStats.empty() as result.
 */
package com.mivorio.dev854418.app973990;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class StreamInfoTaskTest implements StreamInfoTask.TrackLookupListener {
    private HttpServer server;
    private String station;
    /**
     * Starts at 200; the second test switches it to 404 partway through.
     */
    private int status = 200;
    private String body;
    private StreamStats result;
    private String errorUrl;
    private int errorCode;
    private boolean errorOnMainThread;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, read back when station is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/7.html", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // Passing the byte length sends a fixed Content-Length before the body.
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        station = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Override
    public void onResult(StreamStats stats) {
        result = stats;
    }

    @Override
    public void onError(String url, int code) {
        errorUrl = url;
        errorCode = code;
        errorOnMainThread = Looper.getMainLooper().isCurrentThread();
    }

    private void lookup() throws Exception {
        StreamInfoTask task = new StreamInfoTask(this);
        task.execute(station);
        // get blocks until the background work ends; the listener calls are posted to the main
        // looper and run only in the idle after it.
        task.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void readsTheFiguresOfSevenHtml() throws Exception {
        // The first six comma-separated numbers map in order to current, status, peak, max, unique
        // and bitrate, and the title keeps the rest, commas included.
        body = "<html><body>3,1,7,100,2,128,Band - Song, live</body></html>";
        lookup();
        assertEquals(3, result.currentListeners);
        assertEquals(1, result.status);
        assertEquals(7, result.peakListeners);
        assertEquals(100, result.maxListeners);
        assertEquals(2, result.uniqueListeners);
        assertEquals(128, result.bitrate);
        assertEquals("Band - Song, live", result.getSongTitle());
        assertEquals(null, errorUrl);
    }

    @Test
    public void reportsABadBodyAsPermanentAndAnHttpErrorWithItsStatus() throws Exception {
        body = "<html><body>not a shoutcast server</body></html>";
        lookup();
        assertEquals(station, errorUrl);
        assertEquals(-1, errorCode);
        assertSame(StreamStats.empty(), result);

        status = 404;
        lookup();
        assertEquals(404, errorCode);
        assertSame(StreamStats.empty(), result);
    }

    @Test
    public void reportsANetworkFailureOnTheMainThread() throws Exception {
        // Stopping the server first makes the connection fail, which the task reports as -2.
        server.stop(0);
        lookup();
        assertEquals(-2, errorCode);
        assertTrue(errorOnMainThread);
        assertSame(StreamStats.empty(), result);
    }
}
