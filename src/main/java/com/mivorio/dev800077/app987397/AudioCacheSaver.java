package com.mivorio.dev800077.app987397;

import android.app.IntentService;
import android.content.Intent;

public class AudioCacheSaver extends IntentService {
    public AudioCacheSaver() { super("AudioCacheSaver"); }

    @Override
    protected void onHandleIntent(Intent intent) { throw new UnsupportedOperationException("SKELETON"); }
}
