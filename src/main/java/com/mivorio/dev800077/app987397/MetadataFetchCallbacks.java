package com.mivorio.dev800077.app987397;

/** Receives a track's tags; may be called off the main thread. */
public interface MetadataFetchCallbacks {
    /**
     * Any argument may be null; all four are null when no tag could be read.
     */
    void onMetadataFetched(String title, String album, String artist, String year);
}
