/*
 * Feeds a RecyclerView with PhotoItem thumbnails, each loaded from its file path when set and
 * otherwise by its name. Row taps go through RealtimeClickListener, which reaches this adapter's
 * listener via RealtimeViewHolder.adapter.
 */
package app.picture.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtil;

import app.net.BucketConfig;

import com.ev.hoo.R;
import com.ev.vision.widget.ScaleImageView;

import app.model.PhotoItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A custom adapter which presents the thumbnail list in the
 * realtime panel located at bottom.
 */
public class RealtimeAdapter extends RecyclerView.Adapter {

    public interface OnPictureSelectedListener {

        /**
         * Receives the tapped item's name and its 0-based position.
         */
        void onPictureSelected(String imagePath, int pos);
    }

    public List<PhotoItem> items = new ArrayList<>();
    /**
     * Set from the parent in onCreateViewHolder; binding reads it through contextOf.
     */
    public Context context;
    public OnPictureSelectedListener listener;

    public static Context contextOf(RealtimeAdapter adapter) {
        return adapter.context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        context = parent.getContext();

        BucketConfig.isAlwaysEnabled();
        View view = LayoutInflater.from(context).inflate(R.layout.new_realtime_bottom_item, parent, false);
        RealtimeViewHolder viewHolder = new RealtimeViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                 int position) {
        RealtimeViewHolder viewHolder = (RealtimeViewHolder) holder;
        PhotoItem item = viewHolder.adapter.items.get(position);

        // A non-null path takes priority and is wrapped as a file Uri; name is used only when path
        // is null.
        boolean hasPath = item.path != null;
        if (hasPath) {
            AppUtil.loadImageUri(contextOf(viewHolder.adapter), Uri.fromFile(new File(item.path)), -1, viewHolder.image);
        } else {
            AppUtil.loadLocalImage(contextOf(viewHolder.adapter), item.name, -1, viewHolder.image);
        }

        // Built on each bind so the listener holds this bind's item and position after the holder
        // is recycled.
        viewHolder.itemView.setOnClickListener(new RealtimeClickListener(viewHolder, item, position));
        BucketConfig.isAlwaysEnabled();
        // Only the first item keeps the header's space.
        if (viewHolder.header != null) {
            // Checked on every bind because a recycled holder can move between position 0 and
            // later positions.
            if (position == 0) {
                viewHolder.header.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.header.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Flags the first element of the given list as selected, keeps that list itself, and redraws
     * all rows; a null list yields zero rows.
     */
    public void setItems(List<PhotoItem> items) {
        if (items != null && items.size() > 0) {
            items.get(0).selected = true;
        }

        this.items = items;
        notifyDataSetChanged();
    }

    class RealtimeViewHolder extends RecyclerView.ViewHolder {

        // The adapter that created this holder.
        final RealtimeAdapter adapter = RealtimeAdapter.this;

        public ScaleImageView image;
        public View header;

        public RealtimeViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.picture_bottom_item_img);
            header = itemView.findViewById(R.id.header);
        }
    }
}
