/*
 * Asks the user to rate the app in the store and remembers the star rating that led here. The go
 * button opens the store page and sets clicked; close, later and outside touches just dismiss. The
 * constructor attaches a RateMarketDismissListener, which reads clicked and rating through the
 * static accessors when the dialog closes, so clicked must be set before dismiss runs.
 */
package app.ui.vision;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import app.util.AppUtil;

import com.ev.hoo.R;

public class RateMarketDialog extends Dialog implements View.OnClickListener {
    /**
     * False until the go button is pressed; the dismiss listener checks it to skip the submit
     * event.
     */
    public boolean clicked;
    public Context context;
    public int rating;

    public RateMarketDialog(Context context,int rating) {
        super(context, R.style.dim_dialog);
        this.context = context;
        this.rating = rating;
        this.context=context;
        setContentView(R.layout.score_market_dialog);
        setCanceledOnTouchOutside(true);
        View goView = findViewById(R.id.score_market_go);
        View closeView = findViewById(R.id.score_market_close_icon);
        View laterView = findViewById(R.id.score_market_later_cancel);
        goView.setOnClickListener(this);
        closeView.setOnClickListener(this);
        laterView.setOnClickListener(this);
        setOnDismissListener(new RateMarketDismissListener(this));
    }

    /**
     * Read by RateMarketDismissListener when the dialog closes.
     */
    public static boolean isClicked(RateMarketDialog dialog) {
        return dialog.clicked;
    }

    public static int getRating(RateMarketDialog dialog) {
        return dialog.rating;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.score_market_close_icon:
                dismiss();
                break;
            case R.id.score_market_go:
                AppUtil.logAnalyticsEvent("event_pop_rate_gp", (Bundle) null);
                // Set before the dismiss below, because dismiss triggers the dismiss listener,
                // which checks this flag.
                this.clicked = true;
                Context context=this.context;
                // The market-scheme URI points at this app's own package, looked up at click time.
                Uri uri = Uri.parse("market://details?id="+AppUtil.getAppPackageName(context));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // Pinning the intent to the store app package keeps other handlers of the market
                // scheme from taking it.
                intent.setPackage("com.android.vending");
                // The store page opens only when AppUtil.canResolveIntent approves; the dialog
                // closes either way.
                if (AppUtil.canResolveIntent(context, intent)) {
                    context.startActivity(intent);
                }
                dismiss();
                break;
            case R.id.score_market_later_cancel:
                dismiss();
                break;
            default:
                break;
        }
    }
}
