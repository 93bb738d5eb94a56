/*
 * When run, passes a fixed star value to a ScoreFiveStarView's star click listener, and does
 * nothing if no listener is set.
 */
package app.ui.vision;

import com.ev.vision.widget.ScoreFiveStarView;

public class RatingNotifyRunnable implements Runnable {

    public final ScoreFiveStarView scoreView;
    /**
     * Star value passed unchanged to onStarClick.
     */
    public final int value;

    public RatingNotifyRunnable(ScoreFiveStarView scoreView, int value) {
        this.scoreView = scoreView;
        this.value = value;
    }

    @Override
    public void run() {
        if (ScoreFiveStarView.getStarClickListener(scoreView) != null) {
            ScoreFiveStarView.OnStarClickListener clickListener = ScoreFiveStarView.getStarClickListener(scoreView);
            clickListener.onStarClick(this.value);
        }
    }
}
