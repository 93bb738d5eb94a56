/*
 * Applies the result of a feed list request to FeedFragment2's shared state. On success it sets up
 * the channel tabs the first time channels arrive. It then replaces or extends feedList, depending
 * on the fragment's refresh flag, and tells the adapter to match. Finally it ends the refresh and
 * load-more indicators. On failure it only clears the flags, ends the indicators, and shows the
 * error layout when nothing has been loaded yet. Both paths clear the loading flag, so
 * scroll-triggered paging can request again.
 */
package app.feed;

import android.os.Bundle;
import android.view.View;

import app.util.AppUtil;

import app.feed.model.FeedChannel;
import app.feed.model.FeedVideo;
import app.feed2.FeedRequestManager;
import app.model.Constants;

import java.util.List;

public class FeedDataCallback extends FeedRequestManager.FeedListListener {
    public final FeedFragment2 fragment;

    public FeedDataCallback(FeedFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(List<FeedChannel> feedChannels, List<FeedVideo> feedVideos, boolean hasMore) {
        // Channels are set up only once: when the fragment has none yet and this response carries
        // at least one.
        if ((fragment.channels == null || fragment.channels.size() == 0) && feedChannels != null && feedChannels.size() > 0) {
            // A Constants.defaultIndex of 1 or -1 shows the tab row and selects the first channel.
            // Any other value hides the tab row and leaves the channels unset.
            if (Constants.defaultIndex == 1 || Constants.defaultIndex == -1) {
                FeedFragment2.getChannelLayout(fragment).setVisibility(View.VISIBLE);
                fragment.channels = feedChannels;
                fragment.setupChannels();
                FeedFragment2.setSelectedChannel(fragment, 0);
                fragment.selectChannel(FeedFragment2.getSelectedChannel(fragment));
            }else {
                FeedFragment2.getChannelLayout(fragment).setVisibility(View.GONE);
            }
        }
        // The error view is hidden only when this response brings videos. An empty page leaves it
        // as it was.
        if (feedVideos.size() > 0) {
            FeedFragment2.getErrorLayout(fragment).setVisibility(View.GONE);
        }
        // The old size is read before appending, so notifyItemRangeInserted gets the right start.
        // For example, 10 existing items plus 5 new ones gives start 10 and count 5.
        int count = fragment.feedList.size();
        int addCount = feedVideos.size();
        fragment.preloadCovers(feedVideos);
        // A refresh replaces the whole list and resets the flag, so the next response appends
        // unless something sets it again.
        if (FeedFragment2.isRefreshNeeded(fragment)) {
            fragment.feedList.clear();
            fragment.feedList.addAll(feedVideos);
            FeedFragment2.getFeedAdapter(fragment).notifyDataSetChanged();
            FeedFragment2.setNeedsRefresh(fragment, false);
            FeedFragment2.resetRecyclerView(fragment);
        } else {
            fragment.feedList.addAll(feedVideos);
            FeedFragment2.getFeedAdapter(fragment).notifyItemRangeInserted(count, addCount);
        }
        FeedFragment2.setLoadingFeeds(fragment, false);
        FeedFragment2.getRefreshLayout(fragment).finishRefresh();
        FeedFragment2.getRefreshLayout(fragment).finishLoadMore();
        FeedFragment2.getRefreshLayout(fragment).setEnableLoadMore(false);
        // Without more data, the refresh layout is switched to its no-more-data state.
        if (!hasMore) {
            FeedFragment2.getRefreshLayout(fragment).setNoMoreData(true);
            FeedFragment2.getRefreshLayout(fragment).finishLoadMoreWithNoMoreData();
        }
        FeedFragment2.setChannelSwitching(fragment, false);
    }

    @Override
    public void onFailure() {
        FeedFragment2.setLoadingFeeds(fragment, false);
        FeedFragment2.setChannelSwitching(fragment, false);
        FeedFragment2.getRefreshLayout(fragment).finishRefresh();
        FeedFragment2.getRefreshLayout(fragment).finishLoadMore();
        FeedFragment2.getRefreshLayout(fragment).setEnableLoadMore(false);
        if (fragment.feedList.size() == 0) {
            FeedFragment2.getErrorLayout(fragment).setVisibility(View.VISIBLE);
            AppUtil.logAnalyticsEvent("feed_show_fail", new Bundle());
        }
    }

}
