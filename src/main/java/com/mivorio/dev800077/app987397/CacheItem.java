package com.mivorio.dev800077.app987397;

/** One cached track: its file, state, pin and rank. */
public class CacheItem {
    public enum CacheState { NONE, QUEUED, DOWNLOADING, DOWNLOADED, READY, CANCELLED, ERROR, PLAYING, STREAMING, PAUSED, STOPPED }

    public boolean pinned;
    public String fileName;
    public CacheState state = CacheState.NONE;
    public int rank;

    public static CacheItem empty() { throw new UnsupportedOperationException("SKELETON"); }
}
