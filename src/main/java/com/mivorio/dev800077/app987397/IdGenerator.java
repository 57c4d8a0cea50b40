package com.mivorio.dev800077.app987397;

/** Unique request codes for PendingIntents. */
public class IdGenerator {
    public static int nextId() { throw new UnsupportedOperationException("SKELETON"); }
}
