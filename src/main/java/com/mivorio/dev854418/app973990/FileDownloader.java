/*
 * Downloads one URL to one file path per request on the IntentService worker thread. Each request
 * is written to a ".part" file that is renamed into place only after the whole body has been read,
 * and each stage is reported as a local broadcast: DOWNLOADING, PROGRESS, DOWNLOADED, CANCELLED or
 * ERROR, carrying all of the request's extras. Cancel intents are handled in onStartCommand on the
 * main thread. They record a cancel time per URI and signal the live worker when its URI matches.
 * onHandleIntent reads the same map before starting, so requests already queued are skipped as
 * well. currentUri and cacheWorker are volatile because the worker thread writes them and the main
 * thread reads them.
 */
package com.mivorio.dev854418.app973990;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 <b>FileDownloader</b>
 <p>
 Used as an intent service, this class downloads FROM_URI to TO_PATH, one request at a time.
 A CANCEL action stops the running download of its URI and drops the requests queued before it.
 </p>
 **/
public class FileDownloader extends IntentService {
    public static final String ACTION_CANCEL = "com.mivorio.dev854418.app973990.FileDownloader.action.CANCEL";
    private static final String EXTRA_TIMESTAMP = "com.mivorio.dev854418.app973990.extra.TIMESTAMP";

    /**
     * Cancel time per URI, written on the main thread and read on the worker thread. Entries are
     * only ever added, so one recorded cancel keeps applying to every later request for that URI
     * whose timestamp is not newer.
     */
    private final Map<String, Long> cancelTimes = new ConcurrentHashMap<>();
    private volatile String currentUri;
    private volatile CacheWorker cacheWorker;

    public FileDownloader() {
        super("FileDownloader");
    }

    /**
     * Runs on the main thread before the intent is queued, so a cancel can reach a download that
     * the worker is already running.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int sid) {
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            String uri = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
            if (uri != null) {
                // A cancel without a timestamp uses the current time, so every request for that
                // URI stamped earlier is treated as cancelled.
                cancelTimes.put(uri, intent.getLongExtra(EXTRA_TIMESTAMP, System.currentTimeMillis()));
                CacheWorker worker = cacheWorker;
                // Only the running download is signalled directly; a matching request that is
                // still queued is stopped later by the map check in onHandleIntent.
                if (worker != null && uri.equals(currentUri)) worker.cancel();
            }
            // Queued too, so that its start id reaches stopSelf once the work before it has ended
            super.onStartCommand(intent, flags, sid);
            // START_NOT_STICKY keeps the system from redelivering a cancel after the process is
            // killed.
            return START_NOT_STICKY;
        }
        return super.onStartCommand(intent, flags, sid);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Cancel intents arrive here only to keep their place in the start-id order; all their
        // work was done in onStartCommand.
        if (intent == null || ACTION_CANCEL.equals(intent.getAction())) return;
        String fromUri = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
        String toPath = intent.getStringExtra(AudioCacheService.EXTRA_TO_PATH);
        if (fromUri == null || toPath == null) {
            broadcast("ERROR", intent, "Nothing to download");
            return;
        }
        // The worker and URI are published before the map is checked. A cancel that arrives
        // earlier is found in the map, and one that arrives later sees currentUri and signals this
        // worker, so neither can slip between the two.
        CacheWorker worker = new CancelSignal();
        cacheWorker = worker;
        currentUri = fromUri;
        Long cancelTime = cancelTimes.get(fromUri);
        // A request without a timestamp counts as 0. For example, a cancel recorded at 1000 stops
        // requests stamped 900 or 1000 but not one stamped 1100.
        if (cancelTime != null && cancelTime >= intent.getLongExtra(EXTRA_TIMESTAMP, 0)) worker.cancel();

        File target = new File(toPath);
        File part = new File(toPath + ".part");
        try {
            if (worker.isCancelled()) {
                broadcast("CANCELLED", intent, null);
            } else if (target.exists() && !intent.getBooleanExtra(AudioCacheService.EXTRA_OVERWRITE, false)) {
                broadcast("DOWNLOADED", intent, null);
            } else {
                download(intent, fromUri, target, part, worker);
            }
        } catch (IOException e) {
            // Any IOException from connecting, reading or renaming removes the partial file, so
            // the next attempt starts from an empty file.
            part.delete();
            broadcast("ERROR", intent, e.getMessage() != null ? e.getMessage() : e.toString());
        } finally {
            // Cleared in finally so that a later cancel for the same URI does not signal a worker
            // that has already finished.
            currentUri = null;
            cacheWorker = null;
        }
    }

    private void download(Intent intent, String fromUri, File target, File part, CacheWorker worker) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(fromUri).openConnection();
        try {
            String accept = intent.getStringExtra("com.mivorio.dev854418.app973990.extra.ACCEPT_HEADER");
            if (accept != null) connection.setRequestProperty("Accept", accept);
            int code = connection.getResponseCode();
            // Integer division keeps only 2xx codes: 204 gives 2 and passes, 304 gives 3 and
            // fails, and -1 (no valid response) gives 0 and fails.
            if (code / 100 != 2) {
                broadcast("ERROR", intent, "HTTP " + code + " " + connection.getResponseMessage());
                return;
            }
            String contentType = connection.getContentType();
            // Parameters and case are dropped, so "Audio/MPEG; charset=x" becomes "audio/mpeg". A
            // missing header gives "", which is rejected only if the list holds an empty string.
            String mimeType = contentType != null ? contentType.split(";")[0].trim().toLowerCase() : "";
            ArrayList<String> unacceptable = intent.getStringArrayListExtra("com.mivorio.dev854418.app973990.extra.UNACCEPTABLE_MIME_TYPES");
            if (unacceptable != null && unacceptable.contains(mimeType)) {
                broadcast("ERROR", intent, "Unacceptable content type: " + mimeType);
                return;
            }
            broadcast("DOWNLOADING", intent, null);
            // getContentLength returns -1 when the length is unknown, so TOTAL_BYTES in PROGRESS
            // broadcasts may be -1.
            long total = connection.getContentLength();
            long progress = 0;
            long lastReport = 0;
            target.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[16384];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    // The cancel check comes before the write, so a chunk read after a cancel is
                    // never appended to the part file.
                    if (worker.isCancelled()) break;
                    out.write(buffer, 0, n);
                    progress += n;
                    long now = System.currentTimeMillis();
                    // Progress is throttled to one broadcast per 500 ms. lastReport starts at 0,
                    // so the first chunk always reports.
                    if (now - lastReport >= 500) {
                        lastReport = now;
                        Intent i = broadcastIntent("PROGRESS", intent);
                        i.putExtra("com.mivorio.dev854418.app973990.extra.PROGRESS_BYTES", progress);
                        i.putExtra("com.mivorio.dev854418.app973990.extra.TOTAL_BYTES", total);
                        LocalBroadcastManager.getInstance(this).sendBroadcast(i);
                    }
                }
            }
            if (worker.isCancelled()) {
                part.delete();
                broadcast("CANCELLED", intent, null);
            } else if (part.renameTo(target)) {
                broadcast("DOWNLOADED", intent, null);
            } else {
                throw new IOException("Unable to write " + target);
            }
        } finally {
            connection.disconnect();
        }
    }

    private Intent broadcastIntent(String result, Intent request) {
        Intent i = new Intent();
        i.setAction("com.mivorio.dev854418.app973990.FileDownloader.broadcast." + result);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        // Every request extra, including FROM_URI, is copied so that receivers can tell which
        // download the broadcast belongs to.
        i.putExtras(request);
        return i;
    }

    private void broadcast(String result, Intent request, String errorMessage) {
        Intent i = broadcastIntent(result, request);
        if (errorMessage != null) i.putExtra(AudioCacheService.EXTRA_ERROR_MESSAGE, errorMessage);
        LocalBroadcastManager.getInstance(this).sendBroadcast(i);
    }
}
