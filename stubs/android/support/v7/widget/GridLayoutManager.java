/* Stand-in for the support library's GridLayoutManager: keeps the span (column) count. */
package android.support.v7.widget;

import android.content.Context;

public class GridLayoutManager extends LinearLayoutManager {
    private int spanCount;

    /** Calls the overridable setSpanCount, as the real one does. */
    public GridLayoutManager(Context context, int spanCount) { super(context); setSpanCount(spanCount); }
    /**
     * Accepts counts below 1; the real one throws for them.
     */
    public void setSpanCount(int spanCount) { this.spanCount = spanCount; }
    public int getSpanCount() { return spanCount; }
}
