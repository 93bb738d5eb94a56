package app.channel.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.vision.listeners.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {
    public List<BaseFragment> fragments = new ArrayList();
    public FragmentManager fragmentManager;

    /**
     * The manager is kept alongside the superclass copy so fragment operations can reach it.
     */
    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
        this.fragmentManager = fm;
    }

    @Override
    public int getCount() {
        return this.fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return this.fragments.get(position);
    }

    // Reports every page as changed so the pager rebuilds them on data updates
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * Same lookup as getItem but typed as BaseFragment; out-of-range positions throw.
     */
    public BaseFragment getFragment(int position) {
        return (BaseFragment) this.fragments.get(position);
    }
}
