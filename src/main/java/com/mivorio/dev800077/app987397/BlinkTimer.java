package com.mivorio.dev800077.app987397;

/** Runs a tick repeatedly on the main thread until stopped. */
public class BlinkTimer {
    public BlinkTimer(Runnable tick) { throw new UnsupportedOperationException("SKELETON"); }
    public void start() { throw new UnsupportedOperationException("SKELETON"); }
    public void stop() { throw new UnsupportedOperationException("SKELETON"); }
}
