/*
 * Feeds a RecyclerView with PhotoItem rows, each showing a photo and its 1-based position in two
 * view sets, and turns each item's selected flag into card color and small/big layout visibility.
 * The click listeners made in onBindViewHolder reach back through BottomViewHolder.adapter and
 * follow one order: backupItems, then mutate items, then notifyChanges. notifyChanges diffs the
 * list against the snapshot and picks the narrowest RecyclerView notification it can.
 */
package app.picture.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtil;

import com.ev.hoo.R;
import com.ev.vision.widget.ScaleImageView;

import app.model.PhotoItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A custom adapter which presents the bottom photo list.
 */
public class PictureBottomAdapter extends RecyclerView.Adapter {

    /**
     * A item click listener used to invocated on user's selection.
     */
    public interface OnItemSelectedListener {

        /**
         * Called with the 0-based position, both from tap listeners and from onBindViewHolder
         * whenever a selected row is bound.
         */
        void onItemSelected(int pos);
    }

    /**
     * A clear listener used to invocated on user's deletion.
     */
    public interface OnClearListener {

        /**
         * Called after a row's photo has been emptied and the change has been pushed to the
         * RecyclerView.
         */
        void onClearRequested();
    }

    public List<PhotoItem> items = new ArrayList<>();

    /**
     * Copies taken by backupItems before a mutation; notifyChanges diffs items against it, so it
     * must be refreshed before each change.
     */
    public List<PhotoItem> snapshotItems = new ArrayList<>();

    /**
     * Taken from the parent in onCreateViewHolder and read during binding for image loading and
     * color lookup.
     */
    public Context context;

    public OnItemSelectedListener itemSelectedListener;

    public OnClearListener clearListener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context)
                .inflate(R.layout.picture_new_bottom_item, parent, false);
        BottomViewHolder viewHolder = new BottomViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                 int position) {
        BottomViewHolder viewHolder = (BottomViewHolder) holder;
        PhotoItem item = viewHolder.adapter.items.get(position);

        Uri uri = item.getUri();
        // A row holds a picture only when its Uri is non-null; this drives text color, overlay
        // visibility and whether the close buttons appear.
        boolean hasPicture = (uri != null);

        if (hasPicture) {
            viewHolder.positionText1.setTextColor(Color.WHITE);
            viewHolder.positionText2.setTextColor(Color.WHITE);
            viewHolder.silkView1.setVisibility(View.VISIBLE);
            viewHolder.silkView2.setVisibility(View.VISIBLE);
        } else {
            viewHolder.positionText1.setTextColor(Color.BLACK);
            viewHolder.positionText2.setTextColor(Color.BLACK);
            viewHolder.silkView1.setVisibility(View.INVISIBLE);
            viewHolder.silkView2.setVisibility(View.INVISIBLE);
        }

        // Both image views receive the same Uri; the first passes R.drawable.mask_big where the
        // second passes 0.
        AppUtil.loadImageUri(viewHolder.adapter.context, item.getUri(),
                R.drawable.mask_big, viewHolder.image1);

        AppUtil.loadImageUri(viewHolder.adapter.context, item.getUri(),
                0, viewHolder.image2);

        if (item.selected) {
            viewHolder.cardOuter1.setCardBackgroundColor(viewHolder.adapter.context.getResources().getColor(R.color.common_color));
            viewHolder.cardOuter2.setCardBackgroundColor(viewHolder.adapter.context.getResources().getColor(R.color.common_color));
            viewHolder.smallLayout.setVisibility(View.GONE);
            viewHolder.bigLayout.setVisibility(View.VISIBLE);

            // Because this runs at bind time, the listener fires on every redraw of the selected
            // row, not only on taps.
            if (viewHolder.adapter.itemSelectedListener != null) {
                viewHolder.adapter.itemSelectedListener.onItemSelected(position);
            }

        } else {
            viewHolder.cardOuter1.setCardBackgroundColor(viewHolder.adapter.context.getResources().getColor(R.color.transparent));
            viewHolder.cardOuter2.setCardBackgroundColor(viewHolder.adapter.context.getResources().getColor(R.color.transparent));
            viewHolder.smallLayout.setVisibility(View.VISIBLE);
            viewHolder.bigLayout.setVisibility(View.GONE);
        }

        // Position text is 1-based: adapter position 0 shows "1".
        viewHolder.positionText1.setText("" + (position + 1));
        viewHolder.positionText2.setText("" + (position + 1));

        // Listeners are rebuilt on each bind with this bind's position and item, so a recycled
        // holder never keeps a previous row's values.
        viewHolder.image1.setOnClickListener(new SelectItemListener(viewHolder, position));
        viewHolder.image2.setOnClickListener(new SelectImageListener(viewHolder, position));

        viewHolder.closeButton1.setOnClickListener(new ClearUriListener(viewHolder, item, position));
        viewHolder.closeButton2.setOnClickListener(new RemoveUriListener(viewHolder, item, position));

        // Close buttons use GONE when the row has no Uri, so an empty row offers nothing to clear.
        viewHolder.closeButton1.setVisibility(hasPicture ? View.VISIBLE : View.GONE);
        viewHolder.closeButton2.setVisibility(hasPicture ? View.VISIBLE : View.GONE);
    }

    /**
     * Replaces snapshotItems with one PhotoItem.copy per current item; a null or empty items list
     * leaves the previous snapshot as it is.
     */
    public void backupItems() {
        if (items != null && items.size() > 0) {
            snapshotItems.clear();
            for (PhotoItem item : items) {
                PhotoItem newItem = PhotoItem.copy(item);
                snapshotItems.add(newItem);
            }
        }
    }

    /**
     * Compares snapshotItems and items index by index up to the shorter length using
     * PhotoItem.equals, collecting differing indices in ascending order. Example with 5 rows:
     * changes at {1,2} give notifyItemRangeChanged(1, 2); {0,3} give two single-item calls; all 5
     * give notifyDataSetChanged; none gives no notification. Indices past the shorter list are
     * never compared.
     */
    public void notifyChanges() {
        List<Integer> changedItems = new ArrayList<>();
        int max = Math.min(snapshotItems.size(), items.size());
        for (int i = 0; i < max; i++) {
            PhotoItem source = snapshotItems.get(i);
            PhotoItem target = items.get(i);

            if (!source.equals(target)) {
                changedItems.add(i);
            }
        }

        int eventCount = changedItems.size();
        if (eventCount > 0) {
            if (eventCount == max) {
                notifyDataSetChanged();
            } else if (eventCount < max) {
                if (eventCount == 1) {
                    int position = changedItems.get(0);
                    notifyItemRangeChanged(position, 1);
                } else if (eventCount == 2 && Math.abs(changedItems.get(0) - changedItems.get(1)) == 1) {
                    // A range of items were changed.
                    int position = Math.min(changedItems.get(0), changedItems.get(1));
                    notifyItemRangeChanged(position, 2);
                } else {
                    // Non-adjacent pairs and three or more changes each get their own single-item
                    // notification.
                    for (int i = 0; i < eventCount; i++) {
                        int position = changedItems.get(i);
                        notifyItemRangeChanged(position, 1);
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Flags the first element of the given list as selected without clearing other flags, keeps
     * the list itself rather than a copy, and redraws every row.
     */
    public void setItems(List<PhotoItem> items) {
        if (items != null && items.size() > 0) {
            items.get(0).selected = true;
        }

        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Sets selected on the element at position and clears it on all others; a position outside the
     * list leaves none selected. Nothing is redrawn here, so callers follow it with notifyChanges.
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

    /**
     * Counts rows with a non-null Uri; a null or empty list gives 0.
     */
    public int countPictures() {
        int count = 0;
        if (items != null && items.size() > 0) {
            for (PhotoItem item : items) {
                if (item.getUri() != null) {
                    count++;
                }
            }
        }
        return count;
    }

    public List<PhotoItem> getItems() {
        return items;
    }

    public void setOnClearListener(OnClearListener clearListener) {
        this.clearListener = clearListener;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener itemSelectedListener) {
        this.itemSelectedListener = itemSelectedListener;
    }

    /**
     * Holds both view sets of one row; its adapter field lets the listener classes reach the
     * items, snapshot and listeners of the adapter that created it.
     */
    class BottomViewHolder extends RecyclerView.ViewHolder {

        // The adapter that created this holder.
        final PictureBottomAdapter adapter = PictureBottomAdapter.this;

        public CardView cardOuter1;
        public CardView cardOuter2;
        public ScaleImageView image1;
        public ScaleImageView image2;
        public TextView positionText1;
        public TextView positionText2;
        public View silkView1;
        public View silkView2;
        public View closeButton1;
        public View closeButton2;
        public View smallLayout;
        public View bigLayout;

        public BottomViewHolder(View itemView) {
            super(itemView);

            smallLayout = itemView.findViewById(R.id.small_layout);
            bigLayout = itemView.findViewById(R.id.big_layout);
            cardOuter1 = itemView.findViewById(R.id.picture_bottom_img_outer1);
            cardOuter2 = itemView.findViewById(R.id.picture_bottom_img_outer2);
            image1 = itemView.findViewById(R.id.picture_bottom_item_img1);
            image2 = itemView.findViewById(R.id.picture_bottom_item_img2);
            closeButton1 = itemView.findViewById(R.id.picture_bottom_item_close1);
            closeButton2 = itemView.findViewById(R.id.picture_bottom_item_close2);
            positionText1 = itemView.findViewById(R.id.text_position1);
            positionText2 = itemView.findViewById(R.id.text_position2);
            silkView1 = itemView.findViewById(R.id.picture_bottom_item_silk1);
            silkView2 = itemView.findViewById(R.id.picture_bottom_item_silk2);
        }
    }

}
