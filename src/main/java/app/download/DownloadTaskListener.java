/*
 * Turns OkDownload callbacks for one DownloadThread into sticky EventBus DownloadMessages: start,
 * progress in percent, finish with the file path, or failure with a reason. Each message carries
 * the thread's id and a new bundle with its id and url. On success, a material zip is extracted
 * into a folder named after the id and deleted before the finish message is sent. Empty overrides
 * do nothing.
 */
package app.download;

import android.os.Bundle;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.OkDownload;
import com.liulishuo.okdownload.SpeedCalculator;
import com.liulishuo.okdownload.StatusUtil;
import com.liulishuo.okdownload.core.breakpoint.BlockInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.dispatcher.DownloadDispatcher;
import com.liulishuo.okdownload.core.listener.DownloadListener4WithSpeed;
import com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend;

import com.ev.vision.message.DownloadMessage;
import app.net.FileUtils;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class DownloadTaskListener extends DownloadListener4WithSpeed {
    public final DownloadThread downloadThread;

    public DownloadTaskListener(DownloadThread downloadThread) {
        this.downloadThread = downloadThread;
    }

    @Override
    public void taskStart(DownloadTask task) {
        DownloadMessage message = new DownloadMessage(DownloadMessage.DOWNLOAD_START, DownloadThread.getDownloadId(this.downloadThread));
        message.bundle = DownloadThread.getBundle(this.downloadThread);
        // A sticky post keeps the latest message, so a subscriber that registers later still gets
        // it.
        EventBus.getDefault().postSticky(message);
    }

    @Override
    public void connectStart(DownloadTask task, int blockIndex, Map<String, List<String>> requestHeaderFields) {

    }

    @Override
    public void connectEnd(DownloadTask task, int blockIndex, int responseCode, Map<String, List<String>> responseHeaderFields) {

    }

    @Override
    public void progress(DownloadTask task, long currentOffset, SpeedCalculator info) {
        int progress = 0;
        if (task.getInfo() != null && task.getInfo().getTotalLength() > 0) {
            // Percent of the known total, for example 512000 of 2048000 bytes gives 25. It stays 0
            // when info is missing or the total is not positive. Multiplying before dividing keeps
            // the precision in long arithmetic.
            progress = (int) (currentOffset * 100 / task.getInfo().getTotalLength());
        }
        DownloadMessage message = new DownloadMessage(DownloadMessage.DOWNLOAD_PROGRESS, DownloadThread.getDownloadId(this.downloadThread), progress);
        message.bundle = DownloadThread.getBundle(this.downloadThread);
        EventBus.getDefault().postSticky(message);
    }

    @Override
    public void taskEnd(DownloadTask task, EndCause cause, Exception realCause, SpeedCalculator model) {

        try {
            // Any status other than COMPLETED is treated as a failure.
            if (task == null || StatusUtil.getStatus(task) != StatusUtil.Status.COMPLETED) {
                StatusUtil.Status status = StatusUtil.getStatus(task);
                if (status != StatusUtil.Status.COMPLETED) {
                    // Asks the dispatcher so a task that is still queued or running is labelled
                    // PENDING or RUNNING. The status name becomes fail_reason.
                    DownloadDispatcher dispatcher = OkDownload.with().downloadDispatcher();
                    if (dispatcher.isPending(task)) {
                        status = StatusUtil.Status.PENDING;
                    } else if (dispatcher.isRunning(task)) {
                        status = StatusUtil.Status.RUNNING;
                    }
                }
                String failReason = status.toString();
                DownloadThread.reportFailure(this.downloadThread, failReason);
            } else {
                String filePath = task.getFile().getAbsolutePath();
                // Only type 1 downloads that are non-empty .zip files are extracted. The archive
                // is deleted whether or not extraction succeeds.
                if (FileUtils.getFileSize(filePath) > 0 && DownloadThread.getDownloadType(this.downloadThread) == 1 && filePath != null && filePath.endsWith(".zip")) {
                    File zipFile = new File(filePath);
                    String dirPath = FileUtils.materialDir + DownloadThread.getDownloadId(this.downloadThread);
                    boolean result = FileUtils.unzipFile(zipFile, dirPath);
                    FileUtils.deleteFile(filePath);
                    if (!result) {
                        // Returns before the finish message, so a failed extraction produces only
                        // DOWNLOAD_FAIL with reason "unzip".
                        DownloadThread.reportFailure(this.downloadThread, "unzip");
                        return;
                    }
                }
                Bundle bundle = DownloadThread.getBundle(this.downloadThread);
                // file_path is the downloaded file's path. For an extracted archive that file is
                // already deleted, and its contents are under materialDir plus the id.
                bundle.putString("file_path", filePath);
                EventBus.getDefault().postSticky(new DownloadMessage(DownloadMessage.DOWNLOAD_FINISH, DownloadThread.getDownloadId(this.downloadThread), bundle));
            }
        } catch (Exception ex) {
            // Any exception here is reported as a failure with reason "exception" instead of being
            // thrown back to OkDownload.
            DownloadThread.reportFailure(this.downloadThread, "exception");
        }
    }


    @Override
    public void infoReady(DownloadTask task, BreakpointInfo info, boolean fromBreakpoint, Listener4SpeedAssistExtend.Listener4SpeedModel model) {

    }

    @Override
    public void progressBlock(DownloadTask task, int blockIndex, long currentBlockOffset, SpeedCalculator blockSpeed) {
    }

    @Override
    public void blockEnd(DownloadTask task, int blockIndex, BlockInfo info, SpeedCalculator blockSpeed) {
    }
}
