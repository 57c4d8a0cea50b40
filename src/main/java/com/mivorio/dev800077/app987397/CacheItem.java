package com.mivorio.dev800077.app987397;

/** One cached track: its file, state, pin and rank. */
public class CacheItem {
    public enum CacheState { NONE, QUEUED, DOWNLOADING, DOWNLOADED, READY, CANCELLED, ERROR, PLAYING, STREAMING, PAUSED, STOPPED }

    /** True while the downloaded file is kept in the cache directory. */
    public boolean pinned;
    /** The file's name inside the cache directory, null until a download is set up. */
    public String fileName;
    public CacheState state = CacheState.NONE;
    /** The entry with the lowest rank is evicted first when the cache is full. */
    public int rank;

    /** A fresh entry that is in no cache. */
    public static CacheItem empty() {
        // All fields at their defaults: not pinned, fileName null, state NONE, rank 0.
        return new CacheItem();
    }
}
