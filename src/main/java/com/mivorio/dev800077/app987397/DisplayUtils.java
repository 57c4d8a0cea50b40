package com.mivorio.dev800077.app987397;

import android.content.Context;

/** Theme colours and screen metrics. */
public class DisplayUtils {
    public static int getThemeColor(Context context, int attr) { throw new UnsupportedOperationException("SKELETON"); }
    public static int getThemeResourceId(Context context, int attr) { throw new UnsupportedOperationException("SKELETON"); }
    public static Context getThemeStyle(Context context, int themeResId) { throw new UnsupportedOperationException("SKELETON"); }
    public static int getPrimaryColor(Context themed) { throw new UnsupportedOperationException("SKELETON"); }
    public static int getSecondaryColor(Context themed, int fallback) { throw new UnsupportedOperationException("SKELETON"); }
    public static boolean isTablet(Context context) { throw new UnsupportedOperationException("SKELETON"); }
    /** Pixels. */
    public static int getScreenWidth(Context context) { throw new UnsupportedOperationException("SKELETON"); }
}
