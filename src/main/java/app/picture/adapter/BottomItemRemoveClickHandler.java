/*
 * Handles the close button on a bottom-strip slot. It snapshots the items, clears the slot's URI,
 * makes that slot the only selected one, lets the adapter notify only the rows that differ from
 * the snapshot, and then calls removeListener.
 */
package app.picture.adapter;

import android.net.Uri;
import android.view.View;

import app.model.PhotoItem;

public class BottomItemRemoveClickHandler implements View.OnClickListener {
    public final BottomListAdapter.BottomViewHolder holder;
    public final PhotoItem item;
    public final int position;

    public BottomItemRemoveClickHandler(BottomListAdapter.BottomViewHolder holder, PhotoItem item, int position) {
        this.holder = holder;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // The snapshot has to come before any change, because syncSelection diffs items against
        // it.
        BottomListAdapter.copyItemsToSnapshot(holder.adapter);
        item.setUri((Uri)null);
        holder.adapter.selectItem(position);
        holder.adapter.syncSelection();
        if (holder.adapter.removeListener != null) {
            holder.adapter.removeListener.onItemRemoved();
        }
    }
}
