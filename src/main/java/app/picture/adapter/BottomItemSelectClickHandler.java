/*
 * Handles a tap on a bottom-strip slot image: it makes the tapped position the only selected slot,
 * notifies the rows that changed, and reports the position to itemSelectListener.
 */
package app.picture.adapter;

import android.view.View;

public class BottomItemSelectClickHandler implements View.OnClickListener {
    public final BottomListAdapter.BottomViewHolder holder;
    public final int position;

    public BottomItemSelectClickHandler(BottomListAdapter.BottomViewHolder holder, int position) {
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        int size = holder.adapter.items.size();
        // The copies are taken before the flags are rewritten, so syncSelection compares the new
        // flags against the old ones; the loop below assumes items is not null.
        BottomListAdapter.copyItemsToSnapshot(holder.adapter);
        for (int i = 0; i < size; i++) {
            if (i == position) {
                holder.adapter.items.get(i).selected = true;
            } else {
                holder.adapter.items.get(i).selected = false;
            }
        }
        holder.adapter.syncSelection();
        if (holder.adapter.itemSelectListener != null) {
            holder.adapter.itemSelectListener.onItemSelected(position);
        }
    }
}
