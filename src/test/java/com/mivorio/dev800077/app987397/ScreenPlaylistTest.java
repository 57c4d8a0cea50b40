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
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Each screen builds its list from its arrays; screen A through its manager, and again after a restart. */
@RunWith(RobolectricTestRunner.class)
public class ScreenPlaylistTest {
    private static final String LIVE = "http://localhost:8089/live";
    private Host host;
    private TestServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        server.serve("/radio.m3u", m3u(LIVE), "audio/x-mpegurl");
        server.serve("/live", null, "audio/mpeg");
        host = Host.start();
    }

    @After
    public void tearDown() {
        host.finish();
        server.close();
    }

    private static byte[] m3u(String... entries) {
        StringBuilder text = new StringBuilder("#EXTM3U\n");
        for (String entry : entries) {
            text.append("#EXTINF:-1,Radio\n").append(entry).append('\n');
        }
        return text.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static List<String> rows(Activity activity) {
        ViewGroup recycler = activity.findViewById(R.id.recycler);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            titles.add(((TextView) recycler.getChildAt(i).findViewById(R.id.row_title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void screenBBuildsItsListInPlace() {
        Activity b = host.launch(Audioplayer_1593080815_f8c65994da.class, null);
        assertEquals(Arrays.asList("Third tone", "Fourth tone", "Remote tone", "Loopback live"), rows(b));
        // Nothing to expand: the manager was never asked.
        assertEquals(PlaylistStatus.UNKNOWN, Audioplayer_1593080815_f8c65994da_PlaylistManager.readStatus(b));
    }

    @Test
    public void screenAExpandsSavesAndLoadsItsFileAfterARestart() {
        Activity a = host.launch(Audioplayer_1592014278_cf4a91d5dd.class, null);
        // LOAD found no file, so the manager expanded the arrays (the m3u became its stream) and saved.
        assertEquals(Arrays.asList("First tone", "Second tone", "Remote tone", "Loopback radio"), rows(a));
        assertEquals(PlaylistStatus.SAVED, Audioplayer_1592014278_cf4a91d5dd_PlaylistManager.readStatus(a));
        assertEquals(LIVE, Audioplayer_1592014278_cf4a91d5dd_PlaylistManager.getCurrentPlaylist().getUri(3));
        ((ViewGroup) a.findViewById(R.id.recycler)).getChildAt(1).performClick();
        host.runUntilIdle();

        // Without the list server: stop saves, restart reloads the saved file.
        server.close();
        Playlist shown = Audioplayer_1592014278_cf4a91d5dd_PlaylistManager.getCurrentPlaylist();
        host.controller().pause().stop();
        host.runUntilIdle();
        host.controller().restart().resume();
        host.runUntilIdle();
        Playlist reloaded = Audioplayer_1592014278_cf4a91d5dd_PlaylistManager.getCurrentPlaylist();
        assertNotSame(shown, reloaded);
        assertEquals(1, reloaded.getCurrentIndex());
        assertEquals(Arrays.asList("First tone", "Second tone", "Remote tone", "Loopback radio"), rows(a));

        // The app goes away: a new start loads the file too.
        host.finish();
        Audioplayer_1592014278_cf4a91d5dd_PlaylistManager.setCurrentPlaylist(null);
        host = Host.start();
        a = host.launch(Audioplayer_1592014278_cf4a91d5dd.class, null);
        assertEquals(Arrays.asList("First tone", "Second tone", "Remote tone", "Loopback radio"), rows(a));
        assertEquals(1, Audioplayer_1592014278_cf4a91d5dd_PlaylistManager.getCurrentPlaylist().getCurrentIndex());
    }

    @Test
    public void refreshReExpandsWithTheSpinner() {
        Activity a = host.launch(Audioplayer_1592014278_cf4a91d5dd.class, null);
        server.serve("/radio.m3u", m3u(LIVE, LIVE + "2"), "audio/x-mpegurl");
        MenuItem refresh = shadowOf(a).getOptionsMenu().findItem(R.id.refresh);
        assertFalse(refresh.isActionViewExpanded());

        a.onOptionsItemSelected(refresh);
        assertTrue(refresh.isActionViewExpanded());
        host.runUntilIdle();
        assertFalse(refresh.isActionViewExpanded());
        assertEquals(Arrays.asList("First tone", "Second tone", "Remote tone", "Loopback radio", "Loopback radio"), rows(a));
    }
}
