/* Stand-in for the Android support library's LocalBroadcastManager: in-process broadcasts delivered on the main thread. */
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class LocalBroadcastManager {
    public static LocalBroadcastManager getInstance(Context context) { throw new UnsupportedOperationException("SKELETON"); }
    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) { throw new UnsupportedOperationException("SKELETON"); }
    public void unregisterReceiver(BroadcastReceiver receiver) { throw new UnsupportedOperationException("SKELETON"); }
    public boolean sendBroadcast(Intent intent) { throw new UnsupportedOperationException("SKELETON"); }
}
