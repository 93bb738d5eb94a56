/*
 * Moves the activity's top view up by the status bar height by lowering its top margin.
 */
package app.quotes;

import android.widget.LinearLayout;

import app.net.StatusBarUtils;

import com.ev.vision.quotes.QuotesLibraryActivity;

/**
 * 描述：顶部视图上移状态栏的高度
 */
public class QuotesTopMarginRunnable implements Runnable {

    public final QuotesLibraryActivity activity;

    public QuotesTopMarginRunnable(QuotesLibraryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The top view must sit in a LinearLayout for this cast to hold. Each run subtracts again,
        // so two runs shift it twice.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) QuotesLibraryActivity.getTopView(activity).getLayoutParams();
        int top = lp.topMargin;
        lp.topMargin = top - StatusBarUtils.getStatusBarHeight(activity);
        QuotesLibraryActivity.getTopView(activity).setLayoutParams(lp);
    }
}
