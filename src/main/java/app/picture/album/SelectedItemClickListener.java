/*
 * Selects the tapped slot. It takes a snapshot, sets the selected flag only on the stored
 * position, refreshes the rows whose flag changed and reports the position to the item listener if
 * one is set.
 */
package app.picture.album;

import android.view.View;

public class SelectedItemClickListener implements View.OnClickListener {
    public final int position;

    public final BottomItemAdapter.SelectedImageHolder holder;

    public SelectedItemClickListener(BottomItemAdapter.SelectedImageHolder holder, int position) {
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // Uses the position captured at bind time, so it depends on the row having been rebound
        // after any change to the list order.
        final int size = holder.adapter.items.size();
        holder.adapter.backupSelection();
        for (int i = 0; i < size; ++i) {
            if (i == position) {
                holder.adapter.items.get(i).selected = true;
            } else {
                holder.adapter.items.get(i).selected = false;
            }
        }
        holder.adapter.notifyChanges();
        if (holder.adapter.itemListener != null) {
            holder.adapter.itemListener.onItemSelected(position);
        }
    }
}
