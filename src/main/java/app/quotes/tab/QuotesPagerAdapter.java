/*
 * Provides one QuoteTabFragment page per quote category for a ViewPager. update rebuilds the page
 * list from a map of category key to quote lists, giving each fragment its data as arguments and
 * the shared handler. getItemPosition makes the pager drop old pages after each update.
 */
package app.quotes.tab;

import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.model.StringList;
import app.quotes.fragment.QuoteTabFragment;
import app.vision.listeners.BaseFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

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

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * One page per category, in the map's order; each page reports taps to the handler.
     */
    public void update(Map<String, ArrayList<StringList>> datas) {
        // Old fragments are discarded, so each update builds the whole set anew.
        fragments.clear();
        for (Map.Entry<String, ArrayList<StringList>> entry : datas.entrySet()) {
            QuoteTabFragment fragment = new QuoteTabFragment();
            Bundle args = new Bundle();
            args.putSerializable("quote_list", entry.getValue());
            args.putString("quote_id", entry.getKey());
            fragment.setArguments(args);
            // The handler is copied when the page is made, so setHandler must come before update
            // for taps to reach it.
            fragment.handler = handler;
            fragments.add(fragment);
        }
        notifyDataSetChanged();
    }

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
        return POSITION_NONE;// 数据变化时重建页面
    }
}
