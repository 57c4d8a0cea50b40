package com.mivorio.dev800077.app987397;

import android.content.Context;
import android.preference.PreferenceManager;

/** The app's player settings. */
public class PodcastPreferences {
    /** The player type kept in the app's default preferences, STREAM when none is set. */
    public static PlayerType getPlayerType(Context context) {
        String name = PreferenceManager.getDefaultSharedPreferences(context).getString("PLAYER_TYPE", PlayerType.STREAM.name());
        // valueOf throws IllegalArgumentException when the stored name matches no PlayerType
        // constant.
        return PlayerType.valueOf(name);
    }
}
