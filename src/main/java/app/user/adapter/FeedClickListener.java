/*
 * Opens FeedListActivity for a tapped feed cell, passing the adapter's whole FeedVideo list along
 * with the tapped position, so the new screen gets every entry plus the index of the one that was
 * shown in the cell.
 */
package app.user.adapter;

import android.content.Intent;
import android.view.View;

import com.ev.vision.feed.FeedListActivity;

public class FeedClickListener implements View.OnClickListener {
    public final FeedAdapter.FeedViewHolder holder;
    public final int position;

    public FeedClickListener(FeedAdapter.FeedViewHolder holder, int position) {
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(holder.outer.activity, FeedListActivity.class);
        intent.putExtra("feed_list", holder.outer.items);
        intent.putExtra("feed_positon", position);
        holder.outer.activity.startActivity(intent);
    }
}
