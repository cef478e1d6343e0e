/*
 * Keeps a size-bounded, insertion-ordered map from audio URI to CacheItem, guarded by this
 * object's monitor. Readers get copies of items; setters create the entry on demand, change it
 * under the lock, then tell statusListener outside the lock. When a new URI would pass maxItems,
 * the eldest entry is dropped, its file is deleted, and deleteListener is told. Contents can be
 * merged from another map, or written to and read back from a binary file in app-private storage,
 * and a CacheWorker can stop either transfer between entries.
 */
package com.mivorio.dev854418.app973990;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 <b>AudioCacheMap</b>
 <p>
 Maps each audio URI to its cache item; every method may be called from any thread.
 </p>
 **/
public class AudioCacheMap {
    /**
     * A shared instance with the default size and no delete listener.
     */
    public static final AudioCacheMap EMPTY = new AudioCacheMap();

    public interface DeleteResultListener {
        void onDeleteResult(String uri, String cacheFile, boolean succeeded);
    }

    /**
     * Both listeners are volatile so a listener set on one thread is seen by others; each use
     * reads the field once into a local before calling it.
     */
    public volatile DeleteResultListener deleteListener;
    public volatile PlaylistLoadTask.StatusListener statusListener;

    /**
     * Once the map holds this many entries, adding a new URI evicts the eldest one.
     */
    private final int maxItems;
    /**
     * A default LinkedHashMap keeps insertion order, so its first entry is the oldest key; putting
     * an existing key again does not move it.
     */
    private final LinkedHashMap<String, CacheItem> items = new LinkedHashMap<>();

    public AudioCacheMap() {
        this(AudioCacheService.defaultCacheSize(), null);
    }

    public AudioCacheMap(int maxItems, DeleteResultListener deleteListener) {
        this.maxItems = maxItems;
        this.deleteListener = deleteListener;
    }

    public synchronized boolean hasItem(String uri) {
        return items.containsKey(uri);
    }

    public synchronized boolean isCached(String uri) {
        CacheItem item = items.get(uri);
        // Tells only whether the pinned flag is set; the entry's state is not consulted.
        return item != null && item.pinned;
    }

    public synchronized CacheItem getCacheItem(String uri) {
        CacheItem item = items.get(uri);
        // Returns a copy, so the caller's changes do not reach the map; an unknown URI gives a
        // fresh default item, never null.
        return item != null ? copy(item) : CacheItem.empty();
    }

    public synchronized CacheItem.CacheState getState(String uri) {
        CacheItem item = items.get(uri);
        return item != null ? item.state : CacheItem.CacheState.NONE;
    }

    public synchronized String getFilePath(String uri) {
        // The screens pass an item's stored path, the service a URI.
        if (uri != null && new File(uri).isAbsolute()) return uri;
        // Otherwise the argument is a key, and an unknown URI gives an empty string rather than
        // null.
        CacheItem item = items.get(uri);
        return item != null ? item.fileName : "";
    }

    public void setState(String uri, CacheItem.CacheState state) {
        synchronized (this) {
            entry(uri).state = state;
        }
        // Notification happens after the lock is released, and onChanged takes the lock again
        // through getState, so the reported state may already include a later change from another
        // thread.
        onChanged(uri);
    }

    public void setFlag(String uri, boolean value) {
        synchronized (this) {
            entry(uri).pinned = value;
        }
        onChanged(uri);
    }

    public void setFilePath(String uri, String path) {
        synchronized (this) {
            // A null path is stored as an empty string, so fileName is never null, which
            // saveCache's writeUTF requires.
            entry(uri).fileName = path != null ? path : "";
        }
        onChanged(uri);
    }

    public void setIndex(String uri, int index) {
        synchronized (this) {
            entry(uri).index = index;
        }
        onChanged(uri);
    }

    public void setIndexState(String uri, int index, CacheItem.CacheState state) {
        // Index and state change under one lock, so no reader sees the new index with the old
        // state, and there is one notification instead of two.
        synchronized (this) {
            CacheItem item = entry(uri);
            item.index = index;
            item.state = state;
        }
        onChanged(uri);
    }

    public String getCacheDirectory() {
        return new File(Environment.getExternalStorageDirectory(), "AudioCache").getAbsolutePath();
    }

    public String generatePath(String uri) {
        // Characters other than letters, digits, underscore, dot and hyphen become underscores;
        // for example "music/My Song.mp3" gives the name "My_Song.mp3".
        String name = getDisplayName(uri).replaceAll("[^\\w.-]", "_");
        // The hex hash of the whole URI keeps tracks with the same file name apart; a negative
        // hash prints as eight hex digits.
        return getCacheDirectory() + "/" + Integer.toHexString(uri.hashCode()) + "_" + name;
    }

    public String getDisplayName(String uri) {
        String name = uri != null ? Uri.parse(uri).getLastPathSegment() : null;
        return name != null ? name : "";
    }

    public void mergeFrom(AudioCacheMap other) {
        // The other map's entries are copied under its own lock before this lock is taken, so no
        // thread holds both monitors at once. The puts here can evict this map's eldest entries,
        // and they send no status notifications.
        ArrayList<Map.Entry<String, CacheItem>> entries = other.snapshot();
        synchronized (this) {
            for (Map.Entry<String, CacheItem> e : entries) {
                put(e.getKey(), e.getValue());
            }
        }
    }

    /**
     * Reads the format saveCache writes: an int count, then per entry the URI, file name, state
     * name, pinned flag and index. Cancelling stops between entries and keeps those already read.
     * An unknown state name throws IllegalArgumentException from valueOf.
     */
    public void loadCache(Context context, String file, CacheWorker worker) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(context.openFileInput(file)))) {
            int n = in.readInt();
            for (int i = 0; i < n && !worker.isCancelled(); i++) {
                String uri = in.readUTF();
                CacheItem item = new CacheItem();
                item.fileName = in.readUTF();
                item.state = CacheItem.CacheState.valueOf(in.readUTF());
                item.pinned = in.readBoolean();
                item.index = in.readInt();
                // The lock is taken per entry, so other threads are not blocked for the whole file
                // read.
                synchronized (this) {
                    put(uri, item);
                }
            }
        }
    }

    public void saveCache(Context context, String file, CacheWorker worker) throws IOException {
        // Works on a copy, so the file is written without holding the lock.
        ArrayList<Map.Entry<String, CacheItem>> entries = snapshot();
        // Writing goes to a .tmp file that is renamed over the target only when complete, so a
        // cancel or failure mid-write leaves the previous file in place.
        File temp = context.getFileStreamPath(file + ".tmp");
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(temp)))) {
            out.writeInt(entries.size());
            for (Map.Entry<String, CacheItem> e : entries) {
                if (worker.isCancelled()) break;
                CacheItem item = e.getValue();
                out.writeUTF(e.getKey());
                out.writeUTF(item.fileName);
                out.writeUTF(item.state.name());
                out.writeBoolean(item.pinned);
                out.writeInt(item.index);
            }
        }
        if (worker.isCancelled()) {
            temp.delete();
        } else if (!temp.renameTo(context.getFileStreamPath(file))) {
            throw new IOException("Unable to write " + file);
        }
    }

    /**
     * Copies keys and items into a new list, so callers can iterate it without the lock.
     */
    private synchronized ArrayList<Map.Entry<String, CacheItem>> snapshot() {
        ArrayList<Map.Entry<String, CacheItem>> entries = new ArrayList<>();
        for (Map.Entry<String, CacheItem> e : items.entrySet()) {
            entries.add(new AbstractMap.SimpleEntry<>(e.getKey(), copy(e.getValue())));
        }
        return entries;
    }

    // Called with the lock held: creates the entry on demand.
    private CacheItem entry(String uri) {
        CacheItem item = items.get(uri);
        if (item == null) {
            item = new CacheItem();
            put(uri, item);
        }
        return item;
    }

    // Called with the lock held: past the size limit the eldest entry and its file go.
    private void put(String uri, CacheItem item) {
        // Eviction happens only for a URI not yet present, and removes exactly one entry. For
        // example, with maxItems 3 and keys A, B, C, putting D removes A and leaves B, C, D.
        if (!items.containsKey(uri) && items.size() >= maxItems) {
            Iterator<Map.Entry<String, CacheItem>> it = items.entrySet().iterator();
            Map.Entry<String, CacheItem> eldest = it.next();
            it.remove();
            File f = new File(eldest.getValue().fileName);
            // The file is deleted only if the path names an existing regular file. The listener
            // runs with the lock held, so it must not wait on another thread that needs this map.
            if (f.isFile()) {
                boolean deleted = f.delete();
                DeleteResultListener listener = deleteListener;
                if (listener != null) listener.onDeleteResult(eldest.getKey(), f.getPath(), deleted);
            }
        }
        items.put(uri, item);
    }

    private void onChanged(String uri) {
        PlaylistLoadTask.StatusListener listener = statusListener;
        // getState takes the lock again, so the state reported is the current one, not necessarily
        // the one just set.
        if (listener != null) listener.onStatusChanged(uri, getState(uri));
    }

    private static CacheItem copy(CacheItem item) {
        CacheItem c = new CacheItem();
        c.state = item.state;
        c.pinned = item.pinned;
        c.fileName = item.fileName;
        c.index = item.index;
        return c;
    }
}
