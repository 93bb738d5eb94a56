/*
 * Shows which tab is selected by restyling the tab's custom view. A selected tab gets white text
 * and a visible indicator, while an unselected tab gets the fixed unselected text colour and its
 * indicator is removed from layout. Tabs without a custom view are left alone.
 */
package app.quotes;

import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.ev.hoo.R;
import com.ev.vision.quotes.QuotesLibraryActivity;
import com.google.android.material.tabs.TabLayout;

/**
 * 描述：切换 TAB 时更新选中状态
 */
public class QuotesTabSelectedListener implements TabLayout.OnTabSelectedListener {
    public QuotesTabSelectedListener(QuotesLibraryActivity activity) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        Log.d("vision_tag", "selected = " + tab.getPosition());
        View view = tab.getCustomView();
        if (view == null) {
            return;
        }
        // The custom view must contain both ids; otherwise the calls below throw on null.
        View tvIndicator = view.findViewById(R.id.tab_item_indicator);
        TextView intro = view.findViewById(R.id.tab_item_text);
        intro.setTextColor(Color.WHITE);
        tvIndicator.setVisibility(View.VISIBLE);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        Log.d("vision_tag", "unselected = " + tab.getPosition());
        View view = tab.getCustomView();
        if (view == null) {
            return;
        }
        View tvIndicator = view.findViewById(R.id.tab_item_indicator);
        TextView intro = view.findViewById(R.id.tab_item_text);
        intro.setTextColor(0xFFA2A2A9);
        // GONE rather than INVISIBLE, so the hidden indicator takes no space.
        tvIndicator.setVisibility(View.GONE);
    }

}
