package app.ui.vision;

import android.os.Message;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.ev.vision.activity.VideoConfirmActivity;

/**
 * Both failure and success send 2222 to close the progress dialog.
 */
public class OssCompletionCallback implements c.a.a.a.a.a.a_2 {

    public final TemplateLoadingDialog dialog;

    public OssCompletionCallback(TemplateLoadingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void a(c.a.a.a.a.d.b_2 playerRequest, ClientException clientExcepion, ServiceException serviceException) {
        Log.d("vision_tag", "ossCompletedCallback fail ");

        Message msg = dialog.getHandler().obtainMessage();
        msg.what = 2222;
        dialog.getHandler().sendMessage(msg);
    }

    @Override
    public void a(c.a.a.a.a.d.b_2 playerRequest, c.a.a.a.a.d.c_2 playerResult) {
        Log.d("vision_tag", "ossCompletedCallback onSuccess ");
        Message msg = dialog.getHandler().obtainMessage();
        msg.what = 2222;
        dialog.getHandler().sendMessage(msg);
        // Cleared after the message is sent, so the handler may still read the old value.
        VideoConfirmActivity.waitingForRender = false;
    }
}
