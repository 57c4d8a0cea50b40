package com.mivorio.dev800077.app987397;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Loads, expands and saves playlists.
 * Usage: create an intent with createLoadIntent(...) and pass it to startService.
 */
public class Audioplayer_1593080815_f8c65994da_PlaylistManager extends IntentService {

    /** All extras and actions belong to this package */
    protected static final String PACKAGE_NAME = "com.mivorio.dev800077.app987397";

    /** Prefix of the actions, broadcasts and preferences of this service */
    protected static final String COMPONENT_NAME = PACKAGE_NAME + ".Audioplayer_1593080815_f8c65994da.PlaylistManager";

    /** Preference file to save our status to */
    protected static final String PREFERENCES_FILENAME = COMPONENT_NAME;
    /** Preference key holding the status */
    protected static final String KEY_STATUS = "STATUS";
    /** 1 day in milliseconds */
    protected static final long DEFAULT_MAX_PLAYLIST_AGE_MILLISECS = DateUtils.DAY_IN_MILLIS;

    /** The status of the playlist. */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /** Set once a cancel request has been received */
    private volatile boolean cancelled;

    /** Stopped by a cancel request */
    private volatile Playlist.PlaylistLoader loader;

    /** Stopped by a cancel request */
    private volatile Playlist.PlaylistExpander expander;

    /** Broadcast intents to the UI */
    private LocalBroadcastManager broadcastManager;

    /**
     * Create an intent to load the playlist.
     * @param context The calling context.
     * @param filename Name of the playlist file.
     * @return An intent to pass to startService.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD_PLAYLIST, null, context, Audioplayer_1593080815_f8c65994da_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 tells loadPlaylist to accept a saved playlist of any age. Without this
        // extra, the one-day default would apply.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    public static final String EXTRA_MAX_AGE_MILLISECS = PACKAGE_NAME + ".PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_PLAYLIST_ID = PACKAGE_NAME + ".PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_FILES_RES_ID = PACKAGE_NAME + ".PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = PACKAGE_NAME + ".PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = PACKAGE_NAME + ".PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = PACKAGE_NAME + ".PlaylistManager.extra.TRACK_TYPES_RES_ID";
    protected static final String EXTRA_STATUS = PACKAGE_NAME + ".PlaylistManager.extra.STATUS";
    protected static final String EXTRA_FILENAME = PACKAGE_NAME + ".PlaylistManager.extra.FILENAME";
    protected static final String ACTION_LOAD_PLAYLIST = COMPONENT_NAME + ".action.LOAD";
    protected static final String ACTION_SAVE_PLAYLIST = COMPONENT_NAME + ".action.SAVE";
    protected static final String ACTION_CANCEL_PLAYLIST_ACTION = COMPONENT_NAME + ".action.CANCEL";

    protected static final String BROADCAST_INTENT_PREFIX = COMPONENT_NAME + ".broadcast.";
    protected static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_INTENT_PREFIX + "PLAYLIST_LOADED";
    protected static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_INTENT_PREFIX + "PLAYLIST_NOT_LOADED";
    protected static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_INTENT_PREFIX + "PLAYLIST_EXPANDED";
    protected static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_INTENT_PREFIX + "PLAYLIST_SAVED";
    protected static final String BROADCAST_ERROR = BROADCAST_INTENT_PREFIX + "ERROR";

    /** Shared between all instances so that any activity component can access it. */
    private static Playlist currentPlaylist;

    /**
     * Keys built from this prefix share the component namespace used for actions and broadcasts.
     */
    public static String getKeyPrefix() { return COMPONENT_NAME + "."; }

    /**
     * Write the status to a key.
     * @param statusKey Keyname to write to.
     * @param newStatus The value to write.
     */
    private void writeStatus(String statusKey, PlaylistStatus newStatus) {
        // commit writes synchronously, so the status is on disk before any broadcast that follows
        // it is sent.
        SharedPreferences preferences = getSharedPreferences(PREFERENCES_FILENAME, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(statusKey, newStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * The playlist status. This is also written as a shared preference so it can be read by other components.
     * @param newStatus The new status.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        writeStatus(KEY_STATUS, newStatus);
    }

    /**
     * Reads the status from shared preferences.
     * @param context Context used to open the preferences.
     * @return The status.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        // UNKNOWN is returned when no status has been written yet.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_FILENAME, Context.MODE_PRIVATE);
        if (preferences != null && preferences.contains(KEY_STATUS)) {
            status = PlaylistStatus.valueOf(preferences.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    /** The default constructor just passes it to the superclass. */
    public Audioplayer_1593080815_f8c65994da_PlaylistManager() {
        super("Audioplayer_1593080815_f8c65994da_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A running save is left alone when the service is destroyed. Only a load that is running
        // or pending is marked for cancellation.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isRunning() || (loader.isPending()))) {
            loader.cancelMode = Playlist.PlaylistLoader.CancelMode.CANCEL;
        }

        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Cancel is handled here, not in onHandleIntent, because IntentService queues intents and
        // runs them one at a time. Waiting in that queue would let a cancel arrive only after the
        // load or expand it targets had finished.
        if (intent != null && ACTION_CANCEL_PLAYLIST_ACTION.equals(intent.getAction())) {
            cancelled = true;
            if (loader != null && status != PlaylistStatus.SAVING) {
                loader.cancelMode = Playlist.PlaylistLoader.CancelMode.CANCEL;
            }
            if (expander != null) {
                expander.cancel();
            }
            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD_PLAYLIST.equals(action)) {
                // The status is written to shared preferences at each step, so other components
                // can poll it through readStatus without binding to this service.
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Max age comes from the intent; the default max age is 1 day.
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_PLAYLIST_AGE_MILLISECS);
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAge);
                    // A cancel request from onStartCommand, or a loader or expander that was
                    // cancelled, discards the loaded result; execution then falls through to
                    // record CANCELLED_LOADING and send the error broadcast.
                    if (!cancelled && ((loader == null || !loader.isCancelled()) && (expander == null || !expander.isCancelled()))) {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The shared playlist is set before the broadcast, so receivers
                                // that call getCurrentPlaylist see the new playlist.
                                currentPlaylist = playlist;
                                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                broadcastManager.sendBroadcast(broadcastIntent);
                            }
                        } else {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }

                        return;
                    }

                    // This point is reached only when the load was cancelled. Empty or null
                    // filenames take the else branch instead.
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }

                // Both the cancelled path and the bad-filename path end here. The broadcast
                // carries whichever status was just set.
                sendErrorBroadcast(filename, null);
            } else if (ACTION_EXPAND_PLAYLIST.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                Playlist playlist = currentPlaylist;
                if (playlist != null) {
                    String playlistId = playlist.id;

                    Playlist result = null;
                    int filesResID = 0;
                    int titlesResID = 0;
                    int descriptionsResID = 0;
                    int trackTypesResID = 0;
                    String playlistFilename = "";
                    boolean savePlaylist = false;

                    filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    descriptionsResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    trackTypesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving after expanding needs a non-empty filename as well as the flag. A
                    // null filename passes this test, but savePlaylist then rejects it and reports
                    // ERROR_SAVING.
                    savePlaylist = !"".equals(playlistFilename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendErrorBroadcast(null, playlist.id);
                        return;
                    } else if (playlist != null) {

                        Resources resources = getResources();
                        if (resources != null) {
                            expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                            if (expander != null) {
                                String[] files = resources.getStringArray(filesResID);
                                String[] titles = resources.getStringArray(titlesResID);
                                String[] descriptions = resources.getStringArray(descriptionsResID);
                                String[] trackTypes = resources.getStringArray(trackTypesResID);

                                expander.link = playlist.link;
                                expander.author = playlist.author;
                                expander.description = playlist.description;
                                expander.imageUrl = playlist.imageUrl;

                                result = expander.expand(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    // This check comes before the result check, so a cancelled expansion reports
                    // CANCELLED_EXPANDING even if build still returned a playlist.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendErrorBroadcast(null, playlistId);
                        return;
                    }

                    if (result != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        AudioService.onPlaylistExpanded(result);

                        if (result != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The shared playlist is replaced only after a successful expansion. A
                            // failed or cancelled expansion keeps the previously loaded playlist.
                            currentPlaylist = result;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, result.id);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }

                        if (savePlaylist) {
                            savePlaylist(result, playlistFilename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        sendErrorBroadcast(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendErrorBroadcast(null, null);
                }
            } else if (ACTION_SAVE_PLAYLIST.equals(action)) {
                setStatus(PlaylistStatus.SAVING);

                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL_PLAYLIST_ACTION.equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    public static final String EXTRA_SAVE_AFTER_EXPANDING = PACKAGE_NAME + ".PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    protected static final String ACTION_EXPAND_PLAYLIST = COMPONENT_NAME + ".action.EXPAND";

    /**
     * Load the playlist from a file.
     * @param filename The filename to load.
     * @param maxAgeMillisecs The maximum age in millisecs of the saved playlist.
     *                        0 or less accepts a playlist of any age.
     * @return The playlist, or null if it is stale, missing or could not be read.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist result = null;

        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The time is taken before loading, so time spent reading the file is not counted
                // toward the playlist's age.
                long now = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    long age = now - loader.timestamp;
                    // A max age of 0 or less accepts any saved playlist. Otherwise the save time
                    // must not be in the future, and it must be no older than the limit. For
                    // example, with a limit of 86400000 and a save 90000000 ms ago, the status
                    // becomes STALE and the method returns null.
                    if (maxAgeMillisecs <= 0 || (age >= 0 && age <= maxAgeMillisecs)) {
                        result = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);

                        AudioService.onPlaylistLoaded(result);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return result;
    }

    /**
     * Save a playlist.
     * @param playlist Playlist to save. If null, nothing will be written and an error will be passed to the broadcaster.
     * @param filename Filename to save to. If null, empty, or inaccessible, an error will be passed to the broadcaster.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);

            // Get this playlist's loader.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }

            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                sendPlaylistSavedBroadcast(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Reached for a null playlist, a null or empty filename, or a failed write.
        setStatus(PlaylistStatus.ERROR_SAVING);
        sendErrorBroadcast(filename, null);
    }

    /**
     * Send a broadcast with the current status to let the UI know an action failed.
     * @param filename A filename, or null.
     * @param playlistId A playlist id, or null.
     */
    private void sendErrorBroadcast(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Receivers read the failure reason from the status name, since one action covers every
        // kind of error.
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Send a broadcast to let the UI know the playlist has been saved.
     * @param filename A filename.
     */
    private void sendPlaylistSavedBroadcast(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    static Playlist getCurrentPlaylist() { return currentPlaylist; }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        // EXPANDING is counted as loading too, so callers waiting for a usable playlist also wait
        // through expansion.
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

}
