package com.mivorio.dev800077.app987397;

import android.content.Context;

import java.io.IOException;

/** An ordered list of AudioItems with a current index and repeat/shuffle modes. */
public class Playlist {
    public enum RepeatMode { OFF, ONE_TRACK, ALL_TRACKS }
    public enum ShuffleMode { SEQUENTIAL, SHUFFLE }
    public enum LoadMode { AUTOMATIC }
    public enum AdvanceMode { MANUAL, AUTOMATIC }

    public String id;
    public String title;
    public String author;
    public String link;
    public String description;
    public String imageUrl;
    public String audioFolder;
    public String ownerClassName;
    public LoadMode loadMode;
    public RepeatMode repeatMode = RepeatMode.OFF;
    public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
    public AudioService.PlaybackState playerState = AudioService.PlaybackState.Stopped;

    /** Null when out of range. */
    public AudioItem getItem(int index) { throw new UnsupportedOperationException("SKELETON"); }
    public int getTrackCount() { throw new UnsupportedOperationException("SKELETON"); }
    /** -1 when none. */
    public int getCurrentIndex() { throw new UnsupportedOperationException("SKELETON"); }
    public void setCurrentIndex(int index) { throw new UnsupportedOperationException("SKELETON"); }
    public AudioItem getCurrentItem() { throw new UnsupportedOperationException("SKELETON"); }
    public boolean isValidIndex(int index) { throw new UnsupportedOperationException("SKELETON"); }
    public boolean isCurrentIndex(int index) { throw new UnsupportedOperationException("SKELETON"); }
    /** Same list id; other may be null. */
    public boolean isSamePlaylist(Playlist other) { throw new UnsupportedOperationException("SKELETON"); }
    /** Same instance. */
    public boolean isSameAs(Playlist other) { throw new UnsupportedOperationException("SKELETON"); }
    /** Same play order of the same items. */
    public boolean hasSameOrder(Playlist other) { throw new UnsupportedOperationException("SKELETON"); }
    public int indexOf(AudioItem item) { throw new UnsupportedOperationException("SKELETON"); }
    public int indexOfUri(String uri) { throw new UnsupportedOperationException("SKELETON"); }
    public String getUri(int index) { throw new UnsupportedOperationException("SKELETON"); }
    public void shuffle() { throw new UnsupportedOperationException("SKELETON"); }
    public boolean moveToPrevious() { throw new UnsupportedOperationException("SKELETON"); }
    /** False when the end is reached and the repeat mode does not go on. */
    public boolean moveToNext(AdvanceMode mode) { throw new UnsupportedOperationException("SKELETON"); }

    /** One-time static set-up before playlists are compared (the shared shuffle generator). */
    public static void prepare() { throw new UnsupportedOperationException("SKELETON"); }

    /** True if any track type in the arrays must be expanded by the manager. */
    public static boolean hasExpandableTracks(Context context, int typesArrayRes, int filesArrayRes) { throw new UnsupportedOperationException("SKELETON"); }

    /** Builds a playlist from the four track arrays; expands remote playlist entries. Cancellable. */
    public static class PlaylistExpander {
        public String id;
        public String title;
        public String author;
        public String link;
        public String description;
        public String imageUrl;
        public String audioFolder;
        public String ownerClassName;
        public LoadMode loadMode;
        public ShuffleMode shuffleMode;
        public RepeatMode repeatMode;

        public PlaylistExpander(Context context) { throw new UnsupportedOperationException("SKELETON"); }
        public PlaylistExpander(String id, String title) { throw new UnsupportedOperationException("SKELETON"); }
        public PlaylistExpander fromResources(Context context, int filesRes, int titlesRes, int descriptionsRes, int typesRes) { throw new UnsupportedOperationException("SKELETON"); }
        public PlaylistExpander expand(String[] files, String[] titles, String[] descriptions, String[] types) { throw new UnsupportedOperationException("SKELETON"); }
        public Playlist build() { throw new UnsupportedOperationException("SKELETON"); }
        public boolean isPending() { throw new UnsupportedOperationException("SKELETON"); }
        public boolean isRunning() { throw new UnsupportedOperationException("SKELETON"); }
        public boolean isCancelled() { throw new UnsupportedOperationException("SKELETON"); }
        public void cancel() { throw new UnsupportedOperationException("SKELETON"); }
    }

    /** Loads and saves a playlist as JSON in the app's private files. */
    public static class PlaylistLoader {
        public enum CancelMode { NONE, CANCEL }

        public volatile CancelMode cancelMode = CancelMode.NONE;
        /** Save time of the loaded file, in ms. */
        public long timestamp;

        public PlaylistLoader() { throw new UnsupportedOperationException("SKELETON"); }
        public PlaylistLoader(Playlist playlist) { throw new UnsupportedOperationException("SKELETON"); }
        public void load(Context context, String fileName) throws IOException { throw new UnsupportedOperationException("SKELETON"); }
        public void save(Context context, String fileName) throws IOException { throw new UnsupportedOperationException("SKELETON"); }
        public Playlist getPlaylist(Context context) { throw new UnsupportedOperationException("SKELETON"); }
        public boolean isCancelled() { throw new UnsupportedOperationException("SKELETON"); }
        public boolean hasFailed() { throw new UnsupportedOperationException("SKELETON"); }
        public boolean isPending() { throw new UnsupportedOperationException("SKELETON"); }
        public boolean isRunning() { throw new UnsupportedOperationException("SKELETON"); }
    }
}
