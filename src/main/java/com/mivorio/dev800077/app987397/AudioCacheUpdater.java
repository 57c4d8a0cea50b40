package com.mivorio.dev800077.app987397;

import android.app.IntentService;
import android.content.Intent;

public class AudioCacheUpdater extends IntentService {
    public AudioCacheUpdater() { super("AudioCacheUpdater"); }

    @Override
    protected void onHandleIntent(Intent intent) { throw new UnsupportedOperationException("SKELETON"); }
}
