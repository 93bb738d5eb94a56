// Replacement for com.jcodecraeer:xrecyclerview's LoadingMoreFooter (library not served; the code's
// com.loading.footer.FooterView is this class). Child 0 is a SimpleViewSwitcher holding an
// AVLoadingIndicatorView, child 1 the hint TextView.
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jcodecraeer.xrecyclerview.progressindicator.AVLoadingIndicatorView;

public class LoadingMoreFooter extends LinearLayout {

    public static final int STATE_LOADING = 0;
    public static final int STATE_COMPLETE = 1;
    public static final int STATE_NOMORE = 2;

    private final SimpleViewSwitcher switcher;
    private TextView hintView;
    private String loadingHint = "Loading...";
    private String noMoreHint = "No more";

    public LoadingMoreFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        setPadding(0, pad, 0, pad);
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        switcher = new SimpleViewSwitcher(context);
        switcher.addView(new AVLoadingIndicatorView(context));
        addView(switcher);
        hintView = new TextView(context);
        addView(hintView);
        setState(STATE_COMPLETE);
    }

    public void setLoadingHint(String hint) {
        loadingHint = hint;
        setState(state);
    }

    public void setNoMoreHint(String hint) {
        noMoreHint = hint;
        setState(state);
    }

    /** Puts the given view in place of the hint TextView (child 1). */
    public void setHintTextView(TextView view) {
        int index = indexOfChild(hintView);
        removeView(hintView);
        hintView = view;
        addView(view, index);
        setState(state);
    }

    /** Adds a view after the hint. */
    public void addFootView(View view) {
        addView(view);
    }

    private int state;

    public void setState(int state) {
        this.state = state;
        switcher.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
        hintView.setText(state == STATE_NOMORE ? noMoreHint : loadingHint);
        setVisibility(state == STATE_COMPLETE ? View.GONE : View.VISIBLE);
    }
}
