/*
 * A progress hook for OSS put requests that only logs the bytes sent so far and the total, and
 * changes no UI or state.
 */
package app.comment.audio;

import android.util.Log;

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;

public final class OssProgressListener implements OSSProgressCallback<PutObjectRequest> {

    @Override
    public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
        Log.d("vision_tag", new StringBuilder("oss progress ")
                .append(currentSize)
                .append(" total ")
                .append(totalSize)
                .toString());
    }
}
