package com.mivorio.dev800077.app987397;

/** The cache index: items by URI, with a capacity that evicts the lowest-ranked entry. Thread-safe. */
public class AudioCacheMap {
    public interface EvictionListener { void onDeleted(String uri, String path, boolean result); }

    public static AudioCacheMap EMPTY;

    public StatusListener statusListener;
    public EvictionListener evictionListener;

    public AudioCacheMap(int capacity, EvictionListener listener) { throw new UnsupportedOperationException("SKELETON"); }

    public void merge(AudioCacheMap other) { throw new UnsupportedOperationException("SKELETON"); }
    public void setRank(String uri, int rank) { throw new UnsupportedOperationException("SKELETON"); }
    public void setRankAndState(String uri, int rank, CacheItem.CacheState state) { throw new UnsupportedOperationException("SKELETON"); }
    public void setState(String uri, CacheItem.CacheState state) { throw new UnsupportedOperationException("SKELETON"); }
    public CacheItem.CacheState getState(String uri) { throw new UnsupportedOperationException("SKELETON"); }
    public void setDownloaded(String uri, boolean downloaded) { throw new UnsupportedOperationException("SKELETON"); }
    public boolean isReady(String uri) { throw new UnsupportedOperationException("SKELETON"); }
    public String getPath(String uri) { throw new UnsupportedOperationException("SKELETON"); }
    public String getDirectory() { throw new UnsupportedOperationException("SKELETON"); }
    public String generateFileName(String uri) { throw new UnsupportedOperationException("SKELETON"); }
    public void setFileName(String uri, String fileName) { throw new UnsupportedOperationException("SKELETON"); }
    public String getFileName(String uri) { throw new UnsupportedOperationException("SKELETON"); }
    public CacheItem getItem(String uri) { throw new UnsupportedOperationException("SKELETON"); }
    public boolean contains(String uri) { throw new UnsupportedOperationException("SKELETON"); }
}
