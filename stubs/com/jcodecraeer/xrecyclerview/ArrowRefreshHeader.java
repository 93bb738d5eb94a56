// Replacement for com.jcodecraeer:xrecyclerview's ArrowRefreshHeader (library not served): the
// pull-to-refresh header at adapter position 0 of XRecyclerView. Its height follows the pull; let go
// past the threshold, it stays open with a spinner until refreshComplete().
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Unlike the library's header, it shows only a spinner, with no arrow or status text, and its
 * height jumps to each target at once instead of animating; the pull threshold is a fixed 60dp.
 */
public class ArrowRefreshHeader extends LinearLayout {

    static final int STATE_NORMAL = 0;
    static final int STATE_RELEASE_TO_REFRESH = 1;
    static final int STATE_REFRESHING = 2;

    private final ProgressBar progressBar;
    private final int threshold;
    int state = STATE_NORMAL;

    public ArrowRefreshHeader(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        addView(progressBar);
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
    }

    public void setProgressBarColor(int color) {
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(color));
    }

    int getVisibleHeight() {
        return getLayoutParams().height;
    }

    void setVisibleHeight(int height) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.height = Math.max(0, height);
        setLayoutParams(lp);
    }

    void onMove(float delta) {
        if (getVisibleHeight() > 0 || delta > 0) {
            setVisibleHeight(getVisibleHeight() + (int) delta);
            if (state < STATE_REFRESHING) {
                state = getVisibleHeight() > threshold ? STATE_RELEASE_TO_REFRESH : STATE_NORMAL;
            }
        }
    }

    /** On release: true when a refresh starts now. */
    boolean releaseAction() {
        boolean start = state == STATE_RELEASE_TO_REFRESH;
        if (start) {
            state = STATE_REFRESHING;
        }
        setVisibleHeight(state == STATE_REFRESHING ? threshold : 0);
        return start;
    }

    void refreshComplete() {
        state = STATE_NORMAL;
        setVisibleHeight(0);
    }
}
