package com.mivorio.dev800077.app987397;

import android.app.IntentService;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Writes the cache map registered under FILENAME to the app's private file of that name and
 * answers AudioCacheSaver.broadcast.SAVED, or CANCELLED when no map is registered, or ERROR.
 */
public class AudioCacheSaver extends IntentService {
    /** Its own id, so that ending this service never removes the download notification. */
    static final int NOTIFICATION_ID = 0x0ca5e;

    public AudioCacheSaver() { super("AudioCacheSaver"); }

    /** The quiet notification of a cache service started with startForegroundService. */
    static Notification foregroundNotification(Context context) {
        // On Android 8 and later, the audio_cache channel must exist before startForeground posts
        // this notification.
        return new NotificationCompat.Builder(context, "audio_cache")
                .setContentTitle(context.getString(R.string.audio_manager_notification_channel))
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .build();
    }

    /** Sends action with all of the request's extras, as AudioCacheService expects. */
    static void reply(Context context, String action, Intent request) {
        Intent intent = new Intent(action);
        // Receivers' filters must include CATEGORY_DEFAULT, or they will not match this broadcast.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Copies every extra, so FILENAME and any caller's own extras come back with the answer.
        intent.putExtras(request);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    static void save(Context context, String fileName, AudioCacheMap cache) throws IOException {
        // MODE_PRIVATE replaces the whole file; the map is never appended.
        try (Writer out = new OutputStreamWriter(context.openFileOutput(fileName, Context.MODE_PRIVATE), StandardCharsets.UTF_8)) {
            cache.write(out);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Done on every creation, so a service started with startForegroundService calls
        // startForeground in time.
        startForeground(NOTIFICATION_ID, foregroundNotification(this));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra("com.mivorio.dev800077.app987397.extra.FILENAME");
        AudioCacheMap cache = AudioCacheService.getCache(fileName);
        String result = "SAVED";
        try {
            // Only a map registered in this process is saved; nothing is read from disk here.
            if (cache != null) {
                save(this, fileName, cache);
            } else {
                result = "CANCELLED";
            }
        } catch (IOException e) {
            result = "ERROR";
        }
        reply(this, "com.mivorio.dev800077.app987397.AudioCacheSaver.broadcast." + result, intent);
    }
}
