package com.mivorio.dev800077.app987397;

/** Fetches a stream server's status page and reports it as TrackData. */
public class TrackCallbacks extends MetadataFetchTask<String, TrackData> {
    public TrackCallbacks(TrackDataCallbacks callbacks) { throw new UnsupportedOperationException("SKELETON"); }

    @Override protected TrackData doInBackground(String... urls) { throw new UnsupportedOperationException("SKELETON"); }
}
