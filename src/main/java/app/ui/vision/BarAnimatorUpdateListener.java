/*
 * Forwards each frame of a ValueAnimator to ProgressBar_dark.setProgressWidth, so the bar's width
 * follows the animated value.
 */
package app.ui.vision;

import android.animation.ValueAnimator;

import com.ev.vision.widget.ProgressBar_dark;

public class BarAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    public final ProgressBar_dark progressBar;

    public BarAnimatorUpdateListener(ProgressBar_dark bar) {
        progressBar = bar;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The cast requires an animator that produces Integer values, such as one built with
        // ValueAnimator.ofInt; float values would throw ClassCastException here.
        Integer animatedValue = (Integer) animation.getAnimatedValue();
        ProgressBar_dark.setProgressWidth(progressBar, animatedValue.intValue());
    }
}
