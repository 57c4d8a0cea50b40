package com.mivorio.dev800077.app987397;

import java.util.Locale;

/** Formats seconds as m:ss. */
public class TimeFormatter {
    /** 0 gives "0:00", 61 gives "1:01"; an hour or more stays in minutes ("61:00"). */
    public static String format(int seconds) {
        // Locale.US keeps ASCII digits whatever the device locale.
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
