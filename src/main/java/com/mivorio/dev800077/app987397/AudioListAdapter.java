package com.mivorio.dev800077.app987397;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shows one row per playlist track and marks the current one. A tap plays the row through the
 * ItemClickListener; a long press opens the row's context menu: the screen's own entries first,
 * then the cache and playback groups 11 to 19 that the screens handle in onContextItemSelected,
 * each with the track index as its item id.
 */
public class AudioListAdapter extends RecyclerView.Adapter<AudioListAdapter.RowHolder> {
    public interface ItemClickListener { void onItemClick(int position); }
    public interface ContextMenuListener { void onItemContextMenu(ContextMenu menu, int position); }

    private final LayoutInflater inflater;
    private final ItemClickListener clickListener;
    private final ContextMenuListener menuListener;
    private final int rowLayoutRes;
    private Playlist playlist;

    public AudioListAdapter(Context context, ItemClickListener clickListener, ContextMenuListener menuListener, Playlist playlist, int rowLayoutRes) {
        this.inflater = LayoutInflater.from(context);
        this.clickListener = clickListener;
        this.menuListener = menuListener;
        this.playlist = playlist;
        this.rowLayoutRes = rowLayoutRes;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    /** The AudioItem at position, or null. */
    public Object getItem(int position) {
        return playlist != null && playlist.isValidIndex(position) ? playlist.getItem(position) : null;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final RowHolder holder = new RowHolder(inflater.inflate(rowLayoutRes, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time, not captured at bind, because rows move
                // after binding.
                clickListener.onItemClick(holder.getAdapterPosition());
            }
        });
        holder.itemView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
                int position = holder.getAdapterPosition();
                menuListener.onItemContextMenu(menu, position);
                addCacheAndPlaybackItems(menu, position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        AudioItem item = (AudioItem) getItem(position);
        // Falls back to the URI when the title is null or empty.
        holder.title.setText(item == null ? "" : item.title != null && item.title.length() > 0 ? item.title : item.uri);
        holder.description.setText(item == null ? "" : item.description);
        holder.itemView.setActivated(playlist != null && playlist.isCurrentIndex(position));
    }

    @Override
    public int getItemCount() {
        return playlist == null ? 0 : playlist.getTrackCount();
    }

    /**
     * Cache entries only for remote files, by the track's state in the app's cache map: 13 cancel
     * while it is queued or downloading, 19 delete once it is downloaded, else 11 download and play
     * and 12 download. Pause, stop and restart (16 to 18) only on the current row, which plays
     * again through 15; any other row plays through 14.
     */
    private void addCacheAndPlaybackItems(ContextMenu menu, int position) {
        AudioItem item = (AudioItem) getItem(position);
        if (item == null) {
            return;
        }
        // Live streams are never cached, even over http.
        boolean cacheable = item.isDownloadable() && !item.type.isLiveStream();
        // The same cache file name that AudioService reads to play a cached copy.
        AudioCacheMap cache = AudioCacheService.getCache("audio_cache.dat");
        CacheItem.CacheState state = cache == null ? CacheItem.CacheState.NONE : cache.getState(item.uri);
        boolean downloading = cacheable && (state == CacheItem.CacheState.QUEUED || state == CacheItem.CacheState.DOWNLOADING);
        // Uses isReady, not just the state, so the entry must have both the pin and a file name.
        boolean downloaded = cacheable && !downloading && cache != null && cache.isReady(item.uri);
        // Any other state, such as NONE, offers the two download entries.
        if (cacheable && !downloading && !downloaded) {
            // The group id picks the action and the item id carries the track index.
            menu.add(11, position, 0, R.string.audio_context_menu_download_and_play);
            menu.add(12, position, 0, R.string.audio_context_menu_download);
        }
        if (downloading) {
            menu.add(13, position, 0, R.string.audio_context_menu_cancel_download);
        }
        // The playlist is not null here, because getItem returned an item.
        if (playlist.isCurrentIndex(position)) {
            menu.add(15, position, 0, R.string.audio_context_menu_play);
            menu.add(16, position, 0, R.string.audio_context_menu_pause);
            menu.add(17, position, 0, R.string.audio_context_menu_stop);
            menu.add(18, position, 0, R.string.audio_context_menu_restart);
        } else {
            menu.add(14, position, 0, R.string.audio_context_menu_play);
        }
        if (downloaded) {
            menu.add(19, position, 0, R.string.audio_context_menu_delete_cached_file);
        }
    }

    public static class RowHolder extends RecyclerView.ViewHolder {
        private final TextView title;
        private final TextView description;

        public RowHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.row_title);
            description = (TextView) itemView.findViewById(R.id.row_description);
        }
    }
}
