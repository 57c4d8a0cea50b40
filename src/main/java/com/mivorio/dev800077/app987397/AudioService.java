package com.mivorio.dev800077.app987397;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

/** Plays a playlist with android.media.MediaPlayer; started with the actions below and bound by the screens. */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    public enum PlaybackState { Preparing, Playing, Paused, Stopped }

    public static final String ACTION_START = "com.mivorio.dev800077.app987397.audio.action.START";
    public static final String ACTION_PLAY = "com.mivorio.dev800077.app987397.audio.action.PLAY";
    private static final String ACTION_PAUSE = "com.mivorio.dev800077.app987397.audio.action.PAUSE";
    private static final String ACTION_STOP = "com.mivorio.dev800077.app987397.audio.action.STOP";
    private static final String ACTION_PREVIOUS = "com.mivorio.dev800077.app987397.audio.action.PREVIOUS";
    private static final String ACTION_NEXT = "com.mivorio.dev800077.app987397.audio.action.NEXT";
    private static final String EXTRA = "com.mivorio.dev800077.app987397.extra.";
    private static final String BROADCAST = "com.mivorio.dev800077.app987397.broadcast.";

    /** The running instance, reached by the playlist managers' static hooks. */
    private static volatile AudioService instance;

    /** Position (seconds) that the next PLAY starts from. */
    public int startPosition;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocalBroadcastManager broadcastManager;
    private MediaPlayer player;
    private Playlist playlist;
    private AudioItem currentItem;
    private PlaybackState state = PlaybackState.Stopped;
    private boolean resumePlayback;
    private int playerType;
    /** A PLAY that waits for its saved playlist to be loaded (PLAYLIST_LOAD_INTENT). */
    private String pendingPlaylistId;
    private int pendingTrackIndex;

    /**
     * Hook called by the playlist managers with the list that they expanded: its saved copy could
     * not be loaded, so a play waiting for it goes on with the rebuilt list.
     */
    static void onPlaylistExpanded(Playlist playlist) {
        onPlaylistLoaded(playlist);
    }

    /**
     * Hook called by the playlist managers when a saved playlist was loaded: plays the track that a
     * PLAY with PLAYLIST_LOAD_INTENT waits for, now that its list is there.
     */
    static void onPlaylistLoaded(final Playlist playlist) {
        final AudioService service = instance;
        // With no running service or a null list, nothing can be waiting, so the call is dropped.
        if (service != null && playlist != null) {
            // The managers call from their worker thread.
            service.handler.post(new Runnable() {
                @Override
                public void run() {
                    // Only the list this PLAY waits for; the id is cleared first, so a second load
                    // of the same list does not play again.
                    if (playlist.id != null && playlist.id.equals(service.pendingPlaylistId)) {
                        service.pendingPlaylistId = null;
                        service.setPlaylist(playlist);
                        // The index may be -1, which play() turns into the list's current track.
                        service.play(service.pendingTrackIndex);
                    }
                }
            });
        }
    }

    public String getPlayAction() { return ACTION_PLAY; }
    public String getPauseAction() { return ACTION_PAUSE; }
    public String getStopAction() { return ACTION_STOP; }
    public String getPreviousAction() { return ACTION_PREVIOUS; }
    public String getNextAction() { return ACTION_NEXT; }

    public Playlist getPlaylist() { return playlist; }
    public void setPlaylist(Playlist playlist) { this.playlist = playlist; }
    /** False: a PLAY starts at startPosition, not at a paused position. */
    public void setResumePlayback(boolean resume) { resumePlayback = resume; }
    public AudioItem getCurrentItem() { return currentItem; }

    /** Seconds, -1 when none. */
    public int getCurrentPosition() {
        // MediaPlayer counts milliseconds, and integer division drops the rest: 61500 ms gives 61.
        return isPlaying() || isPaused() ? player.getCurrentPosition() / 1000 : -1;
    }

    /** Seconds, -1 when unknown. */
    public int getDuration() {
        int duration = isPlaying() || isPaused() ? player.getDuration() : -1;
        // A stream or a non-positive duration reads as unknown.
        return duration > 0 && !isStreaming() ? duration / 1000 : -1;
    }

    public String getNowPlayingText() { return currentItem != null ? currentItem.title : null; }
    public PlaybackState getState() { return state; }
    public boolean isPlaying() { return state == PlaybackState.Playing; }
    public boolean isPaused() { return state == PlaybackState.Paused; }
    public boolean isStopped() { return state == PlaybackState.Stopped; }
    public boolean isStreaming() { return currentItem != null && currentItem.type.isLiveStream(); }
    public boolean hasCurrentTrack() { return currentItem != null; }

    /** Seconds. */
    public void seekTo(int position) {
        if (isPlaying() || isPaused()) {
            player.seekTo(position * 1000);
            broadcast(new Intent(BROADCAST + "POSITION_CHANGED").putExtra(EXTRA + "SEEK_POSITION", position));
        }
    }

    /** The mode is kept by the playlist, which applies it when a track ends. */
    public void setRepeatMode(Playlist.RepeatMode mode) {
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
    }

    public Playlist.RepeatMode getRepeatMode() { return playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF; }
    public Playlist.ShuffleMode getShuffleMode() { return playlist != null ? playlist.shuffleMode : Playlist.ShuffleMode.SEQUENTIAL; }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
        // Cleared in onDestroy, so the static hooks reach only a live service.
        instance = this;
    }

    @Override
    public void onDestroy() {
        // Stops first, so STATE_CHANGED Stopped goes out while the service still runs.
        stop();
        instance = null;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_PLAY.equals(action)) {
            // Sent back in every STATE_CHANGED broadcast.
            playerType = intent.getIntExtra(EXTRA + "PLAYER_TYPE", 0);
            int index = intent.getIntExtra(EXTRA + "TRACK_INDEX", -1);
            PendingIntent loadIntent = intent.getParcelableExtra(EXTRA + "PLAYLIST_LOAD_INTENT");
            if (loadIntent != null) {
                // Played after a download: the saved list is loaded first, and the manager's
                // hook (onPlaylistLoaded, or onPlaylistExpanded when none was saved) plays it.
                pendingPlaylistId = intent.getStringExtra(EXTRA + "PLAYLIST_ID");
                // May be -1, which means the list's current track.
                pendingTrackIndex = index;
                try {
                    loadIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    // The load will never come, so nothing must stay waiting for it.
                    pendingPlaylistId = null;
                }
            } else {
                play(index);
            }
        } else if (ACTION_PAUSE.equals(action)) {
            if (isPlaying()) {
                player.pause();
                // Lets a later PLAY of the same track resume instead of starting over.
                resumePlayback = true;
                setState(PlaybackState.Paused);
            }
        } else if (ACTION_STOP.equals(action)) {
            stop();
        } else if (ACTION_PREVIOUS.equals(action)) {
            if (playlist != null && playlist.moveToPrevious()) {
                play(playlist.getCurrentIndex());
            }
        } else if (ACTION_NEXT.equals(action)) {
            if (playlist != null && playlist.moveToNext(Playlist.AdvanceMode.MANUAL)) {
                play(playlist.getCurrentIndex());
            }
        }
        // START_NOT_STICKY: the system does not restart the service after killing it. A null
        // intent is still handled above.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder<AudioService>(this);
    }

    /** Plays the track at index (the list's current one when negative), or resumes it when paused. */
    private void play(int index) {
        if (playlist == null) {
            return;
        }
        if (index < 0) {
            // A list with no current track (-1) starts at 0.
            index = Math.max(playlist.getCurrentIndex(), 0);
        }
        AudioItem item = playlist.getItem(index);
        if (item == null) {
            return;
        }
        // Set before the resume check, so the list follows the played index in both paths.
        playlist.setCurrentIndex(index);
        // Resumes only a PAUSE-paused player on the same track; anything else builds a new player
        // and starts at startPosition.
        if (isPaused() && resumePlayback && AudioItem.areSame(item, currentItem)) {
            player.start();
            setState(PlaybackState.Playing);
            return;
        }
        releasePlayer();
        currentItem = item;
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Needs the WAKE_LOCK permission.
        player.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            if (item.isAsset()) {
                AssetFileDescriptor fd = getAssets().openFd(playlist.audioFolder + "/" + item.uri);
                player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                // The player no longer needs the descriptor once setDataSource has returned.
                fd.close();
            } else {
                AudioCacheMap cache = AudioCacheService.getCache("audio_cache.dat");
                // Only a downloaded, named entry replaces the remote address; otherwise the URI is
                // streamed.
                boolean cached = item.isDownloadable() && cache != null && cache.isReady(item.uri);
                player.setDataSource(cached ? cache.getPath(item.uri) : item.uri);
            }
            // Asynchronous, so the main thread is not blocked; onPrepared starts playback.
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            fail();
            return;
        }
        // Preparing is set only after prepareAsync was accepted, so a failed start reports Stopped
        // and then ERROR.
        setState(PlaybackState.Preparing);
        broadcast(new Intent(BROADCAST + "NOW_PLAYING_TEXT_CHANGED").putExtra(EXTRA + "NOW_PLAYING_TEXT", getNowPlayingText()));
        broadcast(new Intent(BROADCAST + "TRACK_CHANGED"));
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Used once, then reset, so the next track starts at 0.
        if (startPosition > 0) {
            mp.seekTo(startPosition * 1000);
            startPosition = 0;
        }
        mp.start();
        setState(PlaybackState.Playing);
    }

    /** Goes on as the list's repeat and shuffle modes say, or stops at the end. */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (playlist != null && playlist.moveToNext(Playlist.AdvanceMode.AUTOMATIC)) {
            play(playlist.getCurrentIndex());
        } else {
            stop();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        fail();
        // Returning true marks the error as handled, so MediaPlayer does not call onCompletion as
        // well.
        return true;
    }

    /** Stops, then reports; the screens blank the title on a stop, so the message comes last. */
    private void fail() {
        stop();
        broadcast(new Intent(BROADCAST + "ERROR").putExtra(EXTRA + "ERROR_MESSAGE", getString(R.string.error_unable_to_start_audio_service)));
    }

    private void stop() {
        releasePlayer();
        // Cleared, so getNowPlayingText, isStreaming and hasCurrentTrack report no track.
        currentItem = null;
        setState(PlaybackState.Stopped);
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void setState(PlaybackState newState) {
        state = newState;
        if (playlist != null) {
            // The playlist keeps a copy of the state for those that hold the list.
            playlist.playerState = newState;
        }
        broadcast(new Intent(BROADCAST + "STATE_CHANGED").putExtra(EXTRA + "STATE", newState.name()).putExtra(EXTRA + "PLAYER_TYPE", playerType));
    }

    private void broadcast(Intent intent) {
        // Receivers must list CATEGORY_DEFAULT in their filters to match.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastManager.sendBroadcast(intent);
    }
}
