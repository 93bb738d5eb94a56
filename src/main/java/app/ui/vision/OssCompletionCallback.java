/*
 * Upload completion callback that sends the same code 2222 to the TemplateLoadingDialog's handler
 * on both success and failure. The two outcomes differ only in
 * VideoConfirmActivity.waitingForRender, which only onSuccess clears.
 */
package app.ui.vision;

import android.os.Message;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.ev.vision.activity.VideoConfirmActivity;

public class OssCompletionCallback implements OSSCompletedCallback<PutObjectRequest, PutObjectResult> {

    public final TemplateLoadingDialog dialog;

    public OssCompletionCallback(TemplateLoadingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onFailure(PutObjectRequest playerRequest, ClientException clientExcepion, ServiceException serviceException) {
        Log.d("vision_tag", "ossCompletedCallback fail ");

        // Failure leaves waitingForRender unchanged, so a receiver that checks it still sees the
        // upload as pending.
        Message msg = dialog.getHandler().obtainMessage();
        msg.what = 2222;
        dialog.getHandler().sendMessage(msg);
    }

    @Override
    public void onSuccess(PutObjectRequest playerRequest, PutObjectResult playerResult) {
        Log.d("vision_tag", "ossCompletedCallback onSuccess ");
        // Cleared before the message is sent, so the handler reads the success.
        VideoConfirmActivity.waitingForRender = false;
        Message msg = dialog.getHandler().obtainMessage();
        msg.what = 2222;
        dialog.getHandler().sendMessage(msg);
    }
}
