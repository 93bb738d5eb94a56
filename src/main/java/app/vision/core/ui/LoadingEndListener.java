/*
 * Sets a LoadingProgressBar's progress width once an animator stops: onAnimationEnd applies
 * targetProgress and onAnimationCancel applies 0. Start and repeat do nothing, so the bar is
 * touched only when the animation stops.
 */
package app.vision.core.ui;

import android.animation.Animator;

import com.ev.vision.widget.LoadingProgressBar;

/**
 * Settles the loading bar's width when its progress animation stops.
 */
public class LoadingEndListener implements Animator.AnimatorListener {

    public final LoadingProgressBar progressBar;
    public final int targetProgress;

    public LoadingEndListener(LoadingProgressBar bar, int progress) {
        progressBar = bar;
        targetProgress = progress;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        LoadingProgressBar.setProgressWidth(progressBar, targetProgress);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        LoadingProgressBar.setProgressWidth(progressBar, 0);
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
