/*
 * Runs each player screen, given as a parameter, through its controls the way a user would, and
 * checks what the screen shows against the AudioService that it drives. Each test starts a
 * loopback TestServer that serves a tone, two list files and a live path, then starts a Host, and
 * records every new ShadowMediaPlayer so that a test can inject errors or read its data source.
 * Tests click views, menu items or context entries, then let the host run its pending work or move
 * the main looper clock with elapse. assertShows and assertMode then check the title, the times,
 * the play/pause buttons, the service state, the toasts and the saved preferences.
 */
package com.mivorio.dev800077.app987397;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.mivorio.dev800077.app987397.AudioService.PlaybackState;
import com.mivorio.dev800077.app987397.Playlist.RepeatMode;
import com.mivorio.dev800077.app987397.Playlist.ShuffleMode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** The player controls of both screens, driven as a user would, against the running AudioService. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PlaybackTest {
    /**
     * The remote track's address on the test server; the cache test checks that the player's data
     * source no longer contains it.
     */
    private static final String REMOTE = "http://localhost:8089/remote.mp3";
    /**
     * The stream path that both list files served in setUp name as their single entry.
     */
    private static final String LIVE = "http://localhost:8089/live";

    /**
     * Every test runs once for each screen class, and the class name labels the run.
     */
    @Parameters(name = "{0}")
    public static List<Object[]> screens() {
        return Arrays.asList(new Object[][] {{Audioplayer_1592014278_cf4a91d5dd.class}, {Audioplayer_1593080815_f8c65994da.class}});
    }

    private final Class<? extends Activity> screen;
    /**
     * True only for the first screen class; tests use it for expectations that differ between
     * screens and to pick the other screen.
     */
    private final boolean screenA;
    private TestServer server;
    private Host host;
    /**
     * Replaced by each launch; the view helpers read from whichever activity was launched last.
     */
    private Activity activity;
    /** The service's latest player. */
    private ShadowMediaPlayer player;

    public PlaybackTest(Class<? extends Activity> screen) {
        this.screen = screen;
        this.screenA = screen == Audioplayer_1592014278_cf4a91d5dd.class;
    }

    @Before
    public void setUp() throws IOException {
        server = TestServer.start();
        // The remote track is served the bytes of the tone asset, so the tests expect the same
        // "0:02" total for it as for the local tones.
        server.serve("/remote.mp3", tone(), "audio/mpeg");
        server.serve("/radio.m3u", (LIVE + "\n").getBytes(), "audio/x-mpegurl");
        server.serve("/radio.pls", ("[playlist]\nFile1=" + LIVE + "\n").getBytes(), "audio/x-scpls");
        // Served with no body; the stream test expects a "0:00" total and isStreaming() for it.
        server.serve("/live", null, "audio/mpeg");
        host = Host.start();
        // Called on each MediaPlayer creation, so the field ends up holding the newest player,
        // which is the one the service is using.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = shadow);
    }

    @After
    public void tearDown() {
        // The host finishes before the server closes, so the screens still running are shut down
        // while the server still answers.
        host.finish();
        server.close();
        // The cache index is static, so a track cached here would stay cached for the next test.
        AudioCacheService.registerCache("audio_cache.dat", null);
    }

    @Test
    public void playButtonPlaysAndPauseHoldsThePosition() {
        launch(null);
        click(R.id.play);
        // Right after play, the first track shows from 0:00 of 0:02, with the pause button shown
        // in place of play.
        assertShows(title(0), "0:00", "0:02", true);
        elapse(600);
        // Screen B blinks the time while playing, screen A only while paused.
        assertEquals(screenA ? View.VISIBLE : View.INVISIBLE, view(R.id.time_current).getVisibility());
        // After 1600 ms in total the clock reads "0:01": whole seconds, so 1.6 s shows as 1.
        elapse(1000);
        assertEquals("0:01", text(R.id.time_current));

        // Paused on a hidden tick: A blinks the paused time, B shows it still.
        click(R.id.pause);
        assertShows(title(0), "0:01", "0:02", false);
        assertEquals(PlaybackState.Paused, service().getState());
        elapse(600);
        assertEquals(screenA ? View.INVISIBLE : View.VISIBLE, view(R.id.time_current).getVisibility());

        // Resuming continues from the held position: the service reports 1, in seconds, as the
        // screen showed.
        click(R.id.play);
        assertTrue(service().isPlaying());
        assertEquals(1, service().getCurrentPosition());
    }

    @Test
    public void tappingARowPlaysThatTrackFromItsStart() {
        launch(null);
        // Rows are the recycler's laid-out children; clicking one plays that track.
        row(1).performClick();
        host.runUntilIdle();
        assertShows(title(1), "0:00", "0:02", true);
        // After 1.1 s the track is paused away from its start, and tapping the same row again must
        // restart it at 0 rather than resume it.
        elapse(1100);
        click(R.id.pause);
        row(1).performClick();
        host.runUntilIdle();
        assertTrue(service().isPlaying());
        assertEquals(0, service().getCurrentPosition());
    }

    @Test
    public void autoPlayTrackExtraPlaysThatTrack() {
        // The AutoPlayTrack extra starts track 1 at launch without any click.
        launch(new Intent().putExtra("AutoPlayTrack", 1));
        assertShows(title(1), "0:00", "0:02", true);
    }

    @Test
    public void stopFromTheButtonTheMenuAndTheRow() {
        launch(null);
        // Each pass restarts row 0 first, so every way of stopping starts from a playing state.
        for (int way = 0; way < 3; way++) {
            row(0).performClick();
            host.runUntilIdle();
            assertTrue(service().isPlaying());
            if (way == 0) {
                click(R.id.stop);
            } else if (way == 1) {
                shadowOf(activity).clickMenuItem(R.id.stop);
                host.runUntilIdle();
            } else {
                // Picks group 17 from row 0's context menu; the assertions below expect it to stop
                // playback.
                contextItem(0, 17);
            }
            // Stop clears the title but keeps the last track's "0:02" total.
            assertShows("", "0:00", "0:02", false);
            assertEquals(PlaybackState.Stopped, service().getState());
        }
    }

    @Test
    public void previousAndNextGoThroughTheService() {
        launch(null);
        row(0).performClick();
        host.runUntilIdle();
        click(R.id.next);
        assertShows(title(1), "0:00", "0:02", true);
        click(R.id.prev);
        assertShows(title(0), "0:00", "0:02", true);
    }

    @Test
    public void previousAndNextMoveTheListThatTheServiceDoesNotPlay() {
        Class<? extends Activity> other = screenA ? Audioplayer_1593080815_f8c65994da.class : Audioplayer_1592014278_cf4a91d5dd.class;
        // The other screen plays first, so the service holds that screen's list when this screen
        // opens.
        host.launch(other, null).findViewById(R.id.play).performClick();
        host.runUntilIdle();
        launch(null);
        // The activated row marks the list's current track on this screen.
        int current = currentRow();
        click(R.id.next);
        assertEquals(current + 1, currentRow());
        click(R.id.next);
        // Next then previous returns the highlight to current + 1, while the service keeps playing
        // the other list.
        click(R.id.prev);
        assertEquals(current + 1, currentRow());
        assertTrue(service().isPlaying());
        // The service's now-playing text is not this screen's first title, so next and previous
        // changed only this screen's list.
        assertFalse(title(0).equals(service().getNowPlayingText()));
    }

    @Test
    public void previousAndNextWithoutAPlaylistSayWhy() {
        // The manager is still busy from before, so the screen waits for its list.
        activityPrefs(screen.getName() + ".PlaylistManager").edit().putString("STATUS", "LOADING").commit();
        launch(null);
        click(R.id.next);
        assertEquals("No playlist.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shuffleAndRepeatFromTheButtonsAndTheMenu() {
        launch(null);
        // Each click steps OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast, the service
        // mode, the REPEAT_MODE preference and the icon; OFF and ALL_TRACKS share an icon.
        click(R.id.indicator_repeat);
        assertMode("Repeating the current track", RepeatMode.ONE_TRACK, R.drawable.ic_repeat_one_black_24dp);
        click(R.id.indicator_repeat);
        assertMode("Repeating all tracks", RepeatMode.ALL_TRACKS, R.drawable.ic_repeat_black_24dp);
        click(R.id.indicator_repeat);
        assertMode("Repeat is off", RepeatMode.OFF, R.drawable.ic_repeat_black_24dp);
        // Shuffle toggles from sequential and is saved as "SHUFFLE" under PLAYLIST_MODE.
        click(R.id.indicator_shuffle);
        assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
        assertEquals(ShuffleMode.SHUFFLE, service().getShuffleMode());
        assertEquals("SHUFFLE", prefs().getString("PLAYLIST_MODE", null));

        // With the toasts cleared, the assertNull at the end proves that changes made from the
        // menu show no toast.
        ShadowToast.reset();
        shadowOf(activity).clickMenuItem(R.id.repeat_mode_single);
        assertEquals(RepeatMode.ONE_TRACK, service().getRepeatMode());
        assertEquals("ONE_TRACK", prefs().getString("REPEAT_MODE", null));
        shadowOf(activity).clickMenuItem(R.id.shuffle_mode_off);
        assertEquals(ShuffleMode.SEQUENTIAL, service().getShuffleMode());
        assertEquals("SEQUENTIAL", prefs().getString("PLAYLIST_MODE", null));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void atATracksEndTheRepeatModeDecides() {
        launch(null);
        // One click sets ONE_TRACK, as the previous test shows.
        click(R.id.indicator_repeat);
        row(0).performClick();
        host.runUntilIdle();
        // The 2 s track ends at 2.0 s and restarts, so at 2.5 s it shows 0:00 again with the same
        // title.
        elapse(2500);
        assertShows(title(0), "0:00", "0:02", true);
        shadowOf(activity).clickMenuItem(R.id.repeat_mode_off);
        // With repeat off, the restarted track ends near 4.0 s and track 1 starts, so 0.5 s later
        // it shows 0:00 with the next title.
        elapse(2000);
        assertShows(title(1), "0:00", "0:02", true);
    }

    @Test
    public void draggingTheSeekBarSeeks() {
        launch(null);
        row(0).performClick();
        host.runUntilIdle();
        SeekBar bar = (SeekBar) view(R.id.seekbar);
        // Calls the listener directly as a user drag to progress 1; both the label and the service
        // then read 1 second.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 1, true);
        host.runUntilIdle();
        assertEquals("0:01", text(R.id.time_current));
        assertEquals(1, service().getCurrentPosition());
    }

    @Test
    public void aRemoteFileAndALiveStreamPlay() {
        launch(null);
        // Row 2 is the remote tone and row 3 the live stream, on both screens.
        row(2).performClick();
        host.runUntilIdle();
        assertShows("Remote tone", "0:00", "0:02", true);
        row(3).performClick();
        host.runUntilIdle();
        // A live stream has no length, so its total shows "0:00".
        assertShows(title(3), "0:00", "0:00", true);
        assertTrue(service().isStreaming());
    }

    @Test
    public void aTrackThatFailsShowsTheServicesMessage() {
        launch(null);
        // With the server gone, the remote track cannot start: the service's message takes the
        // title's place and the play button shows.
        server.close();
        row(2).performClick();
        host.runUntilIdle();
        assertShows("Unable to start the player.", "0:00", "0:00", false);

        row(0).performClick();
        host.runUntilIdle();
        // Fails the local track's player through its error listener; the total keeps the track's
        // 0:02, and the service ends up Stopped.
        player.invokeErrorListener(1, 0);
        host.runUntilIdle();
        assertShows("Unable to start the player.", "0:00", "0:02", false);
        assertEquals(PlaybackState.Stopped, service().getState());
    }

    @Test
    public void downloadThenPlayReloadsTheListAndPlaysTheCachedFile() {
        launch(null);
        // Picks group 11 from the remote row's context menu, which this test expects to play the
        // track right away.
        contextItem(2, 11);
        assertShows("Remote tone", "0:00", "0:02", true);
        String source = player.getDataSource().toString();
        // The player's source no longer holds the remote address, so playback came from the cached
        // copy.
        assertFalse(source, source.contains(REMOTE));
    }

    /** With its saved list gone, the list is rebuilt and played, though the service held the other screen's list. */
    @Test
    public void downloadThenPlayWithoutASavedListPlaysTheRebuiltList() {
        Class<? extends Activity> other = screenA ? Audioplayer_1593080815_f8c65994da.class : Audioplayer_1592014278_cf4a91d5dd.class;
        // The other screen plays and is then paused and stopped, leaving the service with that
        // screen's list.
        activity = host.launch(other, null);
        click(R.id.play);
        host.controller().pause().stop();
        launch(null);
        // Deleting this screen's saved list file forces the context action to rebuild the list
        // before playing.
        activity.deleteFile(screen.getSimpleName() + "_playlist.json");

        contextItem(2, 11);

        assertShows("Remote tone", "0:00", "0:02", true);
        // The service's list id now starts with this screen's class name, so the rebuilt list
        // replaced the other screen's list.
        assertTrue(service().getPlaylist().id.startsWith(screen.getSimpleName()));
    }

    // ---- helpers ----

    private void launch(Intent intent) {
        activity = host.launch(screen, intent);
    }

    private AudioService service() {
        // The running AudioService, taken from the host rather than the activity.
        return host.service(AudioService.class);
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private RecyclerView recycler() {
        return (RecyclerView) view(R.id.recycler);
    }

    private View row(int index) {
        // Only laid-out rows are children, so an index counts from the first row shown.
        return recycler().getChildAt(index);
    }

    /** The row marked as the list's current track, -1 if none. */
    private int currentRow() {
        for (int i = 0; i < recycler().getChildCount(); i++) {
            if (row(i).isActivated()) {
                return i;
            }
        }
        return -1;
    }

    private String title(int index) {
        // Looks the title array up by name at run time (screen name + "_track_titles"), so one
        // test serves both screens.
        int id = activity.getResources().getIdentifier(screen.getSimpleName() + "_track_titles", "array", activity.getPackageName());
        return activity.getResources().getStringArray(id)[index];
    }

    private void click(int id) {
        view(id).performClick();
        // Each click lets the host run its pending work before any assertion reads the screen or
        // the service.
        host.runUntilIdle();
    }

    private void elapse(long millis) {
        // Moves the main looper's clock forward, running the posts that fall due in that time,
        // then lets the host settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        host.runUntilIdle();
    }

    /** Long-presses the row and picks the entry of the group from its context menu. */
    private void contextItem(int row, int group) {
        // Builds the row's context menu directly, picks the first item whose group id matches, and
        // fails the test if there is none.
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        row(row).createContextMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getGroupId() == group) {
                activity.onContextItemSelected(item);
                host.runUntilIdle();
                return;
            }
        }
        fail("no context menu group " + group);
    }

    private SharedPreferences prefs() {
        // Both screens' tests read the repeat and shuffle modes from this one preference file.
        return activityPrefs("com.mivorio.dev800077.app987397.AudioActivity");
    }

    private SharedPreferences activityPrefs(String name) {
        return org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
    }

    private void assertShows(String title, String current, String total, boolean playing) {
        assertEquals(title, text(R.id.track_title));
        assertEquals(current, text(R.id.time_current));
        assertEquals(total, text(R.id.time_total));
        // Play and pause exclude each other: while playing, play is GONE and pause VISIBLE, and
        // the reverse when stopped or paused.
        assertEquals(playing ? View.GONE : View.VISIBLE, view(R.id.play).getVisibility());
        assertEquals(playing ? View.VISIBLE : View.GONE, view(R.id.pause).getVisibility());
    }

    private void assertMode(String toast, RepeatMode mode, int icon) {
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertEquals(mode, service().getRepeatMode());
        assertEquals(mode.name(), prefs().getString("REPEAT_MODE", null));
        // The drawable's shadow reports the resource id it was made from, which tells the repeat
        // icons apart.
        assertEquals(icon, shadowOf(((ImageView) view(R.id.indicator_repeat)).getDrawable()).getCreatedFromResId());
    }

    private static byte[] tone() throws IOException {
        // Reads the asset from a project-relative path, so the tests must run from the module's
        // directory.
        try (InputStream in = new java.io.FileInputStream("assets/audio/tone_a.mp3")) {
            return in.readAllBytes();
        }
    }
}
