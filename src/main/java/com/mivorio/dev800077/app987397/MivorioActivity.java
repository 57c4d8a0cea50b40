package com.mivorio.dev800077.app987397;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;

/** Base screen: content hook, toolbar title and colours, options menu helper and ad hooks. */
public abstract class MivorioActivity extends Activity {
    public static class ThemeHelper {
        public boolean hasTheme(Context context, String themeName) { throw new UnsupportedOperationException("SKELETON"); }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) { throw new UnsupportedOperationException("SKELETON"); }

    /** Sets the screen's content; called from onCreate. */
    protected abstract void setContentView();

    protected String getActivityTitleForAnalytics() { throw new UnsupportedOperationException("SKELETON"); }
    protected String getActivityTypeForAnalytics() { throw new UnsupportedOperationException("SKELETON"); }
    protected boolean getHandleCustomWindowColor() { throw new UnsupportedOperationException("SKELETON"); }
    public String[] getParentClassNamesArray() { throw new UnsupportedOperationException("SKELETON"); }
    protected boolean isDetailActivity() { throw new UnsupportedOperationException("SKELETON"); }
    protected boolean isParentReachable() { throw new UnsupportedOperationException("SKELETON"); }
    protected boolean isToolbarEnabled() { throw new UnsupportedOperationException("SKELETON"); }

    public void setToolbarTitle(int resId) { throw new UnsupportedOperationException("SKELETON"); }
    public boolean onCreateOptionsMenu(MenuInflater inflater, Menu menu, boolean showSearch) { throw new UnsupportedOperationException("SKELETON"); }
    public void onDelayedAdLoad() { throw new UnsupportedOperationException("SKELETON"); }
    /** The toolbar colour and its text colour once known; -1 when none. */
    protected void onToolbarSwatchReady(int toolbarColor, int textColor) { throw new UnsupportedOperationException("SKELETON"); }
    public Object onRetainCustomNonConfigurationInstance() { throw new UnsupportedOperationException("SKELETON"); }
}
