/*
 * Uploads files to one bucket with fixed progress and completion callbacks. Each upload call puts
 * the local file under objectPrefix plus the object name and starts an asynchronous put, whose
 * result arrives on completedCallback. When callbackUrl is set, the request also asks the storage
 * service to send the server a body built from the bucket, the object and each callback variable.
 */
package app.oss.uploader;

import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.util.HashMap;
import java.util.Map;

/**
 * Uploads a local file to the bucket under the prefix, asking the storage service to call the
 * server back with the x: variables.
 */
public class OssUploader {
    public final OSS oss;
    public final String bucket;
    public final OSSProgressCallback<PutObjectRequest> progressCallback;
    public final OSSCompletedCallback<PutObjectRequest, PutObjectResult> completedCallback;
    public final String callbackUrl;
    public final Map<String, String> callbackVars;
    /**
     * Prepended as it is, so it must carry its own trailing separator if one is wanted.
     */
    public final String objectPrefix;

    public OssUploader(OSS oss, String bucket, OSSProgressCallback<PutObjectRequest> progressCallback,
                       OSSCompletedCallback<PutObjectRequest, PutObjectResult> completedCallback,
                       String callbackUrl, Map<String, String> callbackVars, String objectPrefix) {
        this.oss = oss;
        this.bucket = bucket;
        this.progressCallback = progressCallback;
        this.completedCallback = completedCallback;
        this.callbackUrl = callbackUrl;
        this.callbackVars = callbackVars;
        this.objectPrefix = objectPrefix;
    }

    public void upload(String objectName, String localPath) {
        PutObjectRequest request = new PutObjectRequest(bucket, objectPrefix + objectName, localPath);
        request.setProgressCallback(progressCallback);
        if (callbackUrl != null) {
            // The storage service fills the ${...} placeholders; callbackVars {"x:uid":"7"} gives
            // "bucket=${bucket}&object=${object}&x:uid=${x:uid}".
            StringBuilder body = new StringBuilder("bucket=${bucket}&object=${object}");
            if (callbackVars != null) {
                for (String key : callbackVars.keySet()) {
                    body.append('&').append(key).append("=${").append(key).append('}');
                }
                // The values go with the request so that the placeholders named in the body can be
                // replaced.
                request.setCallbackVars(callbackVars);
            }
            Map<String, String> param = new HashMap<>();
            param.put("callbackUrl", callbackUrl);
            param.put("callbackBody", body.toString());
            request.setCallbackParam(param);
        }
        // Returns at once; success or failure is reported only through completedCallback.
        oss.asyncPutObject(request, completedCallback);
    }
}
