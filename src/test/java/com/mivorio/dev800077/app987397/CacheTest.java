/*
 * Runs each cache scenario once per screen class. Before each test, TestServer on localhost:8089
 * serves a tone asset and the stream files, and Host launches the screen. A test then picks
 * actions from row 2's context menu by group id. It checks the shared index audio_cache.dat
 * through AudioCacheService, the local broadcasts it records, the download notification and the
 * shadowed MediaPlayer. tearDown drops the index from memory so that no test sees the previous
 * test's index.
 */
package com.mivorio.dev800077.app987397;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.mivorio.dev800077.app987397.CacheItem.CacheState;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

/** The download cache from a row's context menu, its index across restarts and the screens' refresh pass. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class CacheTest {
    /**
     * Served by the TestServer started in setUp.
     */
    private static final String REMOTE = "http://localhost:8089/remote.mp3";
    /**
     * The name under which AudioCacheService registers the shared index.
     */
    private static final String INDEX = "audio_cache.dat";

    @Parameters(name = "{0}")
    public static List<Object[]> screens() {
        return Arrays.asList(new Object[][] {{Audioplayer_1592014278_cf4a91d5dd.class}, {Audioplayer_1593080815_f8c65994da.class}});
    }

    private final Class<? extends Activity> screen;
    private final Context app = RuntimeEnvironment.getApplication();
    /** AudioCache.broadcast.* as "ACTION uri-or-status". */
    private final List<String> got = new ArrayList<>();
    /** The download notification's progress/max each time FileDownloader reports progress. */
    private final List<String> progress = new ArrayList<>();
    /**
     * The asset's bytes, served as remote.mp3 and later compared byte for byte with the cached
     * file.
     */
    private byte[] tone;
    private TestServer server;
    private Host host;
    private Activity activity;
    /**
     * The shadow of the most recently created MediaPlayer, set by the create listener in setUp.
     */
    private ShadowMediaPlayer player;

    public CacheTest(Class<? extends Activity> screen) {
        this.screen = screen;
    }

    @Before
    public void setUp() throws IOException {
        // The path is relative, so the test must run from the module directory that holds assets.
        try (InputStream in = new FileInputStream("assets/audio/tone_a.mp3")) {
            tone = in.readAllBytes();
        }
        server = TestServer.start();
        server.serve("/remote.mp3", tone, "audio/mpeg");
        server.serve("/radio.m3u", "http://localhost:8089/live\n".getBytes(), "audio/x-mpegurl");
        server.serve("/radio.pls", "[playlist]\nFile1=http://localhost:8089/live\n".getBytes(), "audio/x-scpls");
        // Served with a null body, the form the cancel test uses for a download that never ends.
        server.serve("/live", null, "audio/mpeg");
        host = Host.start();
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = shadow);
        // Starts on Wi-Fi, which is the network the refresh pass pins files on.
        network(ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void tearDown() {
        server.close();
        host.finish();
        // Unregisters the index so that the next test must load it from disk or start empty.
        AudioCacheService.registerCache(INDEX, null);
    }

    @Test
    public void downloadAndPlayShowsProgressThenPlaysTheCachedFile() throws IOException {
        launch();
        // Group 11 downloads and then plays. Exactly one progress report is expected, showing the
        // tone's full length as both progress and max.
        contextItem(2, 11, true);

        assertEquals("[" + tone.length + "/" + tone.length + "]", progress.toString());
        String path = cache().getPath(REMOTE);
        // The first file with a given name is stored under audio_cache without a prefix.
        assertEquals(new File(app.getFilesDir(), "audio_cache/remote.mp3").getPath(), path);
        assertArrayEquals(tone, Files.readAllBytes(new File(path).toPath()));
        assertTrue(got.toString(), got.contains("DOWNLOADED " + REMOTE));
        assertEquals(CacheState.DOWNLOADED, cache().getState(REMOTE));
        assertNull(notifications().getNotification(R.id.audio_download_notification));
        assertTrue(host.service(AudioService.class).isPlaying());
        // Playback is expected to read the local copy rather than the URL.
        assertEquals(DataSource.toDataSource(path), player.getDataSource());
    }

    /**
     * The row offers 11 and 12 until it is downloaded (12), then 19 alone; a download asked again
     * (as the refresh pass re-issues one) answers already cached; 19 deletes the file.
     */
    @Test
    public void downloadedRowOffersDeleteOnlyThenDownloadAgain() {
        launch();
        assertEquals(Arrays.asList(11, 12, 14), cacheGroups(2));
        contextItem(2, 12, true);
        assertTrue(got.toString(), got.contains("DOWNLOADED " + REMOTE));
        assertTrue(cache().isReady(REMOTE));
        // Group 12 only downloads, so no item is playing.
        assertNull(host.service(AudioService.class).getCurrentItem());
        assertEquals(Arrays.asList(14, 19), cacheGroups(2));

        // The download is queued straight on the service rather than through the menu. The row's
        // state then moves to READY, and no notification is shown.
        host.service(AudioCacheService.class).queueDownload(REMOTE);
        host.runUntilIdle();
        assertTrue(got.toString(), got.contains("ALREADY_IN_CACHE " + REMOTE));
        assertEquals(CacheState.READY, cache().getState(REMOTE));
        assertNull(notifications().getNotification(R.id.audio_download_notification));

        String path = cache().getPath(REMOTE);
        contextItem(2, 19, true);
        assertTrue(got.toString(), got.contains("DELETED " + REMOTE));
        assertFalse(new File(path).exists());
        assertFalse(cache().isReady(REMOTE));
        assertEquals(Arrays.asList(11, 12, 14), cacheGroups(2));
    }

    @Test
    public void cancelStopsARunningDownload() throws Exception {
        // A null body makes the download run without end, so these steps pass idle false and poll
        // with waitFor instead.
        server.serve("/remote.mp3", null, "audio/mpeg");
        launch();
        contextItem(2, 12, false);
        waitFor("STATUS_CHANGE DOWNLOADING");
        assertNotNull(notifications().getNotification(R.id.audio_download_notification));
        // While the download runs, the row offers only cancel (13) and 14.
        assertEquals(Arrays.asList(13, 14), cacheGroups(2));

        contextItem(2, 13, false);
        waitFor("STATUS_CHANGE CANCELLED");
        // Once the download is cancelled the host can idle again.
        host.runUntilIdle();

        assertEquals(CacheState.CANCELLED, cache().getState(REMOTE));
        // The partly written file is expected to be gone.
        assertFalse(new File(cache().getPath(REMOTE)).exists());
        assertNull(notifications().getNotification(R.id.audio_download_notification));
    }

    @Test
    public void restartOnThePlayingRowResetsItsRank() {
        launch();
        // Group 14 is picked first so the row is the playing one when group 18 restarts it.
        contextItem(2, 14, true);
        host.service(AudioCacheService.class).setItemRank(REMOTE, 3);

        contextItem(2, 18, true);

        // The restart puts the rank set to 3 back to 0.
        assertEquals(0, cache().getItem(REMOTE).rank);
    }

    /** The screen's own old index is merged in at bind; the shared index is saved and loaded again. */
    @Test
    public void indexSurvivesARestartAndTakesInTheScreensOldIndex() throws IOException {
        // The screen's own old index is saved under its simple class name plus _cache.dat. Binding
        // is expected to merge that file in and then delete it.
        AudioCacheMap old = new AudioCacheMap(10, null);
        old.setState("http://localhost:8089/old.mp3", CacheState.CANCELLED);
        String oldIndex = screen.getSimpleName() + "_cache.dat";
        AudioCacheSaver.save(app, oldIndex, old);
        launch();
        assertFalse(app.getFileStreamPath(oldIndex).exists());
        contextItem(2, 12, true);

        // The index comes back from disk, announced by LOADED with its file name.
        restart();

        assertTrue(got.toString(), got.contains("LOADED " + INDEX));
        assertTrue(cache().isReady(REMOTE));
        assertEquals(CacheState.CANCELLED, cache().getState("http://localhost:8089/old.mp3"));
    }

    /** On Wi-Fi a downloaded file present on disk is pinned; otherwise, or once it is gone, it is not. */
    @Test
    public void refreshPassPinsRowsFromTheFilesOnDisk() {
        launch();
        contextItem(2, 12, true);

        // On a mobile network the file stays on disk, but the restart leaves the row not ready.
        network(ConnectivityManager.TYPE_MOBILE);
        restart();
        assertFalse(cache().isReady(REMOTE));

        network(ConnectivityManager.TYPE_WIFI);
        restart();
        assertTrue(cache().isReady(REMOTE));

        // With the file gone, even Wi-Fi leaves the row not ready after the next restart.
        new File(cache().getPath(REMOTE)).delete();
        restart();
        assertFalse(cache().isReady(REMOTE));
    }

    // ---- helpers ----

    private void launch() {
        activity = host.launch(screen, null);
        IntentFilter filter = new IntentFilter();
        for (String action : new String[] {"DOWNLOADED", "ALREADY_IN_CACHE", "DELETED", "LOADED", "STATUS_CHANGE"}) {
            filter.addAction("com.mivorio.dev800077.app987397.AudioCache.broadcast." + action);
        }
        filter.addAction(FileDownloader.BROADCAST_PROGRESS);
        // Intent matching requires every category the intent carries to be in the filter. These
        // broadcasts are sent with CATEGORY_DEFAULT, so the filter must list it.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registered after the cache service's own receivers, so progress is read once it is shown.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (FileDownloader.BROADCAST_PROGRESS.equals(action)) {
                    // Reads the notification at the moment of each progress report, so progress
                    // records its values step by step.
                    Notification n = notifications().getNotification(R.id.audio_download_notification);
                    progress.add(n.extras.getInt(Notification.EXTRA_PROGRESS) + "/" + n.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
                    return;
                }
                String name = action.substring(action.lastIndexOf('.') + 1);
                String extra = name.equals("STATUS_CHANGE") ? "STATUS" : name.equals("LOADED") ? "FILENAME" : "FROM_URI";
                got.add(name + " " + intent.getStringExtra("com.mivorio.dev800077.app987397.extra." + extra));
            }
        }, filter);
    }

    /** Runs the main looper until what is received; a download without end keeps the host from idling. */
    private void waitFor(String what) throws InterruptedException {
        // Polls at most 500 rounds of 10 ms, about five seconds. The final assert then prints
        // everything received.
        for (int i = 0; i < 500 && !got.contains(what); i++) {
            // Local broadcasts are delivered through the main looper, so it has to be run for
            // receivers to see them.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(got.toString(), got.contains(what));
    }

    /** Stops and starts the screen, with the cache index gone from memory as after a new process. */
    private void restart() {
        // Runs queued work after the stop, before the index is dropped from memory.
        host.controller().pause().stop();
        host.runUntilIdle();
        AudioCacheService.registerCache(INDEX, null);
        host.controller().restart().resume();
        // Runs queued work after the resume, so the index load and the refresh pass finish before
        // the caller's asserts.
        host.runUntilIdle();
    }

    private void contextItem(int row, int group, boolean idle) {
        ContextMenuBuilder menu = menu(row);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // Picks the first item in the wanted group; a missing group fails the test.
            if (item.getGroupId() == group) {
                activity.onContextItemSelected(item);
                if (idle) {
                    host.runUntilIdle();
                }
                return;
            }
        }
        fail("no context menu group " + group);
    }

    private ContextMenuBuilder menu(int row) {
        RecyclerView list = activity.findViewById(R.id.recycler);
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        // The row is a child index of the RecyclerView, not an adapter position. The menu is built
        // by the row's own view.
        list.getChildAt(row).createContextMenu(menu);
        return menu;
    }

    /** The row's context-menu groups from 11 on: the cache and playback entries. */
    private List<Integer> cacheGroups(int row) {
        ContextMenuBuilder menu = menu(row);
        List<Integer> groups = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            // Groups below 11 are not cache or playback entries and are skipped.
            if (menu.getItem(i).getGroupId() >= 11) {
                groups.add(menu.getItem(i).getGroupId());
            }
        }
        return groups;
    }

    private AudioCacheMap cache() {
        return AudioCacheService.getCache(INDEX);
    }

    private org.robolectric.shadows.ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private void network(int type) {
        // The active network type set here is what the refresh pass checks when it decides whether
        // to pin files.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }
}

