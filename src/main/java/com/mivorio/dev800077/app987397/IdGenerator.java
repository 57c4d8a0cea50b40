package com.mivorio.dev800077.app987397;

import java.util.concurrent.atomic.AtomicInteger;

/** Unique request codes for PendingIntents. */
public class IdGenerator {
    private static final AtomicInteger lastId = new AtomicInteger();

    /** A new, increasing id on every call, from any thread. */
    public static int nextId() {
        // The first id is 1; after Integer.MAX_VALUE calls the ids wrap negative.
        return lastId.incrementAndGet();
    }
}
