/*
 * Lists image and video files under FileUtils.hooDirPath, recursing into subdirectories and
 * deleting empty files on the way. It then sorts them by FileEntry's own ordering and hands at
 * most 60 (Android O and later) or 30 to the view. The scan runs synchronously on the calling
 * thread.
 */
package app.user.presenter;

import android.os.Build;

import app.config.presenter.BasePresenter;
import app.model.FileEntry;
import app.net.FileUtils;
import app.vision.list.callback.ListCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MediaScanPresenter extends BasePresenter<ListCallback> {
    public MediaScanPresenter(ListCallback view) {
        super(view);
    }

    /*
     * 开始扫描并加载指定目录下的媒体文件。
     */
    public void loadMediaFiles() {
        // 调用扫描方法，获取媒体文件列表
        List<FileEntry> mediaList = scanMediaFiles(FileUtils.hooDirPath);

        // 对媒体文件列表进行排序
        if (mediaList.size() > 1) {
            // Relies on FileEntry being Comparable; the subList below is a view backed by
            // mediaList, not a copy.
            Collections.sort(mediaList);
        }

        // 限制展示数量，根据系统版本进行不同限制
        int limit = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ? 60 : 30;
        // For example, 45 files on API 24 gives min(30, 45) = 30 shown; 12 files on API 30 gives
        // 12.
        int displayCount = Math.min(limit, mediaList.size());

        // 截取需要展示的媒体文件列表
        List<FileEntry> displayList = mediaList.subList(0, displayCount);

        // 回调UI层，展示媒体文件
        view.onItemsLoaded(displayList, displayCount);


    }

    /*
     * 递归遍历指定路径下的所有媒体文件。
     * 包括图片和视频文件，空文件会被删除。
     */
    public final List<FileEntry> scanMediaFiles(String path) {
        List<FileEntry> mediaFiles = new ArrayList<>();

        try {
            File directory = new File(path);

            if (directory.exists()) {
                // 检查目录是否可写
                if (!directory.canWrite()) {
                    // The result of setWritable is ignored and scanning continues either way.
                    directory.setWritable(true);
                }

                // 遍历目录下的所有文件和子目录
                File[] files = directory.listFiles();

                // Each subdirectory scan has its own try, so an error there loses only that
                // subtree; an exception in this loop returns what this call gathered so far.
                for (File file : files) {
                    if (file.isDirectory()) {
                        // 递归扫描子目录
                        mediaFiles.addAll(scanMediaFiles(file.getAbsolutePath()));
                    } else {
                        // 获取文件路径，并过滤掉空文件
                        String filePath = file.getAbsolutePath();
                        long fileSize = FileUtils.getFileSize(filePath);
                        // Files whose reported size is 0 or less are deleted rather than listed.
                        if (fileSize > 0) {
                            FileEntry mediaInfo = new FileEntry();
                            mediaInfo.path = filePath;

                            // 根据文件名判断是视频还是图片
                            if (file.getName().contains("video")) {
                                // "video" is checked first, so a name with both words, such as
                                // "img_video.mp4", counts as video (2); names with neither keep
                                // number 0 and are skipped.
                                mediaInfo.number = 2;
                            } else if (file.getName().contains("img")) {
                                mediaInfo.number = 1;
                            }

                            // 只添加能识别类型的文件
                            if (mediaInfo.number != 0) {
                                mediaFiles.add(mediaInfo);
                            }
                        } else {
                            // 删除空文件
                            FileUtils.deleteFile(filePath);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mediaFiles;
    }
}
