package com.mivorio.dev800077.app987397;

import android.webkit.URLUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;

/** The cache index: items by URI, with a capacity that evicts the lowest-ranked entry. Thread-safe. */
public class AudioCacheMap {
    public interface EvictionListener { void onDeleted(String uri, String path, boolean result); }

    /** Stands for "no cache yet"; compared by identity only. */
    public static AudioCacheMap EMPTY = new AudioCacheMap(0, null);

    /** The folder that holds the downloaded files of every map; AudioCacheService sets it on creation. */
    static volatile String directory = "";

    public StatusListener statusListener;
    public EvictionListener evictionListener;

    private final int capacity;
    // Insertion order makes the oldest entry the first among equal ranks to be evicted.
    private final Map<String, CacheItem> items = new LinkedHashMap<>();

    public AudioCacheMap(int capacity, EvictionListener listener) {
        this.capacity = capacity;
        this.evictionListener = listener;
    }

    /** The entry of uri; a new one first makes room by evicting the lowest-ranked entry. */
    private synchronized CacheItem entry(String uri) {
        CacheItem item = items.get(uri);
        if (item == null) {
            // The check comes before the put, so the size never exceeds capacity: with capacity 3
            // and 3 items, a fourth URI first evicts one. With capacity 0 the map keeps at most
            // one entry, since each new URI evicts the previous one.
            if (items.size() >= capacity) {
                evictLowest();
            }
            item = new CacheItem();
            items.put(uri, item);
        }
        return item;
    }

    private void evictLowest() {
        String lowest = null;
        for (Map.Entry<String, CacheItem> e : items.entrySet()) {
            // Strict less-than keeps the first of equal ranks, which in insertion order is the
            // oldest.
            if (lowest == null || e.getValue().rank < items.get(lowest).rank) {
                lowest = e.getKey();
            }
        }
        if (lowest != null) {
            CacheItem item = items.remove(lowest);
            File file = new File(directory, item.fileName == null ? "" : item.fileName);
            // The entry is removed even without a file; the listener hears only of files that
            // existed, with the result of the delete.
            if (item.fileName != null && file.isFile()) {
                boolean result = file.delete();
                // Called while this map's lock is held, because entry() is synchronized.
                if (evictionListener != null) {
                    evictionListener.onDeleted(lowest, file.getPath(), result);
                }
            }
        }
    }

    /**
     * Copies the other map's entries into this one. On a clash the other map's entry wins unless
     * only this one records a downloaded file, which must not be forgotten.
     */
    public void merge(AudioCacheMap other) {
        if ((other == null) || (other == this)) {
            return;
        }
        // The other map is copied under its own lock, and that lock is released before this one is
        // taken, so the two locks are never held together and two maps merging into each other
        // cannot deadlock.
        Map<String, CacheItem> copy = new LinkedHashMap<>();
        synchronized (other) {
            for (Map.Entry<String, CacheItem> e : other.items.entrySet()) {
                copy.put(e.getKey(), copyOf(e.getValue()));
            }
        }
        synchronized (this) {
            for (Map.Entry<String, CacheItem> e : copy.entrySet()) {
                CacheItem mine = items.get(e.getKey());
                if ((mine == null) || !mine.pinned || e.getValue().pinned) {
                    // entry() makes room first, evicting if the URI is new; the copied item then
                    // replaces the placeholder it created.
                    entry(e.getKey());
                    items.put(e.getKey(), e.getValue());
                }
            }
        }
    }

    public synchronized void setRank(String uri, int rank) {
        entry(uri).rank = rank;
    }

    public void setRankAndState(String uri, int rank, CacheItem.CacheState state) {
        setRank(uri, rank);
        setState(uri, state);
    }

    /** Tells the status listener when the state really changes. */
    public void setState(String uri, CacheItem.CacheState state) {
        boolean changed;
        synchronized (this) {
            CacheItem item = entry(uri);
            changed = item.state != state;
            item.state = state;
        }
        // Read once into a local and called outside the lock, so a listener may call back into the
        // map.
        StatusListener listener = statusListener;
        if (changed && (listener != null)) {
            listener.onStatusChanged(uri, state);
        }
    }

    public synchronized CacheItem.CacheState getState(String uri) {
        CacheItem item = items.get(uri);
        // An absent URI reads as NONE without creating an entry, so a lookup never evicts.
        return (item != null) ? item.state : CacheItem.CacheState.NONE;
    }

    /** The downloaded flag is the item's pin. */
    public synchronized void setDownloaded(String uri, boolean downloaded) {
        entry(uri).pinned = downloaded;
    }

    /** True when the item's file is downloaded and named. */
    public synchronized boolean isReady(String uri) {
        CacheItem item = items.get(uri);
        // The pin alone is not enough: a non-empty file name is also needed before the file can be
        // played or deleted.
        return (item != null) && item.pinned && (item.fileName != null) && (item.fileName.length() > 0);
    }

    /** The full path of the item's file, or "" while it has none. */
    public synchronized String getPath(String uri) {
        String name = getFileName(uri);
        return (name.length() > 0) ? new File(directory, name).getPath() : "";
    }

    public String getDirectory() {
        return directory;
    }

    /** The URI's file name, with a number in front when another item already uses that name. */
    public synchronized String generateFileName(String uri) {
        // For example, if another URI already uses song.mp3, this tries 1_song.mp3, then
        // 2_song.mp3.
        String base = URLUtil.guessFileName(uri, null, null);
        String name = base;
        for (int n = 1; isNameTaken(name, uri); n++) {
            name = n + "_" + base;
        }
        return name;
    }

    private boolean isNameTaken(String name, String uri) {
        for (Map.Entry<String, CacheItem> e : items.entrySet()) {
            // The URI's own current name does not count, so asking again for the same URI gives
            // the same name.
            if (name.equals(e.getValue().fileName) && !e.getKey().equals(uri)) {
                return true;
            }
        }
        return false;
    }

    public synchronized void setFileName(String uri, String fileName) {
        entry(uri).fileName = fileName;
    }

    public synchronized String getFileName(String uri) {
        CacheItem item = items.get(uri);
        return ((item != null) && (item.fileName != null)) ? item.fileName : "";
    }

    /** A copy, so the caller reads it without the lock; CacheItem.empty() when absent. */
    public synchronized CacheItem getItem(String uri) {
        CacheItem item = items.get(uri);
        return (item != null) ? copyOf(item) : CacheItem.empty();
    }

    public synchronized boolean contains(String uri) {
        return items.containsKey(uri);
    }

    private static CacheItem copyOf(CacheItem item) {
        CacheItem copy = new CacheItem();
        copy.pinned = item.pinned;
        copy.fileName = item.fileName;
        copy.state = item.state;
        copy.rank = item.rank;
        return copy;
    }

    /** Writes one line per item: uri, file name, state, pinned and rank, separated by tabs. */
    synchronized void write(Writer out) throws IOException {
        for (Map.Entry<String, CacheItem> e : items.entrySet()) {
            CacheItem item = e.getValue();
            // A null file name becomes an empty field, which read() turns back into null.
            out.write(e.getKey() + "\t" + (item.fileName != null ? item.fileName : "") + "\t" + item.state.name()
                    + "\t" + item.pinned + "\t" + item.rank + "\n");
        }
    }

    /** Reads lines written by write; a line that does not parse is an IOException. */
    synchronized void read(BufferedReader in) throws IOException {
        String line;
        while ((line = in.readLine()) != null) {
            // Limit -1 keeps empty fields, so an empty file name still leaves five fields.
            String[] fields = line.split("\t", -1);
            try {
                // Can evict while reading when the file holds more URIs than the capacity.
                CacheItem item = entry(fields[0]);
                item.fileName = (fields[1].length() > 0) ? fields[1] : null;
                item.state = CacheItem.CacheState.valueOf(fields[2]);
                item.pinned = Boolean.parseBoolean(fields[3]);
                item.rank = Integer.parseInt(fields[4]);
            } catch (IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
                throw new IOException("Unreadable cache line: " + line, e);
            }
        }
    }
}
