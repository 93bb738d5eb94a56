/*
 * Prepares and queues one OkDownload task for a url, choosing the folder and file name from the
 * download type. Type 1 saves id.zip under the material folder, and type 2 saves id_<millis>.mp4
 * under the feed cache folder. Any other type, or an empty id, returns without queuing. run() only
 * enqueues the task, and DownloadTaskListener uses the static helpers to read the id, type and
 * bundle and to report failures.
 */
package app.download;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.Util;

import com.ev.vision.message.DownloadMessage;
import app.net.FileUtils;
import common.support.logging.util.LogHelper;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

public class DownloadThread extends Thread {
    public String url;
    public String id;
    public int downloadType;
    /**
     * Assigned in run(); null before that.
     */
    public DownloadTask task;

    public DownloadThread(String url, String id, int downloadType) {
        this.url = url;
        this.id = id;
        this.downloadType = downloadType;
    }

    /**
     * Returns a new Bundle on each call, so callers can add keys without affecting other messages.
     */
    public final Bundle createBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("download_id", id);
        bundle.putString("download_url", url);
        return bundle;
    }

    @Override
    public void run() {
        LogHelper.log(LogHelper.builder("start service download thread, url = "), url, "vision_tag");

        String dir = "";
        String filename = "";
        // An empty dir marks an unsupported type and makes the check below return early.
        if (downloadType == 1) {
            dir = FileUtils.materialDir;
        } else if (downloadType == 2) {
            dir = FileUtils.feedCacheDir;
        }

        String outName = id;
        if (downloadType == 1) {
            //params check
            File PathFile;
            if (TextUtils.isEmpty(dir)) {
                return;
            } else {
                PathFile = new File(dir);
                if (!PathFile.exists()) {
                    // The results of mkdirs and setWritable are not checked.
                    PathFile.mkdirs();
                }
                if (!PathFile.canWrite()) {
                    PathFile.setWritable(true);
                }

                if (TextUtils.isEmpty(outName)) {
                    return;
                }
                filename = LogHelper.concat(outName, ".zip");
            }
        } else if (downloadType == 2) {
            File PathFile = new File(dir);
            if (!PathFile.exists()) {
                PathFile.mkdirs();
            }
            if (!PathFile.canWrite()) {
                PathFile.setWritable(true);
            }
            if (TextUtils.isEmpty(outName)) {
                return;
            }
            // The timestamp gives repeated downloads of one id separate names, for example id "a1"
            // gives "a1_<millis>.mp4".
            filename = LogHelper.append(outName, "_")
                    .append(System.currentTimeMillis())
                    .append(".mp4")
                    .toString();
        }

        if (TextUtils.isEmpty(dir) || TextUtils.isEmpty(filename)) {
            return;
        }

        String url = this.url;

        Uri uri = Uri.fromFile(new File(dir));
        String finalFilename = null;
        Boolean finalFileNameFromResponse = null;
        if (Util.isUriContentScheme(uri)) {
            finalFilename = Util.getFilenameFromContentUri(uri);
        }

        if (Util.isEmpty((CharSequence) filename)) {
            finalFileNameFromResponse = true;
        } else {
            finalFilename = filename;
        }


        // build the download task and queue it with its listener
        task = new DownloadTask(url, uri, 0, 4096, 16384, 65536, 2000, true, 50, null, finalFilename, true, false,
                finalFileNameFromResponse, null, null);

        DownloadTaskListener listener = new DownloadTaskListener(this);

        // OkDownload runs enqueued tasks asynchronously, so this thread ends while the download
        // continues and reports through the listener.
        task.enqueue(listener);
    }


    public static void reportFailure(DownloadThread thread, String reason) {
        Bundle bundle = thread.createBundle();
        // fail_reason is added only when non-empty; download_id and download_url are always
        // present.
        if (!TextUtils.isEmpty(reason)) {
            bundle.putString("fail_reason", reason);
        }
        EventBus.getDefault().postSticky(new DownloadMessage(DownloadMessage.DOWNLOAD_FAIL, thread.id, bundle));
    }

    public static String getDownloadId(DownloadThread thread) {
        return thread.id;
    }

    public static Bundle getBundle(DownloadThread thread) {
        return thread.createBundle();
    }

    public static int getDownloadType(DownloadThread thread) {
        return thread.downloadType;
    }
}
