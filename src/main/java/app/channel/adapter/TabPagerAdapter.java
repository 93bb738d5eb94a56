package app.channel.adapter;

import androidx.fragment.app.Fragment;

import app.vision.listeners.BaseFragment;

import b.m.a.B;
import b.m.a.o;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends B {
    public List<BaseFragment> fragments = new ArrayList();
    public o fragmentManager;

    /**
     * The manager is kept alongside the superclass copy so fragment operations can reach it.
     */
    public TabPagerAdapter(o fm) {
        super(fm);
        this.fragmentManager = fm;
    }

    @Override
    public int a() {
        return this.fragments.size();
    }

    @Override
    public Fragment c(int position) {
        return (Fragment) this.fragments.get(position);
    }

    // Reports every page as changed so the pager rebuilds them on data updates
    @Override
    public int a(Object object) {
        return -2;
    }

    /**
     * Same lookup as c but typed as BaseFragment; out-of-range positions throw.
     */
    public BaseFragment getFragment(int position) {
        return (BaseFragment) this.fragments.get(position);
    }
}
