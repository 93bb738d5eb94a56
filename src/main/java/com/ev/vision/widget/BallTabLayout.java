/*
 * Builds a horizontal tab strip in which each tab shows an image and a text label taken from a
 * ResourceKey. The constructor inflates the layout and gives the inner TabLayout a fixed height.
 * attachViewPager links it to a pager, and setDataList replaces all tabs whenever the incoming
 * list differs from the stored copy. The stored copy in tabList is used both for that comparison
 * and to find the last tab, which gets an end margin.
 */
package com.ev.vision.widget;

import app.util.AppUtil;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;


import app.model.ResourceKey;
import app.channel.TemplateCache;
import app.channel.tab.HomeFragment;
import app.ui.vision.EmptyBitmapCallback;
import app.ui.vision.TabSelectionListener;

import com.ev.hoo.R;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BallTabLayout extends FrameLayout implements HomeFragment.BallTabLayout2 {
    public Context context;
    public TabLayout tabLayout;
    public List<ResourceKey> tabList;
    public TabLayout.OnTabSelectedListener pageChangeListener;

    public BallTabLayout(Context context) {
        this(context, null, 0);
    }

    public BallTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BallTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        new HashMap<>();
        // The listener is built here but only registered on the TabLayout in attachViewPager.
        pageChangeListener = new TabSelectionListener(this);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.custom_ball_main_tab_layout, this, true);
        tabLayout = findViewById(R.id.custom_ball_tab_layout);
        // The strip gets a fixed height instead of wrapping its content, so each tab has room for
        // its image, label and indicator.
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getTabLayoutHeight());
        tabLayout.setLayoutParams(layoutParams);
    }

    /**
     * Adds four pixel sizes: image, text, indicator and indicator margin. For instance 48 + 20 + 3
     * + 5 gives a 76 px strip.
     */
    private int getTabLayoutHeight() {
        Resources resources = context.getResources();
        int tabHeight = resources.getDimensionPixelSize(R.dimen.home_ball_img_size);
        tabHeight += resources.getDimensionPixelSize(R.dimen.home_ball_text_height);
        tabHeight += resources.getDimensionPixelSize(R.dimen.home_ball_indicator_height);
        tabHeight += resources.getDimensionPixelSize(R.dimen.home_ball_indicator__margin);
        return tabHeight;
    }


    @Override
    public void attachViewPager(ViewPager viewPager) {
        // Passing false for autoRefresh keeps the TabLayout from rebuilding its tabs from the
        // adapter when the adapter's data changes, so the custom tabs made in setDataList are not
        // replaced on adapter updates.
        tabLayout.addOnTabSelectedListener(pageChangeListener);
        tabLayout.setupWithViewPager(viewPager, false);
    }

    @Override
    public void setDataList(List<ResourceKey> list) {
        // A list that TemplateCache.sameTabs reports as matching the stored one returns here, so
        // the existing tabs and their loaded images are kept.
        if (TemplateCache.sameTabs(this.tabList, list)) {
            return;
        }
        // A null or empty list changes nothing, and the old tabs stay on screen.
        if (list != null && list.size() > 0) {
            if (list.size() != 0) {
                if (this.tabList == null) {
                    this.tabList = new ArrayList<>();
                }
                // The caller's items are copied into a list this view owns and reuses, so later
                // changes to the caller's list do not alter the stored copy.
                this.tabList.clear();
                for (ResourceKey item : list) {
                    this.tabList.add(item);
                }
            }

            // All old tabs are removed before the new ones are added, so the strip shows exactly
            // the new list.
            this.tabLayout.removeAllTabs();
            for (final ResourceKey item : list) {
                TabLayout tabBar = this.tabLayout;
                final TabLayout.Tab tabItem = tabBar.newTab();
                // indexOf returns the first equal element, so an item equal to an earlier one gets
                // that earlier position for the margin checks.
                int pos = list.indexOf(item);
                // The view is inflated without a parent and is attached later through
                // setCustomView.
                View tabView = LayoutInflater.from(getContext()).inflate(R.layout.tab_ball_view_layout, null);
                View itemView = tabView.findViewById(R.id.tab_item_view);
                TextView textView = tabView.findViewById(R.id.tab_item_text);
                // The label comes from variant, and locale is passed as the image source.
                textView.setText(item.variant);
                ImageView imageView = tabView.findViewById(R.id.tab_ball_img_view);
                // The image loads only when both name and locale are non-empty; otherwise the
                // ImageView keeps whatever its layout gives it.
                if (!TextUtils.isEmpty(item.name) && !TextUtils.isEmpty(item.locale)) {
                    AppUtil.loadImageWithCallback(context, item.locale, imageView, new EmptyBitmapCallback(this));
                }
                // 首尾两个标签留出边距
                if (pos == 0) {
                    // The cast to FrameLayout.LayoutParams requires itemView's parent in the tab
                    // layout to be a FrameLayout.
                    LayoutParams layoutParams = (LayoutParams) itemView.getLayoutParams();
                    layoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.size_12dp);
                    itemView.setLayoutParams(layoutParams);
                } else if (this.tabList != null && pos == this.tabList.size() - 1) {
                    LayoutParams layoutParams = (LayoutParams) itemView.getLayoutParams();
                    layoutParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.size_12dp);
                    itemView.setLayoutParams(layoutParams);
                }
                // The custom view is set before addTab, so the tab is added with its final
                // content.
                tabItem.setCustomView(tabView);
                tabBar.addTab(tabItem);
            }
        }
    }

}
