package com.mivorio.dev800077.app987397;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import java.util.Locale;

/** Base screen: content hook, toolbar title and colours, options menu helper and ad hooks. */
public abstract class MivorioActivity extends Activity {
    /**
     * The no-argument Handler binds to the current thread's looper, the main one for a screen
     * built by the platform.
     */
    private final Handler handler = new Handler();
    /**
     * Per instance, so a recreated screen asks for its ads again.
     */
    private boolean adLoadPosted;

    public static class ThemeHelper {
        /**
         * Whether the context's theme comes from the named platform theme family ("material").
         * The framework names each family's styles after it (TextAppearance.Material,
         * TextAppearance.Holo), so the text appearance the theme resolves tells its family.
         */
        public boolean hasTheme(Context context, String themeName) {
            // Below API 21 every theme family answers false.
            if (Build.VERSION.SDK_INT < 21) {
                return false;
            }
            TypedValue value = new TypedValue();
            if (!context.getTheme().resolveAttribute(android.R.attr.textAppearance, value, true) || value.resourceId == 0) {
                return false;
            }
            String style = context.getResources().getResourceEntryName(value.resourceId);
            // The dot keeps the name from matching inside another word; Locale.US keeps case
            // folding the same in every user locale.
            return style.toLowerCase(Locale.US).contains("." + themeName.toLowerCase(Locale.US));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConnectionChecker.init(getApplicationContext());
        // The subclass looks its views up right after this returns.
        setContentView();
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            if (isToolbarEnabled()) {
                // Up shows only when getParentClass finds a screen, the same test
                // onOptionsItemSelected acts on.
                actionBar.setDisplayHomeAsUpEnabled(getParentClass() != null);
            } else {
                actionBar.hide();
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The action bar takes the theme's primary colour; -1 lets the screen take the toolbar
        // theme's text colour.
        TypedValue value = new TypedValue();
        // Only a value that resolves to a plain colour counts; a state list or any other type
        // gives -1.
        boolean resolved = getTheme().resolveAttribute(R.attr.colorPrimary, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT;
        onToolbarSwatchReady(resolved ? value.data : -1, -1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Ads wait until the screen is shown, and are asked for once per screen.
        if (!adLoadPosted) {
            adLoadPosted = true;
            // Posted, so the load runs after the current resume work; isFinishing skips a screen
            // that is closing meanwhile.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        onDelayedAdLoad();
                    }
                }
            });
        }
    }

    /** Sets the screen's content; called from onCreate. */
    protected abstract void setContentView();

    protected String getActivityTitleForAnalytics() {
        return String.valueOf(getTitle());
    }

    protected String getActivityTypeForAnalytics() {
        return getClass().getSimpleName();
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /** Class names of the screens that Up leads to; the first one that is not this screen wins. */
    public String[] getParentClassNamesArray() {
        // Empty by default: no parent, so Up is not shown.
        return new String[0];
    }

    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * False by default, which turns Up off whatever parent names are listed.
     */
    protected boolean isParentReachable() {
        return false;
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    public void setToolbarTitle(int resId) {
        setTitle(resId);
    }

    /** The screen has inflated its options menu with the inflater; no screen here asks for search. */
    public boolean onCreateOptionsMenu(MenuInflater inflater, Menu menu, boolean showSearch) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Class<?> parent;
        if (item.getItemId() == android.R.id.home && (parent = getParentClass()) != null) {
            // CLEAR_TOP returns to a parent already in the task instead of stacking a new one;
            // finish closes this screen too.
            startActivity(new Intent(this, parent).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Called once the screen is shown; the screens ask AdManager for their ads here. */
    public void onDelayedAdLoad() {
    }

    /** The toolbar colour and its text colour once known; -1 when none. */
    protected void onToolbarSwatchReady(int toolbarColor, int textColor) {
    }

    /** What the screen keeps across a configuration change. */
    public Object onRetainCustomNonConfigurationInstance() {
        return null;
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Routes the platform hook through the overridable one; the default null keeps nothing.
        return onRetainCustomNonConfigurationInstance();
    }

    private Class<?> getParentClass() {
        if (!isParentReachable()) {
            return null;
        }
        for (String name : getParentClassNamesArray()) {
            // Skips this screen's own class, so one shared list can serve every screen named in
            // it.
            if (!name.equals(getClass().getName())) {
                try {
                    return Class.forName(name);
                } catch (ClassNotFoundException e) {
                    // Not in this build: try the next one.
                }
            }
        }
        return null;
    }
}
