/* Stand-in for the support library's RecyclerView: a vertical list that creates and binds one holder per adapter item. */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class RecyclerView extends LinearLayout {
    public RecyclerView(Context context) { super(context); }
    public RecyclerView(Context context, AttributeSet attrs) { super(context, attrs); }
    public RecyclerView(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }

    public void setAdapter(Adapter adapter) { throw new UnsupportedOperationException("SKELETON"); }
    public Adapter getAdapter() { throw new UnsupportedOperationException("SKELETON"); }
    public void swapAdapter(Adapter adapter, boolean removeAndRecycleExistingViews) { throw new UnsupportedOperationException("SKELETON"); }
    public void setHasFixedSize(boolean hasFixedSize) { throw new UnsupportedOperationException("SKELETON"); }
    public void setLayoutManager(LayoutManager layout) { throw new UnsupportedOperationException("SKELETON"); }
    public LayoutManager getLayoutManager() { throw new UnsupportedOperationException("SKELETON"); }

    @Override
    public void onDetachedFromWindow() { super.onDetachedFromWindow(); }

    public abstract static class Adapter<VH extends ViewHolder> {
        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);
        public abstract void onBindViewHolder(VH holder, int position);
        public abstract int getItemCount();
        public int getItemViewType(int position) { return 0; }
        public final void notifyDataSetChanged() { throw new UnsupportedOperationException("SKELETON"); }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        public ViewHolder(View itemView) { this.itemView = itemView; }
        public final int getAdapterPosition() { throw new UnsupportedOperationException("SKELETON"); }
    }

    public static class Recycler {
    }

    public abstract static class LayoutManager {
        public void onAttachedToWindow(RecyclerView view) { }
        public void onDetachedFromWindow(RecyclerView view, Recycler recycler) { }
        public void scrollToPosition(int position) { throw new UnsupportedOperationException("SKELETON"); }
    }
}
