/*
 * Supplies a fixed set of three pages to a ViewPager: the feed page at position 0, the home tab at
 * 1 and the user center at 2. The fragment instances are created once in the constructor, and
 * getItem returns those same instances on every request.
 */
package app.pager;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.channel.tab.HomeFragment;
import app.feed.FeedFragment2;
import app.user.UserCenterFragment;

import java.util.ArrayList;
import java.util.List;

public class PagerAdapter extends FragmentPagerAdapter {
    public List<Fragment> fragments = new ArrayList<>();

    public PagerAdapter(FragmentManager manager) {
        super(manager);

        fragments.clear();
        HomeFragment homeFragment = new HomeFragment();
        FeedFragment2 feedFragment = new FeedFragment2();
        UserCenterFragment userFragment = new UserCenterFragment();
        // The order of adding, not the order of creation, sets the page positions.
        fragments.add(feedFragment);
        fragments.add(homeFragment);
        fragments.add(userFragment);
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        // Positions outside 0 to 2 throw an IndexOutOfBoundsException.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
