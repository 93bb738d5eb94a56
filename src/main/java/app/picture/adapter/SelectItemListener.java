/*
 * Handles a tap on a row's first image: makes that row the only selected one and redraws rows that
 * differ from the pre-tap snapshot. It then reports the position to the item-selected listener.
 */
package app.picture.adapter;

import android.view.View;

class SelectItemListener implements View.OnClickListener {

    private final PictureBottomAdapter.BottomViewHolder holder;
    private final int position;

    SelectItemListener(PictureBottomAdapter.BottomViewHolder holder, int position) {
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        int max = holder.adapter.items.size();
        // Taken before the flags change so that notifyChanges compares against the previous
        // selection.
        holder.adapter.backupItems();
        for (int i = 0; i < max; i++) {
            if (i == position) {
                holder.adapter.items.get(i).selected = true;
            } else {
                holder.adapter.items.get(i).selected = false;
            }
        }

        holder.adapter.notifyChanges();

        if (holder.adapter.itemSelectedListener != null) {
            holder.adapter.itemSelectedListener.onItemSelected(position);
        }
    }
}
