/*
 * Receives ViewPager page events but ignores every one of them. The activity passed to the
 * constructor is not kept.
 */
package app.quotes;

import androidx.viewpager.widget.ViewPager;

import com.ev.vision.quotes.QuotesLibraryActivity;

public class QuotesPageChangeListener implements ViewPager.OnPageChangeListener {
    public QuotesPageChangeListener(QuotesLibraryActivity activity) {
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
