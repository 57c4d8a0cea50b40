package com.mivorio.dev800077.app987397;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Network state, from the application context given by init. */
public class ConnectionChecker {
    /**
     * Null until init runs; every query then reports no network rather than failing.
     */
    private static Context appContext;

    /** Keeps the application context, so no screen or service is held. */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    private static NetworkInfo activeNetwork() {
        if (appContext == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // There is no active network info when no network is up, which both queries treat as not
        // connected.
        return (manager != null) ? manager.getActiveNetworkInfo() : null;
    }

    /** True when the active network is connected. */
    public static boolean isConnected() {
        NetworkInfo info = activeNetwork();
        return (info != null) && info.isConnected();
    }

    /** True when the active network is a connected Wi-Fi network. */
    public static boolean isWifi() {
        NetworkInfo info = activeNetwork();
        return (info != null) && info.isConnected() && (info.getType() == ConnectivityManager.TYPE_WIFI);
    }
}
