package com.mivorio.dev800077.app987397;

import android.content.Context;

/** The app's name for shared text. */
public class AppNameUtils {
    /** The string resource of the application's label. */
    public static int getNameResId(Context context) {
        // Zero when the manifest gives the label as a literal string rather than a resource.
        return context.getApplicationInfo().labelRes;
    }

    public static String getName(Context context, int resId) {
        return context.getString(resId);
    }
}
