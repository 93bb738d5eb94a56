/*
 * Shows a rating prompt with a five-star widget and a close icon, and logs an analytics event as
 * soon as it is built. Star taps go to StarRatingListener, which reads this dialog's context
 * through contextOf, opens the follow-up dialog and then dismisses this one. The close icon logs
 * its own event and dismisses.
 */
package app.ui.vision;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import app.util.AppUtil;

import com.ev.hoo.R;
import com.ev.vision.widget.ScoreFiveStarView;

public class RateDialog extends Dialog implements View.OnClickListener {
    public Context context;

    public RateDialog(Context context) {
        super(context, R.style.dim_dialog);
        this.context = context;
        setContentView(R.layout.score_guide_dialog);
        setCanceledOnTouchOutside(true);
        findViewById(R.id.score_guide_close_icon).setOnClickListener(this);
        ((ScoreFiveStarView) findViewById(R.id.score_guide_star_five)).setOnStarClickListener(new StarRatingListener(this));
        AppUtil.logAnalyticsEvent("event_pop_rate_trigger", (Bundle) null);
    }

    /**
     * Static accessor that StarRatingListener uses to launch follow-up dialogs on the same
     * context.
     */
    public static Context contextOf(RateDialog dialog) {
        return dialog.context;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.score_guide_close_icon) {
            AppUtil.logAnalyticsEvent("event_pop_rate_close", (Bundle) null);
            dismiss();
        }
    }
}
