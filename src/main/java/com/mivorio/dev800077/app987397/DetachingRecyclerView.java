package com.mivorio.dev800077.app987397;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * RecyclerView that releases its adapter when it is detached from the window.
 */
public class DetachingRecyclerView extends RecyclerView {
    public DetachingRecyclerView(Context context) {
        super(context);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onDetachedFromWindow() {
        // The superclass runs first, and then the adapter is swapped for null, so a view that is
        // reattached later has no adapter until one is set again.
        super.onDetachedFromWindow();
        // Drop the adapter so it no longer references this view
        swapAdapter(null, true);
    }
}
