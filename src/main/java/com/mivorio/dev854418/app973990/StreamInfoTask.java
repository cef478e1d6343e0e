/*
 * Background task that fetches a SHOUTCAST server's 7.html page and parses its seven
 * comma-separated fields into StreamStats. Every failure becomes empty stats, with the URL and a
 * code recorded through fail. onPostExecute calls onResult on every run, with empty stats after
 * any failure.
 */
package com.mivorio.dev854418.app973990;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

// Fetches <station>/7.html of a SHOUTCAST v1 server: <body>current,status,peak,max,unique,bitrate,songtitle</body>
public class StreamInfoTask extends AsyncTask<String, Void, StreamStats> implements BackgroundTask {
    static final int ERROR_BAD_RESPONSE = -1;
    static final int ERROR_NETWORK = -2;
    static final int ERROR_BAD_URL = -3;

    public interface TrackLookupListener {
        void onResult(StreamStats stats);

        // code: -1 bad body and -3 bad url (both permanent), -2 network, else the HTTP status
        void onError(String url, int code);
    }

    private final TrackLookupListener listener;
    // Set on the worker thread; the listener hears of it on the main thread, before the empty result
    private String errorUrl;
    private int errorCode;

    StreamInfoTask(TrackLookupListener listener) {
        this.listener = listener;
    }

    @Override
    protected StreamStats doInBackground(String... urls) {
        String url = urls[0];
        // Only one trailing slash is dropped, so "host/" and "host" both fetch "host/7.html".
        String base = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(base + "/7.html").openConnection();
            // SHOUTCAST answers /7.html to browsers only
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            int code = connection.getResponseCode();
            // Any status other than 200 is passed on as the error code itself.
            if (code != HttpURLConnection.HTTP_OK) {
                fail(url, code);
                return StreamStats.empty();
            }
            StreamStats stats = parse(read(connection.getInputStream()));
            if (stats == null) {
                fail(url, ERROR_BAD_RESPONSE);
                return StreamStats.empty();
            }
            return stats;
        } catch (MalformedURLException e) {
            fail(url, ERROR_BAD_URL);
        } catch (IOException e) {
            fail(url, ERROR_NETWORK);
        } finally {
            if (connection != null)
                connection.disconnect();
        }
        // Reached only after a caught exception.
        return StreamStats.empty();
    }

    @Override
    protected void onPostExecute(StreamStats stats) {
        if (errorUrl != null)
            listener.onError(errorUrl, errorCode);
        listener.onResult(stats);
    }

    private void fail(String url, int code) {
        errorUrl = url;
        errorCode = code;
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) != -1)
                out.write(buffer, 0, n);
            // The body is decoded as UTF-8 after the whole stream has been read.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    private static StreamStats parse(String html) {
        String lower = html.toLowerCase();
        int start = lower.indexOf("<body>");
        int end = lower.indexOf("</body>");
        // Returns null when <body> is missing or </body> is absent or comes before it.
        if (start < 0 || end < start)
            return null;
        // start + 6 skips the six characters of "<body>". The limit of 7 keeps commas in the song
        // title inside the last field, so "5,1,20,100,4,128,Artist, Song" gives parts[6] =
        // "Artist, Song"; fewer than seven fields returns null.
        String[] parts = html.substring(start + 6, end).split(",", 7);
        if (parts.length != 7)
            return null;
        try {
            return new StreamStats(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()), Integer.parseInt(parts[2].trim()),
                    Integer.parseInt(parts[3].trim()), Integer.parseInt(parts[4].trim()), Integer.parseInt(parts[5].trim()), parts[6]);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
