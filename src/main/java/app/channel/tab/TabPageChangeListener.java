package app.channel.tab;

import app.util.AppUtil;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;


import app.channel.TemplateCache;

import com.ev.vision.MainActivity;
import com.ev.vision.widget.CustomViewPager;

/**
 * Reacts to page selection in the home ViewPager. When the host is MainActivity, it logs the
 * selected tab's channel name from TemplateCache and lets MainActivity's own pager scroll again.
 */
public class TabPageChangeListener implements ViewPager.OnPageChangeListener {
    private final HomeFragment fragment;

    public TabPageChangeListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageSelected(int position) {
        if (fragment.getActivity() == null || !(fragment.getActivity() instanceof MainActivity)) {
            return;
        }
        Bundle params = new Bundle();
        // The size and null checks skip logging when TemplateCache.channelTabs has no named entry
        // at this position; for example, position 3 with 3 tabs logs nothing.
        if (TemplateCache.channelTabs != null && TemplateCache.channelTabs.size() > position && TemplateCache.channelTabs.get(position) != null && TemplateCache.channelTabs.get(position).name != null) {
            params.putString("param_channel_id", TemplateCache.channelTabs.get(position).name);
            AppUtil.logAnalyticsEvent("event_m_tab", params);
        }

        // setCanScroll(true) runs on every selection under MainActivity, whether or not an event
        // was logged.
        CustomViewPager viewPager = ((MainActivity) fragment.getActivity()).getViewPager();
        if (viewPager != null) {
            viewPager.setCanScroll(true);
        }
    }

    /**
     * The scroll-state and scroll-offset callbacks are required by the interface and do nothing
     * here.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }
}
