/* Stand-in for the support library's MenuItemCompat under its shrunk name g: starts and stops a menu item's progress spinner. */
package android.support.v4.view;

import android.view.MenuItem;

public class g {
    /** Stops the spinner. */
    public static void a(MenuItem item) { throw new UnsupportedOperationException("SKELETON"); }
    /** Starts the spinner. */
    public static void b(MenuItem item) { throw new UnsupportedOperationException("SKELETON"); }
}
