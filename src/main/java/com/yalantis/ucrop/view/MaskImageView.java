/*
 * Image view that gives press feedback by changing its own alpha in response to touch actions the
 * caller passes in.
 */
package com.yalantis.ucrop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

public class MaskImageView extends AppCompatImageView {

    public Context mContext;

    public MaskImageView(Context context) {
        super(context, null, 0);
        mContext = context;
    }

    public MaskImageView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        mContext = context;
    }


    public MaskImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    /**
     * ACTION_DOWN dims the view to 70% opacity, and ACTION_UP or ACTION_CANCEL restores full
     * opacity. Moves and all other actions keep the current alpha, so a dimmed view stays dimmed
     * until an up or cancel arrives.
     */
    public void setEventAction(int action) {
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                setAlpha(0.7f);
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                setAlpha(1.0f);
                break;
        }

    }
}
