package com.mivorio.dev800077.app987397;

import android.content.Context;

/** The app's name for shared text. */
public class AppNameUtils {
    public static int getNameResId(Context context) { throw new UnsupportedOperationException("SKELETON"); }
    public static String getName(Context context, int resId) { throw new UnsupportedOperationException("SKELETON"); }
}
