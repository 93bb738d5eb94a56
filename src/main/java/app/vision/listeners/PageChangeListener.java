package app.vision.listeners;

import android.util.Log;

import androidx.viewpager.widget.ViewPager;

import b.w.N;

import app.ads.AdManager;
import app.channel.tab.HomeFragment;
import app.net.BucketConfig;
import app.net.StatusBarUtils;

import com.ev.vision.MainActivity;

public class PageChangeListener implements ViewPager.f_2 {

    public final MainActivity activity;

    public PageChangeListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * i1 is the pixel offset of the scroll; past 50 pixels the home guide popup is dismissed.
     */
    @Override
    public void a(int i, float v, int i1) {
        // Only a HomeFragment has the guide popup, so other fragment types in the home slot are
        // skipped.
        if (i1 > 50 && MainActivity.getPagerAdapter(activity).getItem(MainActivity.HOME_TAB) != null
                && (MainActivity.getPagerAdapter(activity).getItem(MainActivity.HOME_TAB) instanceof HomeFragment)) {
            HomeFragment fragment = (HomeFragment) MainActivity.getPagerAdapter(activity).getItem(
                    MainActivity.HOME_TAB);
            fragment.dismissGuidePopup();
        }
    }

    @Override
    public void b(int pos) {
        // Every branch reads the current tab before it is overwritten below, so they can tell
        // where the user came from.
        if (pos == MainActivity.FEED_TAB) {
            if (!MainActivity.isFeedTransferred(activity)) {
                activity.reportFeedTransfer(true, false);
            }
            // The transferred flag is cleared on each switch, so only the very next switch skips
            // the report.
            MainActivity.setFeedTransferred(activity, false);
            N.b("feed_show", null);
            AdManager.showInterstitial("YOUR_PLACEMENT_ID_1");
        } else if (pos == MainActivity.HOME_TAB) {
            N.b("event_tab_s2m", null);
            // Leaving the feed for home reports the transfer and shows one interstitial; arriving
            // from the exit tab shows another.
            if (MainActivity.getCurrentTab(activity) == MainActivity.FEED_TAB) {
                if (!MainActivity.isFeedTransferred(activity)) {
                    activity.reportFeedTransfer(false, false);
                }
                MainActivity.setFeedTransferred(activity, false);
                AdManager.showInterstitial("YOUR_PLACEMENT_ID_2");
            } else if (MainActivity.getCurrentTab(activity) == MainActivity.EXIT_TAB) {
                AdManager.showInterstitial("YOUR_PLACEMENT_ID_3");
            }
        } else if (pos == MainActivity.EXIT_TAB) {
            AdManager.showInterstitial("YOUR_PLACEMENT_ID_4");
            N.b("event_tab_m2p", null);
        }
        Log.d("vision_tag", "current = " + MainActivity.getCurrentTab(activity) + " pos = " + pos);
        // Stored only after the branches above, which need the previous tab.
        MainActivity.setCurrentTab(activity, pos);

        BucketConfig.isAlwaysEnabled();
        // The status bar switches mode only on the feed tab; every other tab gets the other mode.
        boolean black = (pos == MainActivity.FEED_TAB);
        StatusBarUtils.setStatusBarMode(activity, black);

    }

    @Override
    public void a(int i) {
    }
}
