/*
 * Sets a ProgressBar_dark's progress width when its animation stops: to the stored target when it
 * ends, or to zero when it is cancelled. Start and repeat events are ignored.
 */
package app.ui.vision;

import android.animation.Animator;

import com.ev.vision.widget.ProgressBar_dark;

public class BarAnimatorListener implements Animator.AnimatorListener {

    public final ProgressBar_dark progressBar;
    /**
     * Width applied in onAnimationEnd.
     */
    public final int targetProgress;

    public BarAnimatorListener(ProgressBar_dark bar, int progress) {
        progressBar = bar;
        targetProgress = progress;
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        ProgressBar_dark.setProgressWidth(progressBar, targetProgress);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        ProgressBar_dark.setProgressWidth(progressBar, 0);
    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
