/* Stand-in for the support library's LinearLayoutManager. */
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public LinearLayoutManager(Context context) { throw new UnsupportedOperationException("SKELETON"); }
    public int findFirstCompletelyVisibleItemPosition() { throw new UnsupportedOperationException("SKELETON"); }
}
