/*
 * Drives each of the three playlist manager services only through their intents and broadcasts.
 * request builds an explicit action intent named with the manager's prefix; send starts it, lets
 * the host run, waits for broadcasts, and returns them as "NAME STATUS" strings that the receiver
 * from listen collected. The manager's static current playlist is set and read by reflection, so
 * one loop covers all three classes. Tests check the broadcasts for expand and save, plain save,
 * fresh, stale and missing loads, and cancel before and during an expansion; the last test binds
 * the server's port itself.
 */
package com.mivorio.dev800077.app987397;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** EXPAND, SAVE, LOAD (fresh, stale, missing) and CANCEL through the intents of each of the three managers. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    private static final String PACKAGE = "com.mivorio.dev800077.app987397.";
    /**
     * Every extra key shares this prefix, for example EXTRA + "FILENAME" or EXTRA + "STATUS".
     */
    private static final String EXTRA = PACKAGE + "PlaylistManager.extra.";
    private static final Class<?>[] MANAGERS = {
            Audioplayer_1592014278_cf4a91d5dd_PlaylistManager.class,
            Audioplayer_1593080815_f8c65994da_PlaylistManager.class,
            Audioplayer_1592013427_3c0dc7820e_PlaylistManager.class};

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Receivers stay registered across loop passes, but each listens only to its own manager's
     * prefixed actions, so one shared list only ever holds the current request's broadcasts.
     */
    private final List<Intent> received = new ArrayList<>();
    private Host host;

    @Before
    public void setUp() {
        host = Host.start();
    }

    @After
    public void tearDown() {
        host.finish();
    }

    private static String prefix(Class<?> manager) {
        // For example, Audioplayer_1592014278_cf4a91d5dd_PlaylistManager gives PACKAGE +
        // "Audioplayer_1592014278_cf4a91d5dd.PlaylistManager.".
        return PACKAGE + manager.getSimpleName().replace("_PlaylistManager", "") + ".PlaylistManager.";
    }

    private static void setCurrentPlaylist(Class<?> manager, Playlist playlist) throws Exception {
        // Both helpers invoke with a null target because the methods are static.
        manager.getDeclaredMethod("setCurrentPlaylist", Playlist.class).invoke(null, playlist);
    }

    private static Playlist getCurrentPlaylist(Class<?> manager) throws Exception {
        return (Playlist) manager.getDeclaredMethod("getCurrentPlaylist").invoke(null);
    }

    /** Listens to every broadcast of the manager. */
    private void listen(Class<?> manager) {
        IntentFilter filter = new IntentFilter();
        for (String name : new String[] {"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED", "ERROR"}) {
            filter.addAction(prefix(manager) + "broadcast." + name);
        }
        // Adding the category to the filter lets broadcasts that carry the default category still
        // match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                received.add(intent);
            }
        }, filter);
    }

    private Intent request(Class<?> manager, String action, String filename) {
        // An explicit intent to the manager class; the action is the manager's prefix plus
        // "action." and the name.
        Intent intent = new Intent(prefix(manager) + "action." + action, null, context, manager);
        return intent.putExtra(EXTRA + "FILENAME", filename);
    }

    /** Screen A's arrays, whose last entry is the radio list on the loopback server. */
    private Intent expand(Class<?> manager) {
        // All three managers get screen A's arrays here, and SAVE_AFTER_EXPANDING makes a
        // successful expansion follow up with PLAYLIST_SAVED.
        return request(manager, "EXPAND", "radio.json")
                .putExtra(EXTRA + "FILES_RES_ID", R.array.Audioplayer_1592014278_cf4a91d5dd_track_files)
                .putExtra(EXTRA + "TITLES_RES_ID", R.array.Audioplayer_1592014278_cf4a91d5dd_track_titles)
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audioplayer_1592014278_cf4a91d5dd_track_descriptions)
                .putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Audioplayer_1592014278_cf4a91d5dd_track_types)
                .putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
    }

    /** Sends the request, runs the manager and returns its broadcasts, as "NAME STATUS". */
    private List<String> send(Intent intent) throws InterruptedException {
        received.clear();
        context.startService(intent);
        host.runUntilIdle();
        // A cancelled request ends after its service was destroyed: its broadcast comes later.
        for (int wait = 0; received.isEmpty() && wait < 500; wait++) {
            Thread.sleep(10);
            host.runUntilIdle();
        }
        List<String> names = new ArrayList<>();
        for (Intent broadcast : received) {
            String action = broadcast.getAction();
            // The name is the action's last dot segment; a missing status prints as "null".
            names.add(action.substring(action.lastIndexOf('.') + 1) + " " + broadcast.getStringExtra(EXTRA + "STATUS"));
        }
        return names;
    }

    @Test
    public void expandsSavesAndLoadsFreshStaleAndMissingFiles() throws Exception {
        try (TestServer server = TestServer.start()) {
            // The list names "/live" relative to itself, which the expansion must resolve to the
            // full stream address checked below.
            server.serve("/radio.m3u", "#EXTM3U\n/live\n".getBytes("UTF-8"), "audio/x-mpegurl");
            for (Class<?> manager : MANAGERS) {
                listen(manager);
                // Each manager starts from an empty list with id "radio", which the expansion
                // fills from the arrays.
                setCurrentPlaylist(manager, new Playlist.PlaylistExpander("radio", "Radio").build());
                assertEquals(Arrays.asList("PLAYLIST_EXPANDED null", "PLAYLIST_SAVED null"), send(expand(manager)));
                Playlist playlist = getCurrentPlaylist(manager);
                // Index 3 is the fourth array entry, the radio list, now replaced by its stream.
                assertEquals("http://localhost:8089/live", playlist.getUri(3));
                assertEquals(AudioItem.TrackType.STREAM, playlist.getItem(3).type);

                // Index 1 and the shuffled order are set before saving, so the load can prove that
                // both are kept.
                playlist.setCurrentIndex(1);
                playlist.shuffle();
                assertEquals(Arrays.asList("PLAYLIST_SAVED null"), send(request(manager, "SAVE", "tones.json")));
                // Clearing the static playlist makes the LOAD rebuild it from the file.
                setCurrentPlaylist(manager, null);
                assertEquals(Arrays.asList("PLAYLIST_LOADED null"),
                        send(request(manager, "LOAD", "tones.json").putExtra(EXTRA + "MAX_AGE_MILLISECS", 60000L)));
                Playlist copy = getCurrentPlaylist(manager);
                assertTrue(copy.isSamePlaylist(playlist) && copy.hasSameOrder(playlist));
                assertEquals(1, copy.getCurrentIndex());
                assertEquals(AudioItem.TrackType.STREAM, copy.getItem(3).type);

                // Sleeping 20 ms makes the file older than the 10 ms limit below, so the load
                // reports STALE.
                Thread.sleep(20);
                assertEquals(Arrays.asList("PLAYLIST_NOT_LOADED STALE"),
                        send(request(manager, "LOAD", "tones.json").putExtra(EXTRA + "MAX_AGE_MILLISECS", 10L)));
                // A file that does not exist reports NOT_FOUND, with no age given.
                assertEquals(Arrays.asList("PLAYLIST_NOT_LOADED NOT_FOUND"), send(request(manager, "LOAD", "missing.json")));
            }
        }
    }

    /** An expansion that the same manager takes after a cancel is reported once, as cancelled. */
    @Test
    public void anExpansionAfterACancelIsOnlyCancelled() throws Exception {
        for (Class<?> manager : MANAGERS) {
            listen(manager);
            setCurrentPlaylist(manager, new Playlist.PlaylistExpander("radio", "Radio").build());
            // The cancel arrives before any expansion; the expansion sent next yields only the
            // cancelled error, with neither EXPANDED nor SAVED.
            context.startService(new Intent(prefix(manager) + "action.CANCEL", null, context, manager));
            assertEquals(Arrays.asList("ERROR CANCELLED_EXPANDING"), send(expand(manager)));
        }
    }

    @Test
    public void cancelStopsARunningExpansion() throws Exception {
        // A server that takes the list request and never answers keeps the expansion running.
        try (ServerSocket silent = new ServerSocket(8089, 10, InetAddress.getLoopbackAddress())) {
            List<Socket> accepted = new ArrayList<>();
            for (Class<?> manager : MANAGERS) {
                listen(manager);
                Playlist template = new Playlist.PlaylistExpander("radio", "Radio").build();
                setCurrentPlaylist(manager, template);
                received.clear();
                context.startService(expand(manager));
                // Idling the main looper starts the expansion, and accept blocks until its request
                // connects.
                shadowOf(Looper.getMainLooper()).idle();
                Socket socket = silent.accept();
                accepted.add(socket);
                // The request has been sent: the expansion now waits for the answer.
                assertTrue(new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine().startsWith("GET /radio.m3u"));

                assertEquals(Arrays.asList("ERROR CANCELLED_EXPANDING"),
                        send(new Intent(prefix(manager) + "action.CANCEL", null, context, manager)));
                // The cancelled broadcast names the list being expanded by its id.
                assertEquals("radio", received.get(0).getStringExtra(EXTRA + "PLAYLIST_ID"));
                // The current playlist is still the template object, so a cancelled expansion
                // leaves it unchanged.
                assertSame(template, getCurrentPlaylist(manager));
            }
            // The sockets stay open until the end, so no expansion sees its connection close
            // before it is cancelled.
            for (Socket socket : accepted) {
                socket.close();
            }
        }
    }
}
