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
 * IntentService runs each request one at a time on a worker thread, while onStartCommand and
 * onDestroy run on the main thread; the volatile fields below are shared between those threads.
 */
public class Audioplayer_1592014278_cf4a91d5dd_PlaylistManager extends
        IntentService {
    /**
     * Set only by a CANCEL intent in onStartCommand and never cleared, so once set, every later
     * LOAD or EXPAND handled by this instance reports a cancellation.
     */
    private volatile boolean cancelled;

    private volatile Playlist.PlaylistLoader loader;

    private volatile Playlist.PlaylistExpander expander;

    /**
     * Mirrors the value persisted under the "STATUS" preference key; setStatus updates both
     * together.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Static, so the playlist survives between service instances and is shared with callers of
     * getCurrentPlaylist and setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;

    private LocalBroadcastManager broadcastManager;

    private static final String PREFS_NAME = "com.mivorio.dev800077.app987397.Audioplayer_1592014278_cf4a91d5dd.PlaylistManager";

    private static final String ACTION_LOAD = "com.mivorio.dev800077.app987397.Audioplayer_1592014278_cf4a91d5dd.PlaylistManager.action.LOAD";

    private static final String ACTION_EXPAND = "com.mivorio.dev800077.app987397.Audioplayer_1592014278_cf4a91d5dd.PlaylistManager.action.EXPAND";

    private static final String ACTION_SAVE = "com.mivorio.dev800077.app987397.Audioplayer_1592014278_cf4a91d5dd.PlaylistManager.action.SAVE";

    private static final String ACTION_CANCEL = "com.mivorio.dev800077.app987397.Audioplayer_1592014278_cf4a91d5dd.PlaylistManager.action.CANCEL";

    private static final String EXTRA_FILENAME = "com.mivorio.dev800077.app987397.PlaylistManager.extra.FILENAME";

    private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev800077.app987397.PlaylistManager.extra.MAX_AGE_MILLISECS";

    private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev800077.app987397.PlaylistManager.extra.FILES_RES_ID";

    private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev800077.app987397.PlaylistManager.extra.TITLES_RES_ID";

    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev800077.app987397.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev800077.app987397.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev800077.app987397.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    protected static final String EXTRA_STATUS = "com.mivorio.dev800077.app987397.PlaylistManager.extra.STATUS";

    protected static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev800077.app987397.PlaylistManager.extra.PLAYLIST_ID";

    public static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev800077.app987397.Audioplayer_1592014278_cf4a91d5dd.PlaylistManager.broadcast.PLAYLIST_LOADED";

    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev800077.app987397.Audioplayer_1592014278_cf4a91d5dd.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev800077.app987397.Audioplayer_1592014278_cf4a91d5dd.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    public static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev800077.app987397.Audioplayer_1592014278_cf4a91d5dd.PlaylistManager.broadcast.PLAYLIST_SAVED";

    public static final String BROADCAST_PLAYLIST_ERROR = "com.mivorio.dev800077.app987397.Audioplayer_1592014278_cf4a91d5dd.PlaylistManager.broadcast.ERROR";

    public Audioplayer_1592014278_cf4a91d5dd_PlaylistManager() {
        super("Audioplayer_1592014278_cf4a91d5dd_PlaylistManager");
    }

    /**
     * Creates an intent to load the playlist.
     * 
     * @param context
     *            The context to use for the intent
     * @param playlistFilename
     *            The playlist to load
     * @return The load intent
     */
    static Intent createLoadIntent(Context context, String playlistFilename) {
        // Supply the 'action to perform' and the custom class that does it.
        Intent intent = new Intent(ACTION_LOAD, null, context,
                Audioplayer_1592014278_cf4a91d5dd_PlaylistManager.class);

        // Add the playlist file to load to the intent.
        intent.putExtra(EXTRA_FILENAME, playlistFilename);

        // A maximum age of 0 disables the age check.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return intent;
    }

    /**
     * Loads a playlist from a local file.
     * 
     * @param playlistFile
     *            The playlist source
     * @param maxAgeMillis
     *            The maximum allowable age of the playlist file (0 or less
     *            disables the check)
     * @return The loaded playlist, or null
     */
    private Playlist loadPlaylist(String playlistFile, long maxAgeMillis) {
        Playlist playlist = null;
        PlaylistStatus status;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                long now = System.currentTimeMillis();

                // Try to load the local playlist
                loader.load(this, playlistFile);

                // Check for cancellation or failure
                if (loader.isCancelled() || loader.hasFailed()) {
                    // A failure is recorded as ERROR_LOADING; onHandleIntent then reports either a
                    // cancellation or a not-loaded broadcast.
                    if (loader.hasFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return null;
                }

                // Check playlist age
                long age = now - loader.timestamp;
                // A timestamp in the future (negative age) also counts as stale. For example, with
                // maxAgeMillis 86400000 (one day), a file stamped 90000000 ms ago is rejected.
                if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                    playlist = null;
                    status = PlaylistStatus.STALE;
                } else {
                    // Build a playlist from the loader
                    playlist = loader.getPlaylist(this);
                    // FRESH is persisted before AudioService is notified, so a status read during
                    // that callback already shows the load as done.
                    setStatus(PlaylistStatus.FRESH);

                    AudioService.onPlaylistLoaded(playlist);
                    return playlist;
                }
            } catch (FileNotFoundException fnfe) {
                status = PlaylistStatus.NOT_FOUND;
            } catch (IOException exception) {
                exception.printStackTrace();
                status = PlaylistStatus.ERROR_LOADING;
            }

            // Reached only on a stale file or an exception; a successful load has already
            // returned.
            setStatus(status);
        }

        return playlist;
    }

    /**
     * Reads the status of the playlist manager from shared preferences.
     * 
     * @param context
     *            The context to be used
     * @return The status retrieved from persistent memory
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
                MODE_PRIVATE);
        if (prefs != null) {
            // Load status
            if (prefs.contains("STATUS")) {
                // valueOf throws if the stored name is no longer a PlaylistStatus constant.
                status = PlaylistStatus.valueOf(prefs.getString("STATUS",
                        PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    /**
     * Return the common name prefix
     * 
     * @return the common name prefix
     */
    public static String getPrefix() {
        return "com.mivorio.dev800077.app987397.Audioplayer_1592014278_cf4a91d5dd.PlaylistManager.";
    }

    static void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1592014278_cf4a91d5dd_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * Saves a playlist to a local file.
     * 
     * @param playlist
     *            The playlist to save
     * @param filename
     *            The file to write
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // Validate parameters
        if (playlist == null || filename == null || "".equals(filename)) {
            // The error broadcast reads the status field, so the status must be set first.
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        // isSavingOrExpanding and onDestroy depend on SAVING being visible while the write is in
        // progress.
        setStatus(PlaylistStatus.SAVING);

        // Populate a playlist loader from the supplied playlist
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader == null)
            return;

        // Save it
        try {
            loader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastSaved(filename);
        } catch (IOException exception) {
            // Prepare to report the error
            exception.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
    }

    /**
     * Sets the status of the playlist manager.
     * 
     * @param status
     *            The status to set
     */
    private void setStatus(PlaylistStatus status) {
        // The field update comes first because broadcastError reads this.status, not the
        // preference.
        this.status = status;
        putStatus("STATUS", status);
    }

    /**
     * Broadcast event when a playlist has been saved
     */
    private void broadcastSaved(String filename) {
        // Broadcast an intent that the playlist has been saved
        Intent localIntent = new Intent();
        localIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);

        // Send the saved filename with the intent.
        localIntent.putExtra(EXTRA_FILENAME, filename);

        broadcastManager.sendBroadcast(localIntent);
    }

    /**
     * Stores a status preference
     * 
     * @param key
     *            The preference key
     * @param status
     *            The status to store
     */
    private void putStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME,
                MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so readStatus from another component sees the new
                // value as soon as this returns.
                editor.commit();
            }
        }
    }

    /**
     * Broadcast error event and send information about the error with the
     * broadcast.
     * 
     * @param playlistFilename
     *            The playlist file if known
     * @param playlistId
     *            The playlist id if known
     */
    private void broadcastError(String playlistFilename, String playlistId) {
        // Broadcast an intent signaling error
        Intent localIntent = new Intent();
        localIntent.setAction(BROADCAST_PLAYLIST_ERROR);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);

        // Add the status
        localIntent.putExtra(EXTRA_STATUS, status.name());

        // If the caller of this service supplied a filename, send it to the
        // intent.
        if (playlistFilename != null) {
            localIntent.putExtra(EXTRA_FILENAME, playlistFilename);
        }

        // If the playlist id is known, send it to the intent.
        if (playlistId != null) {
            localIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        broadcastManager.sendBroadcast(localIntent);
    }

    /**
     * Gets the current playlist
     * 
     * @return The current playlist
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns true if the playlist is being expanded
     * 
     * @param context
     *            The application's environment
     * @return True if the playlist is being expanded
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context).equals(PlaylistStatus.EXPANDING);
    }

    /**
     * Returns true if the playlist is being loaded or expanded
     * 
     * @param context
     *            The application's environment
     * @return True if the playlist is being loaded or expanded
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status.equals(PlaylistStatus.LOADING)
                || status.equals(PlaylistStatus.EXPANDING);
    }

    /**
     * Returns true if the playlist is being saved or expanded
     * 
     * @param context
     *            The application's environment
     * @return True if the playlist is being saved or expanded
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status.equals(PlaylistStatus.SAVING)
                || status.equals(PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Get local broadcaster
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Cancels the loader (unless saving) and the expander if they are still
     * pending or running.
     */
    @Override
    public void onDestroy() {
        // A save is left to finish so the file is not left half written; only loading is
        // cancelled.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null) {
                if (loader.isPending() || loader.isRunning()) {
                    loader.cancelMode = Playlist.PlaylistLoader.CancelMode.CANCEL;
                }
            }
        }
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    /**
     * Executes loading of a new playlist from a file, expanding the current
     * playlist from string array resources and saving a playlist to a file.
     * <p>
     * Loading a playlist retrieves a specified file and loads it into a Playlist
     * object.
     * </p>
     * <p>
     * Expanding a playlist uses the resource ids from the intent to populate a
     * new playlist with details of each media item.
     * </p>
     * <p>
     * Saving a playlist writes the current playlist to the specified file.
     * </p>
     * 
     * @param intent
     *            The service intent
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent can arrive when the system restarts the service.
        if (intent == null)
            return;

        // The intent action determines the function to carry out
        final String action = intent.getAction();

        // Load playlist from a file
        if (ACTION_LOAD.equals(action)) {
            // Indicate in the status that we are loading
            setStatus(PlaylistStatus.LOADING);

            // Get parameters for the load task
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Without the extra, a one-day age limit applies; createLoadIntent
            // always passes 0, which disables the check.
            long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                    DateUtils.DAY_IN_MILLIS);
            if (filename != null && !"".equals(filename)) {
                Playlist playlist = loadPlaylist(filename, maxAgeMillis);

                // Check for cancellation
                if (cancelled || (loader != null && loader.isCancelled())
                        || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else if (playlist != null) {
                    // Send intent to broadcast receiver to indicate that the
                    // playlist has been loaded
                    if (playlist != null) {
                        Intent localIntent = new Intent();
                        localIntent
                                .setAction(BROADCAST_PLAYLIST_LOADED);
                        localIntent.addCategory(Intent.CATEGORY_DEFAULT);

                        // Set the current playlist
                        currentPlaylist = playlist;
                        localIntent.putExtra(EXTRA_FILENAME, filename);
                        localIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

                        broadcastManager.sendBroadcast(localIntent);
                    }
                } else {
                    // Broadcast that the playlist could not be loaded, with
                    // the current status and the filename.
                    Intent localIntent = new Intent();
                    localIntent
                            .setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The status is the one loadPlaylist left, such as STALE, NOT_FOUND or
                    // ERROR_LOADING.
                    localIntent.putExtra(EXTRA_STATUS, status.name());
                    localIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcastManager.sendBroadcast(localIntent);
                }
            } else {
                // No filename was supplied
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
            }
        }
        // Expand the current playlist from string array resources
        else if (ACTION_EXPAND.equals(action)) {
            // Indicate in the status that we are expanding
            setStatus(PlaylistStatus.EXPANDING);
            Playlist playlist = null;
            String playlistId = null;

            // Critical dependencies
            Playlist expandingPlaylist = currentPlaylist;
            if (expandingPlaylist == null) {
                // There is no playlist to expand
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }

            // Grab the current playlist id
            playlistId = expandingPlaylist.id;

            // Get the string array resource ids from the intent
            int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            int descriptionsResId = intent.getIntExtra(
                    EXTRA_DESCRIPTIONS_RES_ID, 0);
            int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID,
                    0);

            // Get a playlist filename and the save after expanding flag
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // A null filename gives save == true when the flag is set; savePlaylist then rejects
            // it with ERROR_SAVING.
            boolean save = !"".equals(filename)
                    && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

            // Check for cancellation
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, expandingPlaylist.id);
                return;
            } else if (expandingPlaylist != null) {
                // Access to resources is also critical
                Resources resources = getResources();
                if (resources != null) {
                    // Instantiate the playlist expander that will expand the
                    // current playlist
                    expander = new Playlist.PlaylistExpander(expandingPlaylist.id,
                            expandingPlaylist.title);
                    if (expander != null) {
                        // Get the resources as string arrays
                        String[] filesArray = resources
                                .getStringArray(filesResId);
                        String[] titlesArray = resources
                                .getStringArray(titlesResId);
                        String[] descriptionsArray = resources
                                .getStringArray(descriptionsResId);
                        String[] trackTypesArray = resources
                                .getStringArray(trackTypesResId);

                        // Copy the sources from the current playlist
                        expander.author = expandingPlaylist.author;
                        expander.description = expandingPlaylist.description;
                        expander.link = expandingPlaylist.link;
                        expander.imageUrl = expandingPlaylist.imageUrl;

                        // Expand the new playlist from the string arrays
                        playlist = expander
                                .expand(filesArray, titlesArray, descriptionsArray,
                                        trackTypesArray).build();
                    }
                }
            }

            // Check for cancel
            if (expander != null && expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
            } else if (playlist != null) {
                setStatus(PlaylistStatus.EXPANDED);

                AudioService.onPlaylistExpanded(playlist);

                // Send intent to broadcast receiver to indicate playlist
                // expanded
                if (playlist != null) {
                    Intent localIntent = new Intent();
                    localIntent
                            .setAction(BROADCAST_PLAYLIST_EXPANDED);
                    localIntent.addCategory(Intent.CATEGORY_DEFAULT);

                    // Set the current playlist
                    currentPlaylist = playlist;
                    localIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    broadcastManager.sendBroadcast(localIntent);
                }

                // Save the playlist
                if (save) {
                    // Runs after the EXPANDED broadcast, so the status moves on to SAVING and then
                    // SAVED or ERROR_SAVING.
                    savePlaylist(playlist, filename);
                }
            } else {
                // Report that the expanding failed
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
            }
        }
        // Save playlist to file
        else if (ACTION_SAVE.equals(action)) {
            // Indicate in the status that we are saving
            setStatus(PlaylistStatus.SAVING);
            savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
        }
        else if (ACTION_CANCEL.equals(action)) {
            // Cancellation is handled in onStartCommand
        }
    }

    /**
     * Cancels the playlist manager.
     * 
     * @param intent
     *            The intent sent to the service
     * @param flags
     *            Additional data on flags
     * @param startId
     *            A unique id representing this request
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // The intent action determines the function to carry out
            final String action = intent.getAction();

            // Cancel the loader and the expander right away and stop the
            // service
            if (ACTION_CANCEL.equals(action)) {
                // The flags are set here on the main thread because onHandleIntent would only see
                // this request after the current one finishes.
                cancelled = true;
                if (loader != null && status != PlaylistStatus.SAVING) {
                    loader.cancelMode = Playlist.PlaylistLoader.CancelMode.CANCEL;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }

        // Passing the request to the superclass still queues it, so CANCEL also reaches
        // onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }
}
