/*
 * A grid layout manager that adjusts its span count to the RecyclerView's width on tablets. When
 * attached, it keeps a weak reference to the view and sets a span count computed from the last one
 * set. If the view has no width yet, a one-shot layout listener repeats the computation after
 * layout. On other devices the span count is left as given.
 */
package com.mivorio.dev800077.app987397;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class ColumnGridLayoutManager extends GridLayoutManager {
    protected int columnSpanCount;
    /**
     * Weak, so the manager does not keep a detached view alive. It starts empty and is cleared on
     * detach; while empty, computeSpanCount returns its argument unchanged.
     */
    protected WeakReference<RecyclerView> recyclerViewRef = new WeakReference<>(null);

    public ColumnGridLayoutManager(Context context, int defaultSpanCount) {
        super(context, defaultSpanCount);
    }

    /**
     * Only counts from spanCount to spanCount + 8 are tried, so the result is never smaller than
     * the argument.
     */
    protected final int computeSpanCount(int spanCount) {
        RecyclerView recyclerView = recyclerViewRef.get();

        if (recyclerView == null) {
            return spanCount;
        }

        // A width of zero would make every column width zero, so the computation is deferred until
        // the first layout pass.
        if (recyclerView.getWidth() == 0) {
            // Recycler view not yet laid out. Wait for layout to compute span count.
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new SpanCountLayoutListener(recyclerView));
            return spanCount;
        }

        Context context = recyclerView.getContext();
        if (DisplayUtils.isTablet(context)) {
            int rvWidth = recyclerView.getWidth();
            // This is the column width the given count would produce across the whole screen. It
            // is the target that the view's own width is matched against.
            int desiredColWidth = DisplayUtils.getScreenWidth(context) / spanCount;
            int rowColCount = spanCount;

            int lastDiff = Integer.MAX_VALUE;
            int minDiff = lastDiff;
            // Example: screen 1200 and span 3 give a target of 400. With rvWidth 1000, a count of
            // 3 gives 333 (diff 67) and 4 gives 250 (diff 150). The diff grew, so the loop stops
            // and 3 is kept.
            for (int i = 0, attemptedRowColCount = rowColCount; i < 9; i++, attemptedRowColCount++) {
                int colWidth = rvWidth / attemptedRowColCount;
                int colDiff = Math.abs(colWidth - desiredColWidth);
                if (colDiff < minDiff) {
                    // Column size is closer to desired size, so note the new best option.
                    minDiff = colDiff;
                    rowColCount = attemptedRowColCount;
                } else if (colDiff > lastDiff) {
                    // The column diff is getting worse as more cols are tried, so give up.
                    break;
                }

                lastDiff = colDiff;
            }

            spanCount = rowColCount;
        } else {
            recyclerView.getWidth();
        }

        return spanCount;
    }

    @Override
    public void onAttachedToWindow(RecyclerView recyclerView) {
        super.onAttachedToWindow(recyclerView);
        recyclerViewRef = new WeakReference<>(recyclerView);

        // columnSpanCount is the last value passed to setSpanCount, including earlier computed
        // results. So each recomputation starts from the most recent count.
        setSpanCount(computeSpanCount(columnSpanCount));
    }

    @Override
    public void onDetachedFromWindow(RecyclerView recyclerView, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(recyclerView, recycler);
        recyclerViewRef = new WeakReference<>(null);
    }

    protected final class SpanCountLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private RecyclerView recyclerView;

        public SpanCountLayoutListener(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @Override
        public final void onGlobalLayout() {
            // The listener removes itself first so it runs only once per registration.
            // removeGlobalOnLayoutListener is the name of this method before Jelly Bean.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }

            ((GridLayoutManager) recyclerView.getLayoutManager()).setSpanCount(computeSpanCount(columnSpanCount));
        }
    }

    @Override
    public void setSpanCount(int spanCount) {
        super.setSpanCount(spanCount);

        // Recorded here so later attaches and layout passes recompute from this value.
        columnSpanCount = spanCount;
    }
}
