package com.mivorio.dev800077.app987397;

/**
 * Stand-in for the ad service: this build has no ad network, so it loads and shows no ad. The
 * screens keep their calls, so a real service can take its place.
 */
public class AdManager {
    /**
     * Has no effect and needs no setup, so the screens may call it at any time.
     */
    public static void loadAd() {
        // Stand-in: there is no ad to load.
    }

    public static void resumeAd() {
        // Stand-in: there is no ad to resume.
    }
}
