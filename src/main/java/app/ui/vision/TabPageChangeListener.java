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
        Log.d(BallTabScrollView.TAG, "position = " + position + " offset = " + positionOffset + " pxoff = " + positionOffsetPixels);
        view.setPositionOffset(positionOffset);


        // True when the pager has moved past the selected index. For example, selected 2 at
        // position 2 with offset 0.3 gives 2.3 > 2.
        view.setTransformEnabled(position + positionOffset - view.getSelectedIndex() > 0.0f);
        view.setTargetIndex(view.isTransformEnabled() ? view.getSelectedIndex() +1: view.getSelectedIndex()-1);
        // Moving back, the offset is flipped so it also runs from 0 toward 1 in that direction.
        if (!view.isTransformEnabled()) view.setPositionOffset(1.0f - view.getPositionOffset());

        // At rest, both indices settle on the current page.
        if (positionOffset == 0.0f) {
            view.setSelectedIndex(position);
            view.setTargetIndex(position);
        }

        // Once past the target, selection advances a page so the next pair animates.
        if (view.isTransformEnabled() && position + positionOffset > view.getTargetIndex()) {
            view.setSelectedIndex(position);
            view.setTargetIndex(position + 1);
        } else if (!view.isTransformEnabled() && position + positionOffset < view.getTargetIndex()) {
            view.setSelectedIndex(position);
            view.setTargetIndex(position - 1);
        }
    }

    @Override
    public final void b(int position) {
        view.selectedTab=position;
        view.updateTabColors();
        view.scrollToChild(position);

    }

    @Override
    public final void a(int state) {
        if(state==0){
            Log.d("vision_tag", "onPageScrollStateChanged idle");
        }
        Log.d(BallTabScrollView.TAG," page state = "+state);
    }
}
