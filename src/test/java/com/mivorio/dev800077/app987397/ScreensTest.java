/*
 * Drives both player screens under Robolectric, once per screen class, through row taps,
 * long-press context menus, options-menu clicks and the results Android would deliver. Each test
 * starts a loopback server for the remote track, the playlists and an endless live stream, then a
 * Host, and launches the screen with launch(). The helpers read rows, menus, toasts, started
 * intents and MediaStore rows back for the assertions. Resources are looked up by the screen's
 * simple class name plus a suffix, so both screens share one set of tests. Permission and app-op
 * state is set before launch. The server is closed in tearDown, or earlier when a test needs
 * remote fetches to fail.
 */
package com.mivorio.dev800077.app987397;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Both screens' list, context-menu and options-menu jobs, driven as a user would. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ScreensTest {
    /**
     * The storage permission that is asked for before a sound file is copied; tests grant it on
     * the application's shadow.
     */
    private static final String STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    /**
     * Prefix of the local broadcast actions the ringtone service sends; the receiver below strips
     * it to keep only "RINGTONE_SET" or "ERROR".
     */
    private static final String RINGTONE = "com.mivorio.dev800077.app987397.SetRingtoneService.";

    @Parameters(name = "{0}")
    public static List<Object[]> screens() {
        // Each inner array is one run's constructor argument; the {0} name puts the screen class
        // into each test's name.
        return Arrays.asList(new Object[][] {{Audioplayer_1592014278_cf4a91d5dd.class}, {Audioplayer_1593080815_f8c65994da.class}});
    }

    private final Class<? extends Activity> screen;
    private TestServer server;
    private Host host;
    /**
     * Null until launch(); canWriteSettings relies on that to choose which context's AppOpsManager
     * to set.
     */
    private Activity activity;

    public ScreensTest(Class<? extends Activity> screen) {
        this.screen = screen;
    }

    @Before
    public void setUp() throws IOException {
        server = TestServer.start();
        // Port 8089 and these paths match the remote entries of the screens' track arrays; the
        // remote track carries the bytes of tone_d.mp3, so a copy of it can be compared byte for
        // byte.
        server.serve("/remote.mp3", asset("tone_d.mp3"), "audio/mpeg");
        // Both playlist formats point at the same endless /live stream.
        server.serve("/radio.m3u", "http://localhost:8089/live\n".getBytes(), "audio/x-mpegurl");
        server.serve("/radio.pls", "[playlist]\nFile1=http://localhost:8089/live\n".getBytes(), "audio/x-scpls");
        // A null body makes /live an endless stream, which can be played but not copied.
        server.serve("/live", null, "audio/mpeg");
        host = Host.start();
        // Mounted storage lets the sound copies be written; setAsSoundRefusesWhatItCannotSet
        // switches it to removed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        host.finish();
        server.close();
    }

    @Test
    public void opensWithItsTitleTintedControlsAndRows() {
        launch();
        assertEquals(string("_activity_title"), activity.getActionBar().getTitle().toString());
        // Up leads from screen B to screen A, its parent; screen A has none.
        assertEquals(screen == Audioplayer_1593080815_f8c65994da.class,
                (activity.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // The controls take the toolbar's colour and its theme's text colour.
        assertEquals(0xFF3F51B5, ((ColorDrawable) view(R.id.music_controls).getBackground()).getColor());
        // The play icon is tinted opaque white with SRC_IN, so only its shape keeps showing.
        assertEquals(new PorterDuffColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_IN), ((ImageView) view(R.id.play)).getColorFilter());
        String[] titles = titles();
        // Only the first three rows are checked; row(i) reads the RecyclerView's laid-out
        // children.
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], ((TextView) row(i).findViewById(R.id.row_title)).getText().toString());
        }
    }

    @Test
    public void longPressOffersTheScreensEntriesThenTheCacheAndPlaybackEntries() {
        launch();
        // Row 2's menu starts with group 6 and groups 1 to 4, then ends with 11, 12 and 14.
        assertEquals(Arrays.asList(6, 1, 2, 3, 4, 11, 12, 14), groups(longPress(2)));
        // Once row 0 has been tapped and queued work has run, its menu ends with groups 15 to 18
        // instead of 11, 12 and 14.
        row(0).performClick();
        host.runUntilIdle();
        assertEquals(Arrays.asList(6, 1, 2, 3, 4, 15, 16, 17, 18), groups(longPress(0)));
        // Without telephony there is no ringtone entry.
        shadowOf(activity.getSystemService(TelephonyManager.class)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        assertEquals(Arrays.asList(6, 2, 3, 4, 14), groups(longPress(1)));
    }

    @Test
    public void setAsRingtoneAsksForWriteSettingsAndStorageThenMakesTheCopyTheDefault() throws IOException {
        // Write-settings is denied before launch, so picking the ringtone entry must first ask for
        // it.
        canWriteSettings(false);
        launch();
        // Group 1 is the ringtone entry; the screen answers with a dialog whose positive button
        // leads on.
        pick(longPress(0), 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.runUntilIdle();
        // The positive button starts the system write-settings screen for a result.
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("android.settings.action.MANAGE_WRITE_SETTINGS", settings.getAction());
        // The app-op is allowed before the result is delivered, as a user who switched it on would
        // have done; the screen then asks for storage.
        canWriteSettings(true);
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        assertArrayEquals(new String[] {STORAGE}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        // A grant result of 0 is PackageManager.PERMISSION_GRANTED; the request code is echoed
        // back from the screen's own request.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, new String[] {STORAGE}, new int[] {0});
        host.runUntilIdle();
        // asset(0) gives row 0's file name from the track-files array, and asset(String) then
        // reads its bytes for the comparison.
        assertDefault(RingtoneManager.TYPE_RINGTONE, Environment.DIRECTORY_RINGTONES, titles()[0], asset(asset(0)));
    }

    @Test
    public void notificationAndAlarmSoundsCopyRemoteAndAssetTracksAndReportTheResult() throws IOException {
        grantAll();
        launch();
        List<String> reports = new ArrayList<>();
        // The filter lists both result actions and the default category, so the service's
        // broadcasts are expected to match it.
        IntentFilter filter = new IntentFilter(RINGTONE + "RINGTONE_SET");
        filter.addAction(RINGTONE + "ERROR");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Strips the prefix, so an action ending in "SetRingtoneService.ERROR" is stored
                // as "ERROR".
                reports.add(intent.getAction().substring(RINGTONE.length()));
            }
        }, filter);
        // Group 2 on the remote row sets the notification sound from a downloaded copy of
        // /remote.mp3.
        pick(longPress(2), 2);
        host.runUntilIdle();
        assertDefault(RingtoneManager.TYPE_NOTIFICATION, Environment.DIRECTORY_NOTIFICATIONS, titles()[2], asset("tone_d.mp3"));
        // Group 3 on row 1 sets the alarm sound from that row's asset file.
        pick(longPress(1), 3);
        host.runUntilIdle();
        assertDefault(RingtoneManager.TYPE_ALARM, Environment.DIRECTORY_ALARMS, titles()[1], asset(asset(1)));
        // A remote file that cannot be fetched leaves the default sound as it was.
        Uri notification = RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_NOTIFICATION);
        // Closing the server makes the next download of /remote.mp3 fail.
        server.close();
        pick(longPress(2), 2);
        host.runUntilIdle();
        assertEquals(notification, RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_NOTIFICATION));
        // Two successes and then the failed download, in the order they happened.
        assertEquals(Arrays.asList("RINGTONE_SET", "RINGTONE_SET", "ERROR"), reports);
    }

    @Test
    public void setAsSoundRefusesWhatItCannotSet() {
        grantAll();
        launch();
        // Row 3 is the live stream, which is refused before any copy starts.
        pick(longPress(3), 2);
        assertEquals("A live stream can't be set as notification sound.", ShadowToast.getTextOfLatestToast());
        // Track index 99 matches no row, so the screen cannot find the item.
        activity.onContextItemSelected(entry(2, 99));
        assertEquals(activity.getString(R.string.error_could_not_get_selected_item), ShadowToast.getTextOfLatestToast());
        shadowOf(activity.getSystemService(TelephonyManager.class)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        // Group 1 with the phone type set to none gives the Wi-Fi message.
        activity.onContextItemSelected(entry(1, 0));
        assertEquals(activity.getString(R.string.unable_to_set_ringtone_on_wifi), ShadowToast.getTextOfLatestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        activity.onContextItemSelected(entry(3, 0));
        assertEquals("No storage to save the alarm sound.", ShadowToast.getTextOfLatestToast());
        // Queued work is run first, so the check below also covers inserts the refused requests
        // might have queued.
        host.runUntilIdle();
        // None of the refused requests wrote a MediaStore row.
        assertTrue(shadowOf(activity.getContentResolver()).getInsertStatements().isEmpty());
    }

    @Test
    public void withNoPlaylistYetTheMenuJobsSaySo() {
        grantAll();
        // A screen whose manager is still loading waits for the list that it will send.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.mivorio.dev800077.app987397." + screen.getSimpleName() + ".PlaylistManager", 0)
                .edit().putString("STATUS", "LOADING").commit();
        launch();
        // Both the notification entry (group 2) and share (group 4) answer with the no-playlist
        // toast while no list has arrived.
        activity.onContextItemSelected(entry(2, 0));
        assertEquals(activity.getString(R.string.error_no_playlist), ShadowToast.getTextOfLatestToast());
        activity.onContextItemSelected(entry(4, 0));
        assertEquals(activity.getString(R.string.error_no_playlist), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareTrackSendsItsListeningText() {
        launch();
        // Group 4 is share; its text joins "Listening to", the row's title and its URL.
        pick(longPress(2), 4);
        assertEquals("Listening to Remote tone http://localhost:8089/remote.mp3", sent());
    }

    @Test
    public void optionsMenuSharesWhatIsPlayingGoesToItAndStops() {
        launch();
        // With nothing playing, going to the current track only shows a toast.
        shadowOf(activity).clickMenuItem(R.id.goto_current_track);
        assertEquals(activity.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
        // Cleared so that the later assertNull sees only toasts raised after this point.
        ShadowToast.reset();
        row(2).performClick();
        host.runUntilIdle();
        AudioService service = host.service(AudioService.class);
        assertTrue(service.isPlaying());
        shadowOf(activity).clickMenuItem(R.id.share);
        // The shared text uses the service's now-playing text rather than the row title.
        assertEquals("Listening to " + service.getNowPlayingText() + " http://localhost:8089/remote.mp3", sent());
        shadowOf(activity).clickMenuItem(R.id.goto_current_track);
        // With a track playing, going to it raises no toast.
        assertNull(ShadowToast.getLatestToast());
        shadowOf(activity).clickMenuItem(R.id.stop);
        host.runUntilIdle();
        // Stop is checked on the service only after queued work has run.
        assertTrue(service.isStopped());
    }

    // ---- helpers ----

    private void launch() {
        // Stores the screen in the field every helper reads; call it after any permission or
        // preference set-up.
        activity = host.launch(screen, null);
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private View row(int index) {
        // getChildAt counts laid-out children, so the index is a row's list position only while
        // the list is scrolled to its top.
        return ((RecyclerView) view(R.id.recycler)).getChildAt(index);
    }

    private String string(String suffix) {
        // Looks up a string resource named by the screen's simple class name plus the suffix, e.g.
        // the name plus "_activity_title".
        return activity.getString(activity.getResources().getIdentifier(screen.getSimpleName() + suffix, "string", activity.getPackageName()));
    }

    private String[] titles() {
        // Each screen keeps its own titles array, named after its class.
        return activity.getResources().getStringArray(activity.getResources().getIdentifier(screen.getSimpleName() + "_track_titles", "array", activity.getPackageName()));
    }

    private String asset(int index) {
        // The file name at that index in the screen's track-files array; asset(String) reads it
        // from assets/audio.
        return activity.getResources().getStringArray(activity.getResources().getIdentifier(screen.getSimpleName() + "_track_files", "array", activity.getPackageName()))[index];
    }

    /** Long-presses the row; returns the entries of the context menu that opens. */
    private List<MenuItem> longPress(int index) {
        // performLongClick returns true only if the long press was handled, here by opening the
        // context menu.
        assertTrue(row(index).performLongClick());
        // The context menu is read as the latest AlertDialog's list, whose adapter items are the
        // menu entries.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<MenuItem> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            items.add((MenuItem) list.getAdapter().getItem(i));
        }
        return items;
    }

    private static List<Integer> groups(List<MenuItem> items) {
        List<Integer> groups = new ArrayList<>();
        for (MenuItem item : items) {
            groups.add(item.getGroupId());
        }
        return groups;
    }

    /** Picks the entry of the group from the open context menu. */
    private void pick(List<MenuItem> items, int group) {
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // indexOf gives the first entry of that group, and that position is clicked in the dialog
        // that is open now, so the items must come from it.
        shadowOf(list).performItemClick(groups(items).indexOf(group));
    }

    /** A context-menu entry that no row offers. */
    private MenuItem entry(int group, int track) {
        // Built outside any row, so the group picks the menu job and the item id is the track
        // index; the empty title is never shown.
        return new ContextMenuBuilder(activity).add(group, track, 0, "");
    }

    private void canWriteSettings(boolean allowed) {
        // Before launch there is no activity, so the application's AppOpsManager is set instead;
        // both use the app's own uid and package.
        shadowOf(activity != null ? activity.getSystemService(AppOpsManager.class) : RuntimeEnvironment.getApplication().getSystemService(AppOpsManager.class))
                .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, android.os.Process.myUid(), RuntimeEnvironment.getApplication().getPackageName(),
                        allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    private void grantAll() {
        canWriteSettings(true);
        // Grants storage on the application, so the screen's permission check passes without a
        // request dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
    }

    private String sent() {
        // Takes the next started activity off the queue, so each call reads a different intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        return intent.getStringExtra(Intent.EXTRA_TEXT);
    }

    /** The default sound of the type is the MediaStore entry of a copy of the track in the folder. */
    private void assertDefault(int type, String folder, String title, byte[] content) throws IOException {
        // Chooses the MediaStore flag column for the sound type, e.g. TYPE_ALARM checks IS_ALARM;
        // any other type checks IS_RINGTONE.
        String flag = type == RingtoneManager.TYPE_ALARM ? MediaStore.Audio.AudioColumns.IS_ALARM
                : type == RingtoneManager.TYPE_NOTIFICATION ? MediaStore.Audio.AudioColumns.IS_NOTIFICATION : MediaStore.Audio.AudioColumns.IS_RINGTONE;
        Uri uri = RingtoneManager.getActualDefaultRingtoneUri(activity, type);
        // The columns are read by position: file path, title, then the flag.
        try (Cursor cursor = activity.getContentResolver().query(uri, new String[] {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.TITLE, flag}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            File file = new File(cursor.getString(0));
            // The copy must sit directly in the folder for its type under external storage.
            assertEquals(new File(Environment.getExternalStorageDirectory(), folder), file.getParentFile());
            assertArrayEquals(content, Files.readAllBytes(file.toPath()));
            assertEquals(title, cursor.getString(1));
            // The flag column is 1 when the row is marked for that use.
            assertEquals(1, cursor.getInt(2));
        }
    }

    private static byte[] asset(String name) throws IOException {
        // Resolved against the working directory, so the tests run from the project root.
        return Files.readAllBytes(Paths.get("assets/audio", name));
    }
}
