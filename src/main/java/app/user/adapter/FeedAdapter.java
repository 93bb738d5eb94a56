/*
 * Binds a list of FeedVideo entries to grid cells that show their cover images, loaded with Glide.
 * Each bound cell gets a FeedClickListener holding its holder and position, and that listener
 * reaches back into this adapter through the holder's outer field to open the feed list at that
 * entry. items is a public list that starts empty, and getItemCount also treats a null list as
 * zero rows.
 */
package app.user.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.ev.hoo.R;
import com.ev.vision.widget.ScaleImageView;

import app.feed.model.FeedVideo;

import java.util.ArrayList;

public class FeedAdapter extends RecyclerView.Adapter {
    public Activity activity;
    public ArrayList<FeedVideo> items = new ArrayList<>();

    public FeedAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // View type 1 inflates the 4:3 item layout; any other type inflates the newer video item
        // layout.
        if (viewType == 1) {
            view = (LayoutInflater.from(activity).inflate(R.layout.user_item_layout_4_3, parent, false));
        } else {
            view = (LayoutInflater.from(activity).inflate(R.layout.user_video_new_item_layout, parent, false));
        }
        return new FeedViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        FeedViewHolder viewHolder = (FeedViewHolder) holder;
        // Positions past the end of items are left unbound rather than read out of range.
        if (position < viewHolder.outer.items.size()) {
            FeedVideo item = viewHolder.outer.items.get(position);
            // Glide is tied to the activity, and DiskCacheStrategy.ALL keeps both the downloaded
            // cover and its resized form on disk for later binds.
            Glide.with(viewHolder.outer.activity)
                    .load(item.coverUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(viewHolder.image);
            // A new listener is made on every bind so a recycled cell carries the position it now
            // shows.
            viewHolder.itemRoot.setOnClickListener(new FeedClickListener(viewHolder, position));
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    abstract class BaseFeedViewHolder extends RecyclerView.ViewHolder {

        public BaseFeedViewHolder(View itemView) {
            super(itemView);
        }
    }

    class FeedViewHolder extends BaseFeedViewHolder {
        public ScaleImageView image;
        public View itemRoot;
        public TextView debugView;
        // enclosing adapter, read by FeedClickListener
        final FeedAdapter outer = FeedAdapter.this;

        public FeedViewHolder(View v) {
            super(v);
            itemRoot = v.findViewById(R.id.user_item_rooter);
            image = v.findViewById(R.id.user_item_img);
            debugView = v.findViewById(R.id.debug_view);
            // The debug label is hidden for every cell.
            debugView.setVisibility(View.GONE);
        }
    }
}
