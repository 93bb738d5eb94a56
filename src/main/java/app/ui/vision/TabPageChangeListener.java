/*
 * Feeds ViewPager scroll events into a BallTabScrollView. On every scroll callback, onPageScrolled
 * writes the view's selectedIndex, targetIndex, positionOffset and transformEnabled fields and
 * redraws it. onPageSelected records the selected tab, recolors the tabs and scrolls the strip to
 * the new page.
 */
package app.ui.vision;

import android.util.Log;

import androidx.viewpager.widget.ViewPager;

public class TabPageChangeListener implements ViewPager.OnPageChangeListener{
    public final BallTabScrollView view;

    public TabPageChangeListener(BallTabScrollView view){
        this.view=view;
    }
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (positionOffset > 0.05f && positionOffset < .95f){
        } else{

        }
        view.invalidate();
        Log.d(BallTabScrollView.tag, "position = " + position + " offset = " + positionOffset + " pxoff = " + positionOffsetPixels);
        view.positionOffset = positionOffset;


        // True when the pager has moved past the selected page toward the next one. Example: with
        // selectedIndex 2, position 2 and offset 0.4 give 2.4 > 2, so the target is 3 and the
        // offset stays 0.4. Position 1 and offset 0.7 give 1.7 < 2, so the target is 1 and the
        // offset flips to 0.3.
        view.transformEnabled = position + positionOffset - view.selectedIndex > 0.0f;
        view.targetIndex = view.transformEnabled ? view.selectedIndex +1: view.selectedIndex-1;
        if (!view.transformEnabled) view.positionOffset = 1.0f - view.positionOffset;

        // A zero offset means the pager rests exactly on a page, so both indices settle on it.
        if (positionOffset == 0.0f) {
            view.selectedIndex = position;
            view.targetIndex = position;
        }

        // If the swipe runs past the target, the pair moves on. Example: selectedIndex 2, target
        // 3, position 3 and offset 0.2 give 3.2 > 3, so they become 3 and 4. The backward branch
        // mirrors this.
        if (view.transformEnabled && position + positionOffset > view.targetIndex) {
            view.selectedIndex = position;
            view.targetIndex = position + 1;
        } else if (!view.transformEnabled && position + positionOffset < view.targetIndex) {
            view.selectedIndex = position;
            view.targetIndex = position - 1;
        }
    }

    @Override
    public final void onPageSelected(int position) {
        view.selectedTab=position;
        view.updateTabColors();
        BallTabScrollView.scrollToChild(view, position);

    }

    @Override
    public final void onPageScrollStateChanged(int state) {
        // 0 is ViewPager.SCROLL_STATE_IDLE.
        if(state==0){
            Log.d("vision_tag", "onPageScrollStateChanged idle");
        }
        Log.d(BallTabScrollView.tag," page state = "+state);
    }
}
