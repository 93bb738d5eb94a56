/*
 * One-shot layout listener. It waits until the feed RecyclerView has a layout manager and a
 * laid-out item at position 0. It then unregisters itself and starts playback of page 0.
 */
package app.feed;

import android.view.ViewTreeObserver;

public class FeedLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final FeedFragment2 fragment;

    public FeedLayoutListener(FeedFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGlobalLayout() {
        if (FeedFragment2.getFeedRecyclerView(fragment).getLayoutManager() != null && FeedFragment2.getFeedRecyclerView(fragment).getLayoutManager().findViewByPosition(0) != null) {
            FeedFragment2.getFeedRecyclerView(fragment).getViewTreeObserver().removeOnGlobalLayoutListener(this);
            FeedFragment2.playPage(fragment, 0);
        }
    }

}
