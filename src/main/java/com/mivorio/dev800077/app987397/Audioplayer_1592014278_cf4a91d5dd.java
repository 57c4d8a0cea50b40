/*
 * Shows one playlist of audio tracks in a list with transport controls, a seek bar, time labels,
 * shuffle and repeat toggles, and a per-track context menu for sound settings, sharing, track info
 * and cache actions. In onStart the activity binds to AudioService for playback and
 * AudioCacheService for downloads, and registers four local broadcast receivers; onStop reverses
 * all of it. A playlist with expandable tracks is loaded or expanded by the playlist manager
 * service, whose broadcasts install the result, sync it with the player service and refresh the
 * adapter; any other playlist is built from resource arrays in onCreate. Shuffle and repeat
 * choices are stored in shared preferences and take precedence over the modes carried by a
 * playlist. Track info is fetched in a background task behind a progress dialog (id 3), and the
 * result is shown in an info dialog (id 2).
 */
package com.mivorio.dev800077.app987397;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mivorio.dev800077.app987397.AudioService.PlaybackState;
import com.mivorio.dev800077.app987397.CacheItem.CacheState;
import com.mivorio.dev800077.app987397.Playlist.AdvanceMode;
import com.mivorio.dev800077.app987397.Playlist.LoadMode;
import com.mivorio.dev800077.app987397.Playlist.PlaylistExpander;
import com.mivorio.dev800077.app987397.Playlist.RepeatMode;
import com.mivorio.dev800077.app987397.Playlist.ShuffleMode;

import java.io.File;
import java.io.IOException;

public class Audioplayer_1592014278_cf4a91d5dd extends MivorioActivity implements View.OnClickListener, AudioListAdapter.ItemClickListener, AudioListAdapter.ContextMenuListener {
    private static boolean enabled = true;
    /**
     * Shared by all instances; read only by isParentReachable to check for the "material" theme.
     */
    private static MivorioActivity.ThemeHelper themeHelper = new MivorioActivity.ThemeHelper();
    /**
     * Set true when a non-configuration instance is retained and reset to false in onPause.
     */
    private boolean retainingInstance;
    /**
     * True when the playlist has expandable tracks. onCreateOptionsMenu keeps the refresh action
     * only while it is set, and it survives recreation through the saved instance state.
     */
    private boolean needRefreshAction;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Null until the options menu exists, and also while no refresh action is needed. In that case
     * startRefreshIndicator records the request in startProgressWhenReady instead of expanding the
     * item.
     */
    private MenuItem refreshMenuItem;
    /**
     * Asks onCreateOptionsMenu to start the refresh indicator once the menu item exists. It is
     * saved in the instance state, so an expansion running across rotation still shows progress.
     */
    private boolean startProgressWhenReady;
    private Playlist playlist;
    /**
     * -1 means unresolved. onCreate fills it from AppNameUtils, and the share actions use it to
     * name the app when a track gives no text.
     */
    int defaultTitleRes = -1;
    /**
     * Sound type of a request that waits on a permission answer: 1 ringtone, 2 notification, 3
     * alarm, -1 none. The same number is the storage permission request code.
     */
    private int pendingType = -1;
    /**
     * Playlist index for the waiting sound request, -1 when none. Every path that ends the request
     * resets it together with pendingType.
     */
    private int pendingTrack = -1;
    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * One Toast reused by showToast, so quick repeated toggles replace the visible text instead of
     * queueing new toasts.
     */
    private Toast toast = null;
    private int toolbarColor;
    /**
     * Keeps this initial value only if applyToolbarColors finds no toolbar theme and is given no
     * color. It tints the play, pause, prev and next buttons and the title and time texts.
     */
    private int primaryColor = -536870913;
    /**
     * Starts as primaryColor in applyToolbarColors and is replaced by the theme's secondary color
     * when a toolbar theme exists. It tints the shuffle and repeat indicators when they are off.
     */
    private int secondaryColor = -536870913;
    /**
     * Set only by playerConnection after the bind completes, and cleared on disconnect or in
     * onStop.
     */
    private boolean serviceBound = false;
    /**
     * Set as soon as bindService is called, before the connection arrives. It stops onStart and
     * playTrack from binding twice, and it makes onStop unbind even a bind that has not connected
     * yet.
     */
    private boolean bindRequested = false;
    /**
     * The four flags decide which context menu entries are added and whether a chosen entry is
     * acted on.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    /**
     * When false, onCreateOptionsMenu removes the share action from the menu.
     */
    private boolean showShareMenu = true;
    /**
     * Blink phase: each blink tick applies it to the current-time label and then flips it.
     */
    private boolean blinkVisible = false;
    /**
     * Created with the activity on the main thread, so runnables posted to it from fetch callbacks
     * run on the UI thread.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation captured at the end of onCreate.
     */
    private int lastRotation = -1;
    /**
     * Track index from the launch intent's "AutoPlayTrack" extra, -1 for none. It is consumed
     * once, either when the player service connects or when refreshAdapter runs with the service
     * already bound.
     */
    private int autoPlayTrack = -1;
    /**
     * Asks for track 0 to start once both the service and the playlist are ready. It is cleared
     * whenever either autoplay path runs.
     */
    private boolean startFirstTrack;
    /**
     * True while the info dialog is meant to be on screen. It is saved across recreation and
     * cleared by the dialog's OK button or its cancel.
     */
    boolean showingTrackInfo;
    /**
     * The trackInfo strings are filled by setTrackInfo and the tag callback, written out by
     * onPrepareDialog(2), and saved and restored with the instance state so a recreated dialog
     * shows the same text.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Vertical scroll of the info dialog. It is read in onSaveInstanceState and reapplied after
     * the description is set.
     */
    int trackInfoScrollY;
    /**
     * Item whose info is being fetched. A non-null value means a fetch is in progress, and it is
     * saved as a Parcelable so a recreated activity knows a fetch was interrupted.
     */
    AudioItem trackInfoItem;
    /**
     * Fetch task that is running. It is cancelled when the progress dialog is cancelled or the
     * activity is destroyed, and set to null as soon as its callback fires.
     */
    MetadataFetchTask trackInfoTask;
    /**
     * URI of the last live stream whose metadata came back null or empty. isNewHtml compares
     * against it so the same stream is not queried again. It is volatile so a write from a
     * callback thread is seen by the UI thread.
     */
    volatile String lastBadHtml;
    /**
     * Content view of dialog 2, inflated in onCreateDialog. onPrepareDialog and
     * onSaveInstanceState look up the title, section and scroll views in it.
     */
    private View trackInfoView;
    private TextView timeCurrentView;
    private TextView timeTotalView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * Lowercases "Audio" and appends "_event", which gives "audio_event".
     */
    private static String getAnalyticsEvent() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * True only when the external storage state is exactly MEDIA_MOUNTED. A read-only mount
     * therefore counts as not mounted.
     */
    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Builds the share text. Example: a remote item "Song" with album "A" and year "1999" gives
     * "Song (A, 1999) " followed by its URI. Without a title, only the URI is used, and an item
     * with neither, or a null item, gives empty text.
     */
    private String getListeningText(AudioItem item) {
        String text = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String album = item.album;
                String artist = item.artist;
                String year = item.year;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // Only the parts present are joined with ", ". Example: artist "B" and year "1999"
                // without an album give "Song (B, 1999)".
                if (hasAlbum || hasArtist || hasYear) {
                    title += " (";
                    if (hasAlbum) {
                        title += album;
                        if (hasArtist) {
                            title += ", " + artist;
                        }

                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasArtist) {
                        title += artist;
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasYear) {
                        title += year;
                    }

                    title += ")";
                }

                // The URI is added only for shareable items. For a local asset the text ends after
                // the closing parenthesis.
                if (item.isShareable()) {
                    if (title.length() > 0) {
                        title += " ";
                    }

                    title += item.uri;
                }

                text = title;
            } else {
                String uri = item.uri;
                if (uri != null && uri.length() > 0) {
                    text = item.uri;
                }
            }
        }

        // Non-empty text is wrapped in the listening_to resource. Empty text is returned unchanged
        // so callers can test its length and fall back to the app name.
        return text.length() > 0 ? this.getString(R.string.listening_to, text) : text;
    }

    /**
     * Sets the track at the index as a system sound once WRITE_EXTERNAL_STORAGE is granted, and
     * asks for the permission first otherwise. The type (1, 2 or 3) doubles as the permission
     * request code, so onRequestPermissionsResult can tell which sound to set and read the track
     * from pendingTrack.
     */
    private void setSoundWithPermission(int type, int track) {
        this.pendingType = type;
        this.pendingTrack = track;
        // A result other than PERMISSION_GRANTED means storage permission is
        // missing. The pending type and track stay set so the permission result can finish the
        // request.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The rationale dialog appears only when the platform says an explanation is due,
            // which is typically after an earlier denial. Otherwise the request goes straight to
            // the system prompt.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                this.showPermissionRationale(this.getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // Any answer other than the positive button drops the pending request.
                        switch(which) {
                            case DialogInterface.BUTTON_NEGATIVE:
                                Audioplayer_1592014278_cf4a91d5dd.this.pendingType = -1;
                                Audioplayer_1592014278_cf4a91d5dd.this.pendingTrack = -1;
                                return;
                            case DialogInterface.BUTTON_POSITIVE:
                                // The request code is pendingType, which equals the type passed
                                // in, so the result arrives in onRequestPermissionsResult under
                                // case 1, 2 or 3.
                                ActivityCompat.requestPermissions(Audioplayer_1592014278_cf4a91d5dd.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Audioplayer_1592014278_cf4a91d5dd.this.pendingType);
                                return;
                            default:
                                Audioplayer_1592014278_cf4a91d5dd.this.pendingType = -1;
                                Audioplayer_1592014278_cf4a91d5dd.this.pendingTrack = -1;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        Audioplayer_1592014278_cf4a91d5dd.this.pendingType = -1;
                        Audioplayer_1592014278_cf4a91d5dd.this.pendingTrack = -1;
                    }
                });
            } else {
                // The outcome arrives in onRequestPermissionsResult with this type as its request
                // code.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, type);
            }

        } else {
            // The local type codes are translated to RingtoneManager constants here. For example 3
            // becomes TYPE_ALARM, while any other value sets nothing but still clears the pending
            // request.
            switch(type) {
                case 1:
                    this.setSound(track, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    this.setSound(track, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    this.setSound(track, RingtoneManager.TYPE_ALARM);
            }

            // The request has been served, so the pending values return to -1 and a later activity
            // result cannot replay it.
            this.pendingType = -1;
            this.pendingTrack = -1;
        }
    }

    /**
     * Asks the playlist manager service to load the saved JSON playlist, passing the maximum
     * accepted age in milliseconds. PlaylistManagerReceiver handles the PLAYLIST_LOADED and
     * PLAYLIST_NOT_LOADED broadcasts that come back.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev800077.app987397.Audioplayer_1592014278_cf4a91d5dd.PlaylistManager.action.LOAD", null, this, Audioplayer_1592014278_cf4a91d5dd_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev800077.app987397.PlaylistManager.extra.FILENAME", "Audioplayer_1592014278_cf4a91d5dd_playlist.json");
        intent.putExtra("com.mivorio.dev800077.app987397.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        this.startService(intent);
    }

    /**
     * Background pass over the playlist that brings each cache entry into line with the files on
     * disk, the network and the player state. Before execute, the caller must set activity;
     * AudioCacheServiceReceiver does this. The result is a Boolean telling onPostExecute whether
     * the rows need redrawing.
     */
    final class CacheRefreshTask extends AsyncTask {
        /**
         * Set by the creator before execute(). The background pass reads the playlist and both
         * services through it.
         */
        Audioplayer_1592014278_cf4a91d5dd activity;

        /**
         * Runs on a worker thread and returns true if it changed any cache entry. Without a
         * playlist or a bound cache service it changes nothing and returns false.
         */
        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist playlist = this.activity.playlist;
            boolean changed = false;
            // Both the playlist and the cache service are required. The player service is optional
            // and only adds the playing, paused and streaming updates.
            if(playlist != null && this.activity.audioCacheService != null) {
                // A pinned mark is kept only on Wi-Fi, and queued downloads are resent only while
                // a connection exists. The two checks are read once, so the whole pass uses the
                // same answer.
                boolean cacheAvailable = ConnectionChecker.isWifi();
                boolean downloadAllowed = ConnectionChecker.isConnected();
                // With the player service bound, the pass also clears stale playback marks and
                // sets the mark of the current track.
                if(this.activity.audioService != null) {
                    boolean isCurrentPlaylist = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
                    // When the service plays another playlist, rows are compared with
                    // AudioItem.empty(). The playback update further down also needs
                    // isCurrentPlaylist, so no row of this list is marked as playing in that case.
                    AudioItem currentItem = isCurrentPlaylist ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                    int size = this.activity.playlist.getTrackCount();

                    // Stops early once cancel(true) is called, which happens when a newer LOADED
                    // broadcast arrives or in onStop. Partial changes already made stay in the
                    // cache.
                    for(int count = 0; count < size && !this.isCancelled(); ++count) {
                        AudioItem audioItem = this.activity.playlist.getItem(count);
                        if(audioItem != null) {
                            String uri = audioItem.uri;
                            boolean isCurrentItem = audioItem.isSameItem(currentItem);
                            if(this.activity.audioCacheService.isItemPresent(uri)) {
                                CacheItem item = this.activity.audioCacheService.getCacheItem(uri);
                                // A pinned entry is unpinned when off Wi-Fi or when its file is
                                // gone. Example: on mobile data with the file present, the entry
                                // is still unpinned and counts as a change.
                                if(item.pinned) {
                                    if(!(cacheAvailable && this.activity.isCachedFilePresent(item.fileName))) {
                                        this.activity.audioCacheService.setItemPinned(uri, false);
                                        changed = true;
                                    }
                                } else if(item.state == CacheState.DOWNLOADED) {
                                    if(cacheAvailable && this.activity.isCachedFilePresent(item.fileName)) {
                                        this.activity.audioCacheService.setItemPinned(uri, true);
                                    } else {
                                        this.activity.audioCacheService.setItemStatus(uri, CacheState.NONE);
                                    }

                                    changed = true;
                                }

                                CacheState state = item.state;
                                // Queued entries are handed to the download queue again only when
                                // a connection exists, and only for downloadable items that are
                                // not live streams.
                                if(downloadAllowed && state == CacheState.QUEUED) {
                                    if(audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                                        this.activity.audioCacheService.queueDownload(audioItem.uri);
                                    }
                                } else if((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isCurrentPlaylist || !isCurrentItem)) {
                                    this.activity.audioCacheService.setItemStatus(uri, CacheState.STOPPED);
                                    changed = true;
                                }
                            }

                            // The service's current track gets STREAMING or PLAYING while playing,
                            // or PAUSED while paused. A stopped service leaves its mark as it is.
                            if(isCurrentPlaylist && isCurrentItem) {
                                if(this.activity.audioService.isPlaying()) {
                                    if(this.activity.audioService.isStreaming()) {
                                        this.activity.audioCacheService.setItemStatus(uri, CacheState.STREAMING);
                                    } else {
                                        this.activity.audioCacheService.setItemStatus(uri, CacheState.PLAYING);
                                    }

                                    changed = true;
                                } else if(this.activity.audioService.isPaused()) {
                                    this.activity.audioCacheService.setItemStatus(uri, CacheState.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without a player service only pinning is reconciled. Entries that need no
                    // change skip to the next track through continue, so only real updates set
                    // changed.
                    int size = this.activity.playlist.getTrackCount();

                    for(int count = 0; count < size && !this.isCancelled(); ++count) {
                        AudioItem audioItem = this.activity.playlist.getItem(count);
                        if(audioItem != null) {
                            String uri = audioItem.uri;
                            if(this.activity.audioCacheService.isItemPresent(uri)) {
                                CacheItem item = this.activity.audioCacheService.getCacheItem(uri);
                                if(item.pinned) {
                                    if(cacheAvailable && this.activity.isCachedFilePresent(item.fileName)) {
                                        continue;
                                    }

                                    this.activity.audioCacheService.setItemPinned(uri, false);
                                } else {
                                    if(item.state != CacheState.DOWNLOADED) {
                                        continue;
                                    }

                                    if(cacheAvailable && this.activity.isCachedFilePresent(item.fileName)) {
                                        this.activity.audioCacheService.setItemPinned(uri, true);
                                    } else {
                                        this.activity.audioCacheService.setItemStatus(uri, CacheState.NONE);
                                    }
                                }

                                changed = true;
                            }
                        }
                    }
                }
            } else if(this.activity.playlist != null) {
                AudioCacheService service = this.activity.audioCacheService;
            }

            // The boolean is boxed to a Boolean here, and onPostExecute casts it back.
            return changed;
        }

        /**
         * Cancellation needs no cleanup, because each cache update is applied as soon as it is
         * decided.
         */
        @Override
        protected final void onCancelled() {
        }

        /**
         * Runs on the UI thread. It redraws the rows only when the pass was not cancelled, changed
         * something, and the list still exists.
         */
        @Override
        protected final void onPostExecute(Object result) {
            Boolean changed = (Boolean)result;
            if(!this.isCancelled() && changed && this.activity.recyclerView != null) {
                RecyclerView.Adapter adapter = this.activity.recyclerView.getAdapter();
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

        }
    }

    /**
     * Reacts to broadcasts from the playlist manager service: installs a loaded or expanded
     * playlist, falls back to expansion when nothing was loaded, and stops the refresh indicator
     * when expansion ends or fails.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        /**
         * Registered in onStart and unregistered in onStop, so it runs only while the activity is
         * started.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean updateService;
            String statusName;
            PlaylistStatus status;
            if("com.mivorio.dev800077.app987397.Audioplayer_1592014278_cf4a91d5dd.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Decided before this.playlist is replaced. The service is updated afterwards only
                // if it has no playlist or is playing the list this activity showed until now.
                updateService = Audioplayer_1592014278_cf4a91d5dd.this.audioService != null && (Audioplayer_1592014278_cf4a91d5dd.this.audioService.getPlaylist() == null || Audioplayer_1592014278_cf4a91d5dd.this.audioService.getPlaylist().isSamePlaylist(Audioplayer_1592014278_cf4a91d5dd.this.playlist));
                // The modes are read before the swap, so the new playlist takes the user's saved
                // modes. If no saved mode can be read, the fallback is the old playlist's mode,
                // not the one stored in the loaded file.
                RepeatMode repeatMode = Audioplayer_1592014278_cf4a91d5dd.this.getRepeatMode();
                ShuffleMode shuffleMode = Audioplayer_1592014278_cf4a91d5dd.this.getShuffleMode();
                // The manager service keeps the playlist it produced as its static current
                // playlist, and the broadcast only signals that it is ready.
                Playlist loadedPlaylist = Audioplayer_1592014278_cf4a91d5dd_PlaylistManager.getCurrentPlaylist();
                if(loadedPlaylist != null) {
                    Audioplayer_1592014278_cf4a91d5dd.this.playlist = loadedPlaylist;
                    Audioplayer_1592014278_cf4a91d5dd.this.playlist.repeatMode = repeatMode;
                    Audioplayer_1592014278_cf4a91d5dd.this.playlist.shuffleMode = shuffleMode;
                    // Called after this.playlist is replaced, so syncServicePlaylist compares the
                    // service list with the new playlist.
                    Audioplayer_1592014278_cf4a91d5dd.this.syncServicePlaylist(Audioplayer_1592014278_cf4a91d5dd.this.playlist);
                    Audioplayer_1592014278_cf4a91d5dd.this.refreshAdapter();
                    Audioplayer_1592014278_cf4a91d5dd.this.updateShuffleIcon(Audioplayer_1592014278_cf4a91d5dd.this.getShuffleMode());
                    Audioplayer_1592014278_cf4a91d5dd.this.updateRepeatIcon(Audioplayer_1592014278_cf4a91d5dd.this.getRepeatMode());
                    // A loaded playlist is saved again right away. The expanded path does not save
                    // here, because its EXPAND request already asks the service to save after
                    // expanding.
                    Audioplayer_1592014278_cf4a91d5dd.this.savePlaylist();
                    // Handing the playlist to the service a second time also resets the start
                    // position to 0.
                    if(updateService) {
                        Audioplayer_1592014278_cf4a91d5dd.this.audioService.setPlaylist(Audioplayer_1592014278_cf4a91d5dd.this.playlist);
                        Audioplayer_1592014278_cf4a91d5dd.this.audioService.startPosition = 0;
                    }

                    Audioplayer_1592014278_cf4a91d5dd.this.updatePlaybackUi();
                    // When the service is paused on this playlist, the current-time label starts
                    // blinking again after the reload.
                    if(Audioplayer_1592014278_cf4a91d5dd.this.audioService != null && Audioplayer_1592014278_cf4a91d5dd.this.isPlayingThisPlaylist() && Audioplayer_1592014278_cf4a91d5dd.this.audioService.getState() == PlaybackState.Paused && Audioplayer_1592014278_cf4a91d5dd.this.blinkTimer != null) {
                        Audioplayer_1592014278_cf4a91d5dd.this.blinkTimer.start();
                    }
                }
            } else if("com.mivorio.dev800077.app987397.Audioplayer_1592014278_cf4a91d5dd.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No usable saved playlist exists, so the tracks are expanded from the resource
                // arrays, which also shows the refresh indicator.
                Audioplayer_1592014278_cf4a91d5dd.this.expandPlaylist();
            } else if("com.mivorio.dev800077.app987397.Audioplayer_1592014278_cf4a91d5dd.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                updateService = Audioplayer_1592014278_cf4a91d5dd.this.audioService != null && (Audioplayer_1592014278_cf4a91d5dd.this.audioService.getPlaylist() == null || Audioplayer_1592014278_cf4a91d5dd.this.audioService.getPlaylist().isSamePlaylist(Audioplayer_1592014278_cf4a91d5dd.this.playlist));
                RepeatMode repeatMode = Audioplayer_1592014278_cf4a91d5dd.this.getRepeatMode();
                ShuffleMode shuffleMode = Audioplayer_1592014278_cf4a91d5dd.this.getShuffleMode();
                Playlist expandedPlaylist = Audioplayer_1592014278_cf4a91d5dd_PlaylistManager.getCurrentPlaylist();
                if(expandedPlaylist != null) {
                    Audioplayer_1592014278_cf4a91d5dd.this.playlist = expandedPlaylist;
                    Audioplayer_1592014278_cf4a91d5dd.this.playlist.repeatMode = repeatMode;
                    Audioplayer_1592014278_cf4a91d5dd.this.playlist.shuffleMode = shuffleMode;
                    Audioplayer_1592014278_cf4a91d5dd.this.syncServicePlaylist(Audioplayer_1592014278_cf4a91d5dd.this.playlist);
                    Audioplayer_1592014278_cf4a91d5dd.this.refreshAdapter();
                    Audioplayer_1592014278_cf4a91d5dd.this.updateShuffleIcon(Audioplayer_1592014278_cf4a91d5dd.this.getShuffleMode());
                    Audioplayer_1592014278_cf4a91d5dd.this.updateRepeatIcon(Audioplayer_1592014278_cf4a91d5dd.this.getRepeatMode());
                    if(updateService) {
                        Audioplayer_1592014278_cf4a91d5dd.this.audioService.setPlaylist(Audioplayer_1592014278_cf4a91d5dd.this.playlist);
                        Audioplayer_1592014278_cf4a91d5dd.this.audioService.startPosition = 0;
                    }
                }

                // Runs even when no expanded playlist is available, so the indicator never stays
                // spinning after an EXPANDED broadcast.
                Audioplayer_1592014278_cf4a91d5dd.this.stopRefreshIndicator();
            } else if(!"com.mivorio.dev800077.app987397.Audioplayer_1592014278_cf4a91d5dd.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) && "com.mivorio.dev800077.app987397.Audioplayer_1592014278_cf4a91d5dd.PlaylistManager.broadcast.ERROR".equals(action) && (statusName = intent.getStringExtra("com.mivorio.dev800077.app987397.PlaylistManager.extra.STATUS")) != null) {
                // Enum.valueOf throws IllegalArgumentException for a name that is not a
                // PlaylistStatus constant. Only ERROR_EXPANDING changes the UI.
                status = PlaylistStatus.valueOf(statusName);
                switch(status) {
                    case ERROR_EXPANDING:
                        Audioplayer_1592014278_cf4a91d5dd.this.stopRefreshIndicator();
                }
            }

        }
    }

    /**
     * Listens for the cache service's LOADED and STATUS_CHANGE broadcasts.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Once the cache index is loaded, the rows are checked against the files on disk. Any
            // other cache broadcast is a status change, so the rows are redrawn.
            if("com.mivorio.dev800077.app987397.AudioCache.broadcast.LOADED".equals(intent.getAction())) {
                // Any previous pass is cancelled first, so at most one CacheRefreshTask writes to
                // the cache at a time.
                if(Audioplayer_1592014278_cf4a91d5dd.this.cacheRefreshTask != null) {
                    Audioplayer_1592014278_cf4a91d5dd.this.cacheRefreshTask.cancel(true);
                }

                Audioplayer_1592014278_cf4a91d5dd.this.cacheRefreshTask = new CacheRefreshTask();
                Audioplayer_1592014278_cf4a91d5dd.this.cacheRefreshTask.activity = Audioplayer_1592014278_cf4a91d5dd.this;
                Audioplayer_1592014278_cf4a91d5dd.this.cacheRefreshTask.execute();
            } else if(Audioplayer_1592014278_cf4a91d5dd.this.recyclerView != null && Audioplayer_1592014278_cf4a91d5dd.this.recyclerView.getAdapter() != null) {
                Audioplayer_1592014278_cf4a91d5dd.this.recyclerView.getAdapter().notifyDataSetChanged();
            }
        }
    }

    /**
     * Mirrors player service broadcasts into the controls. Every broadcast is ignored unless the
     * service is playing this activity's playlist, so another list's playback never touches this
     * screen.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Also false while the service is not bound, so broadcasts that arrive before the
            // connection are dropped.
            if(Audioplayer_1592014278_cf4a91d5dd.this.isPlayingThisPlaylist()) {
                if("com.mivorio.dev800077.app987397.broadcast.STATE_CHANGED".equals(action)) {
                    String stateName = intent.getStringExtra("com.mivorio.dev800077.app987397.extra.STATE");
                    intent.getIntExtra("com.mivorio.dev800077.app987397.extra.PLAYER_TYPE", 0);
                    // Enum.valueOf throws NullPointerException for a missing STATE extra and
                    // IllegalArgumentException for an unknown name.
                    PlaybackState state = PlaybackState.valueOf(stateName);
                    switch(state) {
                        // Preparing shows the pause button and resets the position to 0:00 before
                        // any audio starts. The blink is stopped in case the track was paused
                        // before.
                        case Preparing:
                            if(Audioplayer_1592014278_cf4a91d5dd.this.audioService != null) {
                                Audioplayer_1592014278_cf4a91d5dd.this.setTrackTitle(Audioplayer_1592014278_cf4a91d5dd.this.audioService.getNowPlayingText());
                            }

                            Audioplayer_1592014278_cf4a91d5dd.this.updatePlayPause(true);
                            Audioplayer_1592014278_cf4a91d5dd.this.resetBlink();
                            if(Audioplayer_1592014278_cf4a91d5dd.this.seekBar != null) {
                                Audioplayer_1592014278_cf4a91d5dd.this.seekBar.setProgress(0);
                            }

                            Audioplayer_1592014278_cf4a91d5dd.this.setCurrentTime("0:00");
                            break;
                        // Playing goes through updatePlaybackUi, which reads the new duration and
                        // starts the once-a-second progress polling.
                        case Playing:
                            Audioplayer_1592014278_cf4a91d5dd.this.updatePlaybackUi();
                            Audioplayer_1592014278_cf4a91d5dd.this.updatePlayPause(true);
                            Audioplayer_1592014278_cf4a91d5dd.this.resetBlink();
                            break;
                        // Paused keeps the position and makes the current-time label blink as a
                        // paused cue.
                        case Paused:
                            Audioplayer_1592014278_cf4a91d5dd.this.updatePlayPause(false);
                            if(Audioplayer_1592014278_cf4a91d5dd.this.blinkTimer != null) {
                                Audioplayer_1592014278_cf4a91d5dd.this.blinkTimer.start();
                            }
                            break;
                        // After onStop the cached seek bar is null, so it is looked up again
                        // before being reset.
                        case Stopped:
                            if(Audioplayer_1592014278_cf4a91d5dd.this.seekBar == null) {
                                Audioplayer_1592014278_cf4a91d5dd.this.seekBar = Audioplayer_1592014278_cf4a91d5dd.this.findViewById(R.id.seekbar);
                            }

                            if(Audioplayer_1592014278_cf4a91d5dd.this.seekBar != null) {
                                Audioplayer_1592014278_cf4a91d5dd.this.seekBar.setProgress(0);
                            }

                            Audioplayer_1592014278_cf4a91d5dd.this.setCurrentTime("0:00");
                            Audioplayer_1592014278_cf4a91d5dd.this.updatePlayPause(false);
                            Audioplayer_1592014278_cf4a91d5dd.this.resetBlink();
                            // The title is blanked only when it shows something other than the
                            // no_track text, so the no_track message stays on screen.
                            if(Audioplayer_1592014278_cf4a91d5dd.this.statusText != null && !Audioplayer_1592014278_cf4a91d5dd.this.statusText.equals(Audioplayer_1592014278_cf4a91d5dd.this.getString(R.string.no_track))) {
                                Audioplayer_1592014278_cf4a91d5dd.this.setTrackTitle("");
                            }
                    }

                    // Rows are redrawn after every state change so their per-track play state
                    // follows the service.
                    RecyclerView.Adapter adapter = Audioplayer_1592014278_cf4a91d5dd.this.recyclerView.getAdapter();
                    if(adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if("com.mivorio.dev800077.app987397.broadcast.POSITION_CHANGED".equals(action)) {
                    // The SEEK_POSITION extra, default 0, uses the same unit as the seek bar
                    // progress. It updates both the bar and the formatted time label.
                    if(Audioplayer_1592014278_cf4a91d5dd.this.seekBar != null) {
                        int seconds = intent.getIntExtra("com.mivorio.dev800077.app987397.extra.SEEK_POSITION", 0);
                        Audioplayer_1592014278_cf4a91d5dd.this.seekBar.setProgress(seconds);
                        Audioplayer_1592014278_cf4a91d5dd.this.setCurrentTime(TimeFormatter.format(seconds));
                    }
                } else if("com.mivorio.dev800077.app987397.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    // An empty or missing text becomes no_track. A non-empty text is blanked while
                    // the service is stopped, unless the title already reads no_track.
                    String nowPlayingText = intent.getStringExtra("com.mivorio.dev800077.app987397.extra.NOW_PLAYING_TEXT");
                    if(nowPlayingText != null && nowPlayingText.length() != 0) {
                        if(Audioplayer_1592014278_cf4a91d5dd.this.audioService != null && Audioplayer_1592014278_cf4a91d5dd.this.audioService.getState() == PlaybackState.Stopped && Audioplayer_1592014278_cf4a91d5dd.this.statusText != null && !Audioplayer_1592014278_cf4a91d5dd.this.statusText.equals(Audioplayer_1592014278_cf4a91d5dd.this.getString(R.string.no_track))) {
                            nowPlayingText = "";
                        }
                    } else {
                        nowPlayingText = Audioplayer_1592014278_cf4a91d5dd.this.getString(R.string.no_track);
                    }

                    Audioplayer_1592014278_cf4a91d5dd.this.setTrackTitle(nowPlayingText);
                } else if(!"com.mivorio.dev800077.app987397.broadcast.TRACK_CHANGED".equals(action) && "com.mivorio.dev800077.app987397.broadcast.ERROR".equals(action)) {
                    String errorMessage = intent.getStringExtra("com.mivorio.dev800077.app987397.extra.ERROR_MESSAGE");
                    if(errorMessage != null) {
                        Audioplayer_1592014278_cf4a91d5dd.this.setTrackTitle(errorMessage);
                    }
                }

            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("com.mivorio.dev800077.app987397.SetRingtoneService.RINGTONE_SET".equals(action)) {
                ;
            } else if("com.mivorio.dev800077.app987397.SetRingtoneService.ERROR".equals(action)) {
                ;
            }

        }
    }

    /**
     * Every receiver is registered and unregistered through this manager, so only broadcasts from
     * inside the app reach them.
     */
    private LocalBroadcastManager localBroadcastManager;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private AudioCacheServiceReceiver audioCacheServiceReceiver;
    /**
     * Computed from the track type and file resources in onCreate and restored from the saved
     * state. It decides whether playlists go through the manager service and whether onStop and
     * onRestart save or reload.
     */
    private boolean playlistIsExpandable;
    /**
     * The single cache pass that is running, or null. It is replaced on each cache LOADED
     * broadcast and cancelled in onStop.
     */
    private Audioplayer_1592014278_cf4a91d5dd.CacheRefreshTask cacheRefreshTask;
    /**
     * Set by playerConnection. onDestroy clears it, but a disconnect does not.
     */
    private AudioService audioService;
    private boolean cacheServiceBound;
    private AudioCacheService audioCacheService;
    /**
     * On connect it switches the service to the shared "audio_cache.dat" cache and then merges and
     * loads this activity's own cache file. AudioCacheServiceReceiver answers the LOADED broadcast
     * with a CacheRefreshTask.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder is cast to ServiceBinder and the service is taken from its serviceRef.
            Audioplayer_1592014278_cf4a91d5dd.this.audioCacheService = (AudioCacheService)((ServiceBinder)binder).serviceRef.get();
            Audioplayer_1592014278_cf4a91d5dd.this.cacheServiceBound = true;
            Audioplayer_1592014278_cf4a91d5dd.this.audioCacheService.switchCurrentCache("audio_cache.dat");
            Audioplayer_1592014278_cf4a91d5dd.this.audioCacheService.mergeAndLoad("Audioplayer_1592014278_cf4a91d5dd_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Clearing the reference makes every cache action fall back to starting
            // AudioCacheService with an intent.
            Audioplayer_1592014278_cf4a91d5dd.this.cacheServiceBound = false;
            Audioplayer_1592014278_cf4a91d5dd.this.audioCacheService = null;
        }
    };
    /**
     * Called on the main thread once the player service is bound. It refreshes the controls,
     * settles which playlist object both sides share, and then runs any pending autoplay.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder is cast to ServiceBinder and the service is taken from its serviceRef, as
            // for the cache connection.
            Audioplayer_1592014278_cf4a91d5dd.this.audioService = (AudioService)((ServiceBinder)binder).serviceRef.get();
            Audioplayer_1592014278_cf4a91d5dd.this.serviceBound = true;
            // Runs first, because until now updatePlaybackUi saw no service and showed the idle
            // state.
            Audioplayer_1592014278_cf4a91d5dd.this.updatePlaybackUi();
            if(Audioplayer_1592014278_cf4a91d5dd.this.audioService != null && Audioplayer_1592014278_cf4a91d5dd.this.isPlayingThisPlaylist() && Audioplayer_1592014278_cf4a91d5dd.this.audioService.getState() == PlaybackState.Paused && Audioplayer_1592014278_cf4a91d5dd.this.blinkTimer != null) {
                Audioplayer_1592014278_cf4a91d5dd.this.blinkTimer.start();
            }

            // The playlist swap and autoplay wait until both the playlist and the service exist.
            // If the playlist is still loading, refreshAdapter runs the autoplay later.
            if(Audioplayer_1592014278_cf4a91d5dd.this.playlist != null && Audioplayer_1592014278_cf4a91d5dd.this.audioService != null) {
                Playlist servicePlaylist = Audioplayer_1592014278_cf4a91d5dd.this.audioService.getPlaylist();
                // When the service already holds a non-empty list with the same identity, its
                // object is adopted, so the current index and order match what the service is
                // playing.
                if(servicePlaylist != null && servicePlaylist.getTrackCount() != 0) {
                    if(Audioplayer_1592014278_cf4a91d5dd.this.playlist.isSamePlaylist(servicePlaylist)) {
                        Audioplayer_1592014278_cf4a91d5dd.this.playlist = servicePlaylist;
                        Audioplayer_1592014278_cf4a91d5dd.this.audioService.startPosition = 0;
                        Audioplayer_1592014278_cf4a91d5dd.this.audioService.setResumePlayback(false);
                        AudioListAdapter adapter = (AudioListAdapter)Audioplayer_1592014278_cf4a91d5dd.this.recyclerView.getAdapter();
                        if(adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    // An empty or absent service playlist is replaced by this one without starting
                    // playback. Resume is disabled so the service does not continue from an old
                    // position.
                    Audioplayer_1592014278_cf4a91d5dd.this.audioService.setPlaylist(Audioplayer_1592014278_cf4a91d5dd.this.playlist);
                    Audioplayer_1592014278_cf4a91d5dd.this.audioService.startPosition = 0;
                    Audioplayer_1592014278_cf4a91d5dd.this.audioService.setResumePlayback(false);
                }

                // An explicit autoplay track takes priority over starting at track 0. Both
                // requests are consumed so a later reconnect does not replay them.
                if(Audioplayer_1592014278_cf4a91d5dd.this.autoPlayTrack >= 0) {
                    Audioplayer_1592014278_cf4a91d5dd.this.playTrack(Audioplayer_1592014278_cf4a91d5dd.this.autoPlayTrack);
                    Audioplayer_1592014278_cf4a91d5dd.this.autoPlayTrack = -1;
                    Audioplayer_1592014278_cf4a91d5dd.this.startFirstTrack = false;
                } else if(Audioplayer_1592014278_cf4a91d5dd.this.startFirstTrack) {
                    Audioplayer_1592014278_cf4a91d5dd.this.playTrack(0);
                    Audioplayer_1592014278_cf4a91d5dd.this.startFirstTrack = false;
                }
            }

            // The icons are refreshed here because getShuffleMode and getRepeatMode can fall back
            // to the service once it is bound.
            Audioplayer_1592014278_cf4a91d5dd.this.updateShuffleIcon(Audioplayer_1592014278_cf4a91d5dd.this.getShuffleMode());
            Audioplayer_1592014278_cf4a91d5dd.this.updateRepeatIcon(Audioplayer_1592014278_cf4a91d5dd.this.getRepeatMode());
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared. audioService keeps its last reference until onDestroy.
            Audioplayer_1592014278_cf4a91d5dd.this.serviceBound = false;
        }
    };
    private AudioCacheApi cacheApi;
    /**
     * Looked up again by each updatePlaybackUi and cleared in onStop, so it never points at a view
     * from before a restart.
     */
    private SeekBar seekBar;
    /**
     * Each tick alternates the current-time view between VISIBLE and INVISIBLE. INVISIBLE
     * keeps the layout space, so the controls do not shift.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            if(Audioplayer_1592014278_cf4a91d5dd.this.timeCurrentView != null) {
                if(Audioplayer_1592014278_cf4a91d5dd.this.blinkVisible) {
                    Audioplayer_1592014278_cf4a91d5dd.this.timeCurrentView.setVisibility(View.VISIBLE);
                } else {
                    Audioplayer_1592014278_cf4a91d5dd.this.timeCurrentView.setVisibility(View.INVISIBLE);
                }

                // The phase flips after each tick, so consecutive ticks alternate between shown
                // and hidden.
                Audioplayer_1592014278_cf4a91d5dd.this.blinkVisible = !Audioplayer_1592014278_cf4a91d5dd.this.blinkVisible;
            }

        }
    });
    /**
     * Polls the service for the position and updates the bar and label, then reposts itself one
     * second later through the seek bar while audio plays. A -1 position shows as 0:00.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if(Audioplayer_1592014278_cf4a91d5dd.this.audioService != null && Audioplayer_1592014278_cf4a91d5dd.this.seekBar != null) {
                int position = Audioplayer_1592014278_cf4a91d5dd.this.audioService.getCurrentPosition();
                // -1 is the service's marker for no known position.
                if(position != -1) {
                    Audioplayer_1592014278_cf4a91d5dd.this.seekBar.setProgress(position);
                    String formattedPosition = TimeFormatter.format(position);
                    Audioplayer_1592014278_cf4a91d5dd.this.setCurrentTime(formattedPosition);
                } else {
                    Audioplayer_1592014278_cf4a91d5dd.this.seekBar.setProgress(position);
                    Audioplayer_1592014278_cf4a91d5dd.this.setCurrentTime("0:00");
                }

                // The loop ends on its own once playback pauses or stops. updatePlaybackUi starts
                // it again when a track plays.
                if(Audioplayer_1592014278_cf4a91d5dd.this.audioService.isPlaying()) {
                    Audioplayer_1592014278_cf4a91d5dd.this.seekBar.postDelayed(Audioplayer_1592014278_cf4a91d5dd.this.progressUpdater, 1000L);
                }

            }
        }
    };

    /**
     * Takes a RingtoneManager type constant and starts SetRingtoneService with the item, the
     * playlist's audio folder and the type. Each unmet condition shows a long toast instead: no
     * mounted storage, no playlist, a bad index, a live stream, or a ringtone on a device without
     * telephony.
     */
    private void setSound(int position, int type) {
        if(isExternalStorageMounted()) {
            if(this.playlist != null) {
                AudioItem item = null;
                // An index outside the playlist leaves item null, which leads to the
                // could-not-get-item toast.
                if(this.playlist.isValidIndex(position)) {
                    item = this.playlist.getItem(position);
                }

                if(item != null) {
                    // A live stream has no file to copy, so it cannot become a system sound.
                    // getSoundTypeName puts the type into the message.
                    if(item.type.isLiveStream()) {
                        Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, new Object[]{this.getSoundTypeName(type)}), Toast.LENGTH_LONG).show();
                    } else if(!this.hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev800077.app987397.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev800077.app987397.SetRingtoneService.AUDIO_FOLDER", this.playlist.audioFolder);
                        intent.putExtra("com.mivorio.dev800077.app987397.SetRingtoneService.RINGTONE_TYPE", type);
                        this.startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, new Object[]{this.getSoundTypeName(type)}), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Asks the playlist manager service to rebuild the playlist from the four resource arrays and
     * to save the result as JSON. The refresh indicator runs until an EXPANDED or ERROR_EXPANDING
     * broadcast stops it.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev800077.app987397.Audioplayer_1592014278_cf4a91d5dd.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audioplayer_1592014278_cf4a91d5dd_PlaylistManager.class);
        // The builder sets only identity and modes: the id, automatic loading, the saved shuffle
        // and repeat modes, and this class as owner. The tracks come from the resource ids in the
        // intent.
        PlaylistExpander builder = new PlaylistExpander(this);
        builder.id = "Audioplayer_1592014278_cf4a91d5dd/playlist_1";
        builder.loadMode = LoadMode.AUTOMATIC;
        builder.shuffleMode = this.getShuffleMode();
        builder.repeatMode = this.getRepeatMode();
        builder.ownerClassName = this.getClass().getName();
        // The empty playlist is stored as the manager's current playlist before the service
        // starts. The EXPANDED handler later reads the manager's current playlist back.
        Audioplayer_1592014278_cf4a91d5dd_PlaylistManager.setCurrentPlaylist(builder.build());
        intent.putExtra("com.mivorio.dev800077.app987397.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1592014278_cf4a91d5dd_track_files);
        intent.putExtra("com.mivorio.dev800077.app987397.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1592014278_cf4a91d5dd_track_titles);
        intent.putExtra("com.mivorio.dev800077.app987397.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1592014278_cf4a91d5dd_track_descriptions);
        intent.putExtra("com.mivorio.dev800077.app987397.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1592014278_cf4a91d5dd_track_types);
        intent.putExtra("com.mivorio.dev800077.app987397.PlaylistManager.extra.FILENAME", "Audioplayer_1592014278_cf4a91d5dd_playlist.json");
        // Saving after expansion lets the next onCreate load the JSON instead of expanding again.
        intent.putExtra("com.mivorio.dev800077.app987397.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        this.startService(intent);
        this.startRefreshIndicator();
    }

    /**
     * Puts this.playlist into the list, restores the saved scroll position, and then runs a
     * pending autoplay if the service is already bound. If it is not bound, playerConnection runs
     * the autoplay on connect.
     */
    private void refreshAdapter() {
        if(this.recyclerView != null) {
            // The adapter is created once, with this activity as click and context menu listener.
            // Later calls only swap the playlist, which keeps the RecyclerView's adapter instance.
            if(this.recyclerView.getAdapter() == null) {
                this.recyclerView.setAdapter(new AudioListAdapter(this, this, this, this.playlist, R.layout.audio_list_row_audioplayer_1592014278_cf4a91d5dd));
            } else {
                AudioListAdapter adapter = (AudioListAdapter)this.recyclerView.getAdapter();
                if(adapter != null) {
                    adapter.setPlaylist(this.playlist);
                }
            }

            // The restore runs after each adapter change, so the row saved by saveListPosition is
            // back in view after a reload or expansion.
            this.restoreListPosition();
            if(this.playlist != null && this.audioService != null) {
                if(this.autoPlayTrack >= 0) {
                    boolean isCurrent = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                    // The request plays only if the service is stopped, or is paused on a
                    // different playlist. Example: paused on this same list, nothing starts and
                    // the paused track keeps its place.
                    if(this.audioService.isStopped() || this.audioService.isPaused() && !isCurrent) {
                        this.playTrack(this.autoPlayTrack);
                    }

                    // The autoplay index is consumed even when the service state blocked playback,
                    // so it never fires later by surprise.
                    this.autoPlayTrack = -1;
                } else {
                    // No pending request of either kind: startFirstTrack is false here and the
                    // method ends.
                    if(!this.startFirstTrack) {
                        return;
                    }

                    boolean isCurrent = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                    if(this.audioService.isStopped() || this.audioService.isPaused() && !isCurrent) {
                        this.playTrack(0);
                    }
                }

                this.startFirstTrack = false;
            }

        }
    }

    // Hands the new playlist to the service, keeping the service's current track when it plays the same list.
    private void syncServicePlaylist(Playlist newPlaylist) {
        // Does nothing until both the service and a new playlist exist.
        if(this.audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = this.audioService.getPlaylist();
            if(servicePlaylist != null) {
                Playlist.prepare();
                // When the service list and this.playlist satisfy isSameAs, the index search is
                // skipped and only the player state is copied below.
                if(!servicePlaylist.isSameAs(this.playlist)) {
                    // A service playing a different playlist is left alone. The method returns
                    // before setPlaylist, so the new list is not pushed to it.
                    if(!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }

                    // The service's current index is kept if it still points at the item the
                    // service is playing. Otherwise that item is looked up in the new list, first
                    // as an item and then by URI. Example: index 3 of the old list moved to 5
                    // gives index 5.
                    int currentTrack = servicePlaylist.getCurrentIndex();
                    if(currentTrack == -1 || !AudioItem.areSame(servicePlaylist.getItem(currentTrack), this.audioService.getCurrentItem())) {
                        AudioItem item = this.audioService.getCurrentItem();
                        if(item != null) {
                            currentTrack = newPlaylist.indexOf(item);
                            if(currentTrack == -1) {
                                currentTrack = newPlaylist.indexOfUri(item.uri);
                            }
                        } else {
                            currentTrack = -1;
                        }
                    }

                    // A -1 result leaves the new playlist's own current index unchanged.
                    if(newPlaylist.isValidIndex(currentTrack)) {
                        newPlaylist.setCurrentIndex(currentTrack);
                    }
                }

                // The new playlist takes the service's playback state, which saveListPosition
                // later stores as playerState.
                newPlaylist.playerState = this.audioService.getState();
            }

            // Reached also when the service has no playlist at all, which hands it the new one
            // directly.
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.startPosition = 0;
        }
    }

    /**
     * False when the cache service is unbound or the name is null or empty. Otherwise it checks
     * whether the file exists in the cache directory.
     */
    private boolean isCachedFilePresent(String fileName) {
        return this.audioCacheService != null && fileName != null && fileName.length() > 0 && new File(this.audioCacheService.getCacheDirectory(), fileName).exists();
    }

    /**
     * Publishes this.playlist as the manager's current playlist and then starts the save. The
     * PLAYLIST_SAVED broadcast that follows is ignored by the receiver.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev800077.app987397.Audioplayer_1592014278_cf4a91d5dd.PlaylistManager.action.SAVE", null, this, Audioplayer_1592014278_cf4a91d5dd_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev800077.app987397.PlaylistManager.extra.FILENAME", "Audioplayer_1592014278_cf4a91d5dd_playlist.json");
        // Set before startService, because the intent carries only the file name and not the
        // playlist.
        Audioplayer_1592014278_cf4a91d5dd_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(intent);
    }

    /**
     * Stores the text in statusText even when the title view is missing. The receivers compare it
     * with no_track, and it is saved across recreation.
     */
    private void setTrackTitle(String text) {
        this.statusText = text;
        if(this.trackTitleView == null) {
            this.trackTitleView = this.findViewById(R.id.track_title);
        }

        if(this.trackTitleView != null) {
            this.trackTitleView.setText(text);
        }

    }

    /**
     * Makes the index current in this playlist and, if the adapter has an item there and the
     * service exists, hands the playlist to the service and starts a play intent for that index.
     * Without the service only the local current index moves.
     */
    private void playTrack(int position) {
        // The local index is set before the adapter lookup, so the list highlights the chosen row
        // even if playback cannot start.
        if(this.playlist != null) {
            this.playlist.setCurrentIndex(position);
        }

        // The adapter decides whether the position holds a playable item. A null item skips the
        // service call.
        AudioListAdapter adapter = (AudioListAdapter)this.recyclerView.getAdapter();
        AudioItem item = null;
        if(adapter != null) {
            item = (AudioItem)adapter.getItem(position);
        }

        // Start position 0 and resume off make the chosen track play from its beginning.
        if(item != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.startPosition = 0;
            this.audioService.setResumePlayback(false);
            Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.mivorio.dev800077.app987397.extra.TRACK_INDEX", position);
            this.startService(intent);
            // Clearing the cached view forces updatePlaybackUi to take the new now-playing text
            // from the service.
            this.trackTitleView = null;
            // Without a completed bind the UI refresh waits for playerConnection. When bound, it
            // runs at once.
            if(!this.serviceBound) {
                this.bindRequested = true;
                // Binding right after startService makes the service run started and bound.
                this.bindService(intent, this.playerConnection, Context.BIND_AUTO_CREATE);
            } else {
                this.updatePlaybackUi();
            }

        }
    }

    /**
     * Rebuilds the seek bar, times, title and play/pause state from the service. When the service
     * is not playing this playlist, every control is reset to idle.
     */
    private void updatePlaybackUi() {
        // The seek bar is looked up on every call because onStop drops the cached reference.
        this.seekBar = this.findViewById(R.id.seekbar);
        if(this.seekBar != null) {
            // The bar is enabled only while this playlist is the one loaded in the service.
            if(this.audioService != null && this.isPlayingThisPlaylist()) {
                this.seekBar.setEnabled(true);
                String positionString;
                // Without a current track only the progress is reset. The duration and times keep
                // their previous text.
                if(this.audioService.hasCurrentTrack()) {
                    this.seekBar.setMax(this.audioService.getDuration());
                    // The title is refreshed from the service only when no title is cached or it
                    // shows no_track, so an error message set by a broadcast is not overwritten.
                    if(this.trackTitleView == null || this.statusText == null || this.statusText.equals(this.getString(R.string.no_track))) {
                        this.setTrackTitle(this.audioService.getNowPlayingText());
                    }

                    // -1 means the position is unknown and shows as 0:00. The duration is handled
                    // the same way.
                    int position = this.audioService.getCurrentPosition();
                    if(position != -1) {
                        this.seekBar.setProgress(position);
                        positionString = TimeFormatter.format(position);
                    } else {
                        this.seekBar.setProgress(0);
                        positionString = "0:00";
                    }

                    this.setCurrentTime(positionString);
                    int duration = this.audioService.getDuration();
                    if(duration != -1) {
                        positionString = TimeFormatter.format(duration);
                    } else {
                        positionString = "0:00";
                    }

                    this.setTotalTime(positionString);
                    // Starts the one-second polling loop in progressUpdater while audio plays.
                    if(this.audioService.isPlaying()) {
                        this.seekBar.postDelayed(this.progressUpdater, 1000L);
                    }
                } else {
                    this.seekBar.setProgress(0);
                }

                // A drag seeks the service only while this playlist is playing. The label follows
                // the thumb either way. Changes made by the code (fromUser false) are ignored, so
                // polling does not cause seeks.
                this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                        if(fromUser && Audioplayer_1592014278_cf4a91d5dd.this.audioService != null) {
                            if(Audioplayer_1592014278_cf4a91d5dd.this.isPlayingThisPlaylist()) {
                                Audioplayer_1592014278_cf4a91d5dd.this.audioService.seekTo(progress);
                            }

                            Audioplayer_1592014278_cf4a91d5dd.this.setCurrentTime(TimeFormatter.format(progress));
                        }

                    }

                    @Override
                    public final void onStartTrackingTouch(SeekBar bar) {
                    }

                    @Override
                    public final void onStopTrackingTouch(SeekBar bar) {
                    }
                });
                // The pause button shows only when the service is actually playing.
                boolean playing = this.audioService.isPlaying();
                this.updatePlayPause(playing);
            } else {
                this.seekBar.setEnabled(false);
                this.seekBar.setProgress(0);
                this.updatePlayPause(false);
                this.setCurrentTime("0:00");
                this.setTotalTime("0:00");
                this.setTrackTitle(this.getString(R.string.no_track));
                this.resetBlink();
                RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

        }
    }

    private void updatePlayPause(boolean playing) {
        // The pause button shows only while this playlist is the one playing. Otherwise play is
        // shown. GONE leaves only one of the two taking space.
        boolean pause = playing && this.isPlayingThisPlaylist();
        if(this.playButton == null) {
            this.playButton = this.findViewById(R.id.play);
        }

        if(this.playButton != null) {
            if(pause) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }

        if(this.pauseButton == null) {
            this.pauseButton = this.findViewById(R.id.pause);
        }

        if(this.pauseButton != null) {
            if(pause) {
                this.pauseButton.setVisibility(View.VISIBLE);
            } else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Reads "listIndex" from the activity-private preferences, default 0, as written by
     * saveListPosition. This file is separate from the one getPrefs uses for the modes.
     */
    private void restoreListPosition() {
        SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
        if(prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            if(this.layoutManager != null) {
                this.layoutManager.scrollToPosition(listIndex);
            }
        }

    }

    /**
     * False for a null URI or for the URI whose live metadata last came back empty. Such a stream
     * is shown without querying it again.
     */
    private boolean isNewHtml(String url) {
        return url != null && !url.equals(this.lastBadHtml);
    }

    /**
     * Finishes a fetch by posting to the UI thread: it removes the progress dialog, fills the info
     * fields, resets the scroll and shows dialog 2. The task and item are cleared first, so a late
     * cancel or a state save does not treat the fetch as still running.
     */
    private void showTrackInfo(final AudioItem item, final TrackData track) {
        this.trackInfoTask = null;
        this.trackInfoItem = null;
        if(this.handler != null) {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    Audioplayer_1592014278_cf4a91d5dd.this.removeDialog(3);
                    Audioplayer_1592014278_cf4a91d5dd.this.setTrackInfo(item, track);
                    Audioplayer_1592014278_cf4a91d5dd.this.trackInfoScrollY = 0;
                    Audioplayer_1592014278_cf4a91d5dd.this.showingTrackInfo = true;
                    Audioplayer_1592014278_cf4a91d5dd.this.showDialog(2);
                    Audioplayer_1592014278_cf4a91d5dd.this.isNewHtml(item.uri);
                }
            });
        }

    }

    private void setTrackInfo(AudioItem item, TrackData track) {
        String shoutcastInfo;
        // Stream data is used only when present and not the empty TrackData instance. Otherwise
        // the title comes from the item alone and the stream section stays empty.
        if(track != null && track != TrackData.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            // A non-empty current song goes under the title after a blank line. Example: "Radio"
            // and "Song X" give "Radio", an empty line, and then "Song X".
            if(track.getCurrentSong().length() > 0) {
                this.trackInfoTitle = item.title + lineSeparator + lineSeparator + track.getCurrentSong();
            } else {
                this.trackInfoTitle = item.title;
            }

            // Five lines are built: online or offline (any nonzero status counts as online),
            // current and unique listeners, peak listeners, maximum listeners, and bitrate.
            shoutcastInfo = this.getString(track.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + lineSeparator + this.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(track.currentListeners), Integer.valueOf(track.uniqueListeners)}) + lineSeparator + this.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(track.peakListeners)}) + lineSeparator + this.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(track.maxListeners)}) + lineSeparator + this.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(track.bitrate)});
        } else {
            this.trackInfoTitle = item.title;
            shoutcastInfo = "";
        }

        this.trackInfoShoutcast = shoutcastInfo;
        // Artist, album and year are cleared here. Only the tag callback fills them, right after
        // calling this method.
        this.trackInfoArtist = "";
        this.trackInfoAlbum = "";
        this.trackInfoYear = "";
        this.trackInfoDescription = item.description;
    }

    /**
     * Shows a two-button alert in which OK and Cancel share one click listener. The listener tells
     * them apart by its which argument. Back or a tap outside goes to the cancel handler.
     */
    private void showPermissionRationale(String message, DialogInterface.OnClickListener positiveListener, DialogInterface.OnCancelListener cancelHandler) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, positiveListener).setNegativeButton(android.R.string.cancel, positiveListener).setOnCancelListener(cancelHandler).create().show();
    }

    /**
     * SHUFFLE uses the primary tint and keeps the current drawable. SEQUENTIAL and any other mode
     * use the secondary tint with the plain shuffle icon. A missing indicator view is skipped.
     */
    private void updateShuffleIcon(ShuffleMode playlistMode) {
        ImageButton button = this.findViewById(R.id.indicator_shuffle);
        if(button != null) {
            int colorFilter;
            switch(playlistMode) {
                case SHUFFLE:
                    colorFilter = this.primaryColor;
                    break;
                case SEQUENTIAL:
                    colorFilter = this.secondaryColor;
                    button.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    break;
                default:
                    colorFilter = this.secondaryColor;
                    button.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    button.setColorFilter(colorFilter, PorterDuff.Mode.SRC_IN);
                    return;
            }

            button.setColorFilter(colorFilter, PorterDuff.Mode.SRC_IN);
        }

    }

    /**
     * ONE_TRACK shows the repeat-one icon and ALL_TRACKS the repeat icon, both in the primary
     * tint. OFF and any other mode show the repeat icon in the secondary tint.
     */
    private void updateRepeatIcon(RepeatMode playlistMode) {
        ImageView button = this.findViewById(R.id.indicator_repeat);
        if(button != null) {
            int colorFilter;
            switch(playlistMode) {
                case ONE_TRACK:
                    colorFilter = this.primaryColor;
                    button.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    break;
                case ALL_TRACKS:
                    colorFilter = this.primaryColor;
                    button.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    button.setColorFilter(DisplayUtils.getThemeColor(this, R.attr.colorPrimary));
                    break;
                case OFF:
                    colorFilter = this.secondaryColor;
                    button.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    break;
                default:
                    colorFilter = this.secondaryColor;
                    button.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    button.setColorFilter(colorFilter, PorterDuff.Mode.SRC_IN);
                    return;
            }

            button.setColorFilter(colorFilter, PorterDuff.Mode.SRC_IN);
        }

    }

    /**
     * Applies the repeat mode to the service, the playlist and the icon, and stores it under
     * "REPEAT_MODE". getRepeatMode reads the preference first, so this write is what keeps the
     * choice across restarts. The toast shows only for non-empty text.
     */
    private void setRepeatMode(RepeatMode mode, String toastText) {
        if(this.audioService != null) {
            this.audioService.setRepeatMode(mode);
        }

        if(this.playlist != null) {
            this.playlist.repeatMode = mode;
        }

        this.updateRepeatIcon(mode);
        // commit() writes synchronously, so an immediate getRepeatMode already returns the new
        // value.
        SharedPreferences prefs = this.getPrefs();
        if(prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if(editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if(toastText != null && toastText.length() > 0) {
            this.showToast(toastText);
        }

    }

    /**
     * Stores the shuffle mode in the local and service playlists, shuffles when it is turned on,
     * updates the icon, and saves the mode under "PLAYLIST_MODE".
     */
    private void setShuffleMode(ShuffleMode mode, String toastText) {
        if(this.playlist != null) {
            this.playlist.shuffleMode = mode;
            // Turning shuffle off does not restore the original order. It only changes the mode
            // field.
            if(mode == ShuffleMode.SHUFFLE) {
                this.playlist.shuffle();
            }
        }

        Playlist audioServicePlaylist = null;
        if(this.audioService != null) {
            audioServicePlaylist = this.audioService.getPlaylist();
        }

        if(audioServicePlaylist != null) {
            audioServicePlaylist.shuffleMode = mode;
            if(mode == ShuffleMode.SHUFFLE) {
                // The service list is shuffled only if its order differs from the freshly shuffled
                // local list, or if no local list exists. When both sides share one object, which
                // playerConnection can cause, it is therefore not shuffled twice.
                boolean shuffleServiceList = this.playlist == null || !audioServicePlaylist.hasSameOrder(this.playlist);
                if(shuffleServiceList) {
                    audioServicePlaylist.shuffle();
                }
            }
        }

        this.updateShuffleIcon(mode);
        SharedPreferences prefs = this.getPrefs();
        if(prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if(editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if(toastText != null && toastText.length() > 0) {
            this.showToast(toastText);
        }

    }

    /**
     * The label is looked up lazily and cached. onStop does not clear it.
     */
    private void setCurrentTime(String timeString) {
        if(this.timeCurrentView == null) {
            this.timeCurrentView = this.findViewById(R.id.time_current);
        }

        if(this.timeCurrentView != null) {
            this.timeCurrentView.setText(timeString);
        }

    }

    /**
     * Lazy lookup and caching of the total-time label, as for the current time.
     */
    private void setTotalTime(String timeString) {
        if(this.timeTotalView == null) {
            this.timeTotalView = this.findViewById(R.id.time_total);
        }

        if(this.timeTotalView != null) {
            this.timeTotalView.setText(timeString);
        }

    }

    /**
     * Stops the blink and forces the label visible, so it is never left hidden mid-blink after
     * playback resumes or stops.
     */
    private void resetBlink() {
        if(this.blinkTimer != null && this.timeCurrentView != null) {
            this.blinkTimer.stop();
            this.timeCurrentView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Returns the stored repeat mode, default OFF, and null only when no preferences object is
     * available. A stored name that is no longer a RepeatMode constant makes valueOf throw.
     */
    private Playlist.RepeatMode getSavedRepeatMode() {
        SharedPreferences prefs = this.getPrefs();
        RepeatMode mode = null;
        if(prefs != null) {
            // The default is a name string, so a missing key still parses through valueOf as OFF.
            String modeName = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
            mode = RepeatMode.valueOf(modeName);
        }

        return mode;
    }

    /**
     * Stored preference first, then the playlist, then the service, then OFF. Because the
     * preference has a default, the later fallbacks apply only when no preferences object is
     * returned.
     */
    private Playlist.RepeatMode getRepeatMode() {
        RepeatMode mode = this.getSavedRepeatMode();
        if(mode == null) {
            if(this.playlist != null) {
                mode = this.playlist.repeatMode;
            } else if(this.audioService != null) {
                mode = this.audioService.getRepeatMode();
            } else {
                mode = RepeatMode.OFF;
            }
        }

        return mode;
    }

    /**
     * Returns the stored shuffle mode, default SEQUENTIAL, and null only without a preferences
     * object. An unknown stored name makes valueOf throw.
     */
    private Playlist.ShuffleMode getSavedShuffleMode() {
        SharedPreferences prefs = this.getPrefs();
        ShuffleMode mode = null;
        if(prefs != null) {
            String modeName = prefs.getString("PLAYLIST_MODE", ShuffleMode.SEQUENTIAL.name());
            mode = ShuffleMode.valueOf(modeName);
        }

        return mode;
    }

    /**
     * Resolves in the same order as getRepeatMode: stored preference, then the playlist, then the
     * service, then SEQUENTIAL.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        ShuffleMode mode = this.getSavedShuffleMode();
        if(mode == null) {
            if(this.playlist != null) {
                mode = this.playlist.shuffleMode;
            } else if(this.audioService != null) {
                mode = this.audioService.getShuffleMode();
            } else {
                mode = ShuffleMode.SEQUENTIAL;
            }
        }

        return mode;
    }

    /**
     * A named preferences file, so every activity that opens the same name shares the stored
     * shuffle and repeat modes.
     */
    private SharedPreferences getPrefs() {
        return this.getSharedPreferences("com.mivorio.dev800077.app987397.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Saves the first fully visible row (0 when no row is fully visible), and, when a playlist
     * exists, its player state and current track, into the activity-private preferences.
     */
    private void saveListPosition() {
        if(this.layoutManager != null) {
            int index = this.layoutManager.findFirstCompletelyVisibleItemPosition();
            if(index == -1) {
                index = 0;
            }

            SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
            if(prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if(editor != null) {
                    editor.putInt("listIndex", index);
                    // Both values come from the playlist, whose playerState syncServicePlaylist
                    // copies from the service.
                    if(this.playlist != null) {
                        editor.putString("playerState", this.playlist.playerState.name());
                        editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                    }

                    editor.commit();
                }
            }
        }

    }

    /**
     * Same identity check as used throughout: false without a bound service or a playlist, or when
     * the service holds another list.
     */
    private boolean isPlayingThisPlaylist() {
        return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
    }

    /**
     * Expands the refresh action view when the menu item exists. Otherwise it records the request
     * so onCreateOptionsMenu can start it once the menu is built.
     */
    private void startRefreshIndicator() {
        boolean startWhenReady = false;
        if(this.refreshMenuItem != null) {
            this.refreshMenuItem.expandActionView();
        } else {
            startWhenReady = true;
        }

        this.startProgressWhenReady = startWhenReady;
    }

    /**
     * Also clears the deferred request, so a menu built later does not start a finished refresh.
     */
    private void stopRefreshIndicator() {
        if(this.refreshMenuItem != null) {
            this.refreshMenuItem.collapseActionView();
        }

        this.startProgressWhenReady = false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private boolean canWriteSettings() {
        boolean allow = true;
        // Below Android M the system grants settings write access at install time, so the check
        // passes.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            allow = Settings.System.canWrite(this);
        }

        return allow;
    }

    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as telephony present. Only an explicit phone type of
        // PHONE_TYPE_NONE blocks ringtone options.
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Stores the request and shows a rationale. OK opens the system write-settings screen for this
     * package with request code 50. onActivityResult then checks again and goes on to the storage
     * permission step.
     */
    private void requestWriteSettingsPermission(int type, int position) {
        this.pendingType = type;
        this.pendingTrack = position;
        this.showPermissionRationale(this.getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                switch(which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        Audioplayer_1592014278_cf4a91d5dd.this.pendingType = -1;
                        Audioplayer_1592014278_cf4a91d5dd.this.pendingTrack = -1;
                        return;
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.mivorio.dev800077.app987397"));
                        // Request code 50 is the one onActivityResult checks for.
                        Audioplayer_1592014278_cf4a91d5dd.this.startActivityForResult(intent, 50);
                        return;
                    default:
                        Audioplayer_1592014278_cf4a91d5dd.this.pendingType = -1;
                        Audioplayer_1592014278_cf4a91d5dd.this.pendingTrack = -1;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                Audioplayer_1592014278_cf4a91d5dd.this.pendingType = -1;
                Audioplayer_1592014278_cf4a91d5dd.this.pendingTrack = -1;
            }
        });
    }

    /**
     * Maps a RingtoneManager type to its display name for the toast messages. Any value other than
     * TYPE_RINGTONE, TYPE_NOTIFICATION or TYPE_ALARM throws IllegalArgumentException.
     */
    private String getSoundTypeName(int type) {
        int nameRes;
        switch(type) {
            case RingtoneManager.TYPE_RINGTONE:
                nameRes = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                nameRes = R.string.notification_sound;
                break;
            case 3:
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
            case RingtoneManager.TYPE_ALARM:
                nameRes = R.string.alarm_sound;
        }

        return this.getString(nameRes);
    }

    /**
     * Null or empty text shows nothing. Otherwise the single Toast is created once with empty
     * text, then its text is set and it is shown.
     */
    private void showToast(String text) {
        if(text != null && text.length() > 0) {
            if(this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if(this.toast != null) {
                this.toast.setText(text);
                this.toast.show();
            }
        }

    }

    /**
     * Handles only the write-settings screen (code 50). If the permission is now held and a
     * request is pending, it goes on to the storage permission check. If not, the request is
     * dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 50) {
            if(this.canWriteSettings()) {
                // Both pending values must be set. The type continues as the same local code 1, 2
                // or 3.
                if(this.pendingType != -1 && this.pendingTrack != -1) {
                    this.setSoundWithPermission(this.pendingType, this.pendingTrack);
                }
            } else {
                this.pendingType = -1;
                this.pendingTrack = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Audioplayer_1592014278_cf4a91d5dd_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Names of parent activity classes, taken from a string array resource.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * Up navigation to a parent is offered only when the activity uses the "material" theme.
     */
    @Override
    protected boolean isParentReachable() {
        return themeHelper.hasTheme(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        this.setContentView(R.layout.audio_main);
    }

    /**
     * Dispatches the control buttons by view id. Play, pause and stop go to the service by intent.
     * Prev and next go to the service only when it plays this list, and otherwise just move the
     * local current index. The shuffle and repeat indicators cycle their modes.
     */
    @Override
    public void onClick(View view) {
        if(view != null) {
            int id = view.getId();
            // Play hands this playlist to the service and starts its current index, or index 0
            // when there is no playlist. It does nothing until the service is bound.
            if(id == R.id.play) {
                if(this.audioService != null) {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.startPosition = 0;
                    Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    intent.putExtra("com.mivorio.dev800077.app987397.extra.TRACK_INDEX", this.playlist != null?this.playlist.getCurrentIndex():0);
                    intent.putExtra("com.mivorio.dev800077.app987397.extra.PLAYER_TYPE", 0);
                    this.startService(intent);
                    getAnalyticsEvent();
                    this.getActivityTitleForAnalytics();
                }
            } else if(id == R.id.pause) {
                if(this.audioService != null) {
                    this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
            } else if(id == R.id.stop) {
                if(this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
            } else if(id == R.id.prev) {
                // The service's previous action is used only when the service is playing this
                // list. Otherwise only the local selection moves and the rows are redrawn, with no
                // playback.
                if(this.isPlayingThisPlaylist()) {
                    this.startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
                } else if(this.playlist != null) {
                    this.playlist.moveToPrevious();
                    RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                    if(adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if(id == R.id.next) {
                if(this.isPlayingThisPlaylist()) {
                    this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
                } else if(this.playlist != null) {
                    this.playlist.moveToNext(AdvanceMode.MANUAL);
                    RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                    if(adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else {
                // Shuffle flips between SEQUENTIAL and SHUFFLE. Repeat cycles OFF, ONE_TRACK,
                // ALL_TRACKS and back to OFF. Each change shows a toast naming the new mode.
                ShuffleMode mode;
                if(id == R.id.indicator_shuffle) {
                    if(this.getShuffleMode() == ShuffleMode.SEQUENTIAL) {
                        mode = ShuffleMode.SHUFFLE;
                        this.setShuffleMode(mode, this.getString(R.string.audio_shuffle_is_on));
                    } else {
                        mode = ShuffleMode.SEQUENTIAL;
                        this.setShuffleMode(mode, this.getString(R.string.audio_shuffle_is_off));
                    }
                } else if(id == R.id.indicator_repeat) {
                    RepeatMode currentMode = this.getRepeatMode();
                    RepeatMode nextMode;
                    switch(currentMode) {
                        case OFF:
                            nextMode = RepeatMode.ONE_TRACK;
                            this.setRepeatMode(nextMode, this.getString(R.string.repeating_current_song));
                            break;
                        case ONE_TRACK:
                            nextMode = RepeatMode.ALL_TRACKS;
                            this.setRepeatMode(nextMode, this.getString(R.string.repeating_all_songs));
                            break;
                        case ALL_TRACKS:
                            nextMode = RepeatMode.OFF;
                            this.setRepeatMode(nextMode, this.getString(R.string.repeat_is_off));
                    }
                }
            }
        }

    }

    /**
     * Negative positions, such as a row with no adapter position, are ignored. Any other position
     * goes to playTrack.
     */
    @Override
    public final void onItemClick(int position) {
        if(position >= 0) {
            this.playTrack(position);
            getAnalyticsEvent();
            this.getActivityTitleForAnalytics();
        }

    }

    /**
     * Builds the per-track menu. The group id names the action (6 info, 1 ringtone, 2
     * notification, 3 alarm, 4 share) and the item id carries the track position, which
     * onContextItemSelected reads back.
     */
    @Override
    public final void onItemContextMenu(ContextMenu menu, int position) {
        if(this.playlist != null && this.playlist.isValidIndex(position)) {
            AudioItem item = this.playlist.getItem(position);
            if(item != null) {
                menu.setHeaderTitle(item.title);
                // Track info is offered only for a non-null item. A null item keeps the other
                // entries under a generic header.
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // Ringtone is offered only on devices with telephony, matching the check in setSound.
            if(this.ringtoneEnabled && this.hasTelephony()) {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }

            if(this.notificationEnabled) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }

            if(this.alarmEnabled) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if(this.shareEnabled) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }

        }
    }

    /**
     * Reads the track index from the item id and acts by group id. Handled groups return true. An
     * index of -1 and unknown groups go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int trackIndex = item.getItemId();
        if(trackIndex != -1) {
            switch(item.getGroupId()) {
                case 1:
                    if(this.ringtoneEnabled) {
                        // Sound actions need write-settings first. With it held the storage
                        // permission step runs at once, and without it the settings screen is
                        // requested and the flow resumes in onActivityResult.
                        if(this.canWriteSettings()) {
                            this.setSoundWithPermission(RingtoneManager.TYPE_RINGTONE, trackIndex);
                        } else {
                            this.requestWriteSettingsPermission(RingtoneManager.TYPE_RINGTONE, trackIndex);
                        }
                    }
                    break;
                case 2:
                    if(this.notificationEnabled) {
                        if(this.canWriteSettings()) {
                            this.setSoundWithPermission(RingtoneManager.TYPE_NOTIFICATION, trackIndex);
                        } else {
                            this.requestWriteSettingsPermission(RingtoneManager.TYPE_NOTIFICATION, trackIndex);
                        }
                    }
                    break;
                case 3:
                    if(this.alarmEnabled) {
                        if(this.canWriteSettings()) {
                            // The alarm group passes the local type code 3, which
                            // setSoundWithPermission and onRequestPermissionsResult translate to
                            // TYPE_ALARM.
                            this.setSoundWithPermission(3, trackIndex);
                        } else {
                            this.requestWriteSettingsPermission(3, trackIndex);
                        }
                    }
                    break;
                // Shares text/plain built by getListeningText. When that gives nothing, the text
                // falls back to listening_to with the app name. Missing playlists or items show a
                // toast and send nothing.
                case 4:
                    if(this.shareEnabled) {
                        Intent intent = null;
                        if(this.playlist != null) {
                            AudioItem audioItem = this.playlist.getItem(trackIndex);
                            if(audioItem != null) {
                                String listeningText = this.getListeningText(audioItem);
                                if(listeningText.length() == 0) {
                                    listeningText = this.getString(R.string.listening_to, new Object[]{AppNameUtils.getName(this, this.defaultTitleRes)});
                                }

                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, listeningText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if(intent != null) {
                            this.startActivity(intent);
                        }
                    }
                    break;
                // Records the item and shows progress dialog 3. onPrepareDialog(3) then starts the
                // right fetch task for it.
                case 6:
                    if(this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(trackIndex);
                        if(audioItem != null) {
                            this.trackInfoItem = audioItem;
                            this.showDialog(3);
                        }
                    }
                    break;
                // Groups 11 to 19 are cache and playback actions on a row. Any other group goes to
                // the superclass.
                default:
                    boolean isCurrentTrack;
                    AudioItem audioItem;
                    switch(item.getGroupId()) {
                        // Download and then play: it builds a PendingIntent that plays this track
                        // in AudioService once the download is done, with the playlist id, the
                        // manager prefix, the title and a pending playlist load. Downloadable,
                        // non-live items only.
                        case 11:
                            if(this.playlist != null) {
                                audioItem = this.playlist.getItem(trackIndex);
                                if(audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                                    // Each PendingIntent gets a fresh IdGenerator request code.
                                    // Equal intents with equal request codes would otherwise
                                    // resolve to one PendingIntent, and a second download would
                                    // replace the first's extras.
                                    int requestCode = IdGenerator.nextId();
                                    Playlist playlist = this.playlist;
                                    String title = audioItem.title;
                                    Intent downloadCompleteIntent = new Intent("com.mivorio.dev800077.app987397.audio.action.PLAY", null, this, AudioService.class);
                                    downloadCompleteIntent.putExtra("com.mivorio.dev800077.app987397.extra.TRACK_INDEX", trackIndex);
                                    downloadCompleteIntent.putExtra("com.mivorio.dev800077.app987397.extra.PLAYER_TYPE", 0);
                                    if(playlist != null) {
                                        downloadCompleteIntent.putExtra("com.mivorio.dev800077.app987397.extra.PLAYLIST_ID", playlist.id);
                                    }

                                    downloadCompleteIntent.putExtra("com.mivorio.dev800077.app987397.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1592014278_cf4a91d5dd_PlaylistManager.getPrefix());
                                    if(title != null && !title.isEmpty()) {
                                        downloadCompleteIntent.putExtra("com.mivorio.dev800077.app987397.extra.TITLE", title);
                                    }

                                    // The load intent for the saved JSON travels as a
                                    // PendingIntent, so the playlist can be loaded again after the
                                    // download completes.
                                    Intent loadIntent = Audioplayer_1592014278_cf4a91d5dd_PlaylistManager.createLoadIntent(this, "Audioplayer_1592014278_cf4a91d5dd_playlist.json");
                                    PendingIntent loadPendingIntent = PendingIntent.getService(this, IdGenerator.nextId(), loadIntent, 0);
                                    downloadCompleteIntent.putExtra("com.mivorio.dev800077.app987397.extra.PLAYLIST_LOAD_INTENT", loadPendingIntent);
                                    PendingIntent downloadCompletePendingIntent = PendingIntent.getService(this, requestCode, downloadCompleteIntent, 0);
                                    if(downloadCompletePendingIntent != null) {
                                        // A bound cache service is called directly. Otherwise a
                                        // DOWNLOAD intent with autoplay set starts the service.
                                        if(this.audioCacheService != null) {
                                            this.audioCacheService.download(audioItem.uri, false, true, downloadCompletePendingIntent);
                                        } else {
                                            Intent downloadIntent = new Intent("com.mivorio.dev800077.app987397.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                            downloadIntent.putExtra("com.mivorio.dev800077.app987397.extra.FROM_URI", audioItem.uri);
                                            downloadIntent.putExtra("com.mivorio.dev800077.app987397.extra.AUTOPLAY", true);
                                            downloadIntent.putExtra("com.mivorio.dev800077.app987397.extra.AUTOPLAY_INTENT", downloadCompletePendingIntent);
                                            this.startService(downloadIntent);
                                        }

                                        getAnalyticsEvent();
                                        this.getActivityTitleForAnalytics();
                                    } else {
                                        Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                            break;
                        // Queues a download with no autoplay, again only for downloadable,
                        // non-live items. It goes through the bound service or a DOWNLOAD intent.
                        case 12:
                            if(this.playlist != null) {
                                audioItem = this.playlist.getItem(trackIndex);
                                if(audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                                    if(this.audioCacheService != null) {
                                        this.audioCacheService.queueDownload(audioItem.uri);
                                    } else {
                                        Intent serviceIntent = new Intent("com.mivorio.dev800077.app987397.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                        serviceIntent.putExtra("com.mivorio.dev800077.app987397.extra.FROM_URI", audioItem.uri);
                                        serviceIntent.putExtra("com.mivorio.dev800077.app987397.extra.AUTOPLAY", false);
                                        this.startService(serviceIntent);
                                    }
                                }
                            }
                            break;
                        // Cancelling needs the bound cache service. There is no intent fallback.
                        case 13:
                            if(this.playlist != null && this.audioCacheService != null) {
                                audioItem = this.playlist.getItem(trackIndex);
                                if(audioItem != null) {
                                    this.audioCacheService.cancelDownload(audioItem.uri);
                                }
                            }
                            break;
                        // Both groups start the track exactly as tapping its row does.
                        case 14:
                        case 15:
                            this.playTrack(trackIndex);
                            getAnalyticsEvent();
                            this.getActivityTitleForAnalytics();
                            break;
                        // Pause acts only when the row is the current track of the list the
                        // service is playing. Other rows are ignored.
                        case 16:
                            Intent playerIntent;
                            if(this.audioService != null && this.playlist != null) {
                                isCurrentTrack = this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(trackIndex);
                                if(isCurrentTrack) {
                                    this.audioService.startPosition = 0;
                                    this.audioService.setResumePlayback(false);
                                    playerIntent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                                    this.startService(playerIntent);
                                }
                            }
                            break;
                        // Stop has the same current-track condition as pause.
                        case 17:
                            if(this.audioService != null && this.playlist != null) {
                                isCurrentTrack = this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(trackIndex);
                                if(isCurrentTrack) {
                                    this.audioService.startPosition = 0;
                                    this.audioService.setResumePlayback(false);
                                    playerIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                                    this.startService(playerIntent);
                                }
                            }
                            break;
                        // Rewind: the current track seeks to 0, and in every case the cache rank
                        // of the track is set to 0. The rows are redrawn only when a rank was
                        // actually written or the service seeked.
                        case 18:
                            if(this.audioService != null && this.playlist != null) {
                                boolean itemRankChanged;
                                if(this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(trackIndex)) {
                                    this.audioService.startPosition = 0;
                                    this.audioService.setResumePlayback(false);
                                    this.audioService.seekTo(0);
                                    if(this.audioCacheService != null) {
                                        this.audioCacheService.setItemRank(this.playlist.getUri(trackIndex), 0);
                                    }

                                    itemRankChanged = true;
                                } else if(this.audioCacheService != null) {
                                    this.audioCacheService.setItemRank(this.playlist.getUri(trackIndex), 0);
                                    itemRankChanged = true;
                                } else {
                                    itemRankChanged = false;
                                }

                                if(itemRankChanged) {
                                    RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                                    if(adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            }
                            break;
                        // Deletes the cached file through the bound service, or through a DELETE
                        // intent when unbound.
                        case 19:
                            if(this.playlist != null) {
                                audioItem = this.playlist.getItem(trackIndex);
                                if(audioItem != null) {
                                    if(this.audioCacheService != null) {
                                        this.audioCacheService.deleteCachedFile(audioItem.uri);
                                    } else {
                                        Intent deleteIntent = new Intent("com.mivorio.dev800077.app987397.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                                        deleteIntent.putExtra("com.mivorio.dev800077.app987397.extra.FROM_URI", audioItem.uri);
                                        this.startService(deleteIntent);
                                    }
                                }
                            }
                            break;
                        default:
                            return super.onContextItemSelected(item);
                    }
            }

            // Every handled group, including those that did nothing for lack of a playlist or
            // service, reports the item as consumed.
            return true;
        }

        return super.onContextItemSelected(item);
    }

    /**
     * Sets up the controls and the list, restores the track info and refresh state, and reads the
     * autoplay extra. It then either starts a manager load for expandable playlists or builds the
     * playlist from resources at once. Service binding waits for onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
        this.setToolbarTitle(R.string.Audioplayer_1592014278_cf4a91d5dd_activity_title);
        // The controls come from a ViewStub and must be inflated before any button lookup below.
        // If inflation gives no view, the stub is hidden.
        ViewStub controlsStub = this.findViewById(R.id.music_controls);
        if(controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.music_controls);
            // NO_ID lets the inflated controls keep the ids from their own layout.
            controlsStub.setInflatedId(View.NO_ID);
            View inflated = controlsStub.inflate();
            if(inflated == null) {
                controlsStub.setVisibility(View.GONE);
            }
        }

        // Play and pause are cached in fields because updatePlayPause toggles them often. The
        // other buttons only get this activity as click listener.
        if(this.playButton == null) {
            this.playButton = this.findViewById(R.id.play);
        }

        if(this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }

        if(this.pauseButton == null) {
            this.pauseButton = this.findViewById(R.id.pause);
        }

        if(this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }

        ImageButton button = this.findViewById(R.id.prev);
        if(button != null) {
            button.setOnClickListener(this);
        }

        button = this.findViewById(R.id.stop);
        if(button != null) {
            button.setOnClickListener(this);
        }

        button = this.findViewById(R.id.next);
        if(button != null) {
            button.setOnClickListener(this);
        }

        button = this.findViewById(R.id.indicator_shuffle);
        if(button != null) {
            button.setOnClickListener(this);
        }

        button = this.findViewById(R.id.indicator_repeat);
        if(button != null) {
            button.setOnClickListener(this);
        }

        // The RecyclerView is assumed to exist in the layout. Later code calls it without null
        // checks.
        this.recyclerView = this.findViewById(R.id.recycler);
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);

        // -1 marks an unresolved name resource.
        if(this.defaultTitleRes == -1) {
            this.defaultTitleRes = AppNameUtils.getNameResId(this);
        }

        // Restoring before any load matters: gettingTrackInfo and showingTrackInfo decide the
        // cache age passed to loadPlaylist below.
        boolean gettingTrackInfo = false;
        if(savedInstanceState != null) {
            gettingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.showingTrackInfo = gettingTrackInfo;
            // The key must match the one onSaveInstanceState writes.
            this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
            // A saved item means a fetch was interrupted by recreation.
            this.trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if(this.trackInfoItem != null) {
                gettingTrackInfo = true;
            }

            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            // The title is restored, so the last now-playing or error text stays through rotation.
            this.statusText = savedInstanceState.getString("StatusText");
            if(this.statusText != null) {
                this.setTrackTitle(this.statusText);
            }

            this.startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent launchIntent = this.getIntent();
        if(launchIntent != null) {
            // -1 when the extra is absent, which means no autoplay.
            this.autoPlayTrack = launchIntent.getIntExtra("AutoPlayTrack", -1);
            launchIntent.getBooleanExtra("fromNotification", false);
        }

        this.startFirstTrack = false;
        // When the manager is already loading or expanding, no new request is started and this
        // activity waits for its broadcasts. The refresh indicator is shown if that work is an
        // expansion.
        if(!Audioplayer_1592014278_cf4a91d5dd_PlaylistManager.isLoadingOrExpanding(this)) {
            // Decided from the track type and file arrays. True means some entries must be
            // expanded by the manager service before they can be listed.
            this.playlistIsExpandable = Playlist.hasExpandableTracks(this, R.array.Audioplayer_1592014278_cf4a91d5dd_track_types, R.array.Audioplayer_1592014278_cf4a91d5dd_track_files);
            if(this.playlistIsExpandable) {
                this.needRefreshAction = true;
                // A cached playlist up to 24 hours old is accepted. With track info
                // on screen, the age is 0, so the list is always reloaded.
                this.loadPlaylist(!this.showingTrackInfo && !gettingTrackInfo?DateUtils.DAY_IN_MILLIS:0L);
            } else {
                // A plain playlist is built synchronously from the four arrays with the saved
                // modes, and shown at once.
                PlaylistExpander builder = new PlaylistExpander(this);
                builder.id = "Audioplayer_1592014278_cf4a91d5dd/playlist_1";
                PlaylistExpander resourceBuilder = builder.fromResources(this, R.array.Audioplayer_1592014278_cf4a91d5dd_track_files, R.array.Audioplayer_1592014278_cf4a91d5dd_track_titles, R.array.Audioplayer_1592014278_cf4a91d5dd_track_descriptions, R.array.Audioplayer_1592014278_cf4a91d5dd_track_types);
                resourceBuilder.loadMode = LoadMode.AUTOMATIC;
                resourceBuilder.shuffleMode = this.getShuffleMode();
                resourceBuilder.repeatMode = this.getRepeatMode();
                resourceBuilder.ownerClassName = this.getClass().getName();
                this.playlist = resourceBuilder.build();
                this.refreshAdapter();
            }
        } else {
            // On a fresh start the flags come from the resources. On recreation the saved values
            // restored above are kept.
            if(savedInstanceState == null) {
                this.playlistIsExpandable = Playlist.hasExpandableTracks(this, R.array.Audioplayer_1592014278_cf4a91d5dd_track_types, R.array.Audioplayer_1592014278_cf4a91d5dd_track_files);
                this.needRefreshAction = this.playlistIsExpandable;
            }

            if(Audioplayer_1592014278_cf4a91d5dd_PlaylistManager.isExpanding(this)) {
                this.startRefreshIndicator();
            }
        }

        // Hardware volume keys control the music stream while this activity is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        this.findViewById(R.id.contentAdLayout);
        AdManager.loadAd();
        // The WINDOW_SERVICE result is cast without a null check, and only the display may be
        // null.
        Display display = ((WindowManager)this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if(display != null) {
            this.lastRotation = display.getRotation();
        }

        // -1 asks applyToolbarColors to derive its colors from the toolbar theme.
        this.applyToolbarColors(-1);
    }

    /**
     * Sets primaryColor from the given color, or from the toolbar theme when given -1, and derives
     * secondaryColor from the theme with primaryColor as fallback. It then tints the transport
     * buttons and texts with the primary color and the shuffle and repeat indicators with the
     * secondary color.
     */
    private void applyToolbarColors(int toolbarColor) {
        int themeId;
        // With -1 and no toolbar theme, primaryColor keeps its previous value.
        if(toolbarColor == -1) {
            themeId = DisplayUtils.getThemeResourceId(this, R.attr.toolbar_theme);
            if(themeId != 0) {
                toolbarColor = DisplayUtils.getPrimaryColor(DisplayUtils.getThemeStyle(this, themeId));
                this.primaryColor = toolbarColor;
            }
        } else {
            this.primaryColor = toolbarColor;
        }

        // The secondary color starts equal to the primary and changes only when a toolbar theme
        // exists.
        this.secondaryColor = this.primaryColor;
        themeId = DisplayUtils.getThemeResourceId(this, R.attr.toolbar_theme);
        if(themeId != 0) {
            this.secondaryColor = DisplayUtils.getSecondaryColor(DisplayUtils.getThemeStyle(this, themeId), this.primaryColor);
        }

        ImageView imageView = this.findViewById(R.id.play);
        if(imageView != null) {
            imageView.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }

        imageView = this.findViewById(R.id.pause);
        if(imageView != null) {
            imageView.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }

        TextView textView = this.findViewById(R.id.track_title);
        if(textView != null) {
            textView.setTextColor(this.primaryColor);
        }

        textView = this.findViewById(R.id.time_current);
        if(textView != null) {
            textView.setTextColor(this.primaryColor);
        }

        imageView = this.findViewById(R.id.prev);
        if(imageView != null) {
            imageView.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }

        imageView = this.findViewById(R.id.next);
        if(imageView != null) {
            imageView.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }

        imageView = this.findViewById(R.id.indicator_shuffle);
        if(imageView != null) {
            imageView.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
        }

        imageView = this.findViewById(R.id.indicator_repeat);
        if(imageView != null) {
            imageView.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
        }

        textView = this.findViewById(R.id.time_total);
        if(textView != null) {
            textView.setTextColor(this.primaryColor);
        }

    }

    /**
     * Inflates the options menu, pins or removes share, and keeps the refresh item only when a
     * refresh action is needed. A refresh requested before the menu existed is started here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = this.getMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);
        MenuItem item;
        if(this.showShareMenu) {
            item = menu.findItem(R.id.share);
            if(item != null) {
                // Share always stays on the toolbar.
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if(item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // The refresh item is remembered so the indicator methods can expand and collapse its
        // action view.
        if(this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if(this.startProgressWhenReady) {
                this.startRefreshIndicator();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menuInflater, menu, false);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        this.findViewById(R.id.contentAdLayout);
        AdManager.loadAd();
    }

    /**
     * Cancels a running info fetch and drops the item and service references before the superclass
     * teardown. The service unbind already happened in onStop.
     */
    @Override
    public void onDestroy() {
        if(this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }

        this.trackInfoItem = null;
        this.audioService = null;
        super.onDestroy();
    }

    /**
     * Handles the toolbar actions. The repeat items act only with a playlist, and the shuffle
     * items and unknown ids end in the superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        ShuffleMode mode;
        RepeatMode repeatMode;
        switch(item.getItemId()) {
            // Scrolls the current track into view, or shows a toast when there is none.
            case R.id.goto_current_track:
                if(this.playlist != null && this.playlist.getCurrentIndex() != -1) {
                    this.layoutManager.scrollToPosition(this.playlist.getCurrentIndex());
                    return true;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                return true;
            // The scroll position is saved first so refreshAdapter can restore it after the
            // expanded playlist arrives.
            case R.id.refresh:
                this.saveListPosition();
                this.expandPlaylist();
                getAnalyticsEvent();
                this.getActivityTitleForAnalytics();
                return true;
            case R.id.repeat_mode_all:
                if(this.playlist != null) {
                    repeatMode = RepeatMode.ALL_TRACKS;
                    this.setRepeatMode(repeatMode, null);
                    return true;
                }
                break;
            case R.id.repeat_mode_off:
                if(this.playlist != null) {
                    repeatMode = RepeatMode.OFF;
                    this.setRepeatMode(repeatMode, null);
                    return true;
                }
                break;
            case R.id.repeat_mode_single:
                if(this.playlist != null) {
                    repeatMode = RepeatMode.ONE_TRACK;
                    this.setRepeatMode(repeatMode, null);
                    return true;
                }
                break;
            // The share text comes from the service's now-playing text plus the URI of a shareable
            // item. Without a service track it comes from the playlist's current item, and as a
            // last resort from the app name.
            case R.id.share:
                String listeningText = "";
                String trackTitle;
                if(this.audioService != null && this.audioService.hasCurrentTrack()) {
                    trackTitle = this.audioService.getNowPlayingText();
                    // The no_track placeholder is never shared as a title.
                    if(trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(this.getString(R.string.no_track))) {
                        listeningText = this.getString(R.string.listening_to, new Object[]{trackTitle});
                    }

                    AudioItem currentItem = this.audioService.getCurrentItem();
                    // Example: now-playing "Song" with a shareable item gives
                    // listening_to("Song"), a space, and then the URI.
                    if(currentItem != null && currentItem.isShareable()) {
                        if(listeningText.length() > 0) {
                            listeningText = listeningText + " ";
                        }

                        listeningText = listeningText + currentItem.uri;
                    }
                } else if(this.playlist != null && this.playlist.getCurrentIndex() != -1) {
                    // Without a playing service track, the locally selected track is described
                    // instead.
                    AudioItem currentItem = this.playlist.getCurrentItem();
                    listeningText = this.getListeningText(currentItem);
                }

                if(listeningText.length() == 0) {
                    listeningText = this.getString(R.string.listening_to, new Object[]{AppNameUtils.getName(this, this.defaultTitleRes)});
                }

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, listeningText);
                this.startActivity(shareIntent);
                return true;
            // Shuffle changes show no toast here and go on to the superclass call.
            case R.id.shuffle_mode_off:
                mode = ShuffleMode.SEQUENTIAL;
                this.setShuffleMode(mode, null);
                break;
            case R.id.shuffle_mode_on:
                mode = ShuffleMode.SHUFFLE;
                this.setShuffleMode(mode, null);
                break;
            // Stop is sent only while the service is bound, and the item counts as handled either
            // way.
            case R.id.stop:
                if(this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                return true;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The list position is saved on every pause, so onCreate after recreation can restore it
     * through refreshAdapter.
     */
    @Override
    public void onPause() {
        super.onPause();
        this.saveListPosition();
        this.retainingInstance = false;
    }

    /**
     * Dialog 2 is filled from the trackInfo fields. Dialog 3 starts the fetch that matches the
     * item: stream metadata for live streams, tags from the asset file for assets, and an HTML
     * fetch otherwise.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if(id == 2) {
            // Runs only while the dialog is wanted and its view exists. Each section is shown with
            // its text when the value is non-empty, and otherwise its heading, divider and text
            // are set GONE.
            if(this.showingTrackInfo && this.trackInfoView != null) {
                TextView textView = this.trackInfoView.findViewById(R.id.title_text);
                if(textView != null) {
                    // An empty title shows track_has_no_title instead of a blank line.
                    if(this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                        textView.setText(this.trackInfoTitle);
                    } else {
                        textView.setText(this.getString(R.string.track_has_no_title));
                    }
                }

                View headingView = this.trackInfoView.findViewById(R.id.artist_heading);
                View lineView = this.trackInfoView.findViewById(R.id.artist_line);
                textView = this.trackInfoView.findViewById(R.id.artist_text);
                if(this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                    if(headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }

                    if(lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }

                    if(textView != null) {
                        textView.setText(this.trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }

                    if(lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }

                    if(textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                headingView = this.trackInfoView.findViewById(R.id.album_heading);
                lineView = this.trackInfoView.findViewById(R.id.album_line);
                textView = this.trackInfoView.findViewById(R.id.album_text);
                if(this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                    if(headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }

                    if(lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }

                    if(textView != null) {
                        textView.setText(this.trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }

                    if(lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }

                    if(textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                headingView = this.trackInfoView.findViewById(R.id.year_heading);
                lineView = this.trackInfoView.findViewById(R.id.year_line);
                textView = this.trackInfoView.findViewById(R.id.year_text);
                if(this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                    if(headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }

                    if(lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }

                    if(textView != null) {
                        textView.setText(this.trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }

                    if(lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }

                    if(textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                headingView = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                lineView = this.trackInfoView.findViewById(R.id.shoutcast_line);
                textView = this.trackInfoView.findViewById(R.id.shoutcast_text);
                if(this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if(headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }

                    if(lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }

                    if(textView != null) {
                        textView.setText(this.trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }

                    if(lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }

                    if(textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                headingView = this.trackInfoView.findViewById(R.id.description_heading);
                lineView = this.trackInfoView.findViewById(R.id.description_line);
                textView = this.trackInfoView.findViewById(R.id.description_text);
                if(this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if(headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }

                    if(lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }

                    if(textView != null) {
                        textView.setText(this.trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        // The scroll is posted so it runs after the dialog is laid out, when the
                        // content height is known and scrollTo is not clamped to 0.
                        final ScrollView scroll = this.trackInfoView.findViewById(R.id.scrollview);
                        if(scroll != null) {
                            scroll.post(new Runnable() {
                                @Override
                                public final void run() {
                                    scroll.scrollTo(0, Audioplayer_1592014278_cf4a91d5dd.this.trackInfoScrollY);
                                }
                            });
                        }

                        // The description section comes last, so returning here ends the
                        // preparation.
                        return;
                    }
                } else {
                    if(headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }

                    if(lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }

                    if(textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        } else if(id == 3) {
            // Read once so the callbacks below keep the same item even after the field is cleared.
            final AudioItem item = this.trackInfoItem;
            if(item != null) {
                if(item.type.isLiveStream()) {
                    // A live stream whose metadata failed last time skips the network call and
                    // shows the dialog with empty stream data.
                    if(this.isNewHtml(item.uri)) {
                        this.trackInfoItem = item;
                        TrackDataCallbacks metadataListener = new TrackDataCallbacks() {
                            @Override
                            public final void onTrackDataFetched(TrackData data) {
                                Audioplayer_1592014278_cf4a91d5dd.this.trackInfoTask = null;
                                // Null or empty data marks this URI as failed, so the next request
                                // for it takes the quick path.
                                if(data == null || data == TrackData.empty()) {
                                    Audioplayer_1592014278_cf4a91d5dd.this.lastBadHtml = item.uri;
                                }

                                Audioplayer_1592014278_cf4a91d5dd.this.showTrackInfo(item, data);
                            }
                        };
                        TrackCallbacks metadataTask = new TrackCallbacks(metadataListener);
                        this.trackInfoTask = metadataTask;
                        metadataTask.execute(new String[]{item.uri});
                        return;
                    }

                    // Shown directly through showTrackInfo, which posts the dialog change to the
                    // UI thread.
                    this.showTrackInfo(item, TrackData.empty());
                    return;
                }

                // Non-live items are read for tags: album, artist and year, plus a title that
                // replaces the item's title when it is non-empty.
                this.trackInfoItem = item;
                MetadataFetchCallbacks tagsListener = new MetadataFetchCallbacks() {
                    // May be called off the UI thread, so it only clears the task and item and
                    // posts the dialog work to the handler.
                    @Override
                    public final void onMetadataFetched(final String title, final String album, final String artist, final String year) {
                        Audioplayer_1592014278_cf4a91d5dd.this.trackInfoTask = null;
                        Audioplayer_1592014278_cf4a91d5dd.this.trackInfoItem = null;
                        if(Audioplayer_1592014278_cf4a91d5dd.this.handler != null) {
                            Audioplayer_1592014278_cf4a91d5dd.this.handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    Audioplayer_1592014278_cf4a91d5dd.this.removeDialog(3);
                                    Audioplayer_1592014278_cf4a91d5dd.this.setTrackInfo(item, null);
                                    // An empty tag title keeps the item's title set by
                                    // setTrackInfo. Album, artist and year are taken as given, and
                                    // null or empty values hide their sections.
                                    if(title != null && title.length() > 0) {
                                        Audioplayer_1592014278_cf4a91d5dd.this.trackInfoTitle = title;
                                    }

                                    Audioplayer_1592014278_cf4a91d5dd.this.trackInfoAlbum = album;
                                    Audioplayer_1592014278_cf4a91d5dd.this.trackInfoArtist = artist;
                                    Audioplayer_1592014278_cf4a91d5dd.this.trackInfoYear = year;
                                    Audioplayer_1592014278_cf4a91d5dd.this.trackInfoScrollY = 0;
                                    Audioplayer_1592014278_cf4a91d5dd.this.showingTrackInfo = true;
                                    Audioplayer_1592014278_cf4a91d5dd.this.showDialog(2);
                                }
                            });
                        }
                    }
                };

                // Asset tracks are read from an AssetFileDescriptor. Example: folder "audio" and
                // URI "a.mp3" give the asset path "audio/a.mp3", and an empty folder uses the URI
                // alone.
                if(item.isAsset()) {
                    AssetFetchTask assetTask = new AssetFetchTask(tagsListener);
                    this.trackInfoTask = assetTask;

                    try {
                        String fileName = item.uri;
                        String folder = this.playlist.audioFolder;
                        String assetPath;
                        if(folder != null && !"".equals(folder)) {
                            assetPath = folder + "/" + fileName;
                        } else {
                            assetPath = fileName;
                        }

                        // AssetManager.openFd throws IOException when the asset cannot be opened
                        // as a file descriptor, which leads to the catch below.
                        assetTask.execute(new AssetFileDescriptor[]{this.getAssets().openFd(assetPath)});
                    } catch (IOException e) {
                        // On failure the info dialog still opens, with the title and description
                        // from the item but no tags.
                        e.printStackTrace();
                        this.trackInfoTask = null;
                        this.trackInfoItem = null;
                        if(this.handler != null) {
                            this.handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    Audioplayer_1592014278_cf4a91d5dd.this.removeDialog(3);
                                    Audioplayer_1592014278_cf4a91d5dd.this.setTrackInfo(item, null);
                                    Audioplayer_1592014278_cf4a91d5dd.this.trackInfoScrollY = 0;
                                    Audioplayer_1592014278_cf4a91d5dd.this.showingTrackInfo = true;
                                    Audioplayer_1592014278_cf4a91d5dd.this.showDialog(2);
                                }
                            });
                        }
                    }
                    return;
                }

                // Other items go through HtmlTrackInfoTask with the item URI, and the same tag
                // callback finishes the dialog.
                HtmlTrackInfoTask downloadTask = new HtmlTrackInfoTask(tagsListener);
                this.trackInfoTask = downloadTask;
                downloadTask.execute(new String[]{item.uri});
                return;
            }

            // With no item to look up, the progress dialog is removed and the user is told.
            if(this.handler != null) {
                this.handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        Audioplayer_1592014278_cf4a91d5dd.this.removeDialog(3);
                        Toast.makeText(Audioplayer_1592014278_cf4a91d5dd.this, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }

    }

    /**
     * Creates dialog 2 from the track info layout, whose OK and cancel both clear
     * showingTrackInfo, and dialog 3 as an indeterminate progress dialog that cancels the running
     * fetch.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch(id) {
            case 2:
                // The inflated view is kept in trackInfoView, because onPrepareDialog and
                // onSaveInstanceState both look into it.
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                return new AlertDialog.Builder(this).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        Audioplayer_1592014278_cf4a91d5dd.this.showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        Audioplayer_1592014278_cf4a91d5dd.this.showingTrackInfo = false;
                    }
                }).create();
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(this.getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog stops the fetch, clears the item so a later save
                // does not resume it, and removes the dialog so it is built fresh next time.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        if(Audioplayer_1592014278_cf4a91d5dd.this.trackInfoTask != null) {
                            Audioplayer_1592014278_cf4a91d5dd.this.trackInfoTask.cancel(true);
                            Audioplayer_1592014278_cf4a91d5dd.this.trackInfoTask = null;
                            Audioplayer_1592014278_cf4a91d5dd.this.trackInfoItem = null;
                            Audioplayer_1592014278_cf4a91d5dd.this.removeDialog(3);
                        }

                    }
                });
                return progressDialog;
            default:
                return super.onCreateDialog(id);
        }
    }

    /**
     * Checks the submenu entry that matches the current shuffle and repeat modes each time the
     * menu is shown. Repeat defaults to the off entry for any other mode.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);
        if(shuffleMenuItem != null) {
            SubMenu subMenu = shuffleMenuItem.getSubMenu();
            if(subMenu != null) {
                int selectedItemId;
                if(this.getShuffleMode() == ShuffleMode.SEQUENTIAL) {
                    selectedItemId = R.id.shuffle_mode_off;
                } else {
                    selectedItemId = R.id.shuffle_mode_on;
                }

                MenuItem selectedShuffleItem = subMenu.findItem(selectedItemId);
                if(selectedShuffleItem != null) {
                    selectedShuffleItem.setChecked(true);
                }
            }
        }

        MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
        if(repeatMenuItem != null) {
            SubMenu subMenu = repeatMenuItem.getSubMenu();
            if(subMenu != null) {
                RepeatMode currentRepeatMode = this.getRepeatMode();
                int selectedItemId = R.id.repeat_mode_off;
                switch(currentRepeatMode) {
                    case ALL_TRACKS:
                        selectedItemId = R.id.repeat_mode_all;
                        break;
                    case ONE_TRACK:
                        selectedItemId = R.id.repeat_mode_single;
                }

                MenuItem selectedRepeatItem = subMenu.findItem(selectedItemId);
                if(selectedRepeatItem != null) {
                    selectedRepeatItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For expandable playlists it brings the list up to date after the activity returns: a status
     * of EXPANDED triggers a new expansion, and SAVED reloads the JSON with a one-day maximum age.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if(this.playlistIsExpandable) {
            AdManager.resumeAd();
            PlaylistStatus status = Audioplayer_1592014278_cf4a91d5dd_PlaylistManager.readStatus(this);
            if(status == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            } else if(status == PlaylistStatus.SAVED) {
                this.loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Marks that an instance is being retained across a configuration change. onPause clears the
     * mark again.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        this.retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Writes the track info, the refresh flags and the title so onCreate can rebuild the dialogs
     * and indicator. The keys must match the ones onCreate reads.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saved only while a fetch is running. Its presence on restore marks the interrupted
        // fetch.
        if(this.trackInfoItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", this.trackInfoItem);
        }

        savedInstanceState.putString("LastBad7Html", this.lastBadHtml);
        savedInstanceState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        // The scroll offset is read from the live dialog view only while the dialog is shown.
        // Otherwise the last stored value is written.
        if(this.showingTrackInfo && this.trackInfoView != null) {
            View scroll = this.trackInfoView.findViewById(R.id.scrollview);
            if(scroll != null) {
                this.trackInfoScrollY = scroll.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }

        savedInstanceState.putString("TrackInfoTitle", this.trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", this.trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", this.trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", this.trackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", this.startProgressWhenReady);
        savedInstanceState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", this.playlistIsExpandable);
        savedInstanceState.putString("StatusText", this.statusText);
    }

    /**
     * Binds the player and cache services, registers the four receivers when they are not yet
     * registered, and refreshes the controls. The player bind is skipped while one is already
     * requested or done.
     */
    @Override
    public void onStart() {
        super.onStart();
        this.playerType = PodcastPreferences.getPlayerType(this);
        // bindRequested guards the gap before playerConnection fires, so a quick stop and start
        // does not issue two binds.
        if(!this.serviceBound && !this.bindRequested) {
            this.bindRequested = true;
            Intent intent = new Intent("com.mivorio.dev800077.app987397.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev800077.app987397.extra.PLAYER_TYPE", 0);
            this.bindService(intent, this.playerConnection, Context.BIND_AUTO_CREATE);
        }

        // The cache service is bound on every start; onStop unbinds it.
        this.bindService(new Intent(this, AudioCacheService.class), this.cacheConnection, Context.BIND_AUTO_CREATE);
        // Each receiver field is null after onStop, so the receivers are registered again on every
        // start.
        if(this.audioCacheServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev800077.app987397.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev800077.app987397.AudioCache.broadcast.STATUS_CHANGE");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioCacheServiceReceiver = new AudioCacheServiceReceiver();
            this.localBroadcastManager.registerReceiver(this.audioCacheServiceReceiver, filter);
        }

        if(this.audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev800077.app987397.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev800077.app987397.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev800077.app987397.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev800077.app987397.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev800077.app987397.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioServiceReceiver = new AudioServiceReceiver();
            if(this.audioServiceReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.audioServiceReceiver, filter);
            }
        }

        if(this.setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev800077.app987397.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev800077.app987397.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.setRingtoneReceiver = new SetRingtoneReceiver();
            if(this.setRingtoneReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.setRingtoneReceiver, filter);
            }
        }

        if(this.playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev800077.app987397.Audioplayer_1592014278_cf4a91d5dd.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev800077.app987397.Audioplayer_1592014278_cf4a91d5dd.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev800077.app987397.Audioplayer_1592014278_cf4a91d5dd.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev800077.app987397.Audioplayer_1592014278_cf4a91d5dd.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev800077.app987397.Audioplayer_1592014278_cf4a91d5dd.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.playlistManagerReceiver = new PlaylistManagerReceiver();
            if(this.playlistManagerReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.playlistManagerReceiver, filter);
            }
        }

        this.updatePlaybackUi();
    }

    /**
     * Saves an expandable playlist unless the manager is busy, cancels the cache pass, unbinds
     * both services, unregisters the receivers and drops the cached views. onStart sets all of it
     * up again.
     */
    @Override
    public void onStop() {
        super.onStop();
        // Skipped while the manager is saving or expanding, so the activity's copy does not
        // overwrite a save already in progress.
        if(this.playlistIsExpandable && !Audioplayer_1592014278_cf4a91d5dd_PlaylistManager.isSavingOrExpanding(this)) {
            this.savePlaylist();
        }

        if(this.cacheRefreshTask != null) {
            this.cacheRefreshTask.cancel(true);
            this.cacheRefreshTask = null;
        }

        // A bind that has been requested but not connected is still released, because bindService
        // was already called for it.
        if(this.serviceBound || this.bindRequested) {
            this.unbindService(this.playerConnection);
            this.serviceBound = false;
            this.bindRequested = false;
        }

        this.unbindService(this.cacheConnection);
        this.cacheServiceBound = false;
        if(this.audioCacheServiceReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.audioCacheServiceReceiver);
            this.audioCacheServiceReceiver = null;
        }

        if(this.audioServiceReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }

        if(this.setRingtoneReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.setRingtoneReceiver);
            this.setRingtoneReceiver = null;
        }

        if(this.playlistManagerReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }

        // These views are dropped so the next start looks them up fresh.
        this.trackTitleView = null;
        this.seekBar = null;
        this.stopRefreshIndicator();
    }

    /**
     * A color of -1 leaves the controls' background unchanged. The text color is passed on, and
     * applyToolbarColors treats -1 as a request to use the theme.
     */
    @Override
    protected void onToolbarSwatchReady(int toolbarColor, int textColor) {
        if(toolbarColor != -1) {
            this.toolbarColor = toolbarColor;
            LinearLayout music_controls = this.findViewById(R.id.music_controls);
            if(music_controls != null) {
                music_controls.setBackgroundColor(this.toolbarColor);
            }
        }

        this.applyToolbarColors(textColor);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request codes 1, 2 and 3 are the sound types from setSoundWithPermission. A grant
        // sets the matching RingtoneManager sound for pendingTrack, and any other code goes to the
        // superclass.
        switch(requestCode) {
            case 1:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setSound(this.pendingTrack, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setSound(this.pendingTrack, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setSound(this.pendingTrack, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        // The pending request is cleared after every result, granted or not.
        this.pendingType = -1;
        this.pendingTrack = -1;
    }

    /**
     * Last text put in the title line. The receivers compare it with no_track, and it is kept
     * across recreation.
     */
    private String statusText;
}
