/*
 * Upload callback that only holds the PostHooDialog, so ProgressHandler can reach that dialog's
 * listener.
 */
package app.ui.vision;

public class PostDialogCallback implements TemplateLoadingDialog.UploadCallback {
    public final PostHooDialog dialog;

    public PostDialogCallback(PostHooDialog dialog) {
        this.dialog = dialog;
    }
}
