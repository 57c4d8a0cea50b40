/*
 * Runs each screen against a loopback server that serves its list in the screen's own format, and
 * checks the rows the screen shows once its manager has expanded the resource arrays. It then
 * checks that stopping saves the list, and that a restart or a fresh Host reloads it from the file
 * while the server is gone. The parameters are the screen class, the list path, the stream
 * addresses and the expected row titles. The refresh test serves a longer list and checks that the
 * refresh action view is expanded while the work runs and that one more row appears.
 */
package com.mivorio.dev800077.app987397;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Each screen expands its list (A's .m3u, B's .pls) through its manager, saves it, and loads it again after a restart. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ScreenPlaylistTest {
    private static final String LIVE = "http://localhost:8089/live";

    @Parameters(name = "{0}")
    public static List<Object[]> screens() {
        // Screen A's list holds one stream and screen B's two, so B expects two "Loopback list"
        // rows in place of its list entry.
        return Arrays.asList(new Object[][] {
                {Audioplayer_1592014278_cf4a91d5dd.class, "/radio.m3u", new String[] {LIVE},
                        Arrays.asList("First tone", "Second tone", "Remote tone", "Loopback radio")},
                {Audioplayer_1593080815_f8c65994da.class, "/radio.pls", new String[] {LIVE, LIVE + "2"},
                        Arrays.asList("Third tone", "Fourth tone", "Remote tone", "Loopback live", "Loopback list", "Loopback list")}});
    }

    private final Class<? extends Activity> screen;
    private final boolean screenA;
    private final String listPath;
    private final String[] streams;
    private final List<String> expanded;
    private Host host;
    private TestServer server;

    public ScreenPlaylistTest(Class<? extends Activity> screen, String listPath, String[] streams, List<String> expanded) {
        this.screen = screen;
        this.screenA = screen == Audioplayer_1592014278_cf4a91d5dd.class;
        this.listPath = listPath;
        this.streams = streams;
        this.expanded = expanded;
    }

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        // Both formats are served with the same m3u content type.
        server.serve(listPath, list(streams), "audio/x-mpegurl");
        // The live path has no body; only its address is checked.
        server.serve("/live", null, "audio/mpeg");
        host = Host.start();
    }

    @After
    public void tearDown() {
        host.finish();
        server.close();
    }

    /** An .m3u or, for a .pls path, a .pls list of the streams. */
    private byte[] list(String... entries) {
        // For two .pls entries this gives "[playlist]", then File1=… and File2=…, then
        // "NumberOfEntries=2"; an .m3u gives "#EXTM3U" and then an "#EXTINF:-1,Radio" line before
        // each address.
        boolean pls = listPath.endsWith(".pls");
        StringBuilder text = new StringBuilder(pls ? "[playlist]\n" : "#EXTM3U\n");
        for (int i = 0; i < entries.length; i++) {
            text.append(pls ? "File" + (i + 1) + "=" + entries[i] + "\n" : "#EXTINF:-1,Radio\n" + entries[i] + "\n");
        }
        return text.append(pls ? "NumberOfEntries=" + entries.length + "\n" : "").toString().getBytes(StandardCharsets.UTF_8);
    }

    private static List<String> rows(Activity activity) {
        ViewGroup recycler = activity.findViewById(R.id.recycler);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            // The row_title text of each laid-out row, in order.
            titles.add(((TextView) recycler.getChildAt(i).findViewById(R.id.row_title)).getText().toString());
        }
        return titles;
    }

    private PlaylistStatus status(Activity activity) {
        // The status is read through the screen's own manager class.
        return screenA ? Audioplayer_1592014278_cf4a91d5dd_PlaylistManager.readStatus(activity)
                : Audioplayer_1593080815_f8c65994da_PlaylistManager.readStatus(activity);
    }

    private Playlist current() {
        return screenA ? Audioplayer_1592014278_cf4a91d5dd_PlaylistManager.getCurrentPlaylist()
                : Audioplayer_1593080815_f8c65994da_PlaylistManager.getCurrentPlaylist();
    }

    @Test
    public void expandsSavesAndLoadsItsFileAfterARestart() {
        Activity activity = host.launch(screen, null);
        // LOAD found no file, so the manager expanded the arrays (the list became its streams) and saved.
        assertEquals(expanded, rows(activity));
        assertEquals(PlaylistStatus.SAVED, status(activity));
        // The first stream's row is the list size minus the stream count: 4 − 1 = 3 for A, and 6 −
        // 2 = 4 for B.
        assertEquals(LIVE, current().getUri(expanded.size() - streams.length));
        ((ViewGroup) activity.findViewById(R.id.recycler)).getChildAt(1).performClick();
        host.runUntilIdle();

        // Without the list server: stop saves, restart reloads the saved file.
        server.close();
        Playlist shown = current();
        // Pausing and stopping the activity writes the list; the server is already closed, so only
        // the file can restore it.
        host.controller().pause().stop();
        host.runUntilIdle();
        host.controller().restart().resume();
        host.runUntilIdle();
        Playlist reloaded = current();
        // A new object with the same index and rows shows that the list was read from the file
        // rather than kept.
        assertNotSame(shown, reloaded);
        assertEquals(1, reloaded.getCurrentIndex());
        assertEquals(expanded, rows(activity));

        // The app goes away: a new start loads the file too.
        host.finish();
        if (screenA) {
            // Clearing the manager's static list makes the new start load the file rather than
            // reuse the list in memory.
            Audioplayer_1592014278_cf4a91d5dd_PlaylistManager.setCurrentPlaylist(null);
        } else {
            Audioplayer_1593080815_f8c65994da_PlaylistManager.setCurrentPlaylist(null);
        }
        host = Host.start();
        activity = host.launch(screen, null);
        assertEquals(expanded, rows(activity));
        assertEquals(1, current().getCurrentIndex());
    }

    @Test
    public void refreshReExpandsWithTheSpinner() {
        Activity activity = host.launch(screen, null);
        // Appends a third stream address, so the served list grows by one entry.
        String[] more = Arrays.copyOf(streams, streams.length + 1);
        more[streams.length] = LIVE + "3";
        server.serve(listPath, list(more), "audio/x-mpegurl");
        MenuItem refresh = shadowOf(activity).getOptionsMenu().findItem(R.id.refresh);
        // The refresh action view is collapsed before, expanded right after the select, and
        // collapsed again once the work is done.
        assertFalse(refresh.isActionViewExpanded());

        activity.onOptionsItemSelected(refresh);
        assertTrue(refresh.isActionViewExpanded());
        host.runUntilIdle();
        assertFalse(refresh.isActionViewExpanded());
        List<String> rows = new ArrayList<>(expanded);
        // The new stream's row takes the same title as the last stream's row, so the expected rows
        // repeat the last title.
        rows.add(expanded.get(expanded.size() - 1));
        assertEquals(rows, rows(activity));
    }
}
