/*
 * Passes each animation frame's value to LoadingProgressBar.setProgressWidth for the bar given at
 * construction.
 */
package app.ui.vision;

import android.animation.ValueAnimator;

import com.ev.vision.widget.LoadingProgressBar;

public class LoadingAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final LoadingProgressBar progressBar;

    public LoadingAnimatorListener(LoadingProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator must produce Integer values, such as from ValueAnimator.ofInt. Other types
        // fail this cast.
        int animatedValue = (int) animation.getAnimatedValue();
        LoadingProgressBar.setProgressWidth(progressBar, animatedValue);
    }
}
