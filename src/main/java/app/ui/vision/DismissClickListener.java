/*
 * Click handler that dismisses the FeedGuidePopup it was built with.
 */
package app.ui.vision;

import android.view.View;

public class DismissClickListener implements View.OnClickListener {
    public final FeedGuidePopup popup;

    public DismissClickListener(FeedGuidePopup popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(View v) {
        popup.dismiss();
    }
}
