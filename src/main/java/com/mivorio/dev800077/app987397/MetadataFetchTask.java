package com.mivorio.dev800077.app987397;

import android.os.AsyncTask;

import com.mpatric.mp3agic.ID3v1;
import com.mpatric.mp3agic.ID3v1Tag;
import com.mpatric.mp3agic.ID3v2TagFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/** Base of the background tasks that fetch a track's details. */
public abstract class MetadataFetchTask<Params, Result> extends AsyncTask<Params, Void, Result> {
    /** The length of an ID3v2 header, and of a whole ID3v1 tag (the last bytes of a file). */
    static final int HEADER_LENGTH = 10;
    static final int V1_LENGTH = 128;

    /**
     * Opens an HTTP connection with timeouts: the tasks share one queue, so a silent server must
     * not hold it.
     */
    static HttpURLConnection open(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // 15 s for connecting and for each read; a timeout surfaces as an IOException.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        return connection;
    }

    /**
     * The whole length of the ID3v2 tag that starts with this header, or 0 when the bytes start
     * no tag. The size is synchsafe (7 bits a byte) and leaves out the header and the footer.
     */
    static int tagLength(byte[] header) {
        // Callers pass at least HEADER_LENGTH bytes; a shorter array would throw here.
        if (header[0] != 'I' || header[1] != 'D' || header[2] != '3') {
            return 0;
        }
        // Example: size bytes 00 00 02 01 give 2 << 7 | 1 = 257.
        int size = (header[6] & 0x7f) << 21 | (header[7] & 0x7f) << 14 | (header[8] & 0x7f) << 7 | header[9] & 0x7f;
        // Flag bit 0x10 of byte 5 marks a footer of another 10 bytes. Size 257 with no footer
        // gives 267.
        return HEADER_LENGTH + size + ((header[5] & 0x10) != 0 ? HEADER_LENGTH : 0);
    }

    /**
     * Hands on the title, album, artist and year of the ID3v2 tag, or else of the ID3v1 tag, or
     * nulls when neither can be read. Nothing is handed on once the task is cancelled.
     */
    void report(byte[] v2, byte[] v1, MetadataFetchCallbacks callbacks) {
        ID3v1 tag = null;
        try {
            // The ID3v2 bytes win when both arrays are given.
            tag = v2 != null ? ID3v2TagFactory.createTag(v2) : v1 != null ? new ID3v1Tag(v1) : null;
        } catch (Exception e) {
            // The bytes come from any file or server: a broken tag counts as none.
            e.printStackTrace();
        }
        if (isCancelled()) {
            return;
        }
        if (tag == null) {
            callbacks.onMetadataFetched(null, null, null, null);
        } else {
            callbacks.onMetadataFetched(tag.getTitle(), tag.getAlbum(), tag.getArtist(), tag.getYear());
        }
    }
}
