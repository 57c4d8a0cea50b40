/*
 * Calls the track-info tasks' doInBackground directly on the test thread, with no screen. It
 * checks that bad status pages give the empty result and which tags are reported for files without
 * an ID3v2 tag. Status pages come from a TestServer that is open only inside each try block, and
 * asset input is a temporary file wrapped as an AssetFileDescriptor.
 */
package com.mivorio.dev800077.app987397;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import com.mpatric.mp3agic.ID3v1Tag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The rules under the track info jobs: a bad status page, and tracks without an ID3v2 tag. */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoTasksTest {
    private String[] tags;
    /**
     * Records the four reported values in callback order, so an assertion can compare them as one
     * array.
     */
    private final MetadataFetchCallbacks callbacks = (title, album, artist, year) -> tags = new String[]{title, album, artist, year};

    @Test
    public void aBadOrMissingStatusPageGivesNoData() throws Exception {
        TrackCallbacks task = new TrackCallbacks(data -> { });
        // No server listens yet, so the status request cannot connect.
        assertSame(TrackData.empty(), task.doInBackground("http://localhost:8089/live"));
        try (TestServer server = TestServer.start()) {
            // The server is up, but no /7.html is served, so the page answers 404.
            assertSame(TrackData.empty(), task.doInBackground("http://localhost:8089/live"));
            // Only six fields; the next page has seven, but one of them is not a number.
            server.serve("/7.html", page("12,1,30,100,9,128"), "text/html");
            assertSame(TrackData.empty(), task.doInBackground("http://localhost:8089/live"));
            server.serve("/7.html", page("12,1,30,many,9,128,Song"), "text/html");
            assertSame(TrackData.empty(), task.doInBackground("http://localhost:8089/live"));
        }
    }

    @Test
    public void withoutAnId3v2TagTheId3v1TagOrNothingIsReported() throws Exception {
        ID3v1Tag v1 = new ID3v1Tag();
        v1.setTitle("Old title");
        v1.setAlbum("Old album");
        v1.setArtist("Old artist");
        v1.setYear("1999");
        byte[] audio = new byte[400];
        byte[] file = new byte[audio.length + 128];
        // An ID3v1 tag is the last 128 bytes of the file, here placed after 400 zero bytes.
        System.arraycopy(v1.toBytes(), 0, file, audio.length, 128);
        new AssetFetchTask(callbacks).doInBackground(descriptor(file));
        assertArrayEquals(new String[]{"Old title", "Old album", "Old artist", "1999"}, tags);

        new AssetFetchTask(callbacks).doInBackground(descriptor(audio));
        // Zero bytes alone carry no tag, so all four values are null.
        assertArrayEquals(new String[4], tags);
        try (TestServer server = TestServer.start()) {
            server.serve("/remote.mp3", audio, "audio/mpeg");
            // Reset, since the previous call already left four nulls; the assertion then shows
            // that this task reported.
            tags = null;
            new HtmlTrackInfoTask(callbacks).doInBackground("http://localhost:8089/remote.mp3");
            assertArrayEquals(new String[4], tags);
        }
    }

    private static byte[] page(String body) {
        return ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
    }

    /** The bytes as an asset: a part of a bigger file, as an asset is a part of the app's package. */
    private static AssetFileDescriptor descriptor(byte[] bytes) throws Exception {
        File file = File.createTempFile("asset", ".mp3");
        file.deleteOnExit();
        // Adds 32 bytes of padding on each side; the descriptor's offset and length pick out the
        // track, so a reader must honour them to find the tag at its end.
        byte[] packed = new byte[bytes.length + 64];
        System.arraycopy(bytes, 0, packed, 32, bytes.length);
        Files.write(file.toPath(), packed);
        return new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 32, bytes.length);
    }
}
