/*
 * Shows loading progress as the width of an inner bar, growing from 0 to maxWidth as progress runs
 * from 0 to 100, with an optional title and close icon. Progress only moves forward:
 * animateProgress and updateProgressWidth both ignore values that are not above the current one.
 * Small steps are applied at once, and larger ones are animated by a ValueAnimator carrying
 * listeners built around this view. The static accessors hand the cancel flag, the close listener
 * and the width update to code outside the view.
 */
package com.ev.vision.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.net.ScreenUtils;
import app.ui.vision.LoadingClickListener;
import app.ui.vision.LoadingAnimatorListener;
import app.vision.core.ui.LoadingEndListener;

import com.ev.hoo.R;

/**
 * 进度条，有点像大家平时用的进度条
 */
public class LoadingProgressBar extends FrameLayout {

    public interface OnCloseClickListener {
        void onClose();
    }

    public View progressView, closeIcon;
    public TextView titleView;

    /**
     * progress is a percentage from 0 to 100, and maxWidth is the bar width in pixels at 100.
     */
    public int progress = 0, maxWidth;
    public String title;
    public boolean cancelable = true;
    public Context context;
    public ValueAnimator animator;
    public OnCloseClickListener closeClickListener;

    public void setOnCloseClickListener(OnCloseClickListener closeClickListener) {
        this.closeClickListener = closeClickListener;
    }

    public LoadingProgressBar(Context context) {
        this(context, null, 0);
    }

    public LoadingProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.LoadingProgressBar, defStyleAttr, 0);
        // Attribute indices: 1 controls whether the close icon shows (default true), 2 is the
        // title, and 0 is the cancelable flag, which defaults to the field's initial value of
        // true.
        boolean showCloseBtn = arr.getBoolean(1, true);
        title = arr.getString(2);
        cancelable = arr.getBoolean(0, cancelable);
        this.context = context;
        // Subtracts two 20dp and two 40dp sizes from the screen width. At density 3 on a 1080 px
        // screen that is 1080 - 120 - 240 = 720 px.
        maxWidth = ScreenUtils.getScreenWidth() - 2 * context.getResources().getDimensionPixelSize(R.dimen.size_20dp) -
                2 * context.getResources().getDimensionPixelSize(R.dimen.size_40dp);
        //创建视图
        View progress = LayoutInflater.from(context).inflate(R.layout.loading_progress_bar, this);
        //绑定及初始化视图资源
        titleView = progress.findViewById(R.id.progress_bar_title);
        progressView = progress.findViewById(R.id.loading_progress);
        closeIcon = progress.findViewById(R.id.loading_close_icon);
        //设置监听器
        closeIcon.setOnClickListener(new LoadingClickListener(this));
        // INVISIBLE hides the icon but keeps its space, so the layout does not shift.
        closeIcon.setVisibility(showCloseBtn?VISIBLE:INVISIBLE);
        if(!TextUtils.isEmpty(title)){
            titleView.setText(title);
        }

        arr.recycle();
    }

    /**
     * Values above 100 or not above the current progress are ignored. Steps of 5 or less jump
     * straight to the target. Otherwise an animator runs from the current progress to the target,
     * and its duration scales with the target rather than the step: a target of 60 takes 1200 ms
     * when signal is true and 3000 ms when it is false.
     */
    public void animateProgress(int value, boolean signal){
        if(value>100||value<=this.progress){
            return;
        }
        if(animator!=null){
            // end() finishes the previous animation at its target instead of leaving two animators
            // running at once.
            animator.end();
        }
        if(value-progress<=5){
            updateProgressWidth(value);
        }else{
            animator = ValueAnimator.ofInt(this.progress, value);
            animator.setDuration(signal? value *20: value *50);
            animator.addUpdateListener(new LoadingAnimatorListener(this));
            animator.addListener(new LoadingEndListener(this, value));
            animator.start();
        }
    }

    public final void updateProgressWidth(int p){
        if(p<=progress){
            return;
        }
        progress = p;
        // The multiply comes before the divide to keep integer precision: with maxWidth 720 and p
        // 37, 26640 / 100 gives 266 px.
        int pw = maxWidth*p/100;
        ViewGroup.LayoutParams ps = progressView.getLayoutParams();
        ps.width = pw;
        progressView.setLayoutParams(ps);
    }


    public void setProgressTitle(int progressTitle) {
        this.titleView.setText(progressTitle);
    }

    public void setTitle(int title) {
        titleView.setText(title);
    }

    public void setShowCloseIcon(boolean show) {
        this.closeIcon.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Always uses the faster 20 ms-per-point duration.
     */
    public void setProgress(int progress) {
        animateProgress(progress, true);
    }

    /**
     * GONE takes the bar out of the layout but leaves progress as it is, so a later call continues
     * from the old value.
     */
    public void hide(){
        setVisibility(GONE);
    }

    /**
     * Reads the cancelable flag set from the XML attribute.
     */
    public static boolean isCancelable(LoadingProgressBar bar){
        return bar.cancelable;
    }

    public static OnCloseClickListener getCloseClickListener(LoadingProgressBar bar){
        return bar.closeClickListener;
    }

    public static void setProgressWidth(LoadingProgressBar bar, int p){
        bar.updateProgressWidth(p);
    }

}
