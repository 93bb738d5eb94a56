/*
 * Turns upload progress into a percentage string and posts it to the dialog's handler as message
 * 1111.
 */
package app.ui.vision;

import android.os.Message;
import android.util.Log;

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;

public class OssProgressCallback implements OSSProgressCallback<PutObjectRequest> {

    public final TemplateLoadingDialog dialog;

    public OssProgressCallback(TemplateLoadingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onProgress(PutObjectRequest userParam, long h, long countdown) {
        // Integer percent minus one. For example, h 50 and countdown 200 give 25 and the text 24%.
        // A countdown of 0 throws ArithmeticException.
        long process = 100 * h / countdown;

        String content = (process - 1) + "%";
        Log.d("vision_tag", "ossProgressCallback h = " + h + "====" + countdown + "===" + content);
        Message msg = dialog.getHandler().obtainMessage();
        msg.what = 1111;
        msg.obj = content;
        dialog.getHandler().sendMessage(msg);
    }
}
