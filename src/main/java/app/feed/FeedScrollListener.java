/*
 * Watches scrolling of FeedFragment2's feed list. Each time scrolling comes to rest, it cancels
 * any pending slide-guide message (111). It fetches another page when the user is near the end of
 * the loaded items and no load is running. It then plays the page now at the top.
 */
package app.feed;

import androidx.recyclerview.widget.RecyclerView;

import common.support.logging.util.LogHelper;

public class FeedScrollListener extends RecyclerView.OnScrollListener {
    public final FeedFragment2 fragment;

    public FeedScrollListener(FeedFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        LogHelper.logInt("onScrollStateChanged = ", newState, "vision_tag");
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            FeedFragment2.getHideHandler(fragment).removeMessages(111);
            int pageIndex = FeedFragment2.getFirstVisiblePosition(fragment);
            // Load the next page when fewer than 5 items remain below the current one.
            if (fragment.feedList.size() - pageIndex < 5 && !FeedFragment2.isLoadingFeeds(fragment)) {
                // For example, with 20 items and first visible page 16, 20 - 16 = 4 is below 5, so
                // a load starts; at page 15 the difference is 5 and nothing is requested. The
                // refresh flag is cleared so that FeedDataCallback appends the result.
                FeedFragment2.setNeedsRefresh(fragment, false);
                // As on refresh, an out-of-range selected channel, such as -1, falls back to
                // loadFeeds.
                if (FeedFragment2.getSelectedChannel(fragment) >= 0 && fragment.channels.size() > FeedFragment2.getSelectedChannel(fragment)) {
                    fragment.requestFeedList(fragment.channels.get(FeedFragment2.getSelectedChannel(fragment)).channelId);
                } else {
                    fragment.loadFeeds();
                }
            }
            LogHelper.logInt("feed onScrollStateChanged = pageIndex", pageIndex, "vision_tag");
            FeedFragment2.playPage(fragment, pageIndex);
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (fragment.isResumed()) {
            if (!fragment.isVisible()) {

            }
        }
    }

}
