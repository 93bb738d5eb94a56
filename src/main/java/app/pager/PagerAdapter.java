package app.pager;

import androidx.fragment.app.Fragment;

import b.m.a.B;
import b.m.a.o;

import app.channel.tab.HomeFragment;
import app.feed.FeedFragment2;
import app.user.UserCenterFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager with three pages: feed, home, then user center.
 */
public class PagerAdapter extends B {
    public List<Fragment> fragments = new ArrayList<>();

    public PagerAdapter(o manager) {
        super(manager);

        fragments.clear();
        HomeFragment homeFragment = new HomeFragment();
        FeedFragment2 feedFragment = new FeedFragment2();
        UserCenterFragment userFragment = new UserCenterFragment();
        // Insertion order sets page positions: 0 feed, 1 home, 2 user center.
        fragments.add(feedFragment);
        fragments.add(homeFragment);
        fragments.add(userFragment);
        b();
    }

    @Override
    public Fragment c(int position) {
        return fragments.get(position);
    }

    @Override
    public int a() {
        return fragments.size();
    }
}
