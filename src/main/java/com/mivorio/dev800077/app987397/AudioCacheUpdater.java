package com.mivorio.dev800077.app987397;

import android.app.IntentService;
import android.content.Intent;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * SET_DOWNLOADED: records a finished download (KEY = uri, PATH = its file) in the cache file
 * AUDIO_CACHE_FILENAME that is not the current one, and saves that file. Answers
 * AudioCacheUpdater.broadcast.SAVED or ERROR with the request's extras (AUTOPLAY_INTENT among them).
 */
public class AudioCacheUpdater extends IntentService {
    public AudioCacheUpdater() { super("AudioCacheUpdater"); }

    @Override
    public void onCreate() {
        super.onCreate();
        // Its id differs from the saver's, so the two services' foreground notifications do not
        // replace or remove each other.
        startForeground(AudioCacheSaver.NOTIFICATION_ID + 1, AudioCacheSaver.foregroundNotification(this));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra("com.mivorio.dev800077.app987397.extra.AUDIO_CACHE_FILENAME");
        String uri = intent.getStringExtra("com.mivorio.dev800077.app987397.extra.KEY");
        String path = intent.getStringExtra("com.mivorio.dev800077.app987397.extra.PATH");
        String result = "SAVED";
        try {
            // The registered map is still in use by the process; otherwise the file is read,
            // and a file never saved starts empty.
            AudioCacheMap cache = AudioCacheService.getCache(fileName);
            if (cache == null) {
                try {
                    cache = AudioCacheLoader.load(this, fileName);
                } catch (FileNotFoundException e) {
                    cache = new AudioCacheMap(AudioCacheService.defaultCacheSize(), null);
                }
            }
            // The map stores a bare file name, which getPath joins to the shared directory.
            cache.setFileName(uri, AudioCacheService.fileNameOf(path));
            // isReady needs both the pin and the name, so both are set before the save.
            cache.setDownloaded(uri, true);
            cache.setState(uri, CacheItem.CacheState.DOWNLOADED);
            AudioCacheSaver.save(this, fileName, cache);
        } catch (IOException e) {
            // Also catches a FileNotFoundException thrown while opening the file for the save.
            result = "ERROR";
        }
        AudioCacheSaver.reply(this, "com.mivorio.dev800077.app987397.AudioCacheUpdater.broadcast." + result, intent);
    }
}
