/*
 * Confirm-dialog callbacks for either selector screen. Cancel only dismisses the dialog; confirm
 * logs a discard event, sends a cancel event for the stored position and finishes whichever
 * activity this listener was built for.
 */
package app.pictureselect;

import android.os.Bundle;

import app.ui.vision.ConfirmDialog;

import app.util.AppUtil;

import com.ev.vision.picture_dark.PictureSelectorActivity_dark;
import com.ev.vision.pictureselect.PictureNewSelectorActivity;

public class DiscardDialogListener implements ConfirmDialog.ConfirmListener {
    public final ConfirmDialog dialog;
    public final int position;
    public final PictureNewSelectorActivity activity;
    /**
     * Set only by the second constructor; a non-null value selects the dark branch in onConfirm.
     */
    public PictureSelectorActivity_dark darkActivity;

    public DiscardDialogListener(PictureNewSelectorActivity activity, int position, ConfirmDialog dialog) {
        this.activity =activity;
        this.position = position;
        this.dialog = dialog;
    }

    public DiscardDialogListener(PictureSelectorActivity_dark activity, int position, ConfirmDialog dialog) {
        // Delegates with a null light activity, so this path leaves activity null.
        this((PictureNewSelectorActivity) null, position, dialog);
        this.darkActivity = activity;
    }

    @Override
    public void onCancel() {
        dialog.dismiss();
    }

    @Override
    public void onConfirm() {
        AppUtil.logAnalyticsEvent("event_g_discard", (Bundle) null);
        // The dark branch returns early, so the light activity, which is null in this case, is
        // never touched.
        if (darkActivity != null) {
            darkActivity.sendCancelEvent(position);
            darkActivity.finish();
            return;
        }
        PictureNewSelectorActivity.dispatchCancelEvent(activity,position);
        activity.finish();
    }
}
