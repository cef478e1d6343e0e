/*
 * Binds each item of the current Playlist to a row inflated from rowLayout. It writes title and
 * description into the standard text views when the layout has them, and marks the playlist's
 * current item as activated. A null playlist shows as an empty list. The view holder turns row
 * clicks and context-menu requests into adapter positions and passes them to the two listeners,
 * each of which may be null, and setPlaylist swaps the data and redraws every row.
 */
package com.mivorio.dev854418.app973990;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

// Shows a playlist's items in rows of the given layout: the title in @android:id/text1, the description in
// @android:id/text2 (either may be left out); the row of the current item is activated.
public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.ItemViewHolder> {

    /**
     * Called with the row's adapter position at the moment of the click.
     */
    interface ItemClickListener {
        void onItemClick(int position);
    }

    interface ContextMenuListener {
        void populateContextMenu(ContextMenu menu, int position);
    }

    private final LayoutInflater inflater;
    private final ItemClickListener itemClickListener;
    private final ContextMenuListener contextMenuListener;
    private final int rowLayout;
    /**
     * May be null; getItemCount then reports 0, so no row is bound.
     */
    private Playlist playlist;

    PlaylistAdapter(Context context, ItemClickListener itemClickListener, ContextMenuListener contextMenuListener, Playlist playlist, int rowLayout) {
        this.inflater = LayoutInflater.from(context);
        this.itemClickListener = itemClickListener;
        this.contextMenuListener = contextMenuListener;
        this.playlist = playlist;
        this.rowLayout = rowLayout;
    }

    void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        // Full refresh, since the new playlist may differ in length, items and current index.
        notifyDataSetChanged();
    }

    Object getItem(int position) {
        return playlist != null ? playlist.getItem(position) : null;
    }

    @Override
    public int getItemCount() {
        return playlist != null ? playlist.size() : 0;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself; parent is still
        // passed so the row's layout params are resolved against it.
        return new ItemViewHolder(inflater.inflate(rowLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        final AudioItem item = playlist.getItem(position);
        if (holder.titleView != null)
            holder.titleView.setText(item.title);
        if (holder.descriptionView != null)
            holder.descriptionView.setText(item.description);
        // Set on every bind, both ways, because holders are reused: a recycled row that showed the
        // current item would otherwise stay highlighted.
        holder.itemView.setActivated(playlist.isCurrentIndex(position));
    }

    class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
        final TextView titleView;
        final TextView descriptionView;

        ItemViewHolder(View itemView) {
            super(itemView);
            // Either lookup is null when rowLayout lacks that id, which is why binding checks
            // both.
            titleView = (TextView) itemView.findViewById(android.R.id.text1);
            descriptionView = (TextView) itemView.findViewById(android.R.id.text2);
            itemView.setOnClickListener(this);
            itemView.setOnCreateContextMenuListener(this);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION while the row is being removed or a data change is not yet laid out;
            // such clicks are dropped.
            final int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION && itemClickListener != null)
                itemClickListener.onItemClick(position);
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            final int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION && contextMenuListener != null)
                contextMenuListener.populateContextMenu(menu, position);
        }
    }
}
