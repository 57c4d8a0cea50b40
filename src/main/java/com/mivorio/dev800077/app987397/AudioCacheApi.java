package com.mivorio.dev800077.app987397;

import android.app.PendingIntent;

/** What the screens ask of the download cache. */
public interface AudioCacheApi {
    /**
     * Every method takes the track's URI, which is the key of the cache map.
     */
    boolean download(String uri, boolean overwrite, boolean autoplay, PendingIntent autoplayIntent);
    boolean queueDownload(String uri);
    void cancelDownload(String uri);
    boolean deleteCachedFile(String uri);
}
