/*
 * Lets the user browse quote sets by category in swipeable tabs. onCreate wires a ViewPager to a
 * QuotesPagerAdapter and a TabLayout, and hands the adapter a QuotesHandler bound to this
 * activity. It then asks QuotePresenter, which gets this activity as its QuoteListView, to load
 * set quotesNumber. showQuotes takes a category-to-sets map, builds one custom tab per category
 * and updates the pager. Tab, page and top-margin handling is delegated to helper objects that
 * each receive this activity.
 */
package com.ev.vision.quotes;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.base.BaseActivity;
import app.model.StringList;
import app.net.StatusBarUtils;
import app.quote.loader.QuotePresenter;
import app.quote.view.QuoteListView;
import app.quotes.QuotesHandler;
import app.quotes.QuotesPageChangeListener;
import app.quotes.QuotesTabSelectedListener;
import app.quotes.QuotesTopMarginRunnable;
import app.quotes.tab.QuotesPagerAdapter;

import com.ev.hoo.R;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public class QuotesLibraryActivity extends BaseActivity implements QuoteListView, View.OnClickListener {

    public TabLayout tabLayout;
    public ViewPager viewPager;
    public View topView;
    /**
     * Holds the last non-empty map given to showQuotes.
     */
    public Map<String, ArrayList<StringList>> quotesByCategory;

    public int quotesNumber;

    public QuotesPagerAdapter pagerAdapter;

    /**
     * Created as a field, so it already exists when onCreate hands it to the adapter.
     */
    public Handler updateHandler = new QuotesHandler(this);


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quotes_library_layout);
        StatusBarUtils.setStatusBarMode(this, false);
        topView = findViewById(R.id.quotes_library_top_view);

        tabLayout = findViewById(R.id.quotes_library_tab_layout);

        viewPager = findViewById(R.id.quotes_library_viewpager);

        pagerAdapter = new QuotesPagerAdapter(getSupportFragmentManager());

        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.setHandler(updateHandler);

        findViewById(R.id.quotes_library_back).setOnClickListener(this);


        // The listener is added before setupWithViewPager. Passing false for autoRefresh keeps
        // TabLayout from rebuilding tabs from the adapter when its data changes, so the custom
        // tabs made in showQuotes stay.
        tabLayout.addOnTabSelectedListener(tabSelectedListener);
        tabLayout.setupWithViewPager(viewPager, false);

        // The top-margin adjustment runs only when light status bars are unsupported. post delays
        // it to a later main-loop pass, after topView is attached.
        if(!StatusBarUtils.supportsLightStatusBar()) {
            topView.post(new QuotesTopMarginRunnable(this));
        }

        viewPager.addOnPageChangeListener(new QuotesPageChangeListener(this));

        // Falls back to the field's current value, 0 on a fresh activity.
        quotesNumber = getIntent().getIntExtra("quotes_number", quotesNumber);
        QuotePresenter presenter = new QuotePresenter(this);
        presenter.loadQuotes(this, quotesNumber);
    }




    /**
     * Tab 切换
     */
    public TabLayout.OnTabSelectedListener tabSelectedListener = new QuotesTabSelectedListener(this);


    @Override
    public void showQuotes(Map<String, ArrayList<StringList>> datas) {
        // A null or empty map is ignored and the current tabs stay.
        if (datas != null && !datas.isEmpty() ) {
            quotesByCategory = datas;
            // Old tabs are removed first, so repeated calls do not stack tabs.
            tabLayout.removeAllTabs();

            Set<Map.Entry<String, ArrayList<StringList>>> dataSet = datas.entrySet();
            // Tabs follow the map's entry iteration order.
            for (Map.Entry<String, ArrayList<StringList>> item : dataSet) {
                String category = item.getKey().toString();
                TabLayout.Tab tab = tabLayout.newTab();

                //添加自定义布局
                View itemView = LayoutInflater.from(this).inflate(R.layout.quote_tab_view_layout, null);
                View view = itemView.findViewById(R.id.tab_item_view);
                TextView tabText = itemView.findViewById(R.id.tab_item_text);
                tabText.setText(category);
                // The inflated view shows the category name in place of the default tab text.
                tab.setCustomView(itemView);

                tabLayout.addTab(tab);
            }

            // The pager is updated only after all tabs exist.
            pagerAdapter.update(datas);
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.quotes_library_back:
                finish();
                break;
            default:
        }
    }

    /**
     * Static accessor returning the given activity's topView.
     */
    public static View getTopView(QuotesLibraryActivity activity) {
        return activity.topView;
    }
}
