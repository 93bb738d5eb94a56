/*
 * Manages a video-cache directory under FileUtils.feedCacheDir and maps each video URL to a file
 * name built from its path. startProxy registers a CacheProgressForwarder with the app's proxy
 * cache server, and the forwarder relays progress to whatever cacheListener holds.
 */
package app.net;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.ev.vision.VisionApplication;

import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;

import java.io.File;

public class VideoCacheUtils {

    public static String cacheKey;
    public static CacheListener proxyListener;
    public static CacheListener cacheListener;

    public static File getCacheDir(Context context) {
        // FileUtils is initialized on first use so that feedCacheDir is set before a File is built
        // from it.
        if (FileUtils.feedCacheDir == null) {
            FileUtils.init(context);
        }
        File dir = new File(FileUtils.feedCacheDir);
        File cacheDir = new File(dir, "video-cache");
        try {
            if (!cacheDir.exists()) {
                // Any failure is swallowed.
                cacheDir.mkdirs();
            }
        } catch (Exception ignored) {
        }
        return cacheDir;
    }

    public static String getCachedPath(String url) {
        File cacheFile = new File(getCacheDir(AppState.appContext), toCacheFileName(url));
        if (cacheFile.exists()) {
            return cacheFile.getAbsolutePath();
        }
        // An empty string, not null, means the file is not cached yet.
        return "";
    }

    public static void startProxy(String url) {
        HttpProxyCacheServer proxy = VisionApplication.getImageLoader(AppState.appContext);
        Log.d("vision_tag", "proxy = " + proxy + " url = " + url);
        if (proxy != null) {
            proxyListener = new CacheProgressForwarder();
            proxy.registerCacheListener(proxyListener, url);
        }
    }

    public static String toCacheFileName(String url) {
        if (!TextUtils.isEmpty(url)) {
            return Uri.parse(url).getPath().replace("/", "_");
        }
        return "sample.mp4";
    }
}
