package com.mivorio.dev800077.app987397;

import android.content.Context;
import android.content.res.Configuration;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

/** Theme colours and screen metrics. */
public class DisplayUtils {
    /** The colour that the attribute names in the context's theme. */
    public static int getThemeColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        // A colour given as a resource reference is looked up; a literal colour is already in
        // data.
        return value.resourceId != 0 ? context.getColor(value.resourceId) : value.data;
    }

    /** The resource (a style, for toolbar_theme) that the attribute names in the context's theme, 0 if none. */
    public static int getThemeResourceId(Context context, int attr) {
        TypedValue value = new TypedValue();
        // resolveRefs is false, so data keeps the referenced resource id itself rather than what
        // that resource holds.
        return context.getTheme().resolveAttribute(attr, value, false) && value.type == TypedValue.TYPE_REFERENCE ? value.data : 0;
    }

    /**
     * A context with themeResId as its theme, so the colour getters below read that theme.
     */
    public static Context getThemeStyle(Context context, int themeResId) {
        return new ContextThemeWrapper(context, themeResId);
    }

    /** The theme's android:textColorPrimary. */
    public static int getPrimaryColor(Context themed) {
        return resolveTextColor(themed, android.R.attr.textColorPrimary, 0);
    }

    /** The theme's android:textColorSecondary, or the fallback when the theme has none. */
    public static int getSecondaryColor(Context themed, int fallback) {
        return resolveTextColor(themed, android.R.attr.textColorSecondary, fallback);
    }

    private static int resolveTextColor(Context themed, int attr, int fallback) {
        TypedValue value = new TypedValue();
        if (!themed.getTheme().resolveAttribute(attr, value, true)) {
            return fallback;
        }
        // Text colours are often state lists; their default colour is the one meant here.
        return value.resourceId != 0 ? themed.getColorStateList(value.resourceId).getDefaultColor() : value.data;
    }

    /** Smallest screen width of 600 dp or more. */
    public static boolean isTablet(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        // 600 dp is the platform's usual tablet threshold, as in the sw600dp resource qualifier.
        return configuration.smallestScreenWidthDp >= 600;
    }

    /** Pixels. */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
