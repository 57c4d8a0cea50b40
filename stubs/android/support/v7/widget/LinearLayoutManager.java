/* Stand-in for the support library's LinearLayoutManager: scrolls and reads the rows of the RecyclerView it is set on. */
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public LinearLayoutManager(Context context) { }

    /** The first row wholly on screen, -1 if none (or if the manager is on no list). */
    public int findFirstCompletelyVisibleItemPosition() {
        return view != null ? view.firstCompletelyVisibleRow() : -1;
    }
}
