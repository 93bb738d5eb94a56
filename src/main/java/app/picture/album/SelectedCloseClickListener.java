/*
 * Empties one photo slot when its close button is tapped. It takes a snapshot before any change so
 * that notifyChanges can find the affected rows. It then clears the slot's URI and name, selects
 * that slot, refreshes the rows that changed and tells the adapter's change listener.
 */
package app.picture.album;

import android.view.View;

import app.model.PhotoItem;

public class SelectedCloseClickListener implements View.OnClickListener {
    public final BottomItemAdapter.SelectedImageHolder holder;

    public final PhotoItem item;

    public final int position;

    public SelectedCloseClickListener(BottomItemAdapter.SelectedImageHolder holder, PhotoItem item, int position) {
        this.holder = holder;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // Must come before the changes below; otherwise the snapshot would already match and no
        // row would be refreshed.
        holder.adapter.backupSelection();
        item.setUri(null);
        item.name = null;

        // Moves the selection to the emptied slot, so both that row and the previously selected
        // row differ from the snapshot.
        holder.adapter.selectItem(position);
        holder.adapter.notifyChanges();

        if (holder.adapter.changeListener != null) {
            holder.adapter.changeListener.onChanged();
        }
    }
}
