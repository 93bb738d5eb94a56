/*
 * Warms video playback by downloading the start of each feed video in the background and keeps the
 * feed cache directory small. preload submits a DownloadTask to a cached thread pool and records
 * its Future in tasks, keyed by the original URL. The task reads through the image loader's proxy
 * URL, and once past a fifth it sends message 2006 to CacheMessageHandler, which calls
 * cancelPreload on the main thread. trimCache and findCachedFile both scan the cache directory
 * through listCacheFiles.
 */
package app.feed2;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import app.model.FileEntry;
import app.net.AppState;
import app.net.FileUtils;

import com.ev.vision.VisionApplication;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class VideoPreloader {

    /**
     * Unbounded cached pool, so each new preload gets its own thread when none is idle.
     */
    public static ExecutorService executor = Executors.newCachedThreadPool();
    public static Handler uiHandler = new CacheMessageHandler(Looper.getMainLooper());
    /**
     * Keyed by the URL given to preload, not the proxy URL. An entry stays until cancelPreload or
     * cancelAll removes it, and while it exists preload skips that URL.
     */
    public static ConcurrentHashMap<String, Future> tasks = new ConcurrentHashMap<String, Future>();

    static class DownloadTask implements Runnable {

        public String url = null;
        /**
         * Stays -1 until the response length is known.
         */
        public long totalBytes = -1;

        public DownloadTask(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            URL mUrl = null;
            int downSize = 0;
            HttpURLConnection conn = null;
            InputStream is = null;

            try {
                // The connection goes to the loader's proxy address for the URL. The bytes read
                // here are not kept by this class.
                String apiUrl = VisionApplication.getImageLoader(AppState.visionApp).getProxyUrl(url);
                mUrl = new URL(apiUrl);
                conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(mUrl.openConnection());
                conn.setRequestProperty("User-Agent", "Hoo");
                conn.setReadTimeout(10 * 1000);
                conn.setConnectTimeout(10 * 1000);
                totalBytes = conn.getContentLength();
                // An unknown (-1) or zero length stops here without reading, and the task's map
                // entry is left in place.
                if (totalBytes <= 0) {
                    return;
                }
                is = conn.getInputStream();
                byte[] data = new byte[1024];
                while (true) {
                    int bytesRead = is.read(data);
                    if (bytesRead == -1) {
                        break;
                    }
                    downSize += bytesRead;
                    // For a 1,000,000-byte video, per first reaches 20 after about 200,000 bytes.
                    // Every read after that posts another 2006 message. Once the first message
                    // removes the entry, the later ones find no key and do nothing.
                    double per = ((double) downSize / totalBytes) * 100;
                    // once a fifth of the video is fetched, report it so the task is dropped
                    if (per >= 20.0) {
                        Message msg = uiHandler.obtainMessage(2006);
                        msg.obj = url;
                        msg.sendToTarget();
                    }
                }
                // 下载完成
                Log.d("vision_tag", "pre cache download done " + url);
            } catch (IOException ex) {
                ex.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException ignored) {
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }

    /**
     * ConcurrentHashMap's key iterator tolerates the removals cancelPreload makes during the loop.
     */
    public static void cancelAll() {
        for (String key : tasks.keySet()) {
            cancelPreload(key);
        }
    }

    public static void trimCache() {
        try {
            File cacheDir = new File(FileUtils.feedCacheDir);
            // Reading the list also deletes any empty file it finds.
            List<FileEntry> fileEntries = listCacheFiles(cacheDir.getAbsolutePath());
            // 当有超过5个视频缓存的时候，清理缓存
            if (fileEntries.size() > 5) {
                // Sorted by FileEntry's own ordering; the first five are kept and the rest
                // deleted. With eight files, indexes 5, 6 and 7 are removed.
                Collections.sort(fileEntries);
                for (int i = 5; i < fileEntries.size(); i++) {
                    FileUtils.deleteFile(fileEntries.get(i).path);
                    Log.d("vision_tag", "check feed delete " + fileEntries.get(i).path);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns entries for non-empty files in the directory and deletes empty ones as a side
     * effect. A missing directory gives an empty list. If listFiles returns null, the exception is
     * caught and the list so far is returned.
     */
    public static List<FileEntry> listCacheFiles(String dirPath) {
        List<FileEntry> list = new ArrayList<FileEntry>();
        try {
            File dir = new File(dirPath);
            if (dir.exists()) {
                if (!dir.canWrite()) {
                    dir.setWritable(true);
                }
                File[] files = dir.listFiles();
                for (File file : files) {
                    String path = file.getAbsolutePath();
                    if (FileUtils.getFileSize(path) > 0) {
                        FileEntry entry = new FileEntry();
                        entry.path = path;
                        // With number fixed at 2, the check below always passes, so every
                        // non-empty file is added.
                        entry.number = 2;
                        if (entry.number != 0) {
                            list.add(entry);
                        }
                    } else {
                        FileUtils.deleteFile(path);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public static void preload(String url) {
        // Skipped for an empty URL, a URL already tracked in tasks, or one the image loader
        // reports as cached.
        if (TextUtils.isEmpty(url) || tasks.containsKey(url) || VisionApplication.getImageLoader(AppState.visionApp).isCached(url)) {
            Log.d("vision_tag", "submit cache url, but has  = " + url);
            return;
        }
        Future task = executor.submit(new DownloadTask(url));
        tasks.put(url, task);
        Log.d("vision_tag", "submit cache url, = " + url);
    }

    /**
     * Returns true only when the task had already finished. An unfinished task is cancelled with
     * interruption. The entry is removed either way, and an unknown URL returns false.
     */
    public static boolean cancelPreload(String url) {
        boolean done = false;
        if (tasks.containsKey(url)) {
            Future task = tasks.get(url);
            if (task.isDone()) {
                done = true;
            } else {
                task.cancel(true);
            }
            tasks.remove(url);
        }
        return done;
    }

    // 查看一个url对应的视频是否有缓存文件，如果有返回文件路径，没有返回空字符串
    public static String findCachedFile(String url) {
        if (url == null) {
            return "";
        }

        try {
            File cacheDir = new File(FileUtils.feedCacheDir);
            List<FileEntry> fileEntries = listCacheFiles(cacheDir.getAbsolutePath());
            if (fileEntries.size() > 0) {
                for (FileEntry entry : fileEntries) {
                    if (entry.path != null) {
                        File ef = new File(entry.path);
                        if (ef.exists()) {
                            String fileName = ef.getName();
                            // Cache file names are matched as "<url>_rest". For example, file
                            // "abc_1" matches url "abc". A name with no underscore, or one
                            // starting with it, gives sep of -1 or 0 and is skipped.
                            int sep = fileName.indexOf("_");
                            if (sep > 0 & sep < fileName.length()) {
                                if (url.equals(fileName.substring(0, sep))) {
                                    return entry.path;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

        return "";
    }
}
