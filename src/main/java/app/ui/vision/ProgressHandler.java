/*
 * Applies upload messages to a TemplateLoadingDialog. Code 1111 shows the progress text in
 * msg.obj, and code 2222 finishes the upload and dismisses the dialog.
 */
package app.ui.vision;

import app.util.AppUtil;

import android.os.Handler;
import android.os.Message;


import app.base.PostViewToggler;

import com.ev.vision.activity.VideoConfirmActivity;

public class ProgressHandler extends Handler {

    public final TemplateLoadingDialog dialog;

    public ProgressHandler(TemplateLoadingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1111: {
                if (dialog.getProgressView() != null) {
                    dialog.getProgressView().setText((String) msg.obj);
                }
                break;
            }
            case 2222:{
                // The callback must be a PostDialogCallback and its dialog's listener a
                // PostViewToggler, or these casts throw ClassCastException.
                if(dialog.callback != null){
                    PostHooDialog.PostHooDialogListener listener =
                            ((PostDialogCallback)dialog.callback).dialog.listener;
                    if(listener != null){
                        ((PostViewToggler)listener).togglePostView();
                    }
                }
                // The outcome is picked by the flag a successful upload clears. Cleared shows 100%
                // and a success toast; still set shows a failure toast.
                if(!VideoConfirmActivity.waitingForRender) {
                    dialog.getProgressView().setText("100%");
                    AppUtil.showToast("We have received your application", 0);
                }else{
                    AppUtil.showToast("Post Fail,Please try again.", 0);
                }
                dialog.dismiss();
                break;
            }
            default:
                break;
        }
    }
}
