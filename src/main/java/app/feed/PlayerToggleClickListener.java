/*
 * Tap handler that toggles play and pause for FeedFragment2 by passing the inverse of the shared
 * player's playWhenReady to setPlaybackActive. The tap is ignored when there is no current holder
 * or no player, or while the cover image is still visible.
 */
package app.feed;

import android.view.View;

import feed.ad.FeedAdapter;

public class PlayerToggleClickListener implements View.OnClickListener {
    public final FeedFragment2 fragment;

    public PlayerToggleClickListener(FeedFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        FeedAdapter.FeedViewHolder holder = fragment.currentViewHolder;
        if (holder != null) {
            boolean shouldIgnore = holder.coverImage.getVisibility() == View.VISIBLE;
            if (!shouldIgnore && FeedFragment2.player != null) {
                fragment.setPlaybackActive(!FeedFragment2.player.getPlayWhenReady());
            }
        }
    }
}
