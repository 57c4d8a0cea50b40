package com.mivorio.dev800077.app987397;

/** Stand-in for the ad service: shows no ad. */
public class AdManager {
    public static void loadAd() { throw new UnsupportedOperationException("SKELETON"); }
    public static void resumeAd() { throw new UnsupportedOperationException("SKELETON"); }
}
