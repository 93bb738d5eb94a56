/*
 * Handles the preview screen's messages. 1001 rescales download progress onto the progress bar.
 * 1002 refreshes the local video path, then opens the picture selector or loads the video. 1006
 * starts the download service unless a download is already flagged, and 1003 hides the progress
 * bar. Other codes are ignored.
 */
package app.base;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.ev.vision.activity.VideoPreviewActivity;

public class PreviewMessageHandler extends Handler {

    public final VideoPreviewActivity activity;

    public PreviewMessageHandler(VideoPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1001:
                int progress = msg.arg1;
                // Values below the activity's base progress are raised to it, so the shown value
                // never goes negative.
                if (progress < VideoPreviewActivity.getProgress(activity)) {
                    progress = VideoPreviewActivity.getProgress(activity);
                }
                // map the progress above the base value onto 0..100
                int showProgress = (int) ((float) (progress - VideoPreviewActivity.getProgress(activity))
                        / (100 - VideoPreviewActivity.getProgress(activity)) * 100.0f);
                // With a base of 20 and arg1 of 60, the shown progress is (60 - 20) / 80 * 100 =
                // 50, and arg1 of 100 shows 100.
                VideoPreviewActivity.getProgressBar(activity).setProgress(showProgress);
                if (VideoPreviewActivity.isStarted(activity)) {
                    VideoPreviewActivity.getProgressBar(activity).setVisibility(View.VISIBLE);
                }
                Log.d("vision_tag", "preview real pro = " + showProgress);
                break;
            case 1002:
                // The local path is looked up again by template id every time 1002 arrives, so a
                // file saved since the last lookup is found.
                VideoPreviewActivity.setLocalPath(activity, VideoPreviewActivity.findLocalVideo(activity, VideoPreviewActivity.getTemplate(activity).id));
                if (VideoPreviewActivity.isStarted(activity)) {
                    VideoPreviewActivity.openPictureSelectorFromActivity(activity);
                } else {
                    // When not started, the video is loaded only if the preparing flag is false
                    // and the activity returns a non-null path.
                    if (!VideoPreviewActivity.isPreparing(activity)) {
                        String viewPath = VideoPreviewActivity.getVideoPathFromActivity(activity);
                        Log.d("vision_tag", "video view path = " + viewPath);
                        if (viewPath != null) {
                            VideoPreviewActivity.loadVideo(activity, viewPath, true);
                        }
                    }
                }
                break;
            case 1006:
                // The downloading flag means repeated 1006 messages start the service only once,
                // until the flag is cleared elsewhere.
                if (!VideoPreviewActivity.isDownloading(activity)) {
                    VideoPreviewActivity.setDownloading(activity, true);
                    VideoPreviewActivity.startDownloadServiceFromActivity(activity);
                }
                break;
            case 1003:
                VideoPreviewActivity.getProgressBar(activity).hide();
                break;
        }
    }
}
