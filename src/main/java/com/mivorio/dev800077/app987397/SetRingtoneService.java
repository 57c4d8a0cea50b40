package com.mivorio.dev800077.app987397;

import android.app.IntentService;
import android.content.Intent;

/** Copies a track to shared storage and makes it the default ringtone, notification or alarm sound. */
public class SetRingtoneService extends IntentService {
    public SetRingtoneService() { super("SetRingtoneService"); }

    @Override
    protected void onHandleIntent(Intent intent) { throw new UnsupportedOperationException("SKELETON"); }
}
