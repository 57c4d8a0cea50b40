package com.mivorio.dev800077.app987397;

/** A stream server's status. */
public class TrackData {
    public int status;
    public int currentListeners;
    public int uniqueListeners;
    public int peakListeners;
    public int maxListeners;
    public int bitrate;

    /** Never null. */
    public String getCurrentSong() { throw new UnsupportedOperationException("SKELETON"); }

    /** The shared "no data" value, compared by identity. */
    public static TrackData empty() { throw new UnsupportedOperationException("SKELETON"); }
}
