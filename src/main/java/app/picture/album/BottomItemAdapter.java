/*
 * Shows a row of photo slots in which one slot is selected (drawn with a red overlay) and each
 * slot may hold an image with a close button. Binding loads the thumbnail and wires
 * SelectedItemClickListener and SelectedCloseClickListener to each row. Those listeners call
 * backupSelection before they change items, then notifyChanges compares items with that snapshot
 * and refreshes only the rows that differ. Because onCreateViewHolder stores the context that
 * onBindViewHolder uses for image loading, binding depends on a holder having been created first.
 * Listeners are optional public fields, and each use checks them for null.
 */
package app.picture.album;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.model.PhotoItem;

import app.util.AppUtil;

import com.ev.hoo.R;
import com.ev.vision.widget.ScaleImageView;

import java.util.ArrayList;
import java.util.List;

public class BottomItemAdapter extends RecyclerView.Adapter {

    public Context context;
    /**
     * Live slot list; setItems replaces it with the caller's list itself, so later selection
     * changes write into that list.
     */
    public List<PhotoItem> items = new ArrayList<>();

    /**
     * Copies of items taken by backupSelection, used by notifyChanges as the "before" state.
     */
    public List<PhotoItem> snapshot = new ArrayList<>();
    public OnItemSelectedListener itemListener;
    public OnDataChangedListener changeListener;

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        SelectedImageHolder holder = (SelectedImageHolder) viewHolder;
        PhotoItem item = items.get(position);
        boolean hasImage = item.getUri() != null;
        // Hidden on every bind, including recycled rows; ThumbnailLoadCallback shows it only once
        // a bitmap has loaded, so an empty slot never shows a close button.
        holder.closeButton.setVisibility(View.INVISIBLE);
        if (hasImage) {
            holder.thumbnail.setVisibility(View.VISIBLE);
            AppUtil.loadImageWithListener(context, item.getUri(), -1,
                    holder.thumbnail,
                    new ThumbnailLoadCallback(holder, hasImage));
        } else {
            holder.thumbnail.setVisibility(View.INVISIBLE);
        }
        if (item.selected) {
            holder.redOverlay.setVisibility(View.VISIBLE);
            if (itemListener != null) {
                // Fires on every bind of the selected row, not only on clicks, so scrolling the
                // selected row back into view reports it again.
                itemListener.onItemSelected(position);
            }
        } else {
            holder.redOverlay.setVisibility(View.INVISIBLE);
        }
        holder.container.setOnClickListener(new SelectedItemClickListener(holder, position));

        // Close button Event
        holder.closeButton.setOnClickListener(new SelectedCloseClickListener(holder, item, position));
    }

    /**
     * Leaves the previous snapshot in place when items is null or empty, so a later notifyChanges
     * compares against older data.
     */
    public void backupSelection() {
        if (items != null && items.size() > 0) {
            snapshot.clear();
            for (PhotoItem item : items) {
                PhotoItem copy = PhotoItem.copy(item);
                snapshot.add(copy);
            }
        }
    }

    /**
     * Compares only the first min(snapshot, items) positions, so rows added past the shorter list
     * are not reported. For example, with 5 rows and diff [2,3] it calls notifyItemRangeChanged(2,
     * 2); with diff [1,3] it makes two single-row calls; if all 5 differ it calls
     * notifyDataSetChanged. An empty snapshot gives cnt 0 and nothing is notified.
     */
    public void notifyChanges() {
        List<Integer> diff = new ArrayList<>();
        int cnt = Math.min(snapshot.size(), items.size());
        for (int i = 0; i < cnt; ++i) {
            if (!snapshot.get(i).equals(items.get(i))) {
                diff.add(i);
            }
        }
        int size = diff.size();
        if (size > 0) {
            if (size == cnt) {
                notifyDataSetChanged();
            }
            if (size < cnt) {
                if (size == 1) {
                    int pos = diff.get(0);
                    notifyItemRangeChanged(pos, 1);
                } else if (size == 2 && Math.abs(diff.get(0) - diff.get(1)) == 1) {
                    int pos = Math.min(diff.get(0), diff.get(1));
                    // item count 2 changed
                    notifyItemRangeChanged(pos, 2);
                } else {
                    for (int i = 0; i < size; ++i) {
                        int pos = diff.get(i);
                        notifyItemRangeChanged(pos, 1);
                    }
                }
            }
        }
    }

    /**
     * Marks the first item selected but leaves any other selected flags as they are, then redraws
     * every row.
     */
    public void setItems(List<PhotoItem> items) {
        if (items != null && items.size() > 0) {
            items.get(0).selected = true;
        }
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Changes flags only and does not notify; a position outside the list leaves no item selected.
     */
    public void selectItem(int position) {
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                if (i == position) {
                    items.get(i).selected = true;
                } else {
                    items.get(i).selected = false;
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        context = viewGroup.getContext();
        View view = LayoutInflater.from(context)
                .inflate(R.layout.picture_bottom_item_dark, viewGroup, false);

        return new SelectedImageHolder(view);

    }

    /**
     * Counts slots that hold an image, meaning a non-null URI; slots cleared by the close button
     * are not counted.
     */
    public int countImages() {
        int count = 0;

        if (items != null && items.size() > 0) {
            for (PhotoItem item : items) {
                if (item.getUri() != null) {
                    ++count;
                }
            }
        }
        return count;
    }

    public interface OnDataChangedListener {
        public void onChanged();
    }

    public interface OnItemSelectedListener {
        public void onItemSelected(int position);
    }

    class SelectedImageHolder extends RecyclerView.ViewHolder {

        // Owning adapter, used by the click listeners
        final BottomItemAdapter adapter = BottomItemAdapter.this;

        public View container;
        public View redOverlay;

        // Thumbnail Preview of Selected Picture
        public ScaleImageView thumbnail;
        // Close Button
        public View closeButton;

        public SelectedImageHolder(@NonNull View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.picture_bottom_item);
            redOverlay = itemView.findViewById(R.id.picture_bottom_red_outer);
            thumbnail = itemView.findViewById(R.id.picture_bottom_img);
            closeButton = itemView.findViewById(R.id.picture_bottom_item_close);
        }
    }
}
