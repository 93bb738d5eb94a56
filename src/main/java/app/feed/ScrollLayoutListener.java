/*
 * One-shot layout listener for FeedFragment. Once the feed RecyclerView has a layout manager and
 * has laid out position 0, it unregisters itself and jumps to initialIndex. It then posts a
 * DelayedScrollTask that selects that page 400 ms later.
 */
package app.feed;

import android.os.Handler;
import android.view.ViewTreeObserver;

public class ScrollLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final FeedFragment fragment;

    public ScrollLayoutListener(FeedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGlobalLayout() {
        if (FeedFragment.getFeedRecyclerView(fragment).getLayoutManager() != null &&
                FeedFragment.getFeedRecyclerView(fragment).getLayoutManager().findViewByPosition(0) != null) {
            FeedFragment.getFeedRecyclerView(fragment).getViewTreeObserver().removeOnGlobalLayoutListener(this);
            FeedFragment.getFeedRecyclerView(fragment).scrollToPosition(fragment.initialIndex);
            new Handler().postDelayed(new DelayedScrollTask(this), 400L);
        }
    }
}
