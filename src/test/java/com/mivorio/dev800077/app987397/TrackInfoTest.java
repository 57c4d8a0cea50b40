/*
 * Runs the "track info" context-menu job on both screens against a TestServer that serves the
 * radio playlists, the endless /live stream and, in some tests, a status page or a remote file.
 * trackInfo passes a made-up group-6 menu item to onContextItemSelected, lets Host run queued work
 * and returns the latest dialog, whose fields text() reads as null when they are hidden. restart()
 * recreates the screen through Host's controller and shows the saved dialog id again, so tests can
 * check what survives a rotation. The asset row's expected title and year differ per screen and
 * come in as parameters.
 */
package com.mivorio.dev800077.app987397;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

/** The row context menu's "track info" on both screens: the fetch runs, then dialog 2 shows. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class TrackInfoTest {
    /**
     * Row indices, passed as the menu item id that selects the track.
     */
    private static final int ASSET = 0;
    private static final int REMOTE = 2;
    /** Screen B's live stream; screen A's radio list, which expands to the same live stream. */
    private static final int STREAM = 3;
    /**
     * The fields in the order the expected dialog text shows them: 12 listeners, 1 shown as
     * "Online", peak 30, max 100, 9 unique, bitrate 128, then the title, whose own comma is kept.
     */
    private static final String STATUS = "<html><body>12,1,30,100,9,128,Artist - Song, Part 2</body></html>";

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> screens() {
        return Arrays.asList(new Object[][]{
                {Audioplayer_1592014278_cf4a91d5dd.class, "First tone", "2021"},
                {Audioplayer_1593080815_f8c65994da.class, "Third tone", "2023"}});
    }

    private final Class<? extends Activity> screenClass;
    private final String assetTitle;
    private final String assetYear;
    private TestServer server;
    private Host host;
    private Activity screen;

    public TrackInfoTest(Class<? extends Activity> screenClass, String assetTitle, String assetYear) {
        this.screenClass = screenClass;
        this.assetTitle = assetTitle;
        this.assetYear = assetYear;
    }

    @Before
    public void launch() throws Exception {
        server = TestServer.start();
        server.serve("/radio.m3u", "http://localhost:8089/live\n".getBytes(StandardCharsets.UTF_8), "audio/x-mpegurl");
        server.serve("/radio.pls", "[playlist]\nFile1=http://localhost:8089/live\n".getBytes(StandardCharsets.UTF_8), "audio/x-scpls");
        // No /7.html or /remote.mp3 yet; tests that need them serve them first.
        server.serve("/live", null, "audio/mpeg");
        host = Host.start();
        // Launched before each test, so every test starts on a fresh screen.
        screen = host.launch(screenClass, null);
    }

    @After
    public void finish() {
        host.finish();
        server.close();
    }

    @Test
    public void aLiveStreamShowsItsServersStatus() {
        server.serve("/7.html", STATUS.getBytes(StandardCharsets.UTF_8), "text/html");
        // The status page is served as /7.html on the same server as the stream.
        Dialog info = trackInfo(STREAM);
        assertEquals("Online\nListeners: 12 (9 unique)\nPeak listeners: 30\nMax listeners: 100\nBitrate: 128 kbps",
                text(info, R.id.shoutcast_text));
        // The title comes after other text and a blank line, so only its end is checked.
        assertTrue(text(info, R.id.title_text).endsWith("\n\nArtist - Song, Part 2"));
    }

    @Test
    public void anAssetShowsItsTags() {
        Dialog info = trackInfo(ASSET);
        assertEquals(Arrays.asList(assetTitle, "Test Artist", "Tone Album", assetYear), tags(info));
    }

    @Test
    public void aRemoteFileShowsTheTagsOfItsFirstBytes() throws Exception {
        byte[] file = Files.readAllBytes(Paths.get("assets/audio/tone_b.mp3"));
        server.serve("/remote.mp3", file, "audio/mpeg");
        Dialog info = trackInfo(REMOTE);
        assertEquals(Arrays.asList("Second tone", "Test Artist", "Tone Album", "2022"), tags(info));
        String range = server.lastHeaders.get("range");
        // The header must read "bytes=0-N" with N under half the file's size, which shows that
        // only the head of the file was asked for.
        assertTrue(range, Integer.parseInt(range.substring("bytes=0-".length())) < file.length / 2);
    }

    @Test
    public void aStatusAddressThatFailedIsSkippedNextTime() {
        // No status page is served yet, so the request fails and the status view is hidden.
        assertNull(text(trackInfo(STREAM), R.id.shoutcast_text));
        server.serve("/7.html", STATUS.getBytes(StandardCharsets.UTF_8), "text/html");
        // lastHeaders keeps old values, so it is cleared to see whether the second pick makes any
        // request at all.
        server.lastHeaders.clear();
        trackInfo(STREAM);
        assertTrue("no request reaches the server", server.lastHeaders.isEmpty());
    }

    @Test
    public void aFailedFetchShowsTheTracksOwnDetails() {
        Dialog info = trackInfo(REMOTE);
        // Nothing is served at /remote.mp3, so it answers 404; the dialog falls back to the row's
        // own title and description and hides the other tags.
        assertEquals(Arrays.asList("Remote tone", null, null, null), tags(info));
        assertEquals("A tone served over HTTP.", text(info, R.id.description_text));
    }

    @Test
    public void cancellingTheProgressCancelsTheFetch() throws Exception {
        // The TestServer must release port 8089 so that the silent socket can bind it.
        server.close();
        // A server that takes the call and never answers keeps the fetch waiting.
        try (ServerSocket silent = new ServerSocket(8089, 5, InetAddress.getLoopbackAddress())) {
            screen.onContextItemSelected(menuItem(REMOTE));
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress.isShowing());
            // Cancelled while the fetch still waits; idleMainLooper runs the cancel on the main
            // thread.
            progress.cancel();
            ShadowLooper.idleMainLooper();
        }
        // Closing the socket ends the waiting fetch; any result queued by it runs now and must not
        // show a dialog.
        host.runUntilIdle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aResultThatCameDuringARestartIsToldLost() throws Exception {
        screen.onContextItemSelected(menuItem(ASSET));
        // The main looper is not run while waiting, so the fetch's result cannot be shown before
        // the restart.
        waitForTheFetch();
        restart();
        assertEquals(screen.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theInfoKeepsItsScrollPositionAcrossARestart() {
        server.serve("/7.html", STATUS.getBytes(StandardCharsets.UTF_8), "text/html");
        ScrollView scroll = (ScrollView) trackInfo(STREAM).findViewById(R.id.scrollview);
        scroll.scrollTo(0, 40);
        restart();
        assertEquals(40, ((ScrollView) ShadowDialog.getLatestDialog().findViewById(R.id.scrollview)).getScrollY());
    }

    /** Picks "track info" (group 6) in the row's context menu and lets the fetch run. */
    private Dialog trackInfo(int track) {
        screen.onContextItemSelected(menuItem(track));
        host.runUntilIdle();
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        return info;
    }

    private static RoboMenuItem menuItem(int track) {
        RoboMenuItem item = new RoboMenuItem(track);
        item.setGroupId(6);
        return item;
    }

    /**
     * Turns the device: the screen is saved and made anew. Android then restores the managed dialog
     * that showed (creates, prepares and shows it); Robolectric does not, so this does it.
     */
    private void restart() {
        // 3 is the progress dialog's id and 2 the info dialog's, as the screens number them.
        int shown = ShadowDialog.getLatestDialog() instanceof ProgressDialog ? 3 : 2;
        host.controller().recreate();
        screen = host.controller().get();
        // Shows the same id on the new instance, which rebuilds it from the saved state.
        screen.showDialog(shown);
        host.runUntilIdle();
    }

    private void waitForTheFetch() throws InterruptedException {
        Object pending = screen;
        // Polls every 10 ms, at most 1000 times (about 10 seconds), until the screen's
        // trackInfoItem is null; on timeout it returns without failing.
        for (int i = 0; i < 1000 && pending != null; i++) {
            Thread.sleep(10);
            pending = screen instanceof Audioplayer_1592014278_cf4a91d5dd
                    ? ((Audioplayer_1592014278_cf4a91d5dd) screen).trackInfoItem
                    : ((Audioplayer_1593080815_f8c65994da) screen).trackInfoItem;
        }
    }

    private static List<String> tags(Dialog info) {
        return Arrays.asList(text(info, R.id.title_text), text(info, R.id.artist_text), text(info, R.id.album_text), text(info, R.id.year_text));
    }

    /** The text of a shown view, or null when it is hidden. */
    private static String text(Dialog dialog, int id) {
        TextView view = (TextView) dialog.findViewById(id);
        // Hidden views read as null, so tags() shows which fields the dialog left out.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }
}
