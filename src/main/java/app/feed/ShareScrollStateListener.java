/*
 * Scroll listener for FeedFragment. Each time scrolling settles, it takes the first visible
 * position and passes it to FeedFragment.onPageSelected. Unlike FeedScrollListener, it neither
 * loads more items nor cancels handler messages.
 */
package app.feed;

import androidx.recyclerview.widget.RecyclerView;

import common.support.logging.util.LogHelper;

public class ShareScrollStateListener extends RecyclerView.OnScrollListener {
    public final FeedFragment fragment;

    public ShareScrollStateListener(FeedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        LogHelper.logInt("onScrollStateChanged = ", newState, "vision_tag");
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            // Only the idle state leads to a page selection. Drag and fling states are logged and
            // otherwise ignored.
            int pageIndex = FeedFragment.getFirstVisiblePosition(fragment);
            LogHelper.logInt("feed onScrollStateChanged = pageIndex", pageIndex, "vision_tag");
            FeedFragment.onPageSelected(fragment, pageIndex);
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
