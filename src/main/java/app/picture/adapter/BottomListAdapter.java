/*
 * RecyclerView adapter for the strip of photo slots at the bottom of the selector. A slot with a
 * URI shows that image and a close button; a slot without one shows the local image named by
 * item.name with the plus and silk views. setItems marks the first slot selected, and the click
 * handlers make the tapped slot the only selected one. The handlers copy items into snapshot
 * before editing them and then call syncSelection, which diffs against that snapshot to choose the
 * narrowest notify call.
 */
package app.picture.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.model.PhotoItem;

import app.util.AppUtil;

import com.ev.hoo.R;
import com.ev.vision.widget.ScaleImageView;

import java.util.ArrayList;
import java.util.List;

public class BottomListAdapter extends RecyclerView.Adapter<BottomListAdapter.BottomViewHolder> {
    /**
     * Marks slot 0 selected without clearing the other flags, then swaps the list in; a null or
     * empty list is stored as is, and getItemCount reports 0 for null.
     */
    public void setItems(List<PhotoItem> items) {
        if (items != null && items.size() > 0) {
            items.get(0).selected = true;
        }
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Live slot list, changed in place by the click handlers.
     */
    public List<PhotoItem> items = new ArrayList<>();
    /**
     * Copies taken by copyItemsToSnapshot just before a change; syncSelection compares items
     * against it.
     */
    public List<PhotoItem> snapshot = new ArrayList<>();
    public Context context;
    public BottomItemSelectListener itemSelectListener;
    public BottomItemRemovedListener removeListener;

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public BottomViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The context is captured from the parent here, and onBindViewHolder relies on it having
        // been set.
        context = viewGroup.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.picture_bottom_item, viewGroup, false);
        return new BottomViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull BottomViewHolder holder, int i) {
        PhotoItem item = items.get(i);
        // A non-null URI means the slot holds a chosen image; null marks an empty slot, which is
        // the state BottomItemRemoveClickHandler sets.
        boolean webPath = item.getUri() != null;
        if (webPath) {
            AppUtil.loadImageUri(context, item.getUri(), R.drawable.default_icon_9, holder.image);
            holder.silkView.setVisibility(View.INVISIBLE);
        } else {
            AppUtil.loadLocalImage(context, item.name, R.drawable.default_icon_9, holder.image);
            holder.silkView.setVisibility(View.VISIBLE);
        }
        // Every bind of a selected row calls itemSelectListener again, so the listener hears the
        // position on each rebind, not only on taps.
        if (item.selected) {
            holder.container.setCardBackgroundColor(context.getResources().getColor(R.color.common_color));
            if (itemSelectListener != null) {
                itemSelectListener.onItemSelected(i);
            }
        } else {
            holder.container.setCardBackgroundColor(Color.TRANSPARENT);
        }
        // The handlers capture the position at bind time, so they match the list only until it
        // changes without a rebind.
        holder.image.setOnClickListener(new BottomItemSelectClickHandler(holder, i));
        holder.closeView.setOnClickListener(new BottomItemRemoveClickHandler(holder, item,i));
        // Plus and close are exclusive: a filled slot shows close, an empty one shows plus.
        holder.plusView.setVisibility(webPath ? View.GONE : View.VISIBLE);
        holder.closeView.setVisibility(webPath ? View.VISIBLE : View.GONE);

    }

    /**
     * Counts slots that hold a URI, not slots whose selected flag is set. For example, three
     * filled slots out of five gives 3, and a null or empty list gives 0.
     */
    public int countSelected() {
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

    /**
     * Replaces snapshot with a PhotoItem.copy of each item; when items is null or empty, the
     * previous snapshot is left unchanged.
     */
    public static void copyItemsToSnapshot(BottomListAdapter adapter) {
        if (adapter.items != null && adapter.items.size() > 0) {
            adapter.snapshot.clear();
            for (PhotoItem item : adapter.items) {
                PhotoItem copy = PhotoItem.copy(item);
                adapter.snapshot.add(copy);
            }
        }
    }


    /**
     * Compares snapshot and items index by index over the shorter length. If every compared index
     * differs, it refreshes all rows; otherwise it notifies one row for a single change, a two-row
     * range for two adjacent changes, and each changed row separately in any other case. Example:
     * changes at 2 and 3 out of 6 call notifyItemRangeChanged(2, 2). Nothing is notified when no
     * index differs, and indexes past the shorter length are never compared.
     */
    public final void syncSelection() {
        List<Integer> changes = new ArrayList<>();
        int minSize = Math.min(snapshot.size(), items.size());
        for (int i = 0; i < minSize; i++) {
            if (!snapshot.get(i).equals(items.get(i))) {
                changes.add(i);
            }
        }
        int changed = changes.size();
        if (changed > 0) {
            if (changed == minSize) {
                notifyDataSetChanged();
            }
            if (changed < minSize) {
                if (changed == 1) {
                    int pos = changes.get(0);
                    notifyItemChanged(pos);
                } else if (changed == 2 && Math.abs(changes.get(0) - changes.get(1)) == 1) {
                    int pos = Math.min(changes.get(0), changes.get(1));
                    notifyItemRangeChanged(pos, 2);
                } else {
                    for (int i = 0; i < changed; i++) {
                        int pos = changes.get(i);
                        notifyItemChanged(pos);
                    }
                }
            }
        }
    }

    /**
     * Selects pos and clears every other flag; a pos outside the range leaves all slots
     * unselected.
     */
    public void selectItem(int pos) {
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                if (i == pos) {
                    items.get(i).selected = true;
                } else {
                    items.get(i).selected = false;
                }
            }
        }
    }

    public List<PhotoItem> getItems() {
        return items;
    }

    public void setRemoveListener(BottomItemRemovedListener removeListener) {
        this.removeListener = removeListener;
    }

    public void setBottomItemListener(BottomItemSelectListener itemSelectListener) {
        this.itemSelectListener = itemSelectListener;
    }

    public interface BottomItemSelectListener {
        void onItemSelected(int position);
    }

    public interface BottomItemRemovedListener {
        void onItemRemoved();
    }


    /**
     * Holds the views of picture_bottom_item; the click handlers reach the enclosing adapter
     * through it.
     */
    class BottomViewHolder extends RecyclerView.ViewHolder {

        public ScaleImageView image;
        public View closeView;
        public View plusView;
        public View silkView;
        public CardView container;
        // enclosing adapter, reached by the click handlers
        final BottomListAdapter adapter = BottomListAdapter.this;

        public BottomViewHolder(View itemView) {
            super(itemView);
            itemView.findViewById(R.id.picture_bottom_item);
            container = itemView.findViewById(R.id.picture_bottom_img_outer);
            image = itemView.findViewById(R.id.picture_bottom_item_img);
            plusView = itemView.findViewById(R.id.picture_bottom_item_plus);
            closeView = itemView.findViewById(R.id.picture_bottom_item_close);
            silkView = itemView.findViewById(R.id.picture_bottom_item_silk);
        }
    }
}
