/*
 * Places the home ViewPager below the header once the header has been laid out. It waits for a
 * layout pass that reports a positive header height, then sets the pager's top margin to that
 * height. When StatusBarUtils.supportsLightStatusBar is false, it also raises the top view and the
 * pager by the status bar height.
 */
package app.channel.tab;

import android.content.res.Resources;
import android.util.Log;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.net.ScreenUtils;
import app.net.StatusBarUtils;

public class HeaderLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final HomeFragment fragment;

    public HeaderLayoutListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onGlobalLayout() {
        int headerHeight = fragment.getHeaderView().getHeight();
        // Layout passes that run before the header is measured report height 0, so the listener
        // stays registered until a positive height arrives.
        if (headerHeight > 0) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) fragment.getViewPager().getLayoutParams();
            int paddingPx = ScreenUtils.dpToPx(0);
            int adjustedHeight = headerHeight - paddingPx;
            // Compensate for the status bar height
            if (!StatusBarUtils.supportsLightStatusBar()) {
                LinearLayout.LayoutParams topParams = (LinearLayout.LayoutParams) fragment.getTopView().getLayoutParams();
                topParams.topMargin -= StatusBarUtils.getStatusBarHeight(fragment.getAppContext());
                fragment.getTopView().setLayoutParams(topParams);
                adjustedHeight -= StatusBarUtils.getStatusBarHeight(fragment.getAppContext());
            }

            params.topMargin = adjustedHeight;
            fragment.getViewPager().setLayoutParams(params);
            Log.d("vision_tag", "header h = " + headerHeight + " density = " + Resources.getSystem().getDisplayMetrics().density);
            // Unregistering here makes the adjustment run once; otherwise each later layout pass
            // would subtract the status bar height from the top view's margin again.
            fragment.getViewPager().getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }
}
