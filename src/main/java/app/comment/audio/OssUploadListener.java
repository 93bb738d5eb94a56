package app.comment.audio;

import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;

/**
 * Upload callbacks only log success or failure; they never pass the result on.
 */
public final class OssUploadListener implements c.a.a.a.a.a.a_2 {

    @Override
    public void a(c.a.a.a.a.d.b_2 request, c.a.a.a.a.d.c_2 result) {
        Log.d("vision_tag", "oss success ---");
    }

    @Override
    public void a(c.a.a.a.a.d.b_2 request, ClientException clientException, ServiceException serviceException) {
        Log.d("vision_tag", "oss fail ---");
    }
}
