package com.mivorio.dev800077.app987397;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

/** One track of a playlist: an asset name, a remote file or a stream address, with its tags. */
public class AudioItem implements Parcelable {
    /** The track types named in the track_types arrays. */
    public enum TrackType {
        FILE, STREAM, PLAYLIST;

        public boolean isLiveStream() { return this == STREAM; }

        /** True for an entry that the playlist manager must expand (a remote .m3u/.pls list). */
        public boolean isExpandable() { return this == PLAYLIST; }

        /** Parses a track_types entry ("file", "stream" or "playlist", in any case). */
        public static TrackType parse(String name) {
            // valueOf throws IllegalArgumentException for any other name. Locale.ROOT makes the
            // case mapping the same in every device language.
            return valueOf(name.trim().toUpperCase(Locale.ROOT));
        }
    }

    /** Matches no item: its uri is null. */
    private static final AudioItem EMPTY = new AudioItem(null, "", "", TrackType.FILE);

    public String uri;
    public String title;
    public String artist;
    public String album;
    public String year;
    public String description;
    public TrackType type;

    public AudioItem(String uri, String title, String description, TrackType type) {
        this.uri = uri;
        this.title = title;
        this.description = description;
        this.type = type;
    }

    /**
     * Must read the fields in the same order that writeToParcel writes them.
     */
    protected AudioItem(Parcel in) {
        uri = in.readString();
        title = in.readString();
        artist = in.readString();
        album = in.readString();
        year = in.readString();
        description = in.readString();
        String typeName = in.readString();
        // A null type goes through the parcel as a null string and comes back as null.
        type = typeName != null ? TrackType.valueOf(typeName) : null;
    }

    public static final Creator<AudioItem> CREATOR = new Creator<AudioItem>() {
        @Override public AudioItem createFromParcel(Parcel in) { return new AudioItem(in); }
        @Override public AudioItem[] newArray(int size) { return new AudioItem[size]; }
    };

    @Override public int describeContents() { return 0; }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uri);
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeString(year);
        dest.writeString(description);
        dest.writeString(type != null ? type.name() : null);
    }

    /** A file shipped in the app's assets (no URI scheme). */
    public boolean isAsset() {
        // A bare name such as track.mp3 has no scheme and counts as an asset; a null uri does not.
        return uri != null && Uri.parse(uri).getScheme() == null;
    }

    /** A remote http(s) address that the cache can download. */
    public boolean isDownloadable() {
        String scheme = uri != null ? Uri.parse(uri).getScheme() : null;
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    /** An address worth appending to shared text (anything that is not an asset). */
    public boolean isShareable() { return !isAsset(); }

    /** Same address and type; the empty item matches nothing. */
    public boolean isSameItem(AudioItem other) {
        // A null uri never matches, so the empty item is not even the same as itself. The same
        // address as FILE and as STREAM counts as two different items.
        return other != null && uri != null && uri.equals(other.uri) && type == other.type;
    }

    /** A shared sentinel that matches no real item. */
    public static AudioItem empty() { return EMPTY; }

    /** Null-safe sameness. */
    public static boolean areSame(AudioItem a, AudioItem b) {
        return a != null && a.isSameItem(b);
    }
}
