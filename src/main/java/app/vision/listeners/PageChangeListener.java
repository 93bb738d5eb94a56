/*
 * Reacts to MainActivity's main pager. On each tab change it reports feed transfers and logs
 * analytics. It then shows an interstitial chosen by the destination tab, and for the home tab
 * also by the tab being left. Finally it stores the new tab and sets the status bar mode.
 * Scrolling far enough also dismisses the home tab's guide popup.
 */
package app.vision.listeners;

import android.util.Log;

import androidx.viewpager.widget.ViewPager;

import app.util.AppUtil;

import app.ads.AdManager;
import app.channel.tab.HomeFragment;
import app.net.BucketConfig;
import app.net.StatusBarUtils;

import com.ev.vision.MainActivity;

public class PageChangeListener implements ViewPager.OnPageChangeListener {

    public final MainActivity activity;

    public PageChangeListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
        // i1 is the scroll offset in pixels, so the popup is dismissed only once the page has
        // moved more than 50 pixels.
        if (i1 > 50 && activity.pagerAdapter.getItem(MainActivity.HOME_TAB) != null
                && (activity.pagerAdapter.getItem(MainActivity.HOME_TAB) instanceof HomeFragment)) {
            HomeFragment fragment = (HomeFragment) activity.pagerAdapter.getItem(
                    MainActivity.HOME_TAB);
            fragment.dismissGuidePopup();
        }
    }

    @Override
    public void onPageSelected(int pos) {
        if (pos == MainActivity.FEED_TAB) {
            // The report runs only when feedTransferred is not set, and the flag is reset
            // afterward so that the next change reports again.
            if (!activity.feedTransferred) {
                activity.reportFeedTransfer(true, false);
            }
            activity.feedTransferred = false;
            AppUtil.logAnalyticsEvent("feed_show", null);
            AdManager.showInterstitial("YOUR_FB_PLACEMENT_ID_INTERSTITIAL_1");
        } else if (pos == MainActivity.HOME_TAB) {
            AppUtil.logAnalyticsEvent("event_tab_s2m", null);
            // currentTab still holds the previous tab here, because it is updated only after these
            // branches. That lets the home branch choose its interstitial by the tab the user came
            // from.
            if (activity.currentTab == MainActivity.FEED_TAB) {
                if (!activity.feedTransferred) {
                    activity.reportFeedTransfer(false, false);
                }
                activity.feedTransferred = false;
                AdManager.showInterstitial("YOUR_FB_PLACEMENT_ID_INTERSTITIAL_2");
            } else if (activity.currentTab == MainActivity.EXIT_TAB) {
                AdManager.showInterstitial("YOUR_FB_PLACEMENT_ID_INTERSTITIAL_3");
            }
        } else if (pos == MainActivity.EXIT_TAB) {
            AdManager.showInterstitial("YOUR_FB_PLACEMENT_ID_INTERSTITIAL_4");
            AppUtil.logAnalyticsEvent("event_tab_m2p", null);
        }
        Log.d("vision_tag", "current = " + activity.currentTab + " pos = " + pos);
        activity.currentTab = pos;

        BucketConfig.isAlwaysEnabled();
        // true is passed only for the feed tab; every other tab passes false.
        boolean black = (pos == MainActivity.FEED_TAB);
        StatusBarUtils.setStatusBarMode(activity, black);

    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }
}
