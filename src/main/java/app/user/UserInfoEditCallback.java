/*
 * Confirm-dialog listener for the user info edit screen. Confirming finishes the activity it was
 * built with, while cancelling only dismisses the dialog and leaves the activity open.
 */
package app.user;

import androidx.annotation.NonNull;

import app.ui.vision.ConfirmDialog;

import com.ev.vision.user.UserInfoEditActivity;

public class UserInfoEditCallback implements ConfirmDialog.ConfirmListener {
    public final ConfirmDialog dialog;
    public final UserInfoEditActivity activity;

    public UserInfoEditCallback(@NonNull UserInfoEditActivity activity, @NonNull ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onConfirm() {
        activity.finish();
    }

    @Override
    public void onCancel() {
        dialog.dismiss();
    }
}
