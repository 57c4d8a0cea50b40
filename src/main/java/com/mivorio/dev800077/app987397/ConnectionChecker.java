package com.mivorio.dev800077.app987397;

import android.content.Context;

/** Network state, from the application context given by init. */
public class ConnectionChecker {
    public static void init(Context context) { throw new UnsupportedOperationException("SKELETON"); }
    public static boolean isConnected() { throw new UnsupportedOperationException("SKELETON"); }
    public static boolean isWifi() { throw new UnsupportedOperationException("SKELETON"); }
}
