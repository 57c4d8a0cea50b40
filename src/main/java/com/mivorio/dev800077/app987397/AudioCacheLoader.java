/*
 * Loads a saved cache index on a worker thread, then publishes it: the map is registered only
 * after the whole file has parsed, and a broadcast goes out on every outcome. AudioCacheUpdater
 * also uses the static load.
 */
package com.mivorio.dev800077.app987397;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Reads the app's private file FILENAME into a new cache map, registers it under that name and
 * answers AudioCacheLoader.broadcast.LOADED, FILE_NOT_FOUND or ERROR with the request's extras
 * (MERGE_AND_DELETE among them).
 */
public class AudioCacheLoader extends IntentService {
    public AudioCacheLoader() { super("AudioCacheLoader"); }

    /**
     * The map gets no eviction listener, and a malformed line makes read throw IOException.
     */
    static AudioCacheMap load(Context context, String fileName) throws IOException {
        AudioCacheMap cache = new AudioCacheMap(AudioCacheService.defaultCacheSize(), null);
        try (BufferedReader in = new BufferedReader(new InputStreamReader(context.openFileInput(fileName), StandardCharsets.UTF_8))) {
            cache.read(in);
        }
        return cache;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra("com.mivorio.dev800077.app987397.extra.FILENAME");
        String result = "LOADED";
        try {
            AudioCacheService.registerCache(fileName, load(this, fileName));
        } catch (FileNotFoundException e) {
            result = "FILE_NOT_FOUND";
        } catch (IOException e) {
            result = "ERROR";
        }
        AudioCacheSaver.reply(this, "com.mivorio.dev800077.app987397.AudioCacheLoader.broadcast." + result, intent);
    }
}
