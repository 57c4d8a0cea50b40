package com.mivorio.dev800077.app987397;

/** A stream server's status. */
public class TrackData {
    /**
     * Shared by every empty() call, so writing its public fields changes all of them.
     */
    private static final TrackData EMPTY = new TrackData();

    public int status;
    public int currentListeners;
    public int uniqueListeners;
    public int peakListeners;
    public int maxListeners;
    public int bitrate;
    String currentSong = "";

    /** Never null. */
    public String getCurrentSong() {
        return currentSong;
    }

    /** The shared "no data" value, compared by identity. */
    public static TrackData empty() {
        return EMPTY;
    }
}
