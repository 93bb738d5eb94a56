/*
 * One-shot layout listener that scrolls FeedFragment2's channel strip so the given tab view sits
 * in the middle of the screen, logs the tab position, then unregisters itself. For example, a tab
 * at left 600 with width 200 on a 1080-wide screen scrolls to 600 - (1080 - 200) / 2 = 160.
 */
package app.feed;

import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import app.common.AppLog;

public class ScrollOnLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final FeedFragment2 fragment;
    public final View view;
    public final int position;

    public ScrollOnLayoutListener(FeedFragment2 fragment, View view, int position) {
        this.fragment = fragment;
        this.view = view;
        this.position = position;
    }

    @Override
    public final void onGlobalLayout() {
        // Center the selected channel tab in the horizontal scroll view.
        FeedFragment2.getChannelScroll(fragment).smoothScrollTo(view.getLeft() - (fragment.screenWidth - view.getWidth()) / 2, 0);
        Log.d(AppLog.TAG, "scroll 2, position = " + position + " viewleft = " + view.getLeft());
        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

}
