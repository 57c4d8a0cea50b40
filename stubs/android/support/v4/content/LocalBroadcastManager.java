/* Stand-in for the Android support library's LocalBroadcastManager: in-process broadcasts delivered on the main thread. */
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocalBroadcastManager {
    private static LocalBroadcastManager instance;
    private static Context instanceContext;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BroadcastReceiver> receivers = new ArrayList<BroadcastReceiver>();
    private final List<IntentFilter> filters = new ArrayList<IntentFilter>();

    private LocalBroadcastManager(Context context) {
        this.context = context;
    }

    /** One instance per application context (a new application, as in each test, gets a new one). */
    public static LocalBroadcastManager getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        synchronized (LocalBroadcastManager.class) {
            // The support library keeps its first instance for the whole process; here it is
            // replaced when the application context changes.
            if (instance == null || instanceContext != app) {
                instance = new LocalBroadcastManager(app);
                instanceContext = app;
            }
            return instance;
        }
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        synchronized (receivers) {
            receivers.add(receiver);
            filters.add(filter);
        }
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        synchronized (receivers) {
            for (int i = receivers.size() - 1; i >= 0; i--) {
                if (receivers.get(i) == receiver) {
                    receivers.remove(i);
                    filters.remove(i);
                }
            }
        }
    }

    /**
     * Queues the intent for every receiver whose filter matches its action, categories and data;
     * they get it later on the main thread, whatever thread sends. Returns whether any matched.
     */
    public boolean sendBroadcast(Intent intent) {
        final List<BroadcastReceiver> matched = new ArrayList<BroadcastReceiver>();
        synchronized (receivers) {
            for (int i = 0; i < receivers.size(); i++) {
                if (filters.get(i).match(intent.getAction(), intent.resolveTypeIfNeeded(context.getContentResolver()),
                        intent.getScheme(), intent.getData(), intent.getCategories(), "LocalBroadcastManager") >= 0) {
                    matched.add(receivers.get(i));
                }
            }
        }
        if (matched.isEmpty()) {
            return false;
        }
        // The support library delivers the sent intent itself, not a copy.
        final Intent delivered = new Intent(intent);
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (BroadcastReceiver receiver : matched) {
                    // A receiver unregistered since the send gets nothing, as with the real one.
                    boolean registered;
                    synchronized (receivers) {
                        registered = receivers.contains(receiver);
                    }
                    if (registered) {
                        receiver.onReceive(context, delivered);
                    }
                }
            }
        });
        return true;
    }
}
