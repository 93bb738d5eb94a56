/*
 * Handles a tap on a bottom row's first close button: snapshots the list, empties the row's Uri
 * and name, and makes that row the selected one. It then redraws what differs from the snapshot
 * and tells the clear listener.
 */
package app.picture.adapter;

import android.net.Uri;
import android.view.View;

import app.model.PhotoItem;

class ClearUriListener implements View.OnClickListener {

    private final PictureBottomAdapter.BottomViewHolder holder;
    private final PhotoItem item;
    private final int position;

    ClearUriListener(PictureBottomAdapter.BottomViewHolder holder, PhotoItem item, int pos) {
        this.holder = holder;
        this.item = item;
        this.position = pos;
    }

    @Override
    public void onClick(View v) {
        //旧的存起来
        holder.adapter.backupItems();

        // 修改自身值
        item.setUri((Uri) null);
        item.name = null;
        // Selecting before notifyChanges lets one diff cover both the emptied photo and the moved
        // selection.
        holder.adapter.selectItem(position);

        // 更新视图显示
        holder.adapter.notifyChanges();

        if (holder.adapter.clearListener != null) {
            holder.adapter.clearListener.onClearRequested();
        }

    }
}
