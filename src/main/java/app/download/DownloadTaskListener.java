package app.download;

import android.os.Bundle;

import c.h.b.d.a.h_2;
import c.j.a.a.c.n;
import c.j.a.a.h.c_2;
import c.j.a.b_2;
import c.j.a.e_2;
import c.j.a.f_2;

import com.ev.vision.message.DownloadMessage;
import app.net.FileUtils;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;

import java.io.File;
import java.util.List;
import java.util.Map;

import l.b.a.d_2;

/**
 * Turns download task callbacks into DownloadMessage events, each carrying the id and url bundle.
 */
public class DownloadTaskListener extends c_2 {
    public final DownloadThread downloadThread;

    public DownloadTaskListener(DownloadThread downloadThread) {
        this.downloadThread = downloadThread;
    }

    @Override
    public void a(b_2 task) {
        DownloadMessage message = new DownloadMessage(DownloadMessage.DOWNLOAD_START, DownloadThread.getDownloadId(this.downloadThread));
        message.bundle = DownloadThread.getBundle(this.downloadThread);
        d_2.a().c(message);
    }

    @Override
    public void b(b_2 task, int blockIndex, Map<String, List<String>> requestHeaderFields) {

    }

    @Override
    public void a(b_2 task, int blockIndex, int responseCode, Map<String, List<String>> responseHeaderFields) {

    }

    public void a(b_2 task, long currentOffset, e_2 info) {
        int progress = 0;
        if (task.j() != null && task.j().getTotalLength() > 0) {
            // Computed in long before the cast, e.g. 2,500,000 of 10,000,000 bytes gives 25. An
            // unknown or zero total reports 0.
            progress = (int) (currentOffset * 100 / task.j().getTotalLength());
        }
        DownloadMessage message = new DownloadMessage(DownloadMessage.DOWNLOAD_PROGRESS, DownloadThread.getDownloadId(this.downloadThread), progress);
        message.bundle = DownloadThread.getBundle(this.downloadThread);
        d_2.a().c(message);
    }

    public void a(b_2 task, c.j.a.a.a.a_2 cause, Exception realCause, e_2 model) {

        try {
            if (task == null || h_2.b(task) != f_2.COMPLETED) {
                f_2 status = h_2.b(task);
                // A task that is not completed is reported as PENDING or RUNNING if the dispatcher
                // still holds it. The status name becomes the fail reason.
                if (status != f_2.COMPLETED) {
                    n dispatcher = c.j.a.d_2.b().b;
                    if (dispatcher.d(task)) {
                        status = f_2.PENDING;
                    } else if (dispatcher.e(task)) {
                        status = f_2.RUNNING;
                    }
                }
                String failReason = status.toString();
                DownloadThread.reportFailure(this.downloadThread, failReason);
            } else {
                String filePath = task.i().getAbsolutePath();
                // Only material downloads (type 1) ending in .zip and with non-empty content are
                // unpacked, into materialDir plus the id.
                if (FileUtils.getFileSize(filePath) > 0 && DownloadThread.getDownloadType(this.downloadThread) == 1 && filePath != null && filePath.endsWith(".zip")) {
                    File zipFile = new File(filePath);
                    String dirPath = FileUtils.materialDir + DownloadThread.getDownloadId(this.downloadThread);
                    boolean result = FileUtils.unzipFile(zipFile, dirPath);
                    // The archive is deleted whether or not unzipping succeeded.
                    FileUtils.deleteFile(filePath);
                    if (!result) {
                        DownloadThread.reportFailure(this.downloadThread, "unzip");
                        // A failed unzip sends only the failure, never a finish message.
                        return;
                    }
                }
                Bundle bundle = DownloadThread.getBundle(this.downloadThread);
                bundle.putString("file_path", filePath);
                d_2.a().c(new DownloadMessage(DownloadMessage.DOWNLOAD_FINISH, DownloadThread.getDownloadId(this.downloadThread), bundle));
            }
        } catch (Exception ex) {
            // Any exception while handling the result is reported as a failure with reason
            // "exception".
            DownloadThread.reportFailure(this.downloadThread, "exception");
        }
    }


    public void a(b_2 task, BreakpointInfo info, boolean fromBreakpoint, c.j.a.a.h.a.b_2.b_3 model) {

    }
}
