/* Stand-in for the support library's RecyclerView: a vertical list that creates and binds one holder per adapter item. */
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends LinearLayout {
    private Adapter adapter;
    private LayoutManager layout;
    private boolean attached;
    private final List<ViewHolder> holders = new ArrayList<ViewHolder>();
    /** Position asked for by scrollToPosition before the rows were laid out; -1 if none. */
    private int pendingScrollPosition = -1;

    public RecyclerView(Context context) { super(context); setOrientation(VERTICAL); }
    public RecyclerView(Context context, AttributeSet attrs) { super(context, attrs); setOrientation(VERTICAL); }
    public RecyclerView(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); setOrientation(VERTICAL); }

    public void setAdapter(Adapter adapter) { swapAdapter(adapter, true); }
    public Adapter getAdapter() { return adapter; }

    /**
     * The flag is ignored, and the rows are always rebuilt.
     */
    public void swapAdapter(Adapter adapter, boolean removeAndRecycleExistingViews) {
        if (this.adapter != null && this.adapter.view == this) {
            this.adapter.view = null;
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.view = this;
        }
        bindRows();
    }

    /** The stand-in sizes itself as a LinearLayout, so the hint changes nothing. */
    public void setHasFixedSize(boolean hasFixedSize) { }

    public void setLayoutManager(LayoutManager layout) {
        if (this.layout != null) {
            if (attached) {
                this.layout.onDetachedFromWindow(this, new Recycler());
            }
            this.layout.view = null;
        }
        // A manager already set on another list is taken over here; the real list throws for it.
        this.layout = layout;
        if (layout != null) {
            layout.view = this;
            if (attached) {
                layout.onAttachedToWindow(this);
            }
        }
    }

    public LayoutManager getLayoutManager() { return layout; }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        if (layout != null) {
            layout.onAttachedToWindow(this);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        if (layout != null) {
            layout.onDetachedFromWindow(this, new Recycler());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Rows take their own height, as in a scrolling list; the list keeps the height it is given.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        setMeasuredDimension(getMeasuredWidth(), resolveSize(getMeasuredHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (pendingScrollPosition >= 0) {
            scrollToRow(pendingScrollPosition);
        }
    }

    /** Replaces the rows with one freshly created and bound holder per adapter item. */
    private void bindRows() {
        for (ViewHolder holder : holders) {
            holder.position = -1;
        }
        holders.clear();
        removeAllViews();
        if (adapter == null) {
            return;
        }
        // Every item gets a row at once, while the real list creates only rows on screen and
        // recycles them.
        for (int position = 0; position < adapter.getItemCount(); position++) {
            ViewHolder holder = adapter.onCreateViewHolder(this, adapter.getItemViewType(position));
            holder.position = position;
            adapter.onBindViewHolder(holder, position);
            holders.add(holder);
            addView(holder.itemView);
        }
    }

    /** Scrolls this view's content so that the row starts at the top (as far as the rows reach). */
    void scrollToRow(int position) {
        if (position >= getChildCount() || getHeight() == 0) {
            pendingScrollPosition = position;
            return;
        }
        pendingScrollPosition = -1;
        int maxScroll = Math.max(0, getChildAt(getChildCount() - 1).getBottom() + getPaddingBottom() - getHeight());
        scrollTo(0, Math.min(getChildAt(position).getTop(), maxScroll));
    }

    /** The first row wholly inside the part of this view on screen, -1 if none. */
    int firstCompletelyVisibleRow() {
        Rect visible = new Rect();
        if (!getLocalVisibleRect(visible)) {
            return -1;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The visible rect is in content coordinates (it includes this view's scroll), as the rows are.
            if (child.getHeight() > 0 && child.getTop() >= visible.top && child.getBottom() <= visible.bottom) {
                return i;
            }
        }
        return -1;
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        RecyclerView view;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);
        public abstract void onBindViewHolder(VH holder, int position);
        public abstract int getItemCount();
        public int getItemViewType(int position) { return 0; }

        /** Re-creates and re-binds the rows of the list showing this adapter. */
        public final void notifyDataSetChanged() {
            if (view != null) {
                // Rebuilds the rows at once, where the real list waits for its next layout.
                view.bindRows();
            }
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int position = -1;
        public ViewHolder(View itemView) { this.itemView = itemView; }
        /** The position this holder was last bound to, -1 once its row is dropped. */
        public final int getAdapterPosition() { return position; }
    }

    public static class Recycler {
    }

    public abstract static class LayoutManager {
        RecyclerView view;

        public void onAttachedToWindow(RecyclerView view) { }
        public void onDetachedFromWindow(RecyclerView view, Recycler recycler) { }
        public void scrollToPosition(int position) {
            if (view != null) {
                view.scrollToRow(position);
            }
        }
    }
}
