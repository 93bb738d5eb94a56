/*
 * Reports a tap on a realtime thumbnail to the adapter's listener with the item's name and
 * position.
 */
package app.picture.adapter;

import android.view.View;

import app.model.PhotoItem;

class RealtimeClickListener implements View.OnClickListener {

    private final RealtimeAdapter.RealtimeViewHolder holder;
    private final PhotoItem item;
    private final int position;

    RealtimeClickListener(RealtimeAdapter.RealtimeViewHolder holder, PhotoItem item, int position) {
        this.holder = holder;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // listener is called without a null check, so it must be assigned before rows can be
        // tapped.
        holder.adapter.listener.onPictureSelected(item.name, position);
    }
}
