package app.oss.model;

import c.a.a.a.a.a.a_2;
import c.a.a.a.a.a.b_2;

import java.util.Map;

/**
 * Plain holder of values passed to OssUploader.
 */
public class UploadConfig {
    public String objectKeyPrefix;
    public b_2 stsProvider;
    public a_2 clientConfig;
    public String endpoint;
    public Map<String, String> headers;
}
