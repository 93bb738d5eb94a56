/*
 * Shows an upload progress dialog, and its constructor starts uploading a file to OSS through
 * OssUploadManager. It fills an UploadConfig with the current user id, utdid and template id as x:
 * headers, a callback endpoint built from AppConstants.apiBaseUrl, and an object key prefix, then
 * initializes the shared uploader. The OSS callbacks and the ProgressHandler are each given this
 * dialog, and the getters expose the progress view and the handler to them. Construction requires
 * LoginActivity.currentUser to be non-null.
 */
package app.ui.vision;

import app.util.AppUtil;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.TextView;

import app.net.AppConstants;
import app.oss.model.UploadConfig;
import app.oss.upload.OssUploadManager;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import com.ev.hoo.R;
import com.ev.vision.user.LoginActivity;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class TemplateLoadingDialog extends Dialog {

    public TextView progressView;
    public String templateId;
    public UploadCallback callback;
    public String filePath;
    public Context context;

    /**
     * Created as a field initializer, which runs before the constructor body, so the handler gets
     * the dialog before its views are looked up.
     */
    public Handler handler = new ProgressHandler(this);
    public OSSCompletedCallback<PutObjectRequest, PutObjectResult> contributeListener;
    public OSSProgressCallback<PutObjectRequest> errorListener;

    public TemplateLoadingDialog(Context context, String templateId, String filePath, UploadCallback callback) {
        super(context, R.style.dim_dialog);
        this.templateId = templateId;
        this.filePath = filePath;
        this.callback = callback;
        this.context = context;

        setContentView(R.layout.post_hoo_loading_dialog);
        setCanceledOnTouchOutside(true);
        progressView = findViewById(R.id.progress_value);

        this.context = context;
        this.contributeListener = new OssCompletionCallback(this);
        this.errorListener = new OssProgressCallback(this);

        UploadConfig config = new UploadConfig();
        Map<String, String> params = new HashMap<>();
        params.put("x:user_id", LoginActivity.currentUser.userId);
        params.put("x:utdid", AppUtil.utdid);
        params.put("x:template_id", this.templateId);
        // Uses a fixed host when apiBaseUrl is null; otherwise the path is joined straight onto
        // the base with no separator, so the base needs a trailing slash.
        config.endpoint = AppConstants.apiBaseUrl != null ? AppConstants.apiBaseUrl + "Sun/Usercenter/template_video_contribute_callback"
                : "https://callback.example/Sun/Usercenter/template_video_contribute_callback";
        config.objectKeyPrefix = "template_video_contribute/";
        config.headers = params;
        config.clientConfig = contributeListener;
        config.stsProvider = errorListener;
        // The uploader must be initialized here, before the upload call below uses it.
        OssUploadManager.getInstance(context).initUploader(config);

        // A null or empty path skips the upload, so the dialog shows with nothing running;
        // otherwise the file's name and its full path are both passed to upload.
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            OssUploadManager.getInstance(context).uploader.upload(file.getName(), filePath);
        }
    }

    public TextView getProgressView() {
        return progressView;
    }

    public Handler getHandler() {
        return handler;
    }

    public interface UploadCallback {}
}
