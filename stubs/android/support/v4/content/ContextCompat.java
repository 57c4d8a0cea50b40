/* Stand-in for the Android support library's ContextCompat: hands on to the framework. */
package android.support.v4.content;

import android.content.Context;
import android.content.Intent;

public class ContextCompat {
    public static int checkSelfPermission(Context context, String permission) { throw new UnsupportedOperationException("SKELETON"); }
    public static void startForegroundService(Context context, Intent intent) { throw new UnsupportedOperationException("SKELETON"); }
}
