package com.mivorio.dev800077.app987397;

import android.text.Html;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Fetches a stream server's status page and reports it as TrackData. */
public class TrackCallbacks extends MetadataFetchTask<String, TrackData> {
    /** More than a status page ever holds: a server that sends its stream instead is not read on. */
    private static final int MAX_PAGE = 4096;

    private final TrackDataCallbacks callbacks;

    public TrackCallbacks(TrackDataCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Reads the SHOUTcast status page "/7.html" at the stream's host. Its body is
     * "CURRENTLISTENERS,STREAMSTATUS,PEAKLISTENERS,MAXLISTENERS,UNIQUELISTENERS,BITRATE,SONGTITLE"
     * and the song title may hold commas. Any failure gives TrackData.empty().
     */
    @Override
    protected TrackData doInBackground(String... urls) {
        try {
            HttpURLConnection connection = open(new URL(new URL(urls[0]), "/7.html"));
            // A SHOUTcast server answers a client that is not a browser with the stream itself.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            try {
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    return parse(read(connection.getInputStream()));
                }
            } finally {
                // Runs whether the page was read, the code was not 200, or reading threw.
                connection.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached on a non-200 answer or an IOException.
        return TrackData.empty();
    }

    @Override
    protected void onPostExecute(TrackData data) {
        callbacks.onTrackDataFetched(data);
    }

    private static String read(InputStream in) throws IOException {
        byte[] page = new byte[MAX_PAGE];
        int length = 0;
        // Stops at MAX_PAGE bytes or at end of stream, whichever comes first. A longer body is
        // cut, not read on.
        for (int n; length < MAX_PAGE && (n = in.read(page, length, MAX_PAGE - length)) > 0; ) {
            length += n;
        }
        // A multi-byte character split at the MAX_PAGE boundary decodes as a replacement
        // character.
        return new String(page, 0, length, "UTF-8");
    }

    private static TrackData parse(String page) {
        // The markup goes and entities such as &amp; in the song title are decoded.
        String[] fields = Html.fromHtml(page).toString().trim().split(",", 7);
        // Fewer than seven fields, or a non-number in the first six, gives empty().
        if (fields.length < 7) {
            return TrackData.empty();
        }
        TrackData data = new TrackData();
        try {
            data.currentListeners = Integer.parseInt(fields[0].trim());
            data.status = Integer.parseInt(fields[1].trim());
            data.peakListeners = Integer.parseInt(fields[2].trim());
            data.maxListeners = Integer.parseInt(fields[3].trim());
            data.uniqueListeners = Integer.parseInt(fields[4].trim());
            data.bitrate = Integer.parseInt(fields[5].trim());
        } catch (NumberFormatException e) {
            return TrackData.empty();
        }
        data.currentSong = fields[6];
        return data;
    }
}
