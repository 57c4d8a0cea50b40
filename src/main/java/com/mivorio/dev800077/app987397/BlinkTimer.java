package com.mivorio.dev800077.app987397;

import android.os.Handler;
import android.os.Looper;

/** Runs a tick repeatedly on the main thread until stopped. */
public class BlinkTimer {
    private static final long INTERVAL_MS = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick;
    /**
     * Reposts itself after each tick, so ticks go on every INTERVAL_MS until stop() removes the
     * pending post.
     */
    private final Runnable repeat = new Runnable() {
        @Override
        public void run() {
            tick.run();
            handler.postDelayed(this, INTERVAL_MS);
        }
    };

    public BlinkTimer(Runnable tick) {
        this.tick = tick;
    }

    /** The first tick comes one interval later; a start while running begins the interval again. */
    public void start() {
        // Removing first keeps a single loop however often start is called.
        handler.removeCallbacks(repeat);
        handler.postDelayed(repeat, INTERVAL_MS);
    }

    public void stop() {
        handler.removeCallbacks(repeat);
    }
}
