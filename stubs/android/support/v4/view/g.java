/* Stand-in for the support library's MenuItemCompat under its shrunk name g: starts and stops a menu item's progress spinner. */
package android.support.v4.view;

import android.view.MenuItem;
import android.view.View;

public class g {
    /** Stops the spinner: hides the item's progress action view. */
    public static void a(MenuItem item) {
        View view = item.getActionView();
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        item.collapseActionView();
    }

    /** Starts the spinner: shows the item's progress action view (its android:actionViewClass). */
    public static void b(MenuItem item) {
        View view = item.getActionView();
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
        item.expandActionView();
    }
}
