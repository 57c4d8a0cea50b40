/*
 * Tests the cache index AudioCacheMap directly under Robolectric. Before each test, the index's
 * file directory is pointed at a fresh temporary folder. The helper cached builds an entry that
 * looks like a finished download: a generated file name, a real empty file with that name, the
 * downloaded flag and a rank. The tests then check eviction from a full map, merging in another
 * map, which state changes reach the listener, and what readiness needs.
 */
package com.mivorio.dev800077.app987397;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mivorio.dev800077.app987397.CacheItem.CacheState;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules of the cache index: eviction, merge and states. */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheMapTest {
    /**
     * Listener calls are recorded as strings, so one toString comparison checks both their order
     * and their count.
     */
    private final List<String> events = new ArrayList<>();
    private File dir;

    @Before
    public void setUp() throws Exception {
        dir = Files.createTempDirectory("cache").toFile();
        // The directory is assigned through the class, so it is set again in each setUp to send
        // each test's files to its own temporary folder.
        AudioCacheMap.directory = dir.getPath();
    }

    private void cached(AudioCacheMap map, String uri, int rank) throws Exception {
        String name = map.generateFileName(uri);
        map.setFileName(uri, name);
        new File(dir, name).createNewFile();
        map.setDownloaded(uri, true);
        map.setRank(uri, rank);
    }

    @Test
    public void fullMapEvictsLowestRankedEntryDeletingItsFile() throws Exception {
        // Capacity is 2. With a at rank 5 and b at rank 1, the next new entry evicts b, the lowest
        // rank. Both URIs end in song.mp3, and b's file is expected as 1_song.mp3.
        AudioCacheMap map = new AudioCacheMap(2, (uri, path, result) -> events.add(uri + " " + path + " " + result));
        cached(map, "http://h/a/song.mp3", 5);
        cached(map, "http://h/b/song.mp3", 1);
        String evictedPath = map.getPath("http://h/b/song.mp3");
        assertEquals(new File(dir, "1_song.mp3").getPath(), evictedPath);

        // A state set on an unknown URI adds an entry, and that is what pushes the full map over
        // capacity.
        map.setState("http://h/c.mp3", CacheState.QUEUED);

        assertFalse(map.contains("http://h/b/song.mp3"));
        assertFalse(new File(evictedPath).exists());
        assertEquals("[http://h/b/song.mp3 " + evictedPath + " true]", events.toString());
        assertTrue(map.isReady("http://h/a/song.mp3"));
        assertTrue(map.contains("http://h/c.mp3"));
        // Among equal ranks the oldest entry goes first.
        map.setRank("http://h/c.mp3", 5);
        // Now a and c both have rank 5, so adding d evicts a, the older of the two.
        map.setState("http://h/d.mp3", CacheState.QUEUED);
        assertFalse(map.contains("http://h/a/song.mp3"));
        assertTrue(map.contains("http://h/c.mp3"));
    }

    @Test
    public void mergeTakesTheOtherEntriesButKeepsADownloadedFile() throws Exception {
        AudioCacheMap map = new AudioCacheMap(10, null);
        AudioCacheMap other = new AudioCacheMap(10, null);
        cached(map, "http://h/kept.mp3", 0);
        // Here map holds a downloaded file for kept while other only has ERROR. After the merge,
        // map keeps its own entry with state NONE.
        other.setState("http://h/kept.mp3", CacheState.ERROR);
        map.setState("http://h/replaced.mp3", CacheState.QUEUED);
        // Here map only has replaced queued while other has it downloaded at rank 3, so other's
        // entry wins the merge.
        cached(other, "http://h/replaced.mp3", 3);
        other.setState("http://h/new.mp3", CacheState.CANCELLED);

        map.merge(other);

        assertTrue(map.isReady("http://h/kept.mp3"));
        assertEquals(CacheState.NONE, map.getState("http://h/kept.mp3"));
        assertTrue(map.isReady("http://h/replaced.mp3"));
        assertEquals(3, map.getItem("http://h/replaced.mp3").rank);
        assertEquals(CacheState.CANCELLED, map.getState("http://h/new.mp3"));
        // The other map is copied, not shared.
        other.setState("http://h/new.mp3", CacheState.ERROR);
        assertEquals(CacheState.CANCELLED, map.getState("http://h/new.mp3"));
    }

    @Test
    public void stateChangesReachTheListenerAndReadinessNeedsANamedDownload() {
        AudioCacheMap map = new AudioCacheMap(10, null);
        map.statusListener = (uri, status) -> events.add(uri + " " + status);
        String uri = "http://h/x.mp3";
        assertEquals(CacheState.NONE, map.getState(uri));

        map.setState(uri, CacheState.QUEUED);
        // A repeated state gives no second event; the expected list holds QUEUED only once.
        map.setState(uri, CacheState.QUEUED);
        map.setRankAndState(uri, 2, CacheState.DOWNLOADED);
        assertEquals("[" + uri + " QUEUED, " + uri + " DOWNLOADED]", events.toString());

        // The downloaded flag alone is not enough: with no file name the entry is not ready and
        // its path is the empty string.
        map.setDownloaded(uri, true);
        assertFalse(map.isReady(uri));
        assertEquals("", map.getPath(uri));
        map.setFileName(uri, map.generateFileName(uri));
        assertTrue(map.isReady(uri));
        map.setDownloaded(uri, false);
        assertFalse(map.isReady(uri));
    }
}
