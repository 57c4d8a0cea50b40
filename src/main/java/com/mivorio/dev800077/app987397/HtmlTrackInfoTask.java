package com.mivorio.dev800077.app987397;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/** Reads the tags of a remote track over HTTP. */
public class HtmlTrackInfoTask extends MetadataFetchTask<String, Void> {
    private final MetadataFetchCallbacks callbacks;

    public HtmlTrackInfoTask(MetadataFetchCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Fetches only the tag's bytes: the ID3v2 header, then the whole tag, or else the last 128
     * bytes (an ID3v1 tag).
     */
    @Override
    protected Void doInBackground(String... urls) {
        byte[] v2 = null;
        byte[] v1 = null;
        try {
            URL url = new URL(urls[0]);
            // A length of 0 means the first bytes start no ID3v2 tag.
            int length = tagLength(fetch(url, "bytes=0-" + (HEADER_LENGTH - 1), HEADER_LENGTH));
            if (length > 0) {
                v2 = fetch(url, "bytes=0-" + (length - 1), length);
            } else {
                // A suffix range: the last V1_LENGTH bytes, where an ID3v1 tag sits.
                v1 = fetch(url, "bytes=-" + V1_LENGTH, V1_LENGTH);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Called even after a failure, so the callbacks get nulls rather than nothing.
        report(v2, v1, callbacks);
        return null;
    }

    /**
     * The first count bytes of a range. A server that ignores Range sends the whole file, whose
     * start serves as well, but not its end.
     */
    private static byte[] fetch(URL url, String range, int count) throws IOException {
        HttpURLConnection connection = open(url);
        connection.setRequestProperty("Range", range);
        try {
            int code = connection.getResponseCode();
            // A 200 reply is the whole file: its start serves a prefix range, never a suffix one.
            if (code != HttpURLConnection.HTTP_PARTIAL && (code != HttpURLConnection.HTTP_OK || range.startsWith("bytes=-"))) {
                throw new IOException("HTTP " + code + " for " + range + " of " + url);
            }
            byte[] bytes = new byte[count];
            new DataInputStream(connection.getInputStream()).readFully(bytes);
            return bytes;
        } finally {
            connection.disconnect();
        }
    }
}
