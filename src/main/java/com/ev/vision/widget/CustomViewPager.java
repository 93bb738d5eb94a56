/*
 * Paging by swipe can be turned on or off through canScroll; while it is off, both touch hooks
 * return false and swipes are ignored, but setCurrentItem still changes pages from code.
 */
package com.ev.vision.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.ev.hoo.R;


public class CustomViewPager extends ViewPager {

    public boolean canScroll = false;

    public CustomViewPager(Context context) {
        this(context, null);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.CustomViewPager);
        // Attribute index 0 defaults to false, so touch paging stays off unless the XML turns it
        // on.
        canScroll = arr.getBoolean(0, false);
        arr.recycle();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Thanks to the short-circuit, super is never called while paging is disabled, so the
        // pager never starts tracking a drag.
        return canScroll && super.onInterceptTouchEvent(ev);

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return canScroll && super.onTouchEvent(ev);
    }

    public void setCanScroll(boolean scroll) {
        canScroll = scroll;
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item);
    }
}
