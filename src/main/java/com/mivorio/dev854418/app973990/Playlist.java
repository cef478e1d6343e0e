/*
 * Holds an ordered list of AudioItems with playlist metadata, a current index and the play-order
 * logic for shuffle and repeat. PlaylistBuilder collects entries from resource arrays, and its
 * build() expands remote .pls and .m3u playlists over HTTP into their tracks before creating the
 * Playlist; cancel() may stop that from another thread. PlaylistFile saves a Playlist as JSON in
 * app-private storage and loads it back, recording its progress in a state field. The class never
 * changes its item list after construction; navigation only moves currentIndex, where -1 means no
 * current item.
 */
package com.mivorio.dev854418.app973990;

import android.content.Context;
import android.content.res.Resources;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

public class Playlist {

    public enum PlaylistSource { AUTOMATIC }

    public enum ShuffleMode { SEQUENTIAL, SHUFFLE }

    public enum RepeatMode { OFF, ONE_TRACK, ALL_TRACKS }

    // COMPLETED: the current track played to its end, so ONE_TRACK repeats it.
    public enum AdvanceReason { MANUAL, COMPLETED }

    /**
     * Taken from the builder's name field; isSameAs compares playlists by this value.
     */
    public String id;
    public String title;
    public String folder; // assets sub-folder, "" = none
    public String description;
    public String author;
    public String artwork;
    public String category;
    public String type;
    public String link;
    public PlaylistSource source;
    public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
    public RepeatMode repeatMode = RepeatMode.OFF;
    public AudioService.PlaybackState playbackState = AudioService.PlaybackState.Stopped;

    private final List<AudioItem> items;
    /**
     * -1 means no current item; setCurrentIndex and advance set it back to -1 in place of an
     * out-of-range value.
     */
    private int currentIndex = -1;
    /**
     * A permutation of 0..size-1 giving the shuffled play order; it is built lazily and rebuilt
     * when its length no longer matches the item count.
     */
    private int[] shuffledOrder;

    private Playlist(PlaylistBuilder builder, List<AudioItem> items) {
        this.id = builder.name;
        this.title = builder.title;
        this.folder = builder.folder;
        this.description = builder.description;
        this.author = builder.author;
        this.artwork = builder.artwork;
        this.category = builder.category;
        this.type = builder.type;
        this.link = builder.link;
        this.source = builder.source;
        this.shuffleMode = builder.shuffleMode;
        this.repeatMode = builder.repeatMode;
        this.items = items;
    }

    // True when an entry is a remote playlist, which the manager expands in the background.
    static boolean isExpandable(Context context, int typesRes, int filesRes) {
        final Resources rs = context.getResources();
        final String[] types = rs.getStringArray(typesRes);
        final String[] files = rs.getStringArray(filesRes);
        // Walks the two parallel arrays only as far as the shorter one; a remote-playlist entry
        // with no file name does not count. An unknown type name throws from parse.
        for (int i = 0; i < types.length && i < files.length; i++) {
            if (AudioItem.TrackType.parse(types[i]) == AudioItem.TrackType.REMOTE_PLAYLIST && files[i].length() > 0)
                return true;
        }
        return false;
    }

    // Called before the screens compare their playlist with the service's; there is no state to check.
    static void checkState() {
    }

    //region(Items and current index)
    public int size() {
        return items.size();
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    public AudioItem getItem(int index) {
        // An out-of-range index gives null rather than an exception.
        return isValidIndex(index) ? items.get(index) : null;
    }

    public String getUri(int index) {
        return isValidIndex(index) ? items.get(index).uri : null;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        // For example, setCurrentIndex(5) on a three-item playlist sets -1.
        currentIndex = isValidIndex(index) ? index : -1;
    }

    public boolean isCurrentIndex(int index) {
        // -1 never counts as current, even when there is no current item.
        return index != -1 && index == currentIndex;
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    public int indexOf(AudioItem item) {
        for (int i = 0; i < items.size(); i++) {
            // Compares by kind, URI and title through isSameAs and returns the first match.
            if (items.get(i).isSameAs(item))
                return i;
        }
        return -1;
    }

    public int indexOfUri(String uri) {
        for (int i = 0; i < items.size(); i++) {
            // Exact string match; the first item with that URI wins.
            if (items.get(i).uri.equals(uri))
                return i;
        }
        return -1;
    }
    //endregion

    //region(Play order: shuffle and repeat)
    // A new random play order that starts with the current item.
    public void shuffle() {
        // For example, with four items and current index 2, the others [0, 1, 3] might shuffle to
        // [3, 0, 1], giving the order [2, 3, 0, 1]. With no current item, every index is shuffled.
        // Each call makes a new order.
        final List<Integer> others = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (i != currentIndex)
                others.add(i);
        }
        Collections.shuffle(others);
        shuffledOrder = new int[items.size()];
        int n = 0;
        if (currentIndex != -1)
            shuffledOrder[n++] = currentIndex;
        for (int i : others)
            shuffledOrder[n++] = i;
    }

    private int indexAt(int position) {
        // In sequential mode a position is the item index itself.
        if (shuffleMode != ShuffleMode.SHUFFLE)
            return position;
        // A missing or stale order is rebuilt, which puts the current item first.
        if (shuffledOrder == null || shuffledOrder.length != items.size())
            shuffle();
        return shuffledOrder[position];
    }

    /**
     * Maps an item index back to its place in play order by linear search; an index not in the
     * playlist, such as -1, gives -1.
     */
    private int positionOf(int index) {
        for (int position = 0; position < items.size(); position++) {
            if (indexAt(position) == index)
                return position;
        }
        return -1;
    }

    // Moves to the next item in play order; past the last one it wraps when repeating all tracks, else it goes to -1 (none).
    public void advance(AdvanceReason reason) {
        if (items.isEmpty()) {
            currentIndex = -1;
            return;
        }
        // Repeat-one holds only when a track completes; a manual skip still moves on.
        if (reason == AdvanceReason.COMPLETED && repeatMode == RepeatMode.ONE_TRACK && currentIndex != -1)
            return;
        // Without a current item, play starts at the first position. For example, sequential with
        // three items and current 2: the next position is 3, which gives -1 when repeat is off and
        // wraps to index 0 under ALL_TRACKS. With the shuffled order [2, 3, 0, 1] and current 1,
        // the wrap lands on index 2.
        int position = currentIndex == -1 ? 0 : positionOf(currentIndex) + 1;
        if (position >= items.size()) {
            if (repeatMode != RepeatMode.ALL_TRACKS) {
                currentIndex = -1;
                return;
            }
            position = 0;
        }
        currentIndex = indexAt(position);
    }

    // Moves to the previous item in play order; before the first one it wraps when repeating all tracks, else it stays.
    public void previous() {
        if (items.isEmpty())
            return;
        // Without a current item this moves to the first position in play order.
        int position = currentIndex == -1 ? 0 : positionOf(currentIndex) - 1;
        if (position < 0)
            position = repeatMode == RepeatMode.ALL_TRACKS ? items.size() - 1 : 0;
        currentIndex = indexAt(position);
    }
    //endregion

    // The same logical playlist (e.g. before and after expanding), not necessarily the same object.
    public boolean isSameAs(Playlist other) {
        // Compares ids only, so an expanded copy of the same playlist matches.
        return other != null && id.equals(other.id);
    }

    public boolean matches(Object other) {
        // Identity only, unlike isSameAs.
        return this == other;
    }

    //region(Playlist Builder)
    public static class PlaylistBuilder {
        public String name = ""; // the playlist id, e.g. "Audio533929/playlist_12"
        public String title = "";
        public String ownerClassName;
        public String folder = "";
        public String description;
        public String author;
        public String artwork;
        public String category;
        public String type;
        public String link;
        public PlaylistSource source = PlaylistSource.AUTOMATIC;
        public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
        public RepeatMode repeatMode = RepeatMode.OFF;

        /**
         * PENDING until build() starts, RUNNING while it runs, then DONE on every exit, failures
         * included.
         */
        private enum BuildState { PENDING, RUNNING, DONE }

        /**
         * Entries in the order they were added; build() replaces each remote playlist entry with
         * its tracks, in place.
         */
        private final List<AudioItem> entries = new ArrayList<>();
        /**
         * These three fields are volatile because cancel(), isPending() and isRunning() may be
         * called from another thread while build() runs.
         */
        private volatile BuildState buildState = BuildState.PENDING;
        private volatile boolean cancelled;
        /**
         * The connection in use, published so cancel() can disconnect it.
         */
        private volatile HttpURLConnection connection;

        public PlaylistBuilder(Context context) {
        }

        public PlaylistBuilder(String id, String title) {
            this.name = id;
            this.title = title;
        }

        /**
         * The four arrays are parallel and indexed like the files array.
         */
        public PlaylistBuilder addTracks(Context context, int files, int titles, int descriptions, int types) {
            final Resources rs = context.getResources();
            return addTracks(rs.getStringArray(files), rs.getStringArray(titles), rs.getStringArray(descriptions), rs.getStringArray(types));
        }

        public PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
            // The files array sets the count, so the other arrays must be at least as long, or an
            // ArrayIndexOutOfBoundsException is thrown.
            for (int i = 0; i < files.length; i++) {
                entries.add(new AudioItem(files[i], titles[i], descriptions[i], AudioItem.TrackType.parse(types[i])));
            }
            return this;
        }

        // Fetches the remote playlists among the entries and puts their entries in their place.
        // Returns null when cancelled or when a remote playlist can't be read.
        public Playlist build() {
            buildState = BuildState.RUNNING;
            try {
                // A fresh list, so the builder's own entries stay unexpanded.
                final List<AudioItem> items = new ArrayList<>();
                for (AudioItem entry : entries) {
                    // Cancellation is checked between entries; a fetch already running is stopped
                    // by cancel() disconnecting it.
                    if (cancelled)
                        return null;
                    if (entry.type == AudioItem.TrackType.REMOTE_PLAYLIST)
                        fetchEntries(entry, items);
                    else
                        items.add(entry);
                }
                // Checked again because a cancel during the last fetch can still let it return
                // normally with partial items.
                return cancelled ? null : new Playlist(this, items);
            } catch (IOException e) {
                // After a cancel, an IOException is the expected result of the disconnect and is
                // not printed.
                if (!cancelled)
                    e.printStackTrace();
                return null;
            } catch (RuntimeException e) {
                // cancel() disconnecting from another thread can surface in the reading thread as a RuntimeException
                if (!cancelled)
                    throw e;
                return null;
            } finally {
                buildState = BuildState.DONE;
            }
        }

        // Reads a .pls or .m3u playlist. An entry of unknown or negative length is a live stream, else a remote file.
        private void fetchEntries(AudioItem entry, List<AudioItem> items) throws IOException {
            final URL url = new URL(entry.uri);
            final HttpURLConnection c = (HttpURLConnection) url.openConnection();
            // Published before connecting so cancel() can reach it.
            connection = c;
            try {
                // A cancel() that ran before the connection was published found nothing to
                // disconnect; this check covers that gap.
                if (cancelled)
                    throw new IOException("cancelled");
                c.setConnectTimeout(15000);
                c.setReadTimeout(15000);
                // getResponseCode sends the request; any status other than 200 fails the whole
                // build.
                if (c.getResponseCode() != HttpURLConnection.HTTP_OK)
                    throw new IOException("HTTP " + c.getResponseCode() + " for " + entry.uri);
                final BufferedReader reader = new BufferedReader(new InputStreamReader(c.getInputStream(), "UTF-8"));
                // TreeMap orders entries by their number, so File2 comes before File10 whatever
                // their order in the file.
                final TreeMap<Integer, String[]> plsEntries = new TreeMap<>(); // number -> file, title, length
                boolean pls = false;
                String extTitle = null;
                String extLength = null;
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    // From the [playlist] header on, every line is read as PLS; lines before it
                    // were read as M3U.
                    if (line.equalsIgnoreCase("[playlist]")) {
                        pls = true;
                    } else if (pls) {
                        final int eq = line.indexOf('=');
                        // A line without '=' gets an empty key, which matches no field.
                        final String key = eq < 0 ? "" : line.substring(0, eq).trim().toLowerCase(Locale.ROOT);
                        final String[] fields = {"file", "title", "length"};
                        for (int f = 0; f < fields.length; f++) {
                            // For example, "File12=song.mp3" gives key "file12", field 0, number
                            // 12 and value "song.mp3"; "NumberOfEntries=3", "Version=2" and a bare
                            // "file" key match nothing and are skipped.
                            if (key.startsWith(fields[f]) && key.length() > fields[f].length() && key.substring(fields[f].length()).matches("\\d+")) {
                                final int number = Integer.parseInt(key.substring(fields[f].length()));
                                if (!plsEntries.containsKey(number))
                                    plsEntries.put(number, new String[3]);
                                plsEntries.get(number)[f] = line.substring(eq + 1).trim();
                            }
                        }
                    } else if (line.startsWith("#EXTINF:")) {
                        final int comma = line.indexOf(',');
                        // For example, "#EXTINF:123,Artist - Song" gives length "123" and title
                        // "Artist - Song"; "#EXTINF:-1,Radio" gives "-1", which later makes a live
                        // stream.
                        extLength = line.substring(8, comma < 0 ? line.length() : comma);
                        extTitle = comma < 0 ? null : line.substring(comma + 1);
                    } else if (line.length() > 0 && !line.startsWith("#")) {
                        // Any other line not starting with '#' is a track URL; the #EXTINF data
                        // applies to this track only and is then cleared.
                        items.add(remoteEntry(url, line, extTitle, extLength, entry));
                        extTitle = null;
                        extLength = null;
                    }
                }
                // Only numbered entries with a File key become tracks, and they follow any M3U
                // tracks read before the header.
                for (String[] e : plsEntries.values()) {
                    if (e[0] != null)
                        items.add(remoteEntry(url, e[0], e[1], e[2], entry));
                }
                reader.close();
            } finally {
                // Cleared before disconnecting so a later cancel() finds no connection to act on.
                connection = null;
                c.disconnect();
            }
        }

        private static AudioItem remoteEntry(URL base, String file, String title, String length, AudioItem entry) throws IOException {
            long seconds = -1;
            try {
                if (length != null)
                    seconds = Long.parseLong(length.trim());
            } catch (NumberFormatException e) {
                seconds = -1;
            }
            // Only a positive length gives REMOTE_FILE; zero, negative, missing or unparseable
            // lengths give LIVE_STREAM.
            final AudioItem.TrackType type = seconds > 0 ? AudioItem.TrackType.REMOTE_FILE : AudioItem.TrackType.LIVE_STREAM;
            // A blank or missing title falls back to the playlist entry's title; the description
            // is always the entry's.
            final String itemTitle = title != null && title.trim().length() > 0 ? title.trim() : entry.title;
            // Relative names resolve against the playlist URL, so "song.mp3" next to
            // "list/radio.pls" becomes "list/song.mp3"; a MalformedURLException fails the build.
            return new AudioItem(new URL(base, file).toString(), itemTitle, entry.description, type);
        }

        // May be called from another thread while build() runs: it stops a running download too.
        public void cancel() {
            // The flag is set before the connection is read, so either build() sees the flag or
            // cancel() sees the connection.
            cancelled = true;
            final HttpURLConnection c = connection;
            if (c != null)
                c.disconnect();
        }

        public boolean isCancelled() {
            return cancelled;
        }

        public boolean isPending() {
            return buildState == BuildState.PENDING;
        }

        public boolean isRunning() {
            return buildState == BuildState.RUNNING;
        }
    }
    //endregion

    //region(Playlist File)
    // A playlist saved as JSON in the app's private files, with the time it was written.
    public static class PlaylistFile {

        /**
         * CANCELLED is set from outside through the public state field; load() polls it between
         * lines.
         */
        public enum PlaylistFileState { IDLE, LOADING, LOADED, SAVING, SAVED, FAILED, CANCELLED }

        /**
         * Volatile so a CANCELLED set on another thread is seen by load().
         */
        public volatile PlaylistFileState state = PlaylistFileState.IDLE;
        /**
         * Milliseconds since the epoch when the file was written.
         */
        public long timestamp;
        private Playlist playlist;

        public PlaylistFile() {
        }

        public PlaylistFile(Playlist playlist) {
            this.playlist = playlist;
        }

        // A missing file throws FileNotFoundException.
        public void load(Context context, String filename) throws IOException {
            state = PlaylistFileState.LOADING;
            try {
                final StringBuilder text = new StringBuilder();
                final BufferedReader reader = new BufferedReader(new InputStreamReader(context.openFileInput(filename), "UTF-8"));
                try {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // A cancel stops reading before anything is built: state stays CANCELLED,
                        // the playlist is unchanged, and the finally block closes the reader.
                        if (state == PlaylistFileState.CANCELLED)
                            return;
                        text.append(line).append('\n');
                    }
                } finally {
                    reader.close();
                }
                // Required keys are id, folder, source, items and timestamp, plus uri and type for
                // each item; a missing one throws JSONException, which is rethrown as IOException
                // with state FAILED.
                final JSONObject json = new JSONObject(text.toString());
                final PlaylistBuilder builder = new PlaylistBuilder(json.getString("id"), optString(json, "title"));
                builder.folder = json.getString("folder");
                builder.description = optString(json, "description");
                builder.author = optString(json, "author");
                builder.artwork = optString(json, "artwork");
                builder.category = optString(json, "category");
                builder.type = optString(json, "type");
                builder.link = optString(json, "link");
                // An unknown source name throws IllegalArgumentException from valueOf.
                builder.source = PlaylistSource.valueOf(json.getString("source"));
                final JSONArray array = json.getJSONArray("items");
                final List<AudioItem> items = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    final JSONObject item = array.getJSONObject(i);
                    items.add(new AudioItem(item.getString("uri"), optString(item, "title"), optString(item, "description"),
                            AudioItem.TrackType.valueOf(item.getString("type"))));
                }
                playlist = new Playlist(builder, items);
                timestamp = json.getLong("timestamp");
                // A cancel that arrives after parsing keeps CANCELLED, although the playlist has
                // already been replaced.
                if (state != PlaylistFileState.CANCELLED)
                    state = PlaylistFileState.LOADED;
            } catch (JSONException e) {
                state = PlaylistFileState.FAILED;
                // Wraps the JSON error with the file name, so callers handle a single exception
                // type.
                throw new IOException(filename + ": " + e.getMessage(), e);
            } catch (IOException e) {
                state = PlaylistFileState.FAILED;
                throw e;
            }
        }

        /**
         * Null until load() succeeds or a playlist was passed to the constructor.
         */
        public Playlist toPlaylist(Context context) {
            return playlist;
        }

        public void save(Context context, String filename) throws IOException {
            state = PlaylistFileState.SAVING;
            try {
                // The same time is written to the file and kept in timestamp.
                final long now = System.currentTimeMillis();
                final JSONObject json = new JSONObject();
                json.put("timestamp", now);
                json.put("id", playlist.id);
                // A null value passed to put leaves the key out, and optString reads a missing key
                // as null, so these optional fields round-trip as null.
                json.put("title", playlist.title);
                json.put("folder", playlist.folder);
                json.put("description", playlist.description);
                json.put("author", playlist.author);
                json.put("artwork", playlist.artwork);
                json.put("category", playlist.category);
                json.put("type", playlist.type);
                json.put("link", playlist.link);
                json.put("source", playlist.source.name());
                final JSONArray array = new JSONArray();
                for (AudioItem item : playlist.items) {
                    final JSONObject o = new JSONObject();
                    // Only uri, title, description and type are stored per item, so artist, album
                    // and year load back as null, and shuffle and repeat load back at the builder
                    // defaults.
                    o.put("uri", item.uri);
                    o.put("title", item.title);
                    o.put("description", item.description);
                    o.put("type", item.type.name());
                    array.put(o);
                }
                json.put("items", array);
                // MODE_PRIVATE replaces any existing file; the file is written in place rather
                // than through a temporary file.
                final Writer writer = new OutputStreamWriter(context.openFileOutput(filename, Context.MODE_PRIVATE), "UTF-8");
                try {
                    writer.write(json.toString());
                } finally {
                    writer.close();
                }
                // timestamp and state change only after the writer has closed without error.
                timestamp = now;
                state = PlaylistFileState.SAVED;
            } catch (JSONException e) {
                state = PlaylistFileState.FAILED;
                throw new IOException(filename + ": " + e.getMessage(), e);
            } catch (IOException e) {
                state = PlaylistFileState.FAILED;
                throw e;
            }
        }

        private static String optString(JSONObject json, String key) throws JSONException {
            // isNull is true both for a missing key and for a JSON null.
            return json.isNull(key) ? null : json.getString(key);
        }

        public boolean isLoading() {
            return state == PlaylistFileState.LOADING;
        }

        public boolean isSaving() {
            return state == PlaylistFileState.SAVING;
        }

        public boolean isFailed() {
            return state == PlaylistFileState.FAILED;
        }

        public boolean isCancelled() {
            return state == PlaylistFileState.CANCELLED;
        }
    }
    //endregion
}
