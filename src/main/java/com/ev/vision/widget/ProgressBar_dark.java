/*
 * A dark loading panel with an animated GIF, a width-based bar, a percent label and an optional
 * tips line, configured through the same styleable attributes as LoadingProgressBar. Progress only
 * moves forward through animateProgress and updateProgressWidth, which also keeps the percent text
 * in step. reset is the one path back to zero, so the panel can be reused. Small steps apply at
 * once and larger ones animate through listeners built around this view.
 */
package com.ev.vision.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import app.net.ScreenUtils;
import app.ui.vision.BarClickListener;
import app.ui.vision.NoOpClickListener;
import app.ui.vision.BarAnimatorUpdateListener;
import app.ui.vision.BarAnimatorListener;

import com.ev.hoo.R;

public class ProgressBar_dark extends FrameLayout {

    public interface OnCloseClickListener {
        void onClose();
    }

    public View progressView, closeIcon;
    public TextView titleView;
    public TextView percentView, tipsView;

    public int progress = 0, maxWidth;
    public String title;
    public boolean cancelable = true;
    public Context context;
    public ValueAnimator animator;
    public OnCloseClickListener closeClickListener;

    public void setOnCloseClickListener(OnCloseClickListener closeClickListener) {
        this.closeClickListener = closeClickListener;
    }

    public ProgressBar_dark(Context context) {
        this(context, null, 0);
    }

    public ProgressBar_dark(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressBar_dark(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Reuses the LoadingProgressBar attributes, read at the same indices: 1 is show close, 2
        // is title and 0 is cancelable.
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.LoadingProgressBar, defStyleAttr, 0);
        boolean showCloseBtn = arr.getBoolean(1, true);
        title = arr.getString(2);
        cancelable = arr.getBoolean(0, cancelable);
        this.context = context;
        // Subtracts a 50dp margin on each side. At density 3 on a 1080 px screen that is 1080 -
        // 300 = 780 px.
        maxWidth = ScreenUtils.getScreenWidth() - 2 * context.getResources().getDimensionPixelSize(R.dimen.size_50dp);
        //创建视图
        View progress = LayoutInflater.from(context).inflate(R.layout.progress_bar_dark, this);
        //绑定及初始化视图资源
        titleView = progress.findViewById(R.id.progress_bar_title);
        progressView = progress.findViewById(R.id.loading_progress);
        closeIcon = progress.findViewById(R.id.loading_close_icon);
        percentView = progress.findViewById(R.id.progress_bar_percent);
        tipsView = progress.findViewById(R.id.progress_bar_tips);
        //设置监听器
        closeIcon.setOnClickListener(new BarClickListener(this));
        ImageView loadingImg = progress.findViewById(R.id.loading_gif);
        // Glide plays the drawable resource as a GIF in the loading image.
        Glide.with(context).asGif().load(Integer.valueOf(R.drawable.loading_gif)).into(loadingImg);

        // Setting any click listener makes the root clickable, so taps on the panel are consumed
        // here instead of reaching views beneath it.
        progress.setOnClickListener(new NoOpClickListener(this));
        closeIcon.setVisibility(showCloseBtn ? VISIBLE : INVISIBLE);
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        arr.recycle();
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Same rules as LoadingProgressBar: values above 100 or not above the current progress are
     * ignored, steps of 5 or less jump, and the animation duration is 20 or 50 ms times the
     * target.
     */
    public void animateProgress(int value, boolean signal) {
        if (value > 100 || value <= this.progress) {
            return;
        }
        if (animator != null) {
            animator.end();
        }
        if (value - progress <= 5) {
            updateProgressWidth(value);
        } else {
            animator = ValueAnimator.ofInt(this.progress, value);
            animator.setDuration(signal ? value * 20 : value * 50);
            animator.addUpdateListener(new BarAnimatorUpdateListener(this));
            animator.addListener(new BarAnimatorListener(this, value));
            animator.start();
        }
    }

    /**
     * cancel() stops the animation where it is, rather than jumping to its target as end() would,
     * so the bar is not pushed forward again during the reset.
     */
    public void reset(){
        if (animator != null) {
            animator.cancel();
        }
        // This is always 0. The width is set directly because updateProgressWidth only moves
        // forward and would ignore 0.
        int pw = maxWidth * 0 / 100;
        ViewGroup.LayoutParams ps = progressView.getLayoutParams();
        ps.width = pw;
        progressView.setLayoutParams(ps);
        // Setting progress back to 0 lets the next animateProgress accept any value from 1 to 100.
        this.progress = 0;

        this.percentView.setText(0 + "%");
        // 初始化文字
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        // Clearing the reference means a later animateProgress has no old animator to end.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // Tips stay empty and hidden until setProgressTips is called.
        this.tipsView.setText("");
        this.tipsView.setVisibility(INVISIBLE);
    }

    public final void updateProgressWidth(int p) {
        if (p <= progress) {
            return;
        }
        progress = p;
        int pw = maxWidth * p / 100;
        ViewGroup.LayoutParams ps = progressView.getLayoutParams();
        ps.width = pw;
        progressView.setLayoutParams(ps);
        // The percent label follows the width, for example 37 shows as "37%".
        this.percentView.setText(p + "%");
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

    public void setProgress(int progress) {
        // Logs every requested value before the forward-only check, including ones that will be
        // ignored.
        Log.d("vision_tag", "progress bar pro = " + progress);
        animateProgress(progress, true);
    }

    /**
     * Makes the tips line visible, which reset hides again.
     */
    public void setProgressTips(int resID) {
        if (tipsView != null) {
            this.tipsView.setVisibility(VISIBLE);
            this.tipsView.setText(resID);
        }
    }

    public void hide() {
        setVisibility(GONE);
    }

    /**
     * Reads the cancelable flag set from the XML attribute.
     */
    public final static boolean isCancelable(ProgressBar_dark bar){
        return bar.cancelable;
    }

    public final static OnCloseClickListener getCloseClickListener(ProgressBar_dark bar){
        return bar.closeClickListener;
    }

    public final static void setProgressWidth(ProgressBar_dark bar, int p){
        bar.updateProgressWidth(p);
    }
}
