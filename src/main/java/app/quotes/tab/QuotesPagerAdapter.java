package app.quotes.tab;

import android.os.Handler;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.vision.listeners.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：短语分页显示适配器
 */
public class QuotesPagerAdapter extends FragmentPagerAdapter {
    public QuotesPagerAdapter(FragmentManager fm) {
        super(fm);
        this.fragmentManager = fm;
    }

    public List<BaseFragment> fragments = new ArrayList<>();
    public FragmentManager fragmentManager;
    public Handler handler;

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager rebuild every page after a data change.
        return -2;// POSITION_NONE，数据变化时重建页面
    }
}
