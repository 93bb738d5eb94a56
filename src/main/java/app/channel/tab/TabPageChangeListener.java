package app.channel.tab;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import b.w.N;

import app.channel.TemplateCache;

import com.ev.vision.MainActivity;
import com.ev.vision.widget.CustomViewPager;

public class TabPageChangeListener implements ViewPager.f_2 {
    private final HomeFragment fragment;

    public TabPageChangeListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void b(int position) {
        // Only MainActivity exposes the outer pager, so other hosts skip both the event and the
        // scroll unlock.
        if (fragment.getActivity() == null || !(fragment.getActivity() instanceof MainActivity)) {
            return;
        }
        Bundle params = new Bundle();
        // Guards against a tab list shorter than the position, a null entry or a null name before
        // logging.
        if (TemplateCache.channelTabs != null && TemplateCache.channelTabs.size() > position && TemplateCache.channelTabs.get(position) != null && TemplateCache.channelTabs.get(position).name != null) {
            params.putString("param_channel_id", TemplateCache.channelTabs.get(position).name);
            N.b("event_m_tab", params);
        }

        CustomViewPager viewPager = ((MainActivity) fragment.getActivity()).getViewPager();
        if (viewPager != null) {
            // Re-enables scrolling of the outer pager whenever an inner tab page is selected.
            viewPager.setCanScroll(true);
        }
    }

    @Override
    public void a(int state) {
    }

    @Override
    public void a(int position, float positionOffset, int positionOffsetPixels) {
    }
}
