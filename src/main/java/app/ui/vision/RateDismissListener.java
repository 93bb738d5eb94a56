/*
 * Logs an analytics event when ScoreCommentDialog is dismissed without a submit. The submit path
 * sets the dialog's submitted flag before it dismisses, so this listener logs only plain closes.
 * It logs only while the rating header is visible, and it records the score with isClicked false.
 */
package app.ui.vision;

import app.util.AppUtil;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;


public class RateDismissListener implements DialogInterface.OnDismissListener {

    /**
     * The dialog whose state is read on dismiss; the DialogInterface argument to onDismiss is not
     * used.
     */
    public final ScoreCommentDialog dialog;

    public RateDismissListener(ScoreCommentDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (!ScoreCommentDialog.isSubmitted(this.dialog)
                && ScoreCommentDialog.getHeaderLayout(this.dialog).getVisibility() == View.VISIBLE) {
            Bundle bundle = new Bundle();
            bundle.putInt("rate", ScoreCommentDialog.getScore(this.dialog));
            bundle.putBoolean("isClicked", false);
            AppUtil.logAnalyticsEvent("event_pop_rate_submit", bundle);
        }
    }
}
