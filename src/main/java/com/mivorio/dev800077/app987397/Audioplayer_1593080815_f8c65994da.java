/*
 * Runs an audio player screen: a list of tracks with play, pause, stop, previous and next buttons,
 * a seek bar, shuffle and repeat indicators, a track-info dialog and per-track actions such as set
 * as ringtone, share and cache. Playback happens in AudioService and downloads in
 * AudioCacheService. Both are bound in onStart and unbound in onStop, and local broadcast
 * receivers are registered and removed in the same pair of callbacks. The playlist is built
 * directly from resource arrays, or loaded and expanded by the PlaylistManager service, which
 * returns it through a static slot plus a broadcast. The controls mirror the service only while it
 * holds this screen's playlist.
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

import java.io.File;
import java.io.IOException;

public class Audioplayer_1593080815_f8c65994da extends MivorioActivity implements View.OnClickListener, AudioListAdapter.ItemClickListener, AudioListAdapter.ContextMenuListener {
    /**
     * Shared by all instances. Only isParentReachable reads it, asking whether the "material"
     * theme is active.
     */
    private static MivorioActivity.ThemeHelper themeHelper = new MivorioActivity.ThemeHelper();
    private static boolean initialized;
    /**
     * Each receiver field is non-null exactly while its receiver is registered. onStart creates
     * and registers a receiver only when its field is null, and onStop unregisters it and clears
     * the field, so a repeated onStart never registers twice.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private AudioCacheServiceReceiver audioCacheServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Connection to AudioService. Its callbacks fill audioService, sync the playlist with the one
     * the service holds and run any pending autoplay.
     */
    private ServiceConnection playbackConnection;
    /**
     * True from onServiceConnected until onServiceDisconnected or onStop. Together with
     * bindPending it decides whether onStart or playTrack must bind, and whether onStop must
     * unbind.
     */
    private boolean serviceBound;
    /**
     * Set whenever a bind is requested and cleared only in onStop, so it stays true after the
     * connection arrives. Because onStop unbinds when either flag is set, every bind is paired
     * with one unbind.
     */
    private boolean bindPending;
    /**
     * Taken from the binder in onServiceConnected and cleared in onDestroy. Many paths check it
     * for null because taps and broadcasts can arrive before the bind completes.
     */
    private AudioService audioService;
    /**
     * The cache reconciliation pass in flight. A new LOADED broadcast cancels and replaces it, and
     * onStop cancels it.
     */
    private Audioplayer_1593080815_f8c65994da.PlaylistCacheTask cacheTask;
    private ServiceConnection cacheConnection;
    private boolean cacheBound;
    /**
     * Null until the cache connection arrives and again after a disconnect. While it is null, the
     * download, queue and delete actions fall back to intents sent to AudioCacheService.
     */
    private AudioCacheService audioCacheService;
    /**
     * Content view of the track-info dialog. It is kept so that onPrepareDialog can fill it and
     * onSaveInstanceState can read its scroll offset.
     */
    private View trackInfoView;
    /**
     * True while the track-info dialog is up. It is saved across recreation and cleared by the
     * dialog's OK and cancel handlers.
     */
    boolean showingTrackInfo;
    /**
     * Scroll offset of the dialog's ScrollView. It is saved in onSaveInstanceState, reapplied
     * after layout in onPrepareDialog and reset to 0 whenever fresh info is shown.
     */
    int trackInfoScrollY;
    /**
     * Texts for the dialog sections. In onPrepareDialog a null or empty value hides that section,
     * with its heading and divider.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Track whose info is being fetched. It is set when a request starts and cleared when its
     * result, failure or cancel comes back, which is why onSaveInstanceState saves it only then
     * and onCreate treats its presence as an unfinished fetch.
     */
    AudioItem trackInfoItem;
    /**
     * The running info fetch, kept so that cancelling the progress dialog or destroying the
     * activity can cancel it.
     */
    MetadataFetchTask metadataTask;
    /**
     * Address of the last live stream whose statistics fetch came back null or empty. isNewHtml
     * compares against it so that address is not fetched again, and it is saved under the key
     * LastBad7Html.
     */
    volatile String lastBadHtml;
    /**
     * This screen's own playlist. It may be the very instance the service holds, adopted in
     * onServiceConnected, or a separate one. isCurrentPlaylistPlaying tells whether the two refer
     * to the same list.
     */
    private Playlist playlist;
    /**
     * View references are found lazily with findViewById and cached. onStop drops trackTitleView
     * and seekBar so they are looked up again after a restart.
     */
    private SeekBar seekBar;
    private TextView trackTitleView;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private AudioCacheApi cacheRequest;
    /**
     * True when the resource track list has entries that need expanding. It drives loading through
     * PlaylistManager, the refresh menu entry and the save in onStop, and is kept across
     * recreation.
     */
    private boolean playlistExpandable;
    /**
     * -1 means not yet resolved. onCreate fills it from AppNameUtils, and share falls back to that
     * app name.
     */
    int defaultTitleRes;
    /**
     * Play track 0 once both the list and the service are ready. onCreate sets it to false, and
     * each autoplay clears it so the first track plays at most once.
     */
    private boolean autoPlayFirst;
    /**
     * Set to true in onRetainCustomNonConfigurationInstance and back to false in onPause.
     */
    private boolean retained;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Toolbar refresh item. It is null before the menu is created or when the menu has no refresh
     * entry. Its action view is expanded as a busy indicator while the playlist expands.
     */
    private MenuItem refreshMenuItem;
    /**
     * Remembers that the refresh indicator was requested before the menu existed.
     * onCreateOptionsMenu acts on it, and onSaveInstanceState keeps it.
     */
    private boolean startProgressWhenReady;
    /**
     * Keeps the refresh entry in the options menu. It is set for expandable playlists and saved
     * across recreation.
     */
    private boolean needRefreshAction;
    /**
     * Menu type (1 ringtone, 2 notification, 3 alarm) and track index of a set-as request waiting
     * on a permission; -1 in both means nothing is waiting. They outlive the rationale dialog, the
     * system settings screen and the runtime permission callback.
     */
    private int pendingSetType;
    private int pendingTrackIndex;
    /**
     * Re-read from PodcastPreferences in every onStart.
     */
    private PlayerType playerType;
    /**
     * Created on first use and then reused by showToast.
     */
    private Toast toast;
    /**
     * Primary tint colors the main controls, title and times. The secondary tint colors the
     * shuffle and repeat indicators when they are off. applyColorTheme recomputes both.
     */
    private int primaryTint;
    private int secondaryTint;
    /**
     * Each flag gates its context menu entry and the matching handler in onContextItemSelected.
     * All four start true.
     */
    private boolean ringtoneAllowed;
    private boolean notificationAllowed;
    private boolean alarmAllowed;
    private boolean shareAllowed;
    /**
     * Decides in onCreateOptionsMenu whether the share icon is pinned to the toolbar or removed.
     */
    private boolean shareIconVisible;
    /**
     * The visibility the next blink tick applies. It flips after every tick.
     */
    private boolean blinkVisible;
    /**
     * Created when the activity is constructed, on the main thread, so runnables posted to it from
     * fetch callbacks run on the UI thread.
     */
    private final Handler handler = new Handler();
    /**
     * Last text given to the title view. It is saved across recreation and compared against
     * no_track to decide whether service text may replace it.
     */
    private String statusText;
    /**
     * Rotation of the default display, recorded in onCreate.
     */
    private int displayRotation;
    /**
     * Background color given to the music controls by onToolbarSwatchReady.
     */
    private int swatchColor;
    /**
     * Track index from the launching intent's AutoPlayTrack extra, or -1 for none. It is cleared
     * once refreshList or onServiceConnected has decided on it.
     */
    private int autoPlayTrack;
    private BlinkTimer blinkTimer;
    /**
     * Once-a-second poller of the playback position. It is built in the constructor and first
     * posted by refreshPlaybackUi.
     */
    private Runnable progressUpdater;

    /**
     * Sets the sentinels: -1 means no value for the title resource, the pending request, the
     * autoplay track and the display rotation. It also builds the two service connections, the
     * blink timer and the progress updater, all of which capture this instance.
     */
    public Audioplayer_1593080815_f8c65994da() {
        this.defaultTitleRes = -1;
        this.pendingSetType = -1;
        this.pendingTrackIndex = -1;
        this.playerType = PlayerType.STREAM;
        this.toast = null;
        this.primaryTint = -536870913;
        this.secondaryTint = -536870913;
        this.serviceBound = false;
        this.bindPending = false;
        this.ringtoneAllowed = true;
        this.notificationAllowed = true;
        this.alarmAllowed = true;
        this.shareAllowed = true;
        this.shareIconVisible = true;
        this.blinkVisible = false;
        this.displayRotation = -1;
        this.autoPlayTrack = -1;
        this.playbackConnection = new ServiceConnection() {
            @Override
            public final void onServiceConnected(ComponentName name, IBinder binder) {
                // The binder carries a reference to the service. A null result leaves audioService
                // null, which the checks below and elsewhere treat as not yet connected.
                audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
                serviceBound = true;
                // The UI is refreshed before the playlist sync, so at first it shows whatever list
                // the service already had.
                refreshPlaybackUi();
                // A paused service on this list gets a steady time display instead of a blinking
                // one.
                if (audioService != null && isCurrentPlaylistPlaying() && audioService.getState() == AudioService.PlaybackState.Paused) {
                    stopTitleBlink();
                }

                // When the service already holds a non-empty copy of this playlist, the screen
                // adopts the service's instance so both share one current index and state. When
                // the service holds nothing, it gets this screen's list. A different non-empty
                // list in the service is left alone.
                if (playlist != null && audioService != null) {
                    Playlist servicePlaylist = audioService.getPlaylist();
                    if (servicePlaylist != null && servicePlaylist.getTrackCount() != 0) {
                        if (playlist.isSamePlaylist(servicePlaylist)) {
                            playlist = servicePlaylist;
                            audioService.startPosition = 0;
                            audioService.setResumePlayback(false);
                            AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.setPlaylist(servicePlaylist);
                            }
                        }
                    } else {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                        audioService.setResumePlayback(false);
                    }

                    // A track from the launching intent wins over autoPlayFirst. Both are cleared,
                    // so autoplay happens once per creation.
                    if (autoPlayTrack >= 0) {
                        playTrack(autoPlayTrack);
                        autoPlayTrack = -1;
                        autoPlayFirst = false;
                    } else if (autoPlayFirst) {
                        playTrack(0);
                        autoPlayFirst = false;
                    }
                }

                updateModeIndicators();
            }

            @Override
            public final void onServiceDisconnected(ComponentName name) {
                serviceBound = false;
            }
        };
        this.cacheConnection = new ServiceConnection() {
            @Override
            public final void onServiceConnected(ComponentName name, IBinder binder) {
                audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
                cacheBound = true;
                audioCacheService.switchCurrentCache("audio_cache.dat");
                audioCacheService.mergeAndLoad("Audioplayer_1593080815_f8c65994da_cache.dat");
            }

            @Override
            public final void onServiceDisconnected(ComponentName name) {
                cacheBound = false;
                // Drops the cache service of the lost connection.
                audioCacheService = null;
            }
        };
        // Each tick toggles the current-time text between VISIBLE and INVISIBLE. While the
        // timer runs, this makes the time display blink.
        this.blinkTimer = new BlinkTimer(new Runnable() {
            @Override
            public final void run() {
                if (currentTimeView != null) {
                    int visibility;
                    if (blinkVisible) {
                        visibility = View.VISIBLE;
                    } else {
                        visibility = View.INVISIBLE;
                    }

                    currentTimeView.setVisibility(visibility);
                    blinkVisible = !blinkVisible;
                }
            }
        });
        // Moves the seek bar and time text to the service's position, or to 0:00 when the position
        // is -1. It reposts itself only while isPlaying() is true, so it ends on its own at pause
        // or stop, and refreshPlaybackUi posts it again.
        this.progressUpdater = new Runnable() {
            @Override
            public final void run() {
                if (audioService == null || seekBar == null) {
                    return;
                }

                int position = audioService.getCurrentPosition();
                if (position != -1) {
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.format(position));
                } else {
                    seekBar.setProgress(position);
                    setCurrentTime("0:00");
                }

                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000L);
                }
            }
        };
    }

    static {
        Audioplayer_1593080815_f8c65994da.initialized = true;
    }

    /**
     * Builds the share text "Title (artist, album, year)", including only the non-empty parts. For
     * example, title "Song" with album "A" and year "1999" but no artist gives "Song (A, 1999)". A
     * shareable item also gets its source appended after a space. With no title, only the source
     * is used. The result is wrapped in the listening_to string; an item with neither, or a null
     * item, gives empty text.
     */
    private String getNowPlayingText(AudioItem item) {
        String text = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    String details = title + " (";
                    if (hasArtist) {
                        details = details + artist;
                        if (hasAlbum) {
                            details = details + ", " + album;
                        }
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (!hasAlbum) {
                        if (hasYear) {
                            details = details + year;
                        }
                    } else {
                        details = details + album;
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    }
                    title = details + ")";
                }
                // For a shareable item the source follows after one space, e.g. title "Song" and
                // source S give "Song S".
                text = item.isShareable() ? (title.length() > 0 ? title + " " : title) + item.uri : title;
            } else {
                String source = item.uri;
                if (source != null && source.length() > 0) {
                    text = item.uri;
                }
            }
        }
        // Empty text stays empty so that callers can substitute the app name.
        return text.length() > 0 ? getString(R.string.listening_to, text) : text;
    }

    /**
     * Runs a set-as request for menu type 1, 2 or 3 once storage write permission is held. Without
     * that permission, the type and index are parked in the pending fields and a permission
     * request is made with the type as its request code. onRequestPermissionsResult then finishes
     * the job. A rationale dialog may come first.
     */
    private void setAsType(int type, int trackIndex) {
        this.pendingSetType = type;
        this.pendingTrackIndex = trackIndex;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // When the platform asks for a rationale, a dialog is shown first. Only the positive
            // button goes on to the real permission request. Negative, any other button,
            // or cancel clears the pending request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingSetType = -1;
                                pendingTrackIndex = -1;
                                return;
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Audioplayer_1593080815_f8c65994da.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingSetType);
                                return;
                            default:
                                pendingSetType = -1;
                                pendingTrackIndex = -1;
                                return;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        pendingSetType = -1;
                        pendingTrackIndex = -1;
                    }
                });
                return;
            }
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, type);
            return;
        }
        // Menu types 1, 2 and 3 map to the RingtoneManager types. Any other value does nothing but
        // still clears the parked request.
        switch (type) {
            case 1:
                setAsRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
                break;
            case 2:
                setAsRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case 3:
                setAsRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
                break;
            default:
                break;
        }
        this.pendingSetType = -1;
        this.pendingTrackIndex = -1;
    }

    /**
     * Asks the PlaylistManager service to load the saved playlist file and passes the maximum age
     * through. The answer comes back as PLAYLIST_LOADED, which installs the list, or
     * PLAYLIST_NOT_LOADED, which makes the receiver expand the tracks from resources instead.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev800077.app987397.Audioplayer_1593080815_f8c65994da.PlaylistManager.action.LOAD",
                null, this, Audioplayer_1593080815_f8c65994da_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev800077.app987397.PlaylistManager.extra.FILENAME",
                "Audioplayer_1593080815_f8c65994da_playlist.json");
        intent.putExtra("com.mivorio.dev800077.app987397.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Final step of a live-stream info fetch. The task and pending item are cleared at once, so
     * onSaveInstanceState stops saving the fetch. The dialog work is posted to run on the UI
     * thread, where progress dialog 3 is removed before info dialog 2 is filled and shown.
     */
    private void showTrackInfo(final AudioItem item, final TrackData data) {
        metadataTask = null;
        trackInfoItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    removeDialog(3);
                    setTrackInfo(item, data);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * Fills the dialog fields from stream statistics. With real data the title becomes the item
     * title, a blank line and the current song. The statistics text has five lines: online or
     * offline (status 0 means offline), current and unique listeners, peak, maximum and bitrate.
     * With null or the empty marker, the title is the item title and the statistics section is
     * empty, which hides it. Artist, album and year are always cleared.
     */
    private void setTrackInfo(AudioItem item, TrackData data) {
        String shoutcastInfo;
        if (data != null && data != TrackData.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            trackInfoTitle = data.getCurrentSong().length() > 0
                    ? item.title + lineSeparator + lineSeparator + data.getCurrentSong() : item.title;
            shoutcastInfo = new StringBuilder()
                    .append(getString(data.status != 0
                    ? R.string.metadata_status_online
                    : R.string.metadata_status_offline)).append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                    data.currentListeners, data.uniqueListeners)).append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners, data.peakListeners)).append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners, data.maxListeners)).append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate, data.bitrate)).toString();
        } else {
            trackInfoTitle = item.title;
            shoutcastInfo = "";
        }
        trackInfoShoutcast = shoutcastInfo;
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * SEQUENTIAL resets the plain shuffle icon and dims it with the secondary tint. SHUFFLE keeps
     * the current icon and uses the primary tint.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode mode) {
        ImageButton button = findViewById(R.id.indicator_shuffle);
        if (button != null) {
            int color;
            switch (mode) {
                case SEQUENTIAL:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    color = secondaryTint;
                    break;
                case SHUFFLE:
                    color = primaryTint;
                    break;
                default:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    button.setColorFilter(secondaryTint, PorterDuff.Mode.SRC_IN);
                    return;
            }
            button.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Applies the mode to this screen's playlist and, separately, to the service's, because the
     * two may be different instances; shuffling reorders a list in place. The mode is then shown
     * on the indicator and stored under PLAYLIST_MODE with a blocking commit, so getShuffleMode
     * reads it back at once. A toast appears only when a message is given; the menu path passes
     * null.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String message) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        } else {
            servicePlaylist = null;
        }
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;
            // The service's list is shuffled only when it has no local list to match or does not
            // already share its order, e.g. when both fields point to one instance that was just
            // shuffled, so that list is not shuffled twice.
            if (mode == Playlist.ShuffleMode.SHUFFLE && (playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true)) {
                servicePlaylist.shuffle();
            }
        }
        updateShuffleIndicator(mode);
        SharedPreferences preferences = getAudioPreferences();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * OFF shows the plain repeat icon in the secondary tint. ONE_TRACK shows the repeat-one icon
     * and ALL_TRACKS the plain icon, both in the primary tint.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode mode) {
        ImageView view = findViewById(R.id.indicator_repeat);
        if (view != null) {
            int color;
            switch (mode) {
                case OFF:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    color = secondaryTint;
                    break;
                case ONE_TRACK:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    color = primaryTint;
                    break;
                case ALL_TRACKS:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    view.setColorFilter(DisplayUtils.getThemeColor(this, R.attr.colorPrimary));
                    color = primaryTint;
                    break;
                default:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    view.setColorFilter(secondaryTint, PorterDuff.Mode.SRC_IN);
                    return;
            }
            view.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Sets the mode on the service and on the local playlist, updates the indicator, and stores
     * the mode under REPEAT_MODE, which getRepeatMode reads first. A toast appears only for a
     * non-empty message.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        updateRepeatIndicator(mode);
        SharedPreferences preferences = getAudioPreferences();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Both buttons share one click listener, which tells them apart by its which argument.
     * Cancelling the dialog goes to the separate cancel listener.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener clickListener,
            DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * Pause is shown only when the service is playing this screen's list. Audio playing from
     * another list still shows Play here.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean showPause = playing && isCurrentPlaylistPlaying();
        // The buttons are found on first use and cached in their fields.
        if (playButton == null) {
            playButton = findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
                return;
            }
            pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * False when the cache service is not bound or the name is null or empty. Otherwise it checks
     * for the file under the service's cache directory.
     */
    private boolean cachedFileExists(String fileName) {
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(audioCacheService.getCacheDirectory(), fileName).exists();
    }

    /**
     * True for a non-null address that is not the last failed one. With no failure recorded, any
     * non-null address counts as new.
     */
    private boolean isNewHtml(String url) {
        return url != null && !url.equals(lastBadHtml);
    }

    /**
     * Used when the app may not write system settings, which setting a sound requires from Android
     * 6 on. The request is parked, and if the user agrees, the app's own page in the system
     * settings opens with request code 50. onActivityResult then rechecks the permission and
     * resumes through setAsType.
     */
    private void requestWriteSettings(int type, int trackIndex) {
        this.pendingSetType = type;
        this.pendingTrackIndex = trackIndex;
        showPermissionDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        pendingSetType = -1;
                        pendingTrackIndex = -1;
                        return;
                    case DialogInterface.BUTTON_POSITIVE: {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.mivorio.dev800077.app987397"));
                        startActivityForResult(intent, 50);
                        return;
                    }
                    default:
                        pendingSetType = -1;
                        pendingTrackIndex = -1;
                        return;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                pendingSetType = -1;
                pendingTrackIndex = -1;
            }
        });
    }

    // Hands the newly loaded playlist to the service, keeping the track the service is on.
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                // Unless the service already holds this screen's current list, the new list is
                // handed over only when it is the same playlist the service is running. Otherwise
                // the method returns and the service keeps its own list.
                if (!servicePlaylist.isSameAs(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service's index is kept when it still points at the item the service is
                    // on. Otherwise that item is looked up in the new list, first as an item and
                    // then by address, e.g. a track that moved from index 3 to 5 in a reload is
                    // found at 5. With no current item the index becomes -1.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An invalid index such as -1 leaves the new list's own current index
                    // untouched.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // Copies the service's playback state onto the new list; saveListPosition later
                // stores this state.
                newPlaylist.playerState = audioService.getState();
            }
            // Also reached when the service has no playlist yet, in which case the new list is
            // simply installed.
            audioService.setPlaylist(newPlaylist);
            audioService.startPosition = 0;
        }
    }

    /**
     * One Toast is created lazily and reused, so a new message replaces the text of the one on
     * screen.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * A color of -1 means use the primary color of the toolbar theme; if that theme attribute is
     * missing, primaryTint keeps its previous value. The secondary tint is derived from the
     * primary one through the same theme, or equals it when there is no toolbar theme. Buttons,
     * title and times get the primary tint, and the shuffle and repeat indicators the secondary
     * one.
     */
    private void applyColorTheme(int color) {
        if (color == -1) {
            int toolbarTheme = DisplayUtils.getThemeResourceId(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                color = DisplayUtils.getPrimaryColor(DisplayUtils.getThemeStyle(this, toolbarTheme));
                primaryTint = color;
            }
        } else {
            primaryTint = color;
        }
        secondaryTint = primaryTint;
        int toolbarTheme = DisplayUtils.getThemeResourceId(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            secondaryTint = DisplayUtils.getSecondaryColor(DisplayUtils.getThemeStyle(this, toolbarTheme), primaryTint);
        }
        ImageView play = findViewById(R.id.play);
        if (play != null) {
            play.setColorFilter(primaryTint, PorterDuff.Mode.SRC_IN);
        }
        ImageView pause = findViewById(R.id.pause);
        if (pause != null) {
            pause.setColorFilter(primaryTint, PorterDuff.Mode.SRC_IN);
        }
        TextView trackTitle = findViewById(R.id.track_title);
        if (trackTitle != null) {
            trackTitle.setTextColor(primaryTint);
        }
        TextView timeCurrent = findViewById(R.id.time_current);
        if (timeCurrent != null) {
            timeCurrent.setTextColor(primaryTint);
        }
        ImageView prev = findViewById(R.id.prev);
        if (prev != null) {
            prev.setColorFilter(primaryTint, PorterDuff.Mode.SRC_IN);
        }
        ImageView next = findViewById(R.id.next);
        if (next != null) {
            next.setColorFilter(primaryTint, PorterDuff.Mode.SRC_IN);
        }
        ImageView shuffle = findViewById(R.id.indicator_shuffle);
        if (shuffle != null) {
            shuffle.setColorFilter(secondaryTint, PorterDuff.Mode.SRC_IN);
        }
        ImageView repeat = findViewById(R.id.indicator_repeat);
        if (repeat != null) {
            repeat.setColorFilter(secondaryTint, PorterDuff.Mode.SRC_IN);
        }
        TextView timeTotal = findViewById(R.id.time_total);
        if (timeTotal != null) {
            timeTotal.setTextColor(primaryTint);
        }
    }

    /**
     * Checks, in order: external storage mounted, a playlist, a valid index with an item, not a
     * live stream, and telephony when the type is ringtone. The first failure shows a long toast
     * and stops. On success, SetRingtoneService receives the item, the playlist's audio folder and
     * the type.
     */
    private void setAsRingtone(int trackIndex, int ringtoneType) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem item;
                if (playlist.isValidIndex(trackIndex)) {
                    item = playlist.getItem(trackIndex);
                } else {
                    item = null;
                }
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, getSetTypeName(ringtoneType)),
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.mivorio.dev800077.app987397.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.mivorio.dev800077.app987397.SetRingtoneService.AUDIO_FOLDER", playlist.audioFolder);
                    intent.putExtra("com.mivorio.dev800077.app987397.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                    startService(intent);
                    return;
                }
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(this,
                getString(R.string.unable_to_set_no_external_storage, getSetTypeName(ringtoneType)),
                Toast.LENGTH_LONG).show();
    }

    private void setTotalTime(String text) {
        if (totalTimeView == null) {
            totalTimeView = findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    /**
     * Marks the track as current in the local list. Then, when the adapter has that row and the
     * service is known, it installs this list in the service and sends a play intent for the
     * index. Clearing trackTitleView makes refreshPlaybackUi take the service's now-playing text
     * as the title. Without a live binding, the same intent also binds, and onServiceConnected
     * does the refresh.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
        // A tap before the service connects therefore only moves the local selection.
        if ((adapter != null ? adapter.getItem(index) : null) != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.startPosition = 0;
            audioService.setResumePlayback(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev800077.app987397.extra.TRACK_INDEX", index);
            startService(intent);
            trackTitleView = null;
            if (!serviceBound) {
                bindPending = true;
                bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
                return;
            }
            refreshPlaybackUi();
        }
    }

    private void setCurrentTime(String text) {
        if (currentTimeView == null) {
            currentTimeView = findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Always returns "audio_event".
     */
    private static String getAnalyticsEvent() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Maps a RingtoneManager type to its display name for toasts. Any type other than ringtone,
     * notification or alarm throws IllegalArgumentException.
     */
    private String getSetTypeName(int ringtoneType) {
        int nameRes;
        if (ringtoneType != RingtoneManager.TYPE_ALARM) {
            switch (ringtoneType) {
                case RingtoneManager.TYPE_RINGTONE:
                    nameRes = R.string.ringtone;
                    break;
                case RingtoneManager.TYPE_NOTIFICATION:
                    nameRes = R.string.notification_sound;
                    break;
                default:
                    throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(ringtoneType)));
            }
        } else {
            nameRes = R.string.alarm_sound;
        }
        return getString(nameRes);
    }

    /**
     * statusText is updated even when the view cannot be found, so the saved state and the
     * no_track checks always see the latest text.
     */
    private void setTrackTitle(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Rebuilds the playlist from the resource arrays through the PlaylistManager service. An empty
     * descriptor with the id, the stored modes and the owner class is placed in the manager's
     * static slot before the service starts. The intent then names the file, title, description
     * and type arrays and asks for the result to be saved. The refresh indicator runs until
     * PLAYLIST_EXPANDED or an ERROR_EXPANDING status arrives.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev800077.app987397.Audioplayer_1593080815_f8c65994da.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audioplayer_1593080815_f8c65994da_PlaylistManager.class);
        Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
        builder.id = "Audioplayer_1593080815_f8c65994da/playlist_2";
        builder.loadMode = Playlist.LoadMode.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = getRepeatMode();
        builder.ownerClassName = getClass().getName();
        Audioplayer_1593080815_f8c65994da_PlaylistManager.setCurrentPlaylist(builder.build());
        intent.putExtra("com.mivorio.dev800077.app987397.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audioplayer_1593080815_f8c65994da_track_files);
        intent.putExtra("com.mivorio.dev800077.app987397.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audioplayer_1593080815_f8c65994da_track_titles);
        intent.putExtra("com.mivorio.dev800077.app987397.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audioplayer_1593080815_f8c65994da_track_descriptions);
        intent.putExtra("com.mivorio.dev800077.app987397.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audioplayer_1593080815_f8c65994da_track_types);
        intent.putExtra("com.mivorio.dev800077.app987397.PlaylistManager.extra.FILENAME",
                "Audioplayer_1593080815_f8c65994da_playlist.json");
        intent.putExtra("com.mivorio.dev800077.app987397.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshProgress();
    }

    /**
     * Shows the current playlist, creating the adapter the first time and swapping its list
     * afterwards, then restores the saved scroll row. A pending autoplay runs only when both the
     * list and the service exist. Its flags are then cleared whether or not a track was played.
     * With no list or service the flags stay set, so onServiceConnected can use them.
     */
    private void refreshList() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new AudioListAdapter(this, this, this, playlist,
                    R.layout.audio_list_row_audioplayer_1593080815_f8c65994da));
        } else {
            AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreListPosition();
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());
                // Reads as stopped, or paused on another list. Anything playing, or a pause on
                // this same list, is left untouched.
                if (audioService.isStopped() || audioService.isPaused() && !sameList) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else {
                if (!autoPlayFirst) {
                    return;
                }
                boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !sameList) {
                    playTrack(0);
                }
            }
            autoPlayFirst = false;
        }
    }

    /**
     * One private preferences file holds the repeat and shuffle modes.
     */
    private SharedPreferences getAudioPreferences() {
        return getSharedPreferences("com.mivorio.dev800077.app987397.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * The stored preference comes first. Because that lookup defaults to OFF, the playlist,
     * service and OFF fallbacks are reached only when no preferences object can be had.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode mode = getSavedRepeatMode();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.repeatMode;
            } else if (audioService != null) {
                mode = audioService.getRepeatMode();
            } else {
                mode = Playlist.RepeatMode.OFF;
            }
        }
        return mode;
    }

    /**
     * Same order as getRepeatMode, with SEQUENTIAL as both the stored default and the last
     * fallback.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode mode = getSavedShuffleMode();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.shuffleMode;
            } else if (audioService != null) {
                mode = audioService.getShuffleMode();
            } else {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * A stored name that is not a RepeatMode constant makes valueOf throw
     * IllegalArgumentException; getSavedShuffleMode behaves the same way.
     */
    private Playlist.RepeatMode getSavedRepeatMode() {
        SharedPreferences preferences = getAudioPreferences();
        return preferences != null
                ? Playlist.RepeatMode.valueOf(preferences.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()))
                : null;
    }

    private Playlist.ShuffleMode getSavedShuffleMode() {
        SharedPreferences preferences = getAudioPreferences();
        return preferences != null
                ? Playlist.ShuffleMode.valueOf(preferences.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()))
                : null;
    }

    /**
     * Reads the row saved by saveListPosition from this activity's own preferences; 0 when nothing
     * was saved.
     */
    private void restoreListPosition() {
        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        if (preferences != null) {
            int position = preferences.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(position);
            }
        }
    }

    /**
     * findFirstCompletelyVisibleItemPosition returns -1 when no row is fully visible, e.g. for an
     * empty list, and that is stored as 0. The playlist's state and current index are written
     * alongside the row.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstVisible == -1) {
                firstVisible = 0;
            }
            SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putInt("listIndex", firstVisible);
                    if (playlist != null) {
                        editor.putString("playerState", playlist.playerState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    private void resetProgress() {
        if (seekBar == null) {
            seekBar = findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * True when the service holds the same playlist as this screen, whatever its state: paused or
     * stopped still counts.
     */
    private boolean isCurrentPlaylistPlaying() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Before Android 6 the permission is granted at install, so it counts as held.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // When there is no TelephonyManager, the device is treated as having telephony. Otherwise
        // PHONE_TYPE_NONE means no telephony, for example a Wi-Fi-only tablet.
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private void stopTitleBlink() {
        if (blinkTimer != null) {
            blinkTimer.stop();
        }
        // A stop on an INVISIBLE tick would otherwise leave the paused position hidden.
        if (currentTimeView != null) {
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Expands the refresh item's action view as a busy indicator. Before the menu exists, the
     * request is remembered in startProgressWhenReady instead.
     */
    private void startRefreshProgress() {
        boolean pending;
        if (refreshMenuItem != null) {
            refreshMenuItem.expandActionView();
            pending = false;
        } else {
            pending = true;
        }
        startProgressWhenReady = pending;
    }

    /**
     * Collapses the indicator and drops any remembered request.
     */
    private void stopRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.collapseActionView();
        }
        startProgressWhenReady = false;
    }

    /**
     * When the service is on this playlist, the seek bar is enabled and scaled to the track's
     * duration, the position and total are shown, the updater starts if the track is playing, and
     * user drags seek. Otherwise everything resets to 0:00, the title reads no_track, the time
     * starts blinking and the rows are redrawn. The seek bar is looked up fresh on each call
     * because onStop drops it.
     */
    private void refreshPlaybackUi() {
        seekBar = findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isCurrentPlaylistPlaying()) {
                seekBar.setEnabled(true);
                if (audioService.hasCurrentTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    // The service's text replaces the title only when the title view was reset,
                    // nothing has been shown yet, or the title still reads no_track. A message set
                    // by another path is therefore kept.
                    if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int position = audioService.getCurrentPosition();
                    String positionText;
                    if (position != -1) {
                        seekBar.setProgress(position);
                        positionText = TimeFormatter.format(position);
                    } else {
                        seekBar.setProgress(0);
                        positionText = "0:00";
                    }
                    setCurrentTime(positionText);
                    int duration = audioService.getDuration();
                    setTotalTime(duration != -1 ? TimeFormatter.format(duration) : "0:00");
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                        // Only user drags act, and they seek only while the service is on this
                        // list. The time text follows the drag either way.
                        if (fromUser && audioService != null) {
                            if (isCurrentPlaylistPlaying()) {
                                audioService.seekTo(progress);
                            }
                            setCurrentTime(TimeFormatter.format(progress));
                        }
                    }

                    @Override
                    public final void onStartTrackingTouch(SeekBar bar) {}

                    @Override
                    public final void onStopTrackingTouch(SeekBar bar) {}
                });
                updatePlayPauseButtons(audioService.isPlaying());
                return;
            }
            seekBar.setEnabled(false);
            seekBar.setProgress(0);
            updatePlayPauseButtons(false);
            setCurrentTime("0:00");
            setTotalTime("0:00");
            setTrackTitle(getString(R.string.no_track));
            startTitleBlink();
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Puts the current playlist in the manager's static slot, then asks the service to write it to
     * the playlist file.
     */
    private void savePlaylistState() {
        Intent intent = new Intent("com.mivorio.dev800077.app987397.Audioplayer_1593080815_f8c65994da.PlaylistManager.action.SAVE",
                null, this, Audioplayer_1593080815_f8c65994da_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev800077.app987397.PlaylistManager.extra.FILENAME",
                "Audioplayer_1593080815_f8c65994da_playlist.json");
        Audioplayer_1593080815_f8c65994da_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    private void updateModeIndicators() {
        updateShuffleIndicator(getShuffleMode());
        updateRepeatIndicator(getRepeatMode());
    }

    /**
     * Does nothing until setCurrentTime has found currentTimeView, since that is the only place
     * the field is set.
     */
    private void startTitleBlink() {
        if (blinkTimer != null && currentTimeView != null) {
            blinkTimer.start();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A negative position, such as RecyclerView.NO_POSITION, is ignored.
     */
    @Override
    public final void onItemClick(int index) {
        if (index < 0) {
            return;
        }
        playTrack(index);
        getAnalyticsEvent();
        getActivityTitleForAnalytics();
    }

    /**
     * Group ids encode the action: 6 info, 1 ringtone, 2 notification sound, 3 alarm, 4 share.
     * Each item id is the track index, which onContextItemSelected reads back. The ringtone entry
     * also needs telephony. The set-as and share entries are added even when the item is null.
     */
    @Override
    public final void onItemContextMenu(ContextMenu menu, int index) {
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, index, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneAllowed && hasTelephony()) {
                menu.add(1, index, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationAllowed) {
                menu.add(2, index, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                menu.add(3, index, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(4, index, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Audioplayer_1593080815_f8c65994da_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * The parent is reachable only under the "material" theme.
     */
    @Override
    protected boolean isParentReachable() {
        return Audioplayer_1593080815_f8c65994da.themeHelper.hasTheme(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Code 50 is the return from the write-settings screen opened by requestWriteSettings. If the
     * permission is now held and a request is parked, it resumes through setAsType, which may
     * still ask for storage permission. If the permission is not held, the request is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50) {
            if (this.canWriteSettings()) {
                if (this.pendingSetType != -1 && this.pendingTrackIndex != -1) {
                    this.setAsType(this.pendingSetType, this.pendingTrackIndex);
                }
            } else {
                this.pendingSetType = -1;
                this.pendingTrackIndex = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Play installs this screen's list in the service and plays its current index, or 0 without a
     * list. Pause and stop just send their action. Previous and next go to the service when it is
     * on this list; otherwise they only move the local selection and redraw the rows. Shuffle
     * toggles, and repeat cycles through its modes.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (this.audioService != null) {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.startPosition = 0;
                    Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    intent.putExtra("com.mivorio.dev800077.app987397.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev800077.app987397.extra.PLAYER_TYPE", 0);
                    this.startService(intent);
                    getAnalyticsEvent();
                    this.getActivityTitleForAnalytics();
                }
            } else if (id == R.id.pause) {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                if (this.isCurrentPlaylistPlaying()) {
                    this.startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
                } else if (this.playlist != null) {
                    this.playlist.moveToPrevious();
                    RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (this.isCurrentPlaylistPlaying()) {
                    this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
                } else if (this.playlist != null) {
                    this.playlist.moveToNext(Playlist.AdvanceMode.MANUAL);
                    RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle) {
                if (this.getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    this.setShuffleMode(Playlist.ShuffleMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
                } else {
                    this.setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                switch (this.getRepeatMode()) {
                    case OFF:
                        this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                        return;
                    case ALL_TRACKS:
                        this.setRepeatMode(Playlist.RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Dispatches on the group id set when the menu was built, with the item id as the track index.
     * An id of -1 and unknown groups go to the superclass; every handled group returns true.
     * Set-as groups 1 to 3 first need system-settings write access, then storage access inside
     * setAsType.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId != -1) {
            switch (item.getGroupId()) {
                case 1: {
                    if (this.ringtoneAllowed) {
                        if (this.canWriteSettings()) {
                            this.setAsType(1, itemId);
                        } else {
                            this.requestWriteSettings(1, itemId);
                        }
                    }

                    break;
                }
                case 2: {
                    if (this.notificationAllowed) {
                        if (this.canWriteSettings()) {
                            this.setAsType(2, itemId);
                        } else {
                            this.requestWriteSettings(2, itemId);
                        }
                    }

                    break;
                }
                case 3: {
                    if (this.alarmAllowed) {
                        if (this.canWriteSettings()) {
                            this.setAsType(3, itemId);
                        } else {
                            this.requestWriteSettings(3, itemId);
                        }
                    }

                    break;
                }
                case 4: {
                    if (this.shareAllowed) {
                        Intent shareIntent = null;
                        if (this.playlist != null) {
                            // A null item shows an error toast instead of starting a share.
                            AudioItem audioItem = this.playlist.getItem(itemId);
                            if (audioItem != null) {
                                String text = this.getNowPlayingText(audioItem);
                                // Falls back to the listening_to text with the app name when the
                                // item yields no text.
                                String shareText = text.length() == 0
                                        ? this.getString(R.string.listening_to, AppNameUtils.getName(this, this.defaultTitleRes))
                                        : text;
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (shareIntent != null) {
                            this.startActivity(shareIntent);
                        }
                    }

                    break;
                }
                // Download, then play. A PendingIntent for AudioService's PLAY action carries the
                // track, the playlist id, the manager key prefix, the title and a nested
                // PendingIntent that reloads the playlist file, and it goes to the cache service
                // with the download. Each gets its own request code from IdGenerator, because
                // PendingIntents that differ only in extras would otherwise be matched to one
                // another.
                case 11: {
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(itemId);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                            int requestCode = IdGenerator.nextId();
                            Playlist currentPlaylist = this.playlist;
                            String title = audioItem.title;
                            Intent playIntent = new Intent("com.mivorio.dev800077.app987397.audio.action.PLAY", null, this, AudioService.class);
                            playIntent.putExtra("com.mivorio.dev800077.app987397.extra.TRACK_INDEX", itemId);
                            playIntent.putExtra("com.mivorio.dev800077.app987397.extra.PLAYER_TYPE", 0);
                            if (currentPlaylist != null) {
                                playIntent.putExtra("com.mivorio.dev800077.app987397.extra.PLAYLIST_ID", currentPlaylist.id);
                            }

                            playIntent.putExtra("com.mivorio.dev800077.app987397.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1593080815_f8c65994da_PlaylistManager.getKeyPrefix());
                            if (title != null && !title.isEmpty()) {
                                playIntent.putExtra("com.mivorio.dev800077.app987397.extra.TITLE", title);
                            }

                            Intent loadIntent = Audioplayer_1593080815_f8c65994da_PlaylistManager.createLoadIntent(this, "Audioplayer_1593080815_f8c65994da_playlist.json");
                            playIntent.putExtra("com.mivorio.dev800077.app987397.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, IdGenerator.nextId(), loadIntent, 0));
                            PendingIntent autoplayIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                            // A null PendingIntent ends the action with an error toast.
                            if (autoplayIntent == null) {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                                break;
                            }

                            // A bound cache service is called directly. Otherwise the same request
                            // goes out as a DOWNLOAD intent with the autoplay extras.
                            if (this.audioCacheService != null) {
                                this.audioCacheService.download(audioItem.uri, false, true, autoplayIntent);
                            } else {
                                Intent downloadIntent = new Intent("com.mivorio.dev800077.app987397.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev800077.app987397.extra.FROM_URI", audioItem.uri);
                                downloadIntent.putExtra("com.mivorio.dev800077.app987397.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.mivorio.dev800077.app987397.extra.AUTOPLAY_INTENT", autoplayIntent);
                                this.startService(downloadIntent);
                            }

                            getAnalyticsEvent();
                            this.getActivityTitleForAnalytics();
                        }
                    }

                    break;
                }
                // Queues a download without autoplay, either directly or through a DOWNLOAD intent
                // with AUTOPLAY false.
                case 12: {
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(itemId);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.queueDownload(audioItem.uri);
                            } else {
                                Intent downloadIntent = new Intent("com.mivorio.dev800077.app987397.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev800077.app987397.extra.FROM_URI", audioItem.uri);
                                downloadIntent.putExtra("com.mivorio.dev800077.app987397.extra.AUTOPLAY", false);
                                this.startService(downloadIntent);
                            }
                        }
                    }

                    break;
                }
                // Cancelling needs the bound cache service; without it nothing happens.
                case 13: {
                    if (this.playlist != null && this.audioCacheService != null) {
                        AudioItem audioItem = this.playlist.getItem(itemId);
                        if (audioItem != null) {
                            this.audioCacheService.cancelDownload(audioItem.uri);
                        }
                    }

                    break;
                }
                // For the track the service is on in this list, this seeks to 0, turns resume off
                // and resets the cache rank to 0. For any other track only the rank is reset,
                // which needs the bound cache service. The rows are redrawn only when something
                // changed.
                case 18: {
                    if (this.audioService != null && this.playlist != null) {
                        boolean changed = false;
                        if (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                            this.audioService.startPosition = 0;
                            this.audioService.setResumePlayback(false);
                            this.audioService.seekTo(0);
                            if (this.audioCacheService != null) {
                                this.audioCacheService.setItemRank(this.playlist.getUri(itemId), 0);
                            }

                            changed = true;
                        } else if (this.audioCacheService != null) {
                            this.audioCacheService.setItemRank(this.playlist.getUri(itemId), 0);
                            changed = true;
                        }

                        if (changed) {
                            RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }

                    break;
                }
                default: {
                    switch (item.getGroupId()) {
                        // Groups 14 and 15 both play the track.
                        case 14:
                        case 15: {
                            this.playTrack(itemId);
                            getAnalyticsEvent();
                            this.getActivityTitleForAnalytics();
                            break;
                        }
                        // Pause and stop act only on the track the service is on in this same
                        // list.
                        case 16: {
                            if (this.audioService != null && this.playlist != null
                                    && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                                this.audioService.startPosition = 0;
                                this.audioService.setResumePlayback(false);
                                this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                            }

                            break;
                        }
                        case 17: {
                            if (this.audioService != null && this.playlist != null
                                    && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                                this.audioService.startPosition = 0;
                                this.audioService.setResumePlayback(false);
                                this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                            }

                            break;
                        }
                        // Deletes the cached file, either directly or through a DELETE intent.
                        case 19: {
                            if (this.playlist != null) {
                                AudioItem audioItem = this.playlist.getItem(itemId);
                                if (audioItem != null) {
                                    if (this.audioCacheService != null) {
                                        this.audioCacheService.deleteCachedFile(audioItem.uri);
                                    } else {
                                        Intent deleteIntent = new Intent("com.mivorio.dev800077.app987397.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                                        deleteIntent.putExtra("com.mivorio.dev800077.app987397.extra.FROM_URI", audioItem.uri);
                                        this.startService(deleteIntent);
                                    }
                                }
                            }

                            break;
                        }
                        default: {
                            return super.onContextItemSelected(item);
                        }
                    }

                    break;
                }
                // Stores the item and shows the progress dialog. onPrepareDialog for id 3 starts
                // the fetch, which later swaps in the info dialog.
                case 6: {
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(itemId);
                        if (audioItem != null) {
                            this.trackInfoItem = audioItem;
                            this.showDialog(3);
                        }
                    }

                    break;
                }
            }
        } else {
            return super.onContextItemSelected(item);
        }

        return true;
    }

    /**
     * Inflates the music controls, wires the buttons and sets up the list. It then restores saved
     * track-info and refresh state, reads the autoplay track from the launching intent, obtains a
     * playlist and applies the theme colors. Services are bound later, in onStart.
     */
    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
        this.setToolbarTitle(R.string.Audioplayer_1593080815_f8c65994da_activity_title);
        ViewStub stub = this.findViewById(R.id.music_controls);
        // Inflating replaces the stub in the layout; a null result hides the stub.
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // NO_ID leaves the inflated layout with its own id.
            stub.setInflatedId(View.NO_ID);
            if (stub.inflate() == null) {
                stub.setVisibility(View.GONE);
            }
        }

        if (this.playButton == null) {
            this.playButton = this.findViewById(R.id.play);
        }

        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }

        if (this.pauseButton == null) {
            this.pauseButton = this.findViewById(R.id.pause);
        }

        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }

        ImageButton button = this.findViewById(R.id.prev);
        if (button != null) {
            button.setOnClickListener(this);
        }

        button = this.findViewById(R.id.stop);
        if (button != null) {
            button.setOnClickListener(this);
        }

        button = this.findViewById(R.id.next);
        if (button != null) {
            button.setOnClickListener(this);
        }

        button = this.findViewById(R.id.indicator_shuffle);
        if (button != null) {
            button.setOnClickListener(this);
        }

        button = this.findViewById(R.id.indicator_repeat);
        if (button != null) {
            button.setOnClickListener(this);
        }

        this.recyclerView = this.findViewById(R.id.recycler);
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);
        // Resolved once; -1 marks it as not yet resolved.
        if (this.defaultTitleRes == -1) {
            this.defaultTitleRes = AppNameUtils.getNameResId(this);
        }

        boolean restoringTrackInfo = false;
        // A saved trackInfoItem means a fetch was under way. The playlist load below then uses age
        // 0, and onPrepareDialog can restart the fetch when the dialog is restored.
        if (savedState != null) {
            this.showingTrackInfo = savedState.getBoolean("ShowingTrackInfo");
            this.lastBadHtml = savedState.getString("LastBad7Html");
            this.trackInfoItem = savedState.getParcelable("GettingTrackInfo");
            if (this.trackInfoItem != null) {
                restoringTrackInfo = true;
            }

            this.trackInfoTitle = savedState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedState.getString("TrackInfoArtist");
            this.trackInfoYear = savedState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedState.getString("StatusText");
            // Shows the saved title at once, instead of a blank title while the service binds.
            if (this.statusText != null) {
                this.setTrackTitle(this.statusText);
            }

            this.startProgressWhenReady = savedState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = this.getIntent();
        if (intent != null) {
            // -1 when the launching intent asks for no track.
            this.autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        this.autoPlayFirst = false;
        // When the manager is not already busy, expandable tracks are loaded through the service
        // and PlaylistManagerReceiver handles the answer. Plain tracks are built right away from
        // the four resource arrays and shown.
        if (!Audioplayer_1593080815_f8c65994da_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.hasExpandableTracks(this, R.array.Audioplayer_1593080815_f8c65994da_track_types, R.array.Audioplayer_1593080815_f8c65994da_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                // Age 0 is passed while a track-info dialog is showing or being fetched; otherwise
                // the manager's default maximum age applies.
                this.loadPlaylist(this.showingTrackInfo || restoringTrackInfo ? 0L : Audioplayer_1593080815_f8c65994da_PlaylistManager.DEFAULT_MAX_PLAYLIST_AGE_MILLISECS);
            } else {
                Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
                builder.id = "Audioplayer_1593080815_f8c65994da/playlist_2";
                Playlist.PlaylistExpander tracksBuilder = builder.fromResources(this, R.array.Audioplayer_1593080815_f8c65994da_track_files, R.array.Audioplayer_1593080815_f8c65994da_track_titles, R.array.Audioplayer_1593080815_f8c65994da_track_descriptions, R.array.Audioplayer_1593080815_f8c65994da_track_types);
                tracksBuilder.loadMode = Playlist.LoadMode.AUTOMATIC;
                tracksBuilder.shuffleMode = this.getShuffleMode();
                tracksBuilder.repeatMode = this.getRepeatMode();
                tracksBuilder.ownerClassName = this.getClass().getName();
                this.playlist = tracksBuilder.build();
                this.refreshList();
            }
        } else {
            // While the manager is busy, its broadcast will deliver the list. After recreation the
            // saved flags are kept, so they are recomputed only on a fresh start. The refresh
            // indicator restarts if an expansion is running.
            if (savedState == null) {
                this.playlistExpandable = Playlist.hasExpandableTracks(this, R.array.Audioplayer_1593080815_f8c65994da_track_types, R.array.Audioplayer_1593080815_f8c65994da_track_files);
                this.needRefreshAction = this.playlistExpandable;
            }

            if (Audioplayer_1593080815_f8c65994da_PlaylistManager.isExpanding(this)) {
                this.startRefreshProgress();
            }
        }

        // STREAM_MUSIC makes the hardware volume keys control media volume on this
        // screen.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        this.findViewById(R.id.contentAdLayout);
        AdManager.loadAd();
        Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            this.displayRotation = display.getRotation();
        }

        // -1 takes the colors from the toolbar theme; onToolbarSwatchReady may recolor later.
        this.applyColorTheme(-1);
    }

    /**
     * Managed dialogs: id 2 is the track-info dialog and id 3 the progress dialog shown during a
     * fetch. The view of id 2 is kept in trackInfoView, and both its OK and cancel clear
     * showingTrackInfo.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 2:
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        showingTrackInfo = false;
                    }
                }).create();
                break;
            case 3: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(this.getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the wait cancels the fetch task, forgets the item and removes the
                // dialog, so the next request builds a fresh one.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        if (metadataTask != null) {
                            metadataTask.cancel(true);
                            metadataTask = null;
                            trackInfoItem = null;
                            removeDialog(3);
                        }
                    }
                });
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * Trims the inflated menu. Depending on shareIconVisible, the share item is pinned to the
     * toolbar or removed. The refresh item is kept only when needRefreshAction is set, and keeping
     * it in refreshMenuItem lets the refresh indicator reach it. A request to start the indicator
     * made before the menu existed is honoured here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = this.getMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);
        if (this.shareIconVisible) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                // The share icon always stays in the toolbar.
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        if (this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.startProgressWhenReady) {
                this.startRefreshProgress();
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
     * Cancels an info fetch so its callback does not post dialogs for a finished activity, and
     * drops the service reference. Unbinding already happened in onStop.
     */
    @Override
    public void onDestroy() {
        if (this.metadataTask != null) {
            this.metadataTask.cancel(true);
            this.metadataTask = null;
        }

        this.trackInfoItem = null;
        this.audioService = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
                    this.layoutManager.scrollToPosition(this.playlist.getCurrentIndex());
                    handled = true;
                    break;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            // Saves the scroll row before expanding, so refreshList can restore it when the
            // expanded list arrives.
            case R.id.refresh:
                this.saveListPosition();
                this.expandPlaylist();
                getAnalyticsEvent();
                this.getActivityTitleForAnalytics();
                handled = true;
                break;
            // Repeat choices need a playlist; without one the item falls through to the
            // superclass.
            case R.id.repeat_mode_all:
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_off:
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            // With a current track in the service, the share text is listening_to plus its
            // now-playing text (unless that reads no_track), then the address of a shareable item
            // after a space. Otherwise the local current item is formatted by getNowPlayingText.
            // With neither, the app name fills in.
            case R.id.share: {
                String text = "";
                if (this.audioService != null && this.audioService.hasCurrentTrack()) {
                    String title = this.audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 && !title.equals(this.getString(R.string.no_track))) {
                        text = this.getString(R.string.listening_to, title);
                    }

                    AudioItem currentItem = this.audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isShareable()) {
                        if (text.length() > 0) {
                            text = text + " ";
                        }

                        text = text + currentItem.uri;
                    }
                } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
                    text = this.getNowPlayingText(this.playlist.getCurrentItem());
                }

                String shareText = text.length() == 0
                        ? this.getString(R.string.listening_to, AppNameUtils.getName(this, this.defaultTitleRes))
                        : text;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                this.startActivity(shareIntent);
                handled = true;
                break;
            }
            // Shuffle choices are applied but not marked handled, so the superclass also receives
            // the item.
            case R.id.shuffle_mode_off:
                this.setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.shuffle_mode_on:
                this.setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                handled = false;
                break;
            case R.id.stop:
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                handled = true;
                break;
            default:
                handled = false;
                break;
        }

        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Saves the scroll row, current index and player state each time the screen leaves the
     * foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        this.saveListPosition();
        this.retained = false;
    }

    /**
     * Runs each time a managed dialog is shown. For id 2 it fills the info view from the trackInfo
     * fields. For id 3 it starts the fetch that later replaces the progress dialog with the info
     * dialog.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (this.showingTrackInfo && this.trackInfoView != null) {
                TextView titleText = this.trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    titleText.setText(this.trackInfoTitle != null && this.trackInfoTitle.length() > 0
                            ? this.trackInfoTitle : this.getString(R.string.track_has_no_title));
                }

                View heading = this.trackInfoView.findViewById(R.id.artist_heading);
                View line = this.trackInfoView.findViewById(R.id.artist_line);
                TextView text = this.trackInfoView.findViewById(R.id.artist_text);
                // All five sections follow one rule: null or empty text hides the heading, divider
                // and text; otherwise all three are shown.
                if (this.trackInfoArtist == null || this.trackInfoArtist.length() <= 0) {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }

                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (text != null) {
                        text.setText(this.trackInfoArtist);
                        text.setVisibility(View.VISIBLE);
                    }
                }

                heading = this.trackInfoView.findViewById(R.id.album_heading);
                line = this.trackInfoView.findViewById(R.id.album_line);
                text = this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum == null || this.trackInfoAlbum.length() <= 0) {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }

                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (text != null) {
                        text.setText(this.trackInfoAlbum);
                        text.setVisibility(View.VISIBLE);
                    }
                }

                heading = this.trackInfoView.findViewById(R.id.year_heading);
                line = this.trackInfoView.findViewById(R.id.year_line);
                text = this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear == null || this.trackInfoYear.length() <= 0) {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }

                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (text != null) {
                        text.setText(this.trackInfoYear);
                        text.setVisibility(View.VISIBLE);
                    }
                }

                heading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                line = this.trackInfoView.findViewById(R.id.shoutcast_line);
                text = this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast == null || this.trackInfoShoutcast.length() <= 0) {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }

                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (text != null) {
                        text.setText(this.trackInfoShoutcast);
                        text.setVisibility(View.VISIBLE);
                    }
                }

                heading = this.trackInfoView.findViewById(R.id.description_heading);
                line = this.trackInfoView.findViewById(R.id.description_line);
                text = this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription == null || this.trackInfoDescription.length() <= 0) {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }

                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (text != null) {
                        text.setText(this.trackInfoDescription);
                        text.setVisibility(View.VISIBLE);
                        // The scroll is posted so it runs after the new text is laid out; before
                        // layout the ScrollView has nothing to scroll.
                        final ScrollView scrollView = this.trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Runnable() {
                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                }
            }
        } else {
            if (id != 3) {
                return;
            }

            // After recreation, a restored pending item also arrives here when the platform
            // re-shows the managed dialog, which restarts its fetch.
            final AudioItem item = this.trackInfoItem;
            // With no item, the progress dialog is removed and an error toast is shown, both
            // posted to run after the current dialog work.
            if (item == null) {
                if (this.handler != null) {
                    this.handler.post(new Runnable() {
                        @Override
                        public final void run() {
                            removeDialog(3);
                            Toast.makeText(Audioplayer_1593080815_f8c65994da.this, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
                        }
                    });
                }

                return;
            }

            // A live stream has its statistics fetched from the stream address, unless that
            // address failed last time. In that case the dialog appears at once with empty
            // statistics.
            if (item.type.isLiveStream()) {
                if (this.isNewHtml(item.uri)) {
                    this.trackInfoItem = item;
                    TrackCallbacks shoutcastTask = new TrackCallbacks(new TrackDataCallbacks() {
                        @Override
                        public void onTrackDataFetched(TrackData data) {
                            // A failed address is recorded, so the next request skips the fetch.
                            if (data == null || data == TrackData.empty()) {
                                lastBadHtml = item.uri;
                            }
                            showTrackInfo(item, data);
                        }
                    });
                    this.metadataTask = shoutcastTask;
                    shoutcastTask.execute(new String[]{item.uri});
                } else {
                    this.showTrackInfo(item, TrackData.empty());
                }

                return;
            }

            this.trackInfoItem = item;
            MetadataFetchCallbacks callbacks = new MetadataFetchCallbacks() {
                // Clears the pending fetch at once. Then, on the UI thread, it swaps the progress
                // dialog for the info dialog and uses the item title when no title was found.
                @Override
                public void onMetadataFetched(final String title, final String album, final String artist, final String year) {
                    metadataTask = null;
                    trackInfoItem = null;
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public final void run() {
                                removeDialog(3);
                                trackInfoTitle = title != null && title.length() > 0 ? title : item.title;
                                trackInfoAlbum = album;
                                trackInfoArtist = artist;
                                trackInfoYear = year;
                                trackInfoShoutcast = "";
                                trackInfoDescription = item.description;
                                trackInfoScrollY = 0;
                                showingTrackInfo = true;
                                showDialog(2);
                            }
                        });
                    }
                }
            };
            // A bundled asset is opened through an AssetFileDescriptor. The path joins the
            // playlist's audio folder and the item address, e.g. folder "music" and "a.mp3" give
            // "music/a.mp3"; with no folder it is just "a.mp3".
            if (item.isAsset()) {
                AssetFetchTask assetTask = new AssetFetchTask(callbacks);
                this.metadataTask = assetTask;
                try {
                    String source = item.uri;
                    String folder = this.playlist.audioFolder;
                    String path = folder != null && !"".equals(folder) ? folder + "/" + source : source;
                    assetTask.execute(new AssetFileDescriptor[]{this.getAssets().openFd(path)});
                } catch (IOException e) {
                    e.printStackTrace();
                    this.metadataTask = null;
                    this.trackInfoItem = null;
                    if (this.handler != null) {
                        this.handler.post(new Runnable() {
                            @Override
                            public final void run() {
                                removeDialog(3);
                                trackInfoTitle = item.title;
                                trackInfoAlbum = "";
                                trackInfoArtist = "";
                                trackInfoYear = "";
                                trackInfoShoutcast = "";
                                trackInfoDescription = item.description;
                                trackInfoScrollY = 0;
                                showingTrackInfo = true;
                                showDialog(2);
                            }
                        });
                    }
                }
                return;
            }

            // Any other item has its metadata fetched from its address.
            HtmlTrackInfoTask htmlTask = new HtmlTrackInfoTask(callbacks);
            this.metadataTask = htmlTask;
            htmlTask.execute(new String[]{item.uri});
        }
    }

    /**
     * Each time the menu opens, checks the submenu entries that match the current shuffle and
     * repeat modes; repeat defaults to the off entry.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu subMenu = shuffleItem.getSubMenu();
            if (subMenu != null) {
                MenuItem checkedItem = subMenu.findItem(this.getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL
                        ? R.id.shuffle_mode_off
                        : R.id.shuffle_mode_on);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }

        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu subMenu = repeatItem.getSubMenu();
            if (subMenu != null) {
                int checkedId = R.id.repeat_mode_off;
                switch (this.getRepeatMode()) {
                    case ONE_TRACK:
                        checkedId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        checkedId = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }

                MenuItem checkedItem = subMenu.findItem(checkedId);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request codes are the menu types 1 to 3, mapped to ringtone type codes 1, 2 and 4.
        // The pending request is cleared whatever the outcome.
        switch (requestCode) {
            case 1: {
                // An empty result array means the request was interrupted, and it counts as
                // denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setAsRingtone(this.pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setAsRingtone(this.pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case 3: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setAsRingtone(this.pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }

        this.pendingSetType = -1;
        this.pendingTrackIndex = -1;
    }

    /**
     * For expandable playlists, brings the list up to date on return. A list last expanded is
     * expanded again, and a saved one is reloaded with the default maximum age; any other status
     * does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            AdManager.resumeAd();
            PlaylistStatus status = Audioplayer_1593080815_f8c65994da_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                this.loadPlaylist(Audioplayer_1593080815_f8c65994da_PlaylistManager.DEFAULT_MAX_PLAYLIST_AGE_MILLISECS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        this.retained = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Saves what onCreate reads back under the same keys, including "LastBad7Html", which must
     * match on both sides. The pending item is saved only while a fetch is under way, and the
     * scroll offset only while the info dialog is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", this.trackInfoItem);
        }

        outState.putString("LastBad7Html", this.lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                this.trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", this.trackInfoTitle);
        outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        outState.putString("TrackInfoArtist", this.trackInfoArtist);
        outState.putString("TrackInfoYear", this.trackInfoYear);
        outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        outState.putString("TrackInfoDescription", this.trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", this.startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.statusText);
    }

    /**
     * Reconnects to the services and broadcasts each time the screen becomes visible. It then
     * refreshes the controls from whatever service state is already known.
     */
    @Override
    public void onStart() {
        super.onStart();
        this.playerType = PodcastPreferences.getPlayerType(this);
        // Binding uses BIND_AUTO_CREATE so the service is created if needed. bindPending
        // prevents a second bind before the connection callback.
        if (!this.serviceBound && !this.bindPending) {
            this.bindPending = true;
            Intent intent = new Intent("com.mivorio.dev800077.app987397.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev800077.app987397.extra.PLAYER_TYPE", 0);
            this.bindService(intent, this.playbackConnection, Context.BIND_AUTO_CREATE);
        }

        // The cache service is bound on every start and unbound in onStop.
        this.bindService(new Intent(this, AudioCacheService.class), this.cacheConnection, Context.BIND_AUTO_CREATE);
        // The receivers listen on the local broadcast manager, so only broadcasts sent inside this
        // app reach them.
        if (this.audioCacheServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev800077.app987397.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev800077.app987397.AudioCache.broadcast.STATUS_CHANGE");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioCacheServiceReceiver = new AudioCacheServiceReceiver();
            this.localBroadcastManager.registerReceiver(this.audioCacheServiceReceiver, filter);
        }

        if (this.audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev800077.app987397.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev800077.app987397.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev800077.app987397.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev800077.app987397.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev800077.app987397.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioServiceReceiver = new AudioServiceReceiver();
            if (this.audioServiceReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.audioServiceReceiver, filter);
            }
        }

        if (this.setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev800077.app987397.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev800077.app987397.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.setRingtoneReceiver = new SetRingtoneReceiver();
            if (this.setRingtoneReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.setRingtoneReceiver, filter);
            }
        }

        if (this.playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev800077.app987397.Audioplayer_1593080815_f8c65994da.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev800077.app987397.Audioplayer_1593080815_f8c65994da.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev800077.app987397.Audioplayer_1593080815_f8c65994da.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev800077.app987397.Audioplayer_1593080815_f8c65994da.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev800077.app987397.Audioplayer_1593080815_f8c65994da.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.playlistManagerReceiver = new PlaylistManagerReceiver();
            if (this.playlistManagerReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.playlistManagerReceiver, filter);
            }
        }

        this.refreshPlaybackUi();
    }

    /**
     * Undoes onStart. An expandable playlist is saved unless the manager is already saving or
     * expanding. The cache pass is cancelled, both services are unbound and all receivers are
     * unregistered. View references are dropped so the next onStart looks them up again.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (this.playlistExpandable && !Audioplayer_1593080815_f8c65994da_PlaylistManager.isSavingOrExpanding(this)) {
            this.savePlaylistState();
        }

        if (this.cacheTask != null) {
            this.cacheTask.cancel(true);
            this.cacheTask = null;
        }

        if (this.serviceBound || this.bindPending) {
            this.unbindService(this.playbackConnection);
            this.serviceBound = false;
            this.bindPending = false;
        }

        // The cache service is bound in every onStart, so it is unbound here without a check.
        this.unbindService(this.cacheConnection);
        this.cacheBound = false;
        if (this.audioCacheServiceReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.audioCacheServiceReceiver);
            this.audioCacheServiceReceiver = null;
        }

        if (this.audioServiceReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }

        if (this.setRingtoneReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.setRingtoneReceiver);
            this.setRingtoneReceiver = null;
        }

        if (this.playlistManagerReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }

        this.trackTitleView = null;
        this.seekBar = null;
        this.stopRefreshProgress();
    }

    /**
     * A swatch of -1 leaves the background of the controls unchanged. The text color becomes the
     * primary tint, and a text color of -1 falls back to the toolbar theme.
     */
    @Override
    protected void onToolbarSwatchReady(int swatch, int textColor) {
        if (swatch != -1) {
            this.swatchColor = swatch;
            LinearLayout controls = this.findViewById(R.id.music_controls);
            if (controls != null) {
                controls.setBackgroundColor(this.swatchColor);
            }
        }

        this.applyColorTheme(textColor);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        this.setContentView(R.layout.audio_main);
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A loaded cache index starts the pass over the files on disk; a status change
            // redraws the rows.
            if ("com.mivorio.dev800077.app987397.AudioCache.broadcast.LOADED".equals(intent.getAction())) {
                if (cacheTask != null) {
                    cacheTask.cancel(true);
                }
                // The previous pass is cancelled, and the new one gets a reference to this
                // activity, so only the latest pass redraws the rows.
                cacheTask = new PlaylistCacheTask();
                cacheTask.activity = Audioplayer_1593080815_f8c65994da.this;
                cacheTask.execute();
            } else if (recyclerView != null && recyclerView.getAdapter() != null) {
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }
    }

    /**
     * Mirrors playback broadcasts onto the controls, but only while the service is on this
     * screen's playlist; broadcasts about another list are dropped.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isCurrentPlaylistPlaying()) {
                return;
            }

            if ("com.mivorio.dev800077.app987397.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev800077.app987397.extra.STATE");
                intent.getIntExtra("com.mivorio.dev800077.app987397.extra.PLAYER_TYPE", 0);
                // valueOf throws for a missing or unknown state name.
                switch (AudioService.PlaybackState.valueOf(state)) {
                    // Preparing: the title shows the new track, the pause button appears and the
                    // time blinks at 0:00.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        startTitleBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    // Stopped: progress returns to 0:00, the play button shows, the time blinks,
                    // and the title is blanked unless it already reads no_track.
                    case Stopped:
                        resetProgress();
                        updatePlayPauseButtons(false);
                        startTitleBlink();
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    // Playing: a full refresh sets the duration and position and posts the
                    // once-a-second updater again.
                    case Playing:
                        refreshPlaybackUi();
                        updatePlayPauseButtons(true);
                        startTitleBlink();
                        break;
                    // Paused: the play button shows and the time stays steady.
                    case Paused:
                        updatePlayPauseButtons(false);
                        stopTitleBlink();
                        break;
                    default:
                        break;
                }

                // Every state change redraws the rows.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }

            if ("com.mivorio.dev800077.app987397.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev800077.app987397.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.format(position));
                }
                return;
            }

            // Empty text becomes no_track. Text that arrives while the service is stopped is
            // blanked, unless the title already reads no_track.
            if ("com.mivorio.dev800077.app987397.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.mivorio.dev800077.app987397.extra.NOW_PLAYING_TEXT");
                if (text != null && text.length() != 0) {
                    if (audioService != null
                            && audioService.getState() == AudioService.PlaybackState.Stopped
                            && statusText != null
                            && !statusText.equals(getString(R.string.no_track))) {
                        text = "";
                    }
                } else {
                    text = getString(R.string.no_track);
                }
                setTrackTitle(text);
                return;
            }

            // Only ERROR shows its message in the title; TRACK_CHANGED changes nothing here.
            if (!"com.mivorio.dev800077.app987397.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev800077.app987397.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.mivorio.dev800077.app987397.extra.ERROR_MESSAGE");
                if (message != null) {
                    setTrackTitle(message);
                }
            }
        }
    }

    /**
     * Applies results from the PlaylistManager service. A loaded or expanded list is taken from
     * the manager's static slot, given the stored repeat and shuffle modes, synced with the
     * service and shown. PLAYLIST_NOT_LOADED falls back to expanding from resources. An ERROR with
     * status ERROR_EXPANDING stops the refresh indicator.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean loaded = "com.mivorio.dev800077.app987397.Audioplayer_1593080815_f8c65994da.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action);
            boolean updateService = true;
            if (loaded) {
                // Decided before the local list is replaced. The service gets the new list
                // afterwards only if it exists and either has no list or is on the same playlist
                // as the old local one.
                if (audioService == null || audioService.getPlaylist() != null
                        && !audioService.getPlaylist().isSamePlaylist(playlist)) {
                    updateService = false;
                }

                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist loadedPlaylist = Audioplayer_1593080815_f8c65994da_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshList();
                    updateModeIndicators();
                    // A freshly loaded list is saved back, and the playback UI is refreshed
                    // because the list instance changed.
                    savePlaylistState();
                    if (updateService) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }

                    refreshPlaybackUi();
                    if (audioService != null && isCurrentPlaylistPlaying() && audioService.getState() == AudioService.PlaybackState.Paused) {
                        stopTitleBlink();
                    }
                }

                return;
            }

            if ("com.mivorio.dev800077.app987397.Audioplayer_1593080815_f8c65994da.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
                return;
            }

            // Takes the same steps as a load, except that the list is not saved here, because
            // expandPlaylist asked the manager to save after expanding. The refresh indicator
            // stops even when no list came back.
            if ("com.mivorio.dev800077.app987397.Audioplayer_1593080815_f8c65994da.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                if (audioService == null || audioService.getPlaylist() != null
                        && !audioService.getPlaylist().isSamePlaylist(playlist)) {
                    updateService = false;
                }

                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist expandedPlaylist = Audioplayer_1593080815_f8c65994da_PlaylistManager.getCurrentPlaylist();
                if (expandedPlaylist != null) {
                    playlist = expandedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshList();
                    updateModeIndicators();
                    if (updateService) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                }
                stopRefreshProgress();
                return;
            }

            if (!"com.mivorio.dev800077.app987397.Audioplayer_1593080815_f8c65994da.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.mivorio.dev800077.app987397.Audioplayer_1593080815_f8c65994da.PlaylistManager.broadcast.ERROR".equals(action)) {
                String status = intent.getStringExtra("com.mivorio.dev800077.app987397.PlaylistManager.extra.STATUS");
                if (status != null) {
                    switch (PlaylistStatus.valueOf(status)) {
                        case ERROR_EXPANDING:
                            stopRefreshProgress();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!"com.mivorio.dev800077.app987397.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.mivorio.dev800077.app987397.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Background pass that reconciles each track's cache entry with the files on disk, the network
     * and the service's playback. It reads the activity's fields through its activity reference
     * and returns whether anything changed, so onPostExecute can redraw the rows.
     */
    final class PlaylistCacheTask extends AsyncTask {
        Audioplayer_1593080815_f8c65994da activity;

        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist currentPlaylist = this.activity.playlist;
            boolean changed = false;
            if (currentPlaylist != null && this.activity.audioCacheService != null) {
                // Wi-Fi and connectivity are sampled once for the whole pass.
                boolean wifi = ConnectionChecker.isWifi();
                boolean connected = ConnectionChecker.isConnected();
                if (this.activity.audioService != null) {
                    boolean playingThisList = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
                    // When the service is on another list, each item is compared with
                    // AudioItem.empty() instead of the service's current item.
                    AudioItem currentItem = playingThisList ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                    int itemCount = this.activity.playlist.getTrackCount();
                    changed = false;
                    // The loop stops early once the task is cancelled.
                    for (int index = 0; index < itemCount && !this.isCancelled(); index++) {
                        AudioItem audioItem = this.activity.playlist.getItem(index);
                        if (audioItem != null) {
                            String source = audioItem.uri;
                            boolean isCurrent = audioItem.isSameItem(currentItem);
                            if (this.activity.audioCacheService.isItemPresent(source)) {
                                CacheItem cacheItem = this.activity.audioCacheService.getCacheItem(source);
                                // A pinned entry stays pinned only on Wi-Fi with its file present.
                                // A downloaded, unpinned entry is pinned under those conditions
                                // and otherwise reset to NONE, e.g. on mobile data a downloaded
                                // track drops to NONE.
                                if (cacheItem.pinned) {
                                    if (!(wifi && this.activity.cachedFileExists(cacheItem.fileName))) {
                                        this.activity.audioCacheService.setItemPinned(source, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (wifi && this.activity.cachedFileExists(cacheItem.fileName)) {
                                        this.activity.audioCacheService.setItemPinned(source, true);
                                    } else {
                                        this.activity.audioCacheService.setItemStatus(source, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheState state = cacheItem.state;
                                // Queued entries are queued again when the device is online and
                                // the item is downloadable and not live. Entries still marked
                                // playing or streaming that are not the service's current track on
                                // this list are set to STOPPED.
                                if (connected && state == CacheItem.CacheState.QUEUED) {
                                    if (audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                                        this.activity.audioCacheService.queueDownload(audioItem.uri);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
                                        && (!playingThisList || !isCurrent)) {
                                    this.activity.audioCacheService.setItemStatus(source, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            // The current track of this list takes its state from the service:
                            // STREAMING or PLAYING while playing, PAUSED when paused. A stopped
                            // service leaves the entry unchanged.
                            if (playingThisList && isCurrent) {
                                AudioCacheService service;
                                CacheItem.CacheState newState;
                                if (this.activity.audioService.isPlaying()) {
                                    if (this.activity.audioService.isStreaming()) {
                                        service = this.activity.audioCacheService;
                                        newState = CacheItem.CacheState.STREAMING;
                                    } else {
                                        service = this.activity.audioCacheService;
                                        newState = CacheItem.CacheState.PLAYING;
                                    }
                                } else {
                                    if (!this.activity.audioService.isPaused()) {
                                        continue;
                                    }
                                    service = this.activity.audioCacheService;
                                    newState = CacheItem.CacheState.PAUSED;
                                }
                                service.setItemStatus(source, newState);
                                changed = true;
                            }
                        }
                    }
                } else {
                    // Without the playback service, only the pin rules run.
                    int itemCount = this.activity.playlist.getTrackCount();
                    changed = false;
                    for (int index = 0; index < itemCount && !this.isCancelled(); index++) {
                        AudioItem audioItem = this.activity.playlist.getItem(index);
                        if (audioItem != null) {
                            String source = audioItem.uri;
                            if (this.activity.audioCacheService.isItemPresent(source)) {
                                CacheItem cacheItem = this.activity.audioCacheService.getCacheItem(source);
                                if (cacheItem.pinned) {
                                    if (wifi && this.activity.cachedFileExists(cacheItem.fileName)) {
                                        continue;
                                    }
                                    this.activity.audioCacheService.setItemPinned(source, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (wifi && this.activity.cachedFileExists(cacheItem.fileName)) {
                                        this.activity.audioCacheService.setItemPinned(source, true);
                                    } else {
                                        this.activity.audioCacheService.setItemStatus(source, CacheItem.CacheState.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            } else if (this.activity.playlist != null) {
                AudioCacheService service = this.activity.audioCacheService;
            }

            return changed;
        }

        @Override
        protected final void onCancelled() {
        }

        /**
         * Runs on the UI thread and redraws only when the pass finished uncancelled and changed
         * something.
         */
        @Override
        protected final void onPostExecute(Object result) {
            Boolean changed = (Boolean) result;
            if (!this.isCancelled() && changed && this.activity.recyclerView != null) {
                RecyclerView.Adapter adapter = this.activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

}
