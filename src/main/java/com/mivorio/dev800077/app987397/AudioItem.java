package com.mivorio.dev800077.app987397;

import android.os.Parcel;
import android.os.Parcelable;

/** One track of a playlist: an asset name, a remote file or a stream address, with its tags. */
public class AudioItem implements Parcelable {
    /** The track types named in the track_types arrays. */
    public enum TrackType {
        FILE, STREAM, PLAYLIST;

        public boolean isLiveStream() { throw new UnsupportedOperationException("SKELETON"); }

        /** True for an entry that the playlist manager must expand (a remote .m3u/.pls list). */
        public boolean isExpandable() { throw new UnsupportedOperationException("SKELETON"); }

        /** Parses a track_types entry. */
        public static TrackType parse(String name) { throw new UnsupportedOperationException("SKELETON"); }
    }

    public String uri;
    public String title;
    public String artist;
    public String album;
    public String year;
    public String description;
    public TrackType type;

    public AudioItem(String uri, String title, String description, TrackType type) { throw new UnsupportedOperationException("SKELETON"); }

    protected AudioItem(Parcel in) { throw new UnsupportedOperationException("SKELETON"); }

    public static final Creator<AudioItem> CREATOR = new Creator<AudioItem>() {
        @Override public AudioItem createFromParcel(Parcel in) { return new AudioItem(in); }
        @Override public AudioItem[] newArray(int size) { return new AudioItem[size]; }
    };

    @Override public int describeContents() { return 0; }

    @Override public void writeToParcel(Parcel dest, int flags) { throw new UnsupportedOperationException("SKELETON"); }

    /** A file shipped in the app's assets (no URI scheme). */
    public boolean isAsset() { throw new UnsupportedOperationException("SKELETON"); }

    /** A remote http(s) address that the cache can download. */
    public boolean isDownloadable() { throw new UnsupportedOperationException("SKELETON"); }

    /** An address worth appending to shared text (anything that is not an asset). */
    public boolean isShareable() { throw new UnsupportedOperationException("SKELETON"); }

    public boolean isSameItem(AudioItem other) { throw new UnsupportedOperationException("SKELETON"); }

    /** A shared sentinel that matches no real item. */
    public static AudioItem empty() { throw new UnsupportedOperationException("SKELETON"); }

    /** Null-safe sameness. */
    public static boolean areSame(AudioItem a, AudioItem b) { throw new UnsupportedOperationException("SKELETON"); }
}
