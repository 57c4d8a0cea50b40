/*
 * Checks Playlist and AudioItem directly, without services or screens. tracks builds a list of
 * file entries through PlaylistExpander, and the tests walk moveToNext and moveToPrevious under
 * each repeat and advance mode, shuffle and compare orders, parse track types and item kinds,
 * round-trip an item through a Parcel, and run PlaylistLoader on a corrupt file and under cancel.
 */
package com.mivorio.dev800077.app987397;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** The rules of Playlist and AudioItem that playback and the list rest on. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistRulesTest {

    /**
     * Builds entries t0.mp3, t1.mp3 and so on, all of type "file", passing the titles as the
     * descriptions too.
     */
    private static Playlist tracks(int count) {
        String[] files = new String[count];
        String[] titles = new String[count];
        String[] types = new String[count];
        for (int i = 0; i < count; i++) {
            files[i] = "t" + i + ".mp3";
            titles[i] = "Track " + i;
            types[i] = "file";
        }
        return new Playlist.PlaylistExpander("id", "list").expand(files, titles, titles, types).build();
    }

    @Test
    public void repeatModesDecideWhereNextAndPreviousGo() {
        Playlist list = tracks(3);
        // A new list has no current track (-1), and a manual next starts it at 0.
        assertEquals(-1, list.getCurrentIndex());
        assertTrue(list.moveToNext(Playlist.AdvanceMode.MANUAL));
        assertEquals(0, list.getCurrentIndex());
        // OFF: stops at both ends, the index stays.
        assertFalse(list.moveToPrevious());
        assertEquals(0, list.getCurrentIndex());
        list.setCurrentIndex(2);
        // At the last index with repeat off, an automatic advance fails and leaves the index at 2.
        assertFalse(list.moveToNext(Playlist.AdvanceMode.AUTOMATIC));
        assertEquals(2, list.getCurrentIndex());
        // ONE_TRACK: a track's end keeps the track, the user's next and previous move on.
        list.repeatMode = Playlist.RepeatMode.ONE_TRACK;
        list.setCurrentIndex(1);
        assertTrue(list.moveToNext(Playlist.AdvanceMode.AUTOMATIC));
        assertEquals(1, list.getCurrentIndex());
        assertTrue(list.moveToNext(Playlist.AdvanceMode.MANUAL));
        assertEquals(2, list.getCurrentIndex());
        // From the last index, even ONE_TRACK stops a manual next, as OFF does.
        assertFalse(list.moveToNext(Playlist.AdvanceMode.MANUAL));
        // ALL_TRACKS: wraps both ways.
        list.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
        // From 2 the list wraps to 0, and previous from 0 wraps back to 2.
        assertTrue(list.moveToNext(Playlist.AdvanceMode.AUTOMATIC));
        assertEquals(0, list.getCurrentIndex());
        assertTrue(list.moveToPrevious());
        assertEquals(2, list.getCurrentIndex());
        assertTrue(list.isCurrentIndex(2));
        assertFalse(list.isCurrentIndex(1));
    }

    @Test
    public void shuffleChangesThePlayOrderOnly() {
        Playlist list = tracks(8);
        Playlist same = tracks(8);
        assertTrue(list.hasSameOrder(same));
        list.setCurrentIndex(3);
        // The mode is set before shuffle(), which builds the play order from the current track.
        list.shuffleMode = Playlist.ShuffleMode.SHUFFLE;
        list.shuffle();
        // The current track stays current and the rows keep the list order.
        assertEquals(3, list.getCurrentIndex());
        for (int i = 0; i < 8; i++) {
            assertEquals("t" + i + ".mp3", list.getUri(i));
        }
        assertFalse(list.hasSameOrder(same));
        // The shuffled order plays every other track once, then stops (repeat OFF).
        Set<Integer> played = new HashSet<>();
        // The loop ends when moveToNext fails; add returns false on any repeat, so each track is
        // played at most once.
        while (list.moveToNext(Playlist.AdvanceMode.MANUAL)) {
            assertTrue(played.add(list.getCurrentIndex()));
        }
        // Seven tracks: all eight except index 3, which was already current.
        assertEquals(new HashSet<>(Arrays.asList(0, 1, 2, 4, 5, 6, 7)), played);
        // SEQUENTIAL walks the list again.
        list.shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
        // Once back on SEQUENTIAL, next from 3 goes to 4, so the shuffled order is no longer used.
        list.setCurrentIndex(3);
        list.moveToNext(Playlist.AdvanceMode.MANUAL);
        assertEquals(4, list.getCurrentIndex());
        // indexOf matches on address and type but not title: "other" still finds 5, while the
        // STREAM type finds nothing.
        assertEquals(5, list.indexOf(new AudioItem("t5.mp3", "other", null, AudioItem.TrackType.FILE)));
        assertEquals(-1, list.indexOf(new AudioItem("t5.mp3", "other", null, AudioItem.TrackType.STREAM)));
        assertEquals(6, list.indexOfUri("t6.mp3"));
    }

    @Test
    public void trackTypesAddressesSamenessAndParcel() {
        // Parsing ignores case: "Stream", "stream", "PLAYLIST" and "file" are all accepted.
        assertEquals(AudioItem.TrackType.STREAM, AudioItem.TrackType.parse("Stream"));
        assertTrue(AudioItem.TrackType.parse("stream").isLiveStream());
        assertTrue(AudioItem.TrackType.parse("PLAYLIST").isExpandable());
        assertFalse(AudioItem.TrackType.parse("file").isExpandable());

        AudioItem asset = new AudioItem("tone_a.mp3", "A", "d", AudioItem.TrackType.FILE);
        AudioItem remote = new AudioItem("https://localhost:8089/r.mp3", "R", "d", AudioItem.TrackType.FILE);
        AudioItem rtsp = new AudioItem("rtsp://localhost:8089/live", "L", "d", AudioItem.TrackType.STREAM);
        // A bare file name is an asset and can be neither downloaded nor shared; the https address
        // is both, and the rtsp stream can be shared but not downloaded.
        assertTrue(asset.isAsset() && !asset.isDownloadable() && !asset.isShareable());
        assertTrue(!remote.isAsset() && remote.isDownloadable() && remote.isShareable());
        assertTrue(!rtsp.isDownloadable() && rtsp.isShareable());

        // Sameness ignores title and description: "x" against "A", and a null description.
        assertTrue(AudioItem.areSame(asset, new AudioItem("tone_a.mp3", "x", null, AudioItem.TrackType.FILE)));
        assertFalse(AudioItem.areSame(null, asset));
        assertFalse(AudioItem.areSame(asset, null));
        // Two empty items do not count as the same item.
        assertFalse(AudioItem.empty().isSameItem(AudioItem.empty()));
        assertFalse(asset.isSameItem(AudioItem.empty()));

        // Album stays null, so the round trip must keep a null between set fields.
        remote.artist = "Artist";
        remote.year = "2021";
        Parcel parcel = Parcel.obtain();
        remote.writeToParcel(parcel, 0);
        // Rewinds the parcel so reading starts at the first written value.
        parcel.setDataPosition(0);
        AudioItem copy = AudioItem.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertTrue(copy.isSameItem(remote));
        assertEquals(Arrays.asList("R", "d", "Artist", null, "2021"),
                Arrays.asList(copy.title, copy.description, copy.artist, copy.album, copy.year));
    }

    @Test
    public void loaderFailsOnCorruptFileAndStopsWhenCancelled() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        try (FileOutputStream out = context.openFileOutput("corrupt.json", Context.MODE_PRIVATE)) {
            // A truncated JSON array, which the loader must reject.
            out.write("{\"items\": [".getBytes("UTF-8"));
        }
        Playlist.PlaylistLoader loader = new Playlist.PlaylistLoader();
        try {
            // The load throws IOException, and afterwards the loader reports that it failed.
            loader.load(context, "corrupt.json");
            fail("a corrupt file loads");
        } catch (IOException expected) {
            assertTrue(loader.hasFailed());
        }

        // A real two-track file is saved first, so the cancelled load has something it could have
        // read.
        new Playlist.PlaylistLoader(tracks(2)).save(context, "saved.json");
        Playlist.PlaylistLoader cancelled = new Playlist.PlaylistLoader();
        assertTrue(cancelled.isPending());
        // With CANCEL set before load, the load ends cancelled, not running, and yields no
        // playlist.
        cancelled.cancelMode = Playlist.PlaylistLoader.CancelMode.CANCEL;
        cancelled.load(context, "saved.json");
        assertTrue(cancelled.isCancelled());
        assertFalse(cancelled.isRunning());
        assertNull(cancelled.getPlaylist(context));
    }
}
