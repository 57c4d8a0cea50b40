package com.mivorio.dev800077.app987397;

/** Receives a stream's status; may be called off the main thread. */
public interface TrackDataCallbacks {
    /**
     * TrackCallbacks passes TrackData.empty() on any failure, never null.
     */
    void onTrackDataFetched(TrackData data);
}
