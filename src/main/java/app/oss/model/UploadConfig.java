/*
 * Plain holder of settings for OssUploadManager.initUploader, which passes its callbacks,
 * endpoint, headers and key prefix to the OssUploader constructor.
 */
package app.oss.model;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.util.Map;

public class UploadConfig {
    public String objectKeyPrefix;
    public OSSProgressCallback<PutObjectRequest> stsProvider;
    public OSSCompletedCallback<PutObjectRequest, PutObjectResult> clientConfig;
    public String endpoint;
    public Map<String, String> headers;
}
