/*
 * Logs a rating submit event, carrying the dialog's rating and isClicked false, when a
 * RateMarketDialog closes without its go button having been pressed. Every way of dismissing
 * reaches it, including close, later and an outside touch.
 */
package app.ui.vision;

import android.content.DialogInterface;
import android.os.Bundle;

import app.util.AppUtil;

public class RateMarketDismissListener implements DialogInterface.OnDismissListener {
    public final RateMarketDialog dialog;

    public RateMarketDismissListener(final RateMarketDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // When go was pressed, clicked is already true by the time dismiss runs, so nothing is
        // logged here.
        if (!RateMarketDialog.isClicked(this.dialog)) {
            Bundle bundle = new Bundle();
            bundle.putInt("rate", RateMarketDialog.getRating(this.dialog));
            bundle.putBoolean("isClicked", false);
            AppUtil.logAnalyticsEvent("event_pop_rate_submit", bundle);
        }
    }
}
