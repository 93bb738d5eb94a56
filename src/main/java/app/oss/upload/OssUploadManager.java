package app.oss.upload;

import android.content.Context;

import c.a.a.a.a.a_2;
import c.a.a.a.a.c_2;
import c.a.a.a.a.b.g_2;
import c.a.a.a.a.b.a.b_2;

import app.oss.model.UploadConfig;
import app.oss.uploader.OssUploader;

public class OssUploadManager {

    /**
     * Lazily created singleton; the first caller's context is kept.
     */
    public static OssUploadManager instance;
    public Context appContext;
    public OssUploader uploader;
    public UploadConfig config;

    public OssUploadManager(Context context) {
        appContext = context;
    }

    /**
     * Synchronized so concurrent first calls build one instance.
     */
    public synchronized static OssUploadManager getInstance(Context context) {
        if (null == instance) {
            instance = new OssUploadManager(context);
        }
        return instance;
    }

    /**
     * conf must be non-null; its fields go to the uploader while the client itself uses fixed
     * endpoint and provider.
     */
    public void initUploader(UploadConfig conf) {
        config = conf;
        b_2 testProvider = new b_2("https://sts-server.example/sts/sts.php");

        a_2 conf1 = new a_2();
        // Timeouts are in milliseconds: 15 * 1000 is 15 seconds.
        conf1.c = 15 * 1000; // 连接超时
        conf1.b = 15 * 1000; // socket超时
        conf1.a = 5; // 最大并发请求数
        conf1.e = 2; // 失败后最大重试次数

        c_2 oss = new c_2(appContext, "http://oss-ap-south-1.aliyuncs.com", testProvider, conf1);
        // Sets a static flag, so it affects every client in the process.
        g_2.a = true; // 开启 OSS 日志

        uploader = new OssUploader(oss, "india-vision", config.stsProvider, config.clientConfig, config.endpoint, config.headers, config.objectKeyPrefix);
    }
}
