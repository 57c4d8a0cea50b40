/*
 * Runs playlist load, expand and save jobs one intent at a time on the IntentService worker
 * thread, and reports each outcome as a local broadcast. Each step records a PlaylistStatus both
 * in a volatile field and in private shared preferences, so other components can query it through
 * the static readStatus helpers without holding a reference to the service. The loaded or expanded
 * playlist is kept in a static field that outlives each service instance. A cancel intent is
 * intercepted in onStartCommand on the main thread, so it can flag the loader or expander that
 * onHandleIntent is running at that moment. An expand needs a playlist already set as current,
 * usually by an earlier load.
 */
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

public class Audioplayer_1592013427_3c0dc7820e_PlaylistManager extends IntentService
{
    /**
     * Prefix for the intent actions this service accepts; each action constant below appends a
     * suffix to it.
     */
    private static final String ACTION_PREFIX = "com.mivorio.dev800077.app987397.Audioplayer_1592013427_3c0dc7820e.PlaylistManager.";

    /**
     * Prefix for the extra keys; incoming intents and outgoing broadcasts share the same keys.
     */
    private static final String KEY_PREFIX = "com.mivorio.dev800077.app987397.PlaylistManager.";

    private static final String BROADCAST_PREFIX = "com.mivorio.dev800077.app987397.Audioplayer_1592013427_3c0dc7820e.PlaylistManager.broadcast.";

    static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    static final String EXTRA_FILENAME = KEY_PREFIX + "extra.FILENAME";
    /**
     * Read with a default of one day when the extra is absent, so callers must pass 0 explicitly
     * to skip the age check.
     */
    static final String EXTRA_MAX_AGE_MILLISECS = KEY_PREFIX + "extra.MAX_AGE_MILLISECS";
    private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";

    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String EXTRA_FILES_RES_ID = KEY_PREFIX + "extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = KEY_PREFIX + "extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = KEY_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = KEY_PREFIX + "extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = KEY_PREFIX + "extra.SAVE_AFTER_EXPANDING";
    private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";

    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";

    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

    private static final String EXTRA_STATUS = KEY_PREFIX + "extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = KEY_PREFIX + "extra.PLAYLIST_ID";

    /**
     * The prefix ends with a dot, so lastIndexOf finds that final dot and only it is dropped;
     * "…PlaylistManager." becomes "…PlaylistManager".
     */
    private static final String SHARED_PREFS_NAME = ACTION_PREFIX.substring(0, ACTION_PREFIX.lastIndexOf("."));
    private static final String STATUS_PREF = "STATUS";

    private LocalBroadcastManager broadcastManager;
    /**
     * Static, so it is shared by every instance and keeps its value after this service is
     * destroyed, for as long as the process lives.
     */
    private static Playlist currentPlaylist;
    /**
     * Written on the worker thread and read on the main thread in onStartCommand and onDestroy,
     * hence volatile.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a cancel request and never cleared, so LOAD and EXPAND intents handled later by
     * this same instance report cancellation.
     */
    private volatile boolean cancelled;
    /**
     * Held in a field so the main-thread cancel path can reach the job that is running; saves
     * replace it as well.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    public Audioplayer_1592013427_3c0dc7820e_PlaylistManager()
    {
        super("Audioplayer_1592013427_3c0dc7820e_PlaylistManager");
    }

    /**
     * Builds a load request that skips the age check, so any playlist that loads without failing
     * is accepted however old it is.
     */
    static Intent createLoadIntent(Context context, String filename)
    {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1592013427_3c0dc7820e_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // a max age of 0 disables the staleness check
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns the playlist only when loading succeeds and the age check passes; otherwise it
     * returns null with status STALE, ERROR_LOADING or NOT_FOUND, or with no status change if the
     * loader was cancelled, which the caller detects.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisec)
    {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null)
        {
            try
            {
                // Time is taken before loading. With a max age of 86,400,000 ms and a timestamp
                // two days old, age is 172,800,000, which is greater, so the result is STALE and
                // null.
                long time = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed())
                {
                    long age = time - loader.timestamp;
                    // A negative age, meaning a timestamp later than now, also counts as stale
                    // when the check is enabled.
                    if (maxAgeMillisec > 0 && (age < 0 || age > maxAgeMillisec))
                    {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else
                    {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // The audio service hears about the playlist before onHandleIntent stores
                        // it as current and broadcasts it.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
                else if (loader.hasFailed())
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException fileNotFoundEx)
            {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException ioEx)
            {
                ioEx.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Null playlist, null filename or an empty filename fails at once with ERROR_SAVING; otherwise
     * the playlist is wrapped in a loader and written, ending in SAVED or ERROR_SAVING with a
     * matching broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        if (playlist == null || filename == null || "".equals(filename))
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
        else
        {
            // SAVING is set before the write so that onStartCommand and onDestroy leave this
            // loader running and the save can finish.
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null)
            {
                try
                {
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                }
                catch (IOException ioEx)
                {
                    ioEx.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    /**
     * commit writes to preferences synchronously, so readStatus in another component sees the new
     * value as soon as this returns.
     */
    private void setStatus(PlaylistStatus newStatus)
    {
        status = newStatus;
        persistStatus(STATUS_PREF, newStatus);
    }

    /**
     * Returns UNKNOWN when nothing has been stored. The value survives the service, so after a job
     * ends it shows that job's final status, such as SAVED or ERROR_LOADING.
     */
    static PlaylistStatus readStatus(ContextWrapper context)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
        if (prefs != null && prefs.contains(STATUS_PREF))
        {
            // The stored string must be the name of a PlaylistStatus constant, because valueOf
            // rejects any other value.
            status = PlaylistStatus.valueOf(prefs.getString(STATUS_PREF, PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    public static String getActionPrefix()
    {
        return ACTION_PREFIX;
    }

    /**
     * The status is read when the broadcast is sent, so callers set the failure status first;
     * filename and playlist id are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId)
    {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
        {
            broadcast.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null)
        {
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(broadcast);
    }

    private void broadcastPlaylistSaved(String filename)
    {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcast);
    }

    static void setCurrentPlaylist(Playlist playlist)
    {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    /**
     * Like the two helpers below, this reads the persisted status, so it works from any context,
     * including when the service is not running.
     */
    static boolean isExpanding(ContextWrapper context)
    {
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Every broadcast goes through this manager, which is created here before any intent is
        // handled.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        // A running save is never cancelled on shutdown, so a partly written playlist file is not
        // left behind; a pending or running load is.
        if (status != PlaylistStatus.SAVING)
        {
            if (loader != null && (loader.isRunning() || loader.isPending()))
            {
                loader.cancelMode = Playlist.PlaylistLoader.CancelMode.CANCEL;
            }
        }
        // An expander that is still pending or running is cancelled whatever the status.
        if (expander != null && (expander.isRunning() || expander.isPending()))
        {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // Runs on the worker thread; queued intents are handled one after another, never
        // concurrently.
        if (intent != null)
        {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action))
            {
                // LOADING is set before the filename is checked, so isLoadingOrExpanding reports
                // true for the whole request.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // One day, applied only when the extra is absent.
                long maxAgeMillisec = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
                if (filename == null || "".equals(filename))
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
                else
                {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillisec);
                    // Cancellation takes priority over any result and replaces the status
                    // loadPlaylist set with CANCELLED_LOADING.
                    if (cancelled ||
                            (loader != null && loader.isCancelled())
                            || (expander != null && expander.isCancelled())
                            )
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (playlist != null)
                    {
                        if (playlist != null)
                        {
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // The playlist becomes current before the broadcast is sent, so
                            // receivers that call getCurrentPlaylist see it.
                            setCurrentPlaylist(playlist);
                            broadcast.putExtra(EXTRA_FILENAME, filename);
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(broadcast);
                        }
                    }
                    else
                    {
                        Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // Carries the status loadPlaylist left, for example STALE or NOT_FOUND, so
                        // receivers can tell why nothing was loaded.
                        broadcast.putExtra(EXTRA_STATUS, status.name());
                        broadcast.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(broadcast);
                    }
                }
            }
            else if (ACTION_EXPAND.equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion works on the current playlist, which an earlier load or expand must
                // have set.
                Playlist playlist = currentPlaylist;
                if (playlist != null)
                {
                    String playlistId = playlist.id;
                    Playlist expandedPlaylist = null;
                    // A missing resource id extra defaults to 0 here.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Only an empty filename turns saving off; a null filename with the flag set
                    // still gives true, and savePlaylist then reports ERROR_SAVING.
                    boolean saveAfterExpanding = (! "".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

                    // A cancel that arrived before this point stops the request before any
                    // resources are read.
                    if (cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    }
                    else
                    {
                        if (playlist != null)
                        {
                            Resources res = getResources();
                            if (res != null)
                            {
                                expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                                if (expander != null)
                                {
                                    String[] files = res.getStringArray(filesResId);
                                    String[] titles = res.getStringArray(titlesResId);
                                    String[] descriptions = res.getStringArray(descriptionsResId);
                                    String[] trackTypeStrings = res.getStringArray(trackTypesResId);
                                    // Metadata not passed to the constructor is copied over so the
                                    // expanded playlist keeps it.
                                    expander.author = playlist.author;
                                    expander.link = playlist.link;
                                    expander.description = playlist.description;
                                    expander.imageUrl = playlist.imageUrl;
                                    expandedPlaylist = expander.expand(files, titles, descriptions, trackTypeStrings).build();
                                }
                            }
                        }
                    }

                    // A cancel that arrived during expand wins over any result that was built.
                    if (expander != null && expander.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if (expandedPlaylist != null)
                    {
                        setStatus(PlaylistStatus.EXPANDED);
                        // The audio service is told about the expanded playlist before it becomes
                        // current and is broadcast.
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        if (expandedPlaylist != null)
                        {
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            setCurrentPlaylist(expandedPlaylist);
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            broadcastManager.sendBroadcast(broadcast);
                        }

                        // The save runs in the same request, so status goes EXPANDED, then SAVING,
                        // then SAVED or ERROR_SAVING, and a second broadcast follows.
                        if (saveAfterExpanding)
                        {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    }
                    else
                    {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else
                {
                    // There was no current playlist, so the error broadcast carries neither a
                    // filename nor an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action))
            {
                // Saves whatever playlist is current; with none, savePlaylist turns this into
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            }
            else if (ACTION_CANCEL.equals(action))
            {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Stores the enum name, which readStatus turns back into a constant with valueOf.
     */
    private void persistStatus(String key, PlaylistStatus status)
    {
        SharedPreferences prefs = getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Runs on the main thread as each intent arrives, before it is queued, so a cancel can act
     * while onHandleIntent is still busy with an earlier job.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action))
            {
                cancelled = true;
                // The loader is left alone while a save is running, matching onDestroy.
                if (loader != null && status != PlaylistStatus.SAVING)
                {
                    loader.cancelMode = Playlist.PlaylistLoader.CancelMode.CANCEL;
                }
                if (expander != null)
                {
                    expander.cancel();
                }
                // Asks the system to stop the service; the resulting onDestroy checks the loader
                // and expander again.
                stopSelf();
            }
        }
        // The cancel intent is still handed on, so it also reaches onHandleIntent, where its
        // branch does nothing.
        return super.onStartCommand(intent, flags, startId);
    }
}
