package com.mivorio.dev800077.app987397;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Plays a playlist with android.media.MediaPlayer; started with the actions below and bound by the screens. */
public class AudioService extends Service {
    public enum PlaybackState { Preparing, Playing, Paused, Stopped }

    public static final String ACTION_START = "com.mivorio.dev800077.app987397.audio.action.START";
    public static final String ACTION_PLAY = "com.mivorio.dev800077.app987397.audio.action.PLAY";

    /** Position (seconds) that the next PLAY starts from. */
    public int startPosition;

    /** Hook called by the playlist managers when a saved playlist was loaded. */
    static void onPlaylistLoaded(Playlist playlist) { throw new UnsupportedOperationException("SKELETON"); }
    /** Hook called by the playlist managers when a playlist was expanded. */
    static void onPlaylistExpanded(Playlist playlist) { throw new UnsupportedOperationException("SKELETON"); }

    public String getPlayAction() { throw new UnsupportedOperationException("SKELETON"); }
    public String getPauseAction() { throw new UnsupportedOperationException("SKELETON"); }
    public String getStopAction() { throw new UnsupportedOperationException("SKELETON"); }
    public String getPreviousAction() { throw new UnsupportedOperationException("SKELETON"); }
    public String getNextAction() { throw new UnsupportedOperationException("SKELETON"); }

    public Playlist getPlaylist() { throw new UnsupportedOperationException("SKELETON"); }
    public void setPlaylist(Playlist playlist) { throw new UnsupportedOperationException("SKELETON"); }
    /** False: a PLAY starts at startPosition, not at a paused position. */
    public void setResumePlayback(boolean resume) { throw new UnsupportedOperationException("SKELETON"); }
    public AudioItem getCurrentItem() { throw new UnsupportedOperationException("SKELETON"); }
    /** Seconds, -1 when none. */
    public int getCurrentPosition() { throw new UnsupportedOperationException("SKELETON"); }
    /** Seconds, -1 when unknown. */
    public int getDuration() { throw new UnsupportedOperationException("SKELETON"); }
    public String getNowPlayingText() { throw new UnsupportedOperationException("SKELETON"); }
    public PlaybackState getState() { throw new UnsupportedOperationException("SKELETON"); }
    public boolean isPlaying() { throw new UnsupportedOperationException("SKELETON"); }
    public boolean isPaused() { throw new UnsupportedOperationException("SKELETON"); }
    public boolean isStopped() { throw new UnsupportedOperationException("SKELETON"); }
    public boolean isStreaming() { throw new UnsupportedOperationException("SKELETON"); }
    public boolean hasCurrentTrack() { throw new UnsupportedOperationException("SKELETON"); }
    /** Seconds. */
    public void seekTo(int position) { throw new UnsupportedOperationException("SKELETON"); }
    public void setRepeatMode(Playlist.RepeatMode mode) { throw new UnsupportedOperationException("SKELETON"); }
    public Playlist.RepeatMode getRepeatMode() { throw new UnsupportedOperationException("SKELETON"); }
    public Playlist.ShuffleMode getShuffleMode() { throw new UnsupportedOperationException("SKELETON"); }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) { throw new UnsupportedOperationException("SKELETON"); }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder<AudioService>(this);
    }
}
