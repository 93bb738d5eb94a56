/*
 * Pull-to-refresh handler for FeedFragment2. It pauses the shared player, sets the playing index
 * to -1, and marks the next result as a refresh so FeedDataCallback replaces the list instead of
 * appending.
 */
package app.feed;

import androidx.annotation.NonNull;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

public class FeedPageListener implements OnRefreshListener {
    public final FeedFragment2 fragment;

    public FeedPageListener(FeedFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout holder) {
        if (FeedFragment2.player != null) {
            FeedFragment2.player.setPlayWhenReady(false);
        }
        FeedFragment2.setPlayingIndex(fragment, -1);
        FeedFragment2.setNeedsRefresh(fragment, true);
        if (!FeedFragment2.isChannelSwitching(fragment)) {
            // With a valid selected channel index, it requests that channel's feed. Otherwise, for
            // example with index -1 or an empty channel list, it falls back to loadFeeds.
            if (FeedFragment2.getSelectedChannel(fragment) >= 0 && fragment.channels.size() > FeedFragment2.getSelectedChannel(fragment)) {
                fragment.requestFeedList(fragment.channels.get(FeedFragment2.getSelectedChannel(fragment)).channelId);
            } else {
                fragment.loadFeeds();
            }
        }
    }

}
