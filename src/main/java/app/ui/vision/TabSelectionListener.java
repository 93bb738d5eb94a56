/*
 * Shows the tab_item_indicator view inside a selected tab's custom view and hides it on the tab
 * being unselected. Tabs without a custom view are skipped, and reselection does nothing.
 */
package app.ui.vision;

import android.view.View;

import com.ev.hoo.R;
import com.ev.vision.widget.BallTabLayout;
import com.google.android.material.tabs.TabLayout;

public class TabSelectionListener implements TabLayout.OnTabSelectedListener {

    /**
     * The BallTabLayout argument is not kept.
     */
    public TabSelectionListener(BallTabLayout ballTabLayout) {
        
    }
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        View customView = tab.getCustomView();
        android.util.Log.d("vision_tag", "selected = "+tab.getPosition());
        if(customView == null){
            return;
        }
        View indicator = customView.findViewById(R.id.tab_item_indicator);
        indicator.setVisibility(View.VISIBLE);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        View customView = tab.getCustomView();
        android.util.Log.d("vision_tag", "unselected = " + tab.getPosition());
        if(customView == null){
            return;
        }
        View indicator = customView.findViewById(R.id.tab_item_indicator);
        // INVISIBLE keeps the indicator's space, so the tab layout does not shift between states.
        // The custom view must contain this id.
        indicator.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        
    }
}
