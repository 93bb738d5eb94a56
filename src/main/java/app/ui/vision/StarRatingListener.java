package app.ui.vision;

import com.ev.vision.widget.ScoreFiveStarView;

/**
 * Routes a star tap from the rating dialog to the follow-up dialog.
 */
public class StarRatingListener implements ScoreFiveStarView.OnStarClickListener {
    public final RateDialog dialog;

    public StarRatingListener(final RateDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onStarClick(int i) {
        // five stars lead to the store, fewer stars to the comment dialog
        if (i == 5) {
            new RateMarketDialog(RateDialog.contextOf(this.dialog), 5).show();
        } else {
            new ScoreCommentDialog(RateDialog.contextOf(this.dialog), i, "0", "0").show();
        }
        // The rating dialog closes in both branches, after the follow-up dialog is shown.
        dialog.dismiss();

    }
}
