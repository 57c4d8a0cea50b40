package com.mivorio.dev800077.app987397;

/** Formats seconds as m:ss. */
public class TimeFormatter {
    public static String format(int seconds) { throw new UnsupportedOperationException("SKELETON"); }
}
