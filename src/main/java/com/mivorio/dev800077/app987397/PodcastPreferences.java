package com.mivorio.dev800077.app987397;

import android.content.Context;

/** The app's player settings. */
public class PodcastPreferences {
    public static PlayerType getPlayerType(Context context) { throw new UnsupportedOperationException("SKELETON"); }
}
