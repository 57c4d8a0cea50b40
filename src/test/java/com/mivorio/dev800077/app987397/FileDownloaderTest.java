/*
 * Tests the download service against a local HTTP server. Each test starts a Host, which runs the
 * app's services, and a TestServer that serves an asset tone. It then sends download or cancel
 * intents and checks both the files on disk and the broadcasts. A local receiver turns each
 * broadcast into a string of the form "<last segment of the source> <action suffix>", with
 * progress counts or error text added, and keeps them in arrival order. Work is driven either by
 * host.runUntilIdle or, for a download that never ends, by polling in waitFor.
 */
package com.mivorio.dev800077.app987397;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** FileDownloader's own intents: download (overwrite, Accept header, MIME types, progress) and cancel. */
@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {
    private static final String REMOTE = "http://localhost:8089/remote.mp3";
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Received broadcasts as strings, in arrival order; tests read their first, last and filtered
     * entries.
     */
    private final List<String> got = Collections.synchronizedList(new ArrayList<String>());
    private Host host;
    private TestServer server;
    private byte[] tone;

    @Before
    public void setUp() throws Exception {
        host = Host.start();
        server = TestServer.start();
        try (InputStream in = app.getAssets().open("audio/tone_a.mp3")) {
            tone = in.readAllBytes();
        }
        server.serve("/remote.mp3", tone, "audio/mpeg");
        IntentFilter filter = new IntentFilter();
        // Each action is the FileDownloader broadcast prefix plus one of these suffixes, and the
        // receiver recovers the suffix by cutting at the last dot.
        for (String what : new String[] {"DOWNLOADING", "PROGRESS", "DOWNLOADED", "CANCELLED", "ERROR"}) {
            filter.addAction("com.mivorio.dev800077.app987397.FileDownloader.broadcast." + what);
        }
        // An intent that carries categories matches only a filter listing each of them, so DEFAULT
        // is added here.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // For example, an action ending in ".broadcast.PROGRESS" yields "PROGRESS".
                String name = action.substring(action.lastIndexOf('.') + 1);
                String uri = intent.getStringExtra(FileDownloader.EXTRA_FROM_URI);
                if (name.equals("PROGRESS")) {
                    // A finished tone of n bytes gives "PROGRESS n/n"; -1 appears only when an
                    // extra is absent.
                    name += " " + intent.getLongExtra(FileDownloader.EXTRA_PROGRESS_BYTES, -1) + "/" + intent.getLongExtra(FileDownloader.EXTRA_TOTAL_BYTES, -1);
                } else if (name.equals("ERROR")) {
                    name += " " + intent.getStringExtra(FileDownloader.EXTRA_ERROR_MESSAGE);
                }
                got.add(uri.substring(uri.lastIndexOf('/') + 1) + " " + name);
            }
        }, filter);
    }

    @After
    public void tearDown() {
        server.close();
        host.finish();
    }

    private void download(String uri, File to, Boolean overwrite) {
        Intent intent = new Intent(app, FileDownloader.class);
        intent.putExtra(FileDownloader.EXTRA_FROM_URI, uri);
        intent.putExtra(FileDownloader.EXTRA_TO_PATH, to.getPath());
        intent.putExtra(FileDownloader.EXTRA_ACCEPT_HEADER, "audio/*");
        intent.putStringArrayListExtra(FileDownloader.EXTRA_UNACCEPTABLE_MIME_TYPES, new ArrayList<>(Collections.singletonList("text/html")));
        intent.putExtra(FileDownloader.EXTRA_TIMESTAMP, System.currentTimeMillis());
        if (overwrite != null) {
            intent.putExtra(FileDownloader.EXTRA_OVERWRITE, overwrite);
        }
        app.startService(intent);
        // One start at a time: the host's service creation runs the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void cancel(String uri) {
        Intent intent = new Intent(FileDownloader.ACTION_CANCEL, null, app, FileDownloader.class);
        intent.putExtra(FileDownloader.EXTRA_FROM_URI, uri);
        intent.putExtra(FileDownloader.EXTRA_TIMESTAMP, System.currentTimeMillis());
        app.startService(intent);
    }

    /** Runs the main looper until what is received; a download without end keeps the host from idling. */
    private void waitFor(String what) throws InterruptedException {
        // Gives up after at most 500 rounds of about 10 ms each, roughly five seconds, and then
        // fails with the whole list as its message.
        for (int i = 0; i < 500 && !got.contains(what); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(got.toString(), got.contains(what));
    }

    @Test
    public void downloadSendsTheAcceptHeaderReportsProgressAndOverwritesOnlyWhenAsked() throws Exception {
        File to = new File(app.getFilesDir(), "tone.mp3");
        // Three placeholder bytes, so the test can see whether the file was replaced by the tone
        // or kept.
        Files.write(to.toPath(), new byte[] {1, 2, 3});

        download(REMOTE, to, null);
        host.runUntilIdle();

        assertEquals("audio/*", server.lastHeaders.get("accept"));
        assertArrayEquals(tone, Files.readAllBytes(to.toPath()));
        assertEquals("remote.mp3 DOWNLOADING", got.get(0));
        // The entry before the last must be the final progress report, with progress and total
        // both equal to the tone's length.
        assertEquals("remote.mp3 PROGRESS " + tone.length + "/" + tone.length, got.get(got.size() - 2));
        assertEquals("remote.mp3 DOWNLOADED", got.get(got.size() - 1));

        // With OVERWRITE false an existing file counts as downloaded and is not fetched again.
        got.clear();
        Files.write(to.toPath(), new byte[] {1, 2, 3});
        download(REMOTE, to, false);
        host.runUntilIdle();
        assertEquals("[remote.mp3 DOWNLOADED]", got.toString());
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(to.toPath()));

        // A folder as the target gets the file under the source's name.
        download(REMOTE, app.getFilesDir(), null);
        host.runUntilIdle();
        assertArrayEquals(tone, Files.readAllBytes(new File(app.getFilesDir(), "remote.mp3").toPath()));
    }

    @Test
    public void unacceptableMimeTypeIsAnErrorAndLeavesNoFile() {
        server.serve("/remote.mp3", "<html>Not found</html>".getBytes(), "text/html; charset=utf-8");
        File to = new File(app.getFilesDir(), "tone.mp3");

        download(REMOTE, to, null);
        host.runUntilIdle();

        // Only two broadcasts arrive: DOWNLOADING first, then the error.
        assertEquals(2, got.size());
        assertTrue(got.get(1), got.get(1).startsWith("remote.mp3 ERROR Unacceptable content type text/html"));
        assertFalse(to.exists());
    }

    /** The running download stops, a queued one that was cancelled never starts, the next one runs. */
    @Test
    public void cancelStopsTheRunningAndAQueuedDownloadOnly() throws Exception {
        // The /live download is expected to keep running until it is cancelled, so this test waits
        // with waitFor rather than runUntilIdle.
        server.serve("/live", null, "audio/mpeg");
        server.serve("/other.mp3", tone, "audio/mpeg");
        File live = new File(app.getFilesDir(), "live.mp3");
        File remote = new File(app.getFilesDir(), "remote.mp3");
        File other = new File(app.getFilesDir(), "other.mp3");
        download("http://localhost:8089/live", live, null);
        download(REMOTE, remote, null);
        download("http://localhost:8089/other.mp3", other, null);
        // Once live has started, remote and other are still queued behind it when the cancels
        // arrive.
        waitFor("live DOWNLOADING");

        // The queued download is cancelled first, then the running one; other.mp3 is never
        // cancelled and must still finish.
        cancel(REMOTE);
        cancel("http://localhost:8089/live");
        waitFor("other.mp3 DOWNLOADED");
        host.runUntilIdle();

        // The running download reports CANCELLED exactly once.
        assertEquals(got.toString(), 1, got.stream().filter(s -> s.startsWith("live CANCELLED")).count());
        // The queued download's only broadcast is CANCELLED: it never reports DOWNLOADING.
        assertEquals("[remote.mp3 CANCELLED]", got.stream().filter(s -> s.startsWith("remote.mp3")).toList().toString());
        assertEquals("other.mp3 DOWNLOADED", got.get(got.size() - 1));
        assertFalse(got.toString(), got.toString().contains("ERROR"));
        // A cancelled download leaves no file behind, whether it was running or only queued.
        assertFalse(live.exists());
        assertFalse(remote.exists());
        assertTrue(other.exists());
    }
}
