package com.mivorio.dev800077.app987397;

/** Told of every cache item state change. */
public interface StatusListener {
    /**
     * AudioCacheMap does not call this when a state is set to its current value.
     */
    void onStatusChanged(String uri, CacheItem.CacheState status);
}
