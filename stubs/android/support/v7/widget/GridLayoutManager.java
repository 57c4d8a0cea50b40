/* Stand-in for the support library's GridLayoutManager. */
package android.support.v7.widget;

import android.content.Context;

public class GridLayoutManager extends LinearLayoutManager {
    public GridLayoutManager(Context context, int spanCount) { super(context); setSpanCount(spanCount); }
    public void setSpanCount(int spanCount) { throw new UnsupportedOperationException("SKELETON"); }
    public int getSpanCount() { throw new UnsupportedOperationException("SKELETON"); }
}
