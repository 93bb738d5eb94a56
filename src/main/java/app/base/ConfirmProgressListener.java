/*
 * Drives the confirm screen's progress UI for an audio task that produces the share video. Start
 * resets and labels the progress bar, sends message 100, clears the stored share path and passes a
 * value derived from the video length to echoInt. Success hides the progress layout, opens the
 * video and stores its path under the same preference key. Start, success and progress act only
 * while AppUtil reports the activity alive, but failure hides the layout without that check.
 */
package app.base;

import android.os.Message;
import android.view.View;

import app.util.AppUtil;

import lib.ffmpeg.core.AudioTaskCallback;

import com.ev.hoo.R;
import com.ev.vision.activity.VideoConfirmActivity;

public class ConfirmProgressListener extends AudioTaskCallback {

    public final VideoConfirmActivity activity;

    public ConfirmProgressListener(VideoConfirmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
        if (AppUtil.isActivityAlive(activity)) {
            VideoConfirmActivity.getProgressBar(activity).setShowCloseIcon(true);
            VideoConfirmActivity.getProgressBar(activity).reset();
            VideoConfirmActivity.getProgressBar(activity).setProgressTips(R.string.share_ig_post_make_tips);
            VideoConfirmActivity.getHandler(activity).sendEmptyMessage(100);
            VideoConfirmActivity.getProgressBar(activity).setOnCloseClickListener(activity);
            // The stored path is written back only in onSuccess, so a failed run leaves no path
            // from an earlier run behind.
            AppUtil.removePref(VideoConfirmActivity.shareIgVideoPathKey);
            int interval = AppUtil.getVideoDurationSeconds(VideoConfirmActivity.getVideoPath(activity));
            // The value passed on is the duration in seconds times 25; for a 12 second video,
            // echoInt receives 300.
            VideoConfirmActivity.echoInt(activity, (interval * 25));
        }
    }

    @Override
    public void onFailure(String msg) {
        VideoConfirmActivity.getProgressLayout(activity).setVisibility(View.GONE);
    }

    @Override
    public void onSuccess(String msg) {
        if (AppUtil.isActivityAlive(activity)) {
            VideoConfirmActivity.getProgressLayout(activity).setVisibility(View.GONE);
            VideoConfirmActivity.openVideoFile(activity);
            AppUtil.putStringPref(VideoConfirmActivity.shareIgVideoPathKey, VideoConfirmActivity.getVideoPath(activity));
        }
    }

    @Override
    public void onProgress(String progress) {
        if (progress != null) {
            // Non-numeric progress text is dropped here, so Integer.valueOf below does not throw.
            if (AppUtil.isNumeric(progress) && AppUtil.isActivityAlive(activity)) {
                Message message = VideoConfirmActivity.getHandler(activity).obtainMessage(101);
                message.arg1 = Integer.valueOf(progress);
                message.sendToTarget();
            }
        }
    }
}
