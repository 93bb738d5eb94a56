package app.pictureselect;

import android.os.Bundle;

import app.ui.vision.ConfirmDialog;

import b.w.N;

import com.ev.vision.pictureselect.PictureNewSelectorActivity;

/**
 * Confirm dialog listener: cancel only closes the dialog, while confirm logs the event, reports
 * the cancel and closes the activity.
 */
public class DiscardDialogListener implements ConfirmDialog.ConfirmListener {
    public final ConfirmDialog dialog;
    public final int position;
    public final PictureNewSelectorActivity activity;

    public DiscardDialogListener(PictureNewSelectorActivity activity, int position, ConfirmDialog dialog) {
        this.activity =activity;
        this.position = position;
        this.dialog = dialog;
    }

    @Override
    public void onCancel() {
        dialog.dismiss();
    }

    @Override
    public void onConfirm() {
        // Logging and reporting come before finish() so that both still run against a live
        // activity.
        N.b("event_g_discard", (Bundle) null);
        PictureNewSelectorActivity.reportCancel(activity,position);
        activity.finish();
    }
}
