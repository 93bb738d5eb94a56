/*
 * Process-wide holder that builds the OSS client and the OssUploader used for uploads. getInstance
 * creates the single instance lazily under the class lock. initUploader must be called with an
 * UploadConfig before uploader is used. The STS credentials URL and the client endpoint both come
 * from AppConstants.apiBaseUrl when it is set, and from fixed defaults otherwise.
 */
package app.oss.upload;

import android.content.Context;
import android.net.Uri;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider;

import app.net.AppConstants;
import app.oss.model.UploadConfig;
import app.oss.uploader.OssUploader;

public class OssUploadManager {

    public static OssUploadManager instance;
    public Context appContext;
    public OssUploader uploader;
    public UploadConfig config;

    public OssUploadManager(Context context) {
        // The context from the first getInstance call is kept for the life of the instance; later
        // calls ignore their argument.
        appContext = context;
    }

    public synchronized static OssUploadManager getInstance(Context context) {
        if (null == instance) {
            instance = new OssUploadManager(context);
        }
        return instance;
    }

    public void initUploader(UploadConfig conf) {
        config = conf;
        // Credentials are fetched from the sts/sts.php path under the same base URL that serves as
        // the endpoint.
        OSSAuthCredentialsProvider testProvider = new OSSAuthCredentialsProvider(AppConstants.apiBaseUrl != null
                ? AppConstants.apiBaseUrl + "sts/sts.php" : "https://sts-server.example/sts/sts.php");

        ClientConfiguration conf1 = new ClientConfiguration();
        conf1.setConnectionTimeout(15 * 1000); // 连接超时
        conf1.setSocketTimeout(15 * 1000); // socket超时
        conf1.setMaxConcurrentRequest(5); // 最大并发请求数
        conf1.setMaxErrorRetry(2); // 失败后最大重试次数
        if (AppConstants.apiBaseUrl != null) {
            // The local server is reached by its IP, so the client is given the Host header to send.
            conf1.setIpWithHeader(Uri.parse(AppConstants.apiBaseUrl).getAuthority());
        }

        OSSClient oss = new OSSClient(appContext, AppConstants.apiBaseUrl != null ? AppConstants.apiBaseUrl
                : "http://oss-ap-south-1.aliyuncs.com", testProvider, conf1);
        OSSLog.enableLog(); // 开启 OSS 日志

        uploader = new OssUploader(oss, "india-vision", config.stsProvider, config.clientConfig, config.endpoint, config.headers, config.objectKeyPrefix);
    }
}
