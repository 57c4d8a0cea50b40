package com.mivorio.dev800077.app987397;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;

/** Shows one row per playlist track. */
public class AudioListAdapter extends RecyclerView.Adapter<AudioListAdapter.RowHolder> {
    public interface ItemClickListener { void onItemClick(int position); }
    public interface ContextMenuListener { void onItemContextMenu(ContextMenu menu, int position); }

    public AudioListAdapter(Context context, ItemClickListener clickListener, ContextMenuListener menuListener, Playlist playlist, int rowLayoutRes) { throw new UnsupportedOperationException("SKELETON"); }

    public void setPlaylist(Playlist playlist) { throw new UnsupportedOperationException("SKELETON"); }

    public Object getItem(int position) { throw new UnsupportedOperationException("SKELETON"); }

    @Override public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) { throw new UnsupportedOperationException("SKELETON"); }
    @Override public void onBindViewHolder(RowHolder holder, int position) { throw new UnsupportedOperationException("SKELETON"); }
    @Override public int getItemCount() { throw new UnsupportedOperationException("SKELETON"); }

    public static class RowHolder extends RecyclerView.ViewHolder {
        public RowHolder(View itemView) { super(itemView); }
    }
}
