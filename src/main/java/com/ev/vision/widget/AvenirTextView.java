/*
 * Applies one of three font weights to a text view: the three-argument constructor, which both
 * shorter constructors delegate to, picks a weight from two boolean XML attributes and loads it by
 * name, and setTypeFace lets code switch to any other named font later.
 */
package com.ev.vision.widget;

import app.util.AppUtil;

import com.ev.hoo.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;


/**
 * 三个字体粗细的控件
 */
public class AvenirTextView extends AppCompatTextView {
    public AvenirTextView(Context context) {
        this(context, null, 0);
    }

    public AvenirTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 按名称设置字体，找不到时保持原字体
     *
     * @param typeFace 字体名称，比如：avenir_medium
     */
    public void setTypeFace(String typeFace) {
        // A null result, meaning no font was found for the name, leaves the current typeface
        // untouched instead of clearing it.
        Typeface typeface = AppUtil.loadTypeface(typeFace);
        if (typeface != null) {
            setTypeface(typeface);
        }
    }

    public AvenirTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        //加载字体样式自定义属性
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AvenirTextView, defStyleAttr, 0);
        // Roman is tested before medium, so it wins when both flags are true; with neither flag
        // set the view falls back to the black weight.
        boolean isRoman = typedArray.getBoolean(1, false);
        boolean isMedium = typedArray.getBoolean(0, false);

        Typeface typeface;
        if (isRoman) {
            typeface = AppUtil.loadTypeface("avenir_roman");
        } else if (isMedium) {
            typeface = AppUtil.loadTypeface("avenir_medium");
        } else {
            typeface = AppUtil.loadTypeface("avenir_black");
        }

        // If the chosen font cannot be loaded, the theme's typeface stays in effect.
        if (typeface != null) {
            setTypeface(typeface);
        }
    }

}
