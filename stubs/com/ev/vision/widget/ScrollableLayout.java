// Replacement for the collapsing-header layout of cpoopc's ScrollableLayout library (not served):
// a vertical LinearLayout whose first child (the header) scrolls away before the content below it.
// A vertical drag first moves the header (up until it is gone; down only once the current page,
// given to getHelper(), is at its top); otherwise the children get the touch. The layout is measured
// a header's height taller than its space, so the last child fills the view once the header is gone:
// give that child layout_height="0dp" with layout_weight="1".
package com.ev.vision.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import app.ui.vision.FragmentCallbacks;

public class ScrollableLayout extends LinearLayout {

    public interface OnScrollListener {
        /** currentY: how far the header has scrolled away, 0..maxY (the header's height). */
        default void onScroll(int currentY, int maxY) {
        }
    }

    private final FragmentCallbacks helper = new FragmentCallbacks();
    private final int touchSlop;
    private OnScrollListener onScrollListener;
    private int maxY;
    private float downX, downY, lastY;
    private boolean dragging;

    public ScrollableLayout(Context context) {
        this(context, null);
    }

    public ScrollableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public FragmentCallbacks getHelper() {
        return helper;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        onScrollListener = listener;
    }

    /** The header is fully shown and the current page is scrolled to its top. */
    public boolean isAtTop() {
        return getScrollY() == 0 && helper.isAtTop();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        View header = getChildAt(0);
        if (header != null) {
            maxY = header.getMeasuredHeight();
            super.onMeasure(widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec) + maxY, MeasureSpec.EXACTLY));
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        y = Math.max(0, Math.min(y, maxY));
        super.scrollTo(0, y);
        if (onScrollListener != null) {
            onScrollListener.onScroll(y, maxY);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = lastY = y;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dragged = Math.abs(downY - y);
                if (!dragging && (dragged < touchSlop || Math.abs(ev.getX() - downX) > dragged)) {
                    break;
                }
                int dy = (int) (lastY - y);
                lastY = y;
                int scrollY = getScrollY();
                if (dragging || (dy > 0 && scrollY < maxY) || (dy < 0 && scrollY > 0 && helper.isAtTop())) {
                    if (!dragging) {
                        dragging = true;
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                    scrollTo(0, scrollY + dy);
                    return true;
                }
                break;
            default:
                // Release leaves the header where the finger stopped, with no fling, unlike the
                // library's layout, which flings it with the finger's velocity.
                if (dragging) {
                    dragging = false;
                    return true;
                }
        }
        return super.dispatchTouchEvent(ev);
    }
}
