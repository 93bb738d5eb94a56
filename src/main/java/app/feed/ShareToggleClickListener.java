/*
 * Tap handler that toggles playback for FeedFragment by passing the inverse of the player's
 * playWhenReady to updateLoadingState. The tap is ignored when there is no current holder or no
 * player, or while the cover image is still visible.
 */
package app.feed;

import android.view.View;

import feed.ad.FeedItemAdapter;

public class ShareToggleClickListener implements View.OnClickListener {
    public final FeedFragment fragment;

    public ShareToggleClickListener(FeedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        FeedItemAdapter.FeedItemViewHolder holder = fragment.currentHolder;
        if (holder != null) {
            boolean shouldIgnore = holder.coverImage.getVisibility() == View.VISIBLE;
            if (!shouldIgnore && FeedFragment.getPlayer(fragment) != null) {
                fragment.updateLoadingState(!FeedFragment.getPlayer(fragment).getPlayWhenReady());
            }
        }
    }
}
