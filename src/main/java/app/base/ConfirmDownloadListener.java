/*
 * Forwards each stage of an audio task on the confirm screen to that screen's handler as a message
 * code: 100 on start, 101 with the integer progress in arg1, 102 on success and 103 on failure.
 */
package app.base;

import android.os.Message;

import lib.ffmpeg.core.AudioTaskCallback;

import com.ev.vision.activity.VideoConfirmActivity;

public class ConfirmDownloadListener extends AudioTaskCallback {

    public final VideoConfirmActivity activity;

    public ConfirmDownloadListener(VideoConfirmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
        VideoConfirmActivity.getHandler(activity).sendEmptyMessage(100);
    }

    @Override
    public void onFailure(String msg) {
        VideoConfirmActivity.getHandler(activity).sendEmptyMessage(103);
    }

    @Override
    public void onSuccess(String msg) {
        VideoConfirmActivity.getHandler(activity).sendEmptyMessage(102);
    }

    @Override
    public void onProgress(String progress) {
        if (progress != null) {
            Message message = VideoConfirmActivity.getHandler(activity).obtainMessage();
            message.what = 101;
            // Progress must be a decimal integer string, since Integer.valueOf throws
            // NumberFormatException otherwise; for example "42" gives arg1 = 42.
            message.arg1 = Integer.valueOf(progress);
            VideoConfirmActivity.getHandler(activity).sendMessage(message);
        }
    }
}
