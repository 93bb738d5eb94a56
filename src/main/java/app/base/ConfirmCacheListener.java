/*
 * Relays video-cache progress for the confirm screen's stream to that screen's handler. While the
 * cache is below 100 percent, each callback sends message 106 with the percentage in arg1. At 100
 * percent, if the video is not yet marked ready, the cached file path is stored; when that file's
 * reported size is above zero, the video is marked ready and message 107 is sent. Callbacks for
 * any other URL do nothing.
 */
package app.base;

import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import app.net.FileUtils;
import app.net.VideoCacheUtils;

import com.ev.vision.activity.VideoConfirmActivity;

import com.danikula.videocache.CacheListener;

import java.io.File;

public class ConfirmCacheListener implements CacheListener {

    public final VideoConfirmActivity activity;

    public ConfirmCacheListener(VideoConfirmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCacheAvailable(File cacheFile, String url, int percentsAvailable) {
        Log.d("vision_tag", "onCacheAvailable cache path = " + percentsAvailable + "===" + url);
        if (url.equals(VideoConfirmActivity.getStreamPath(activity))) {
            // The ready flag makes the completion path run at most once. After it is set, a
            // further 100 percent callback fails this test and also the below-100 test, so nothing
            // is sent.
            if (percentsAvailable >= 100 && !VideoConfirmActivity.isVideoReady(activity)) {
                VideoConfirmActivity.setVideoPath(activity, VideoCacheUtils.getCachedPath(VideoConfirmActivity.getStreamPath(activity)));
                Log.d("vision_tag", "cache path = " + VideoConfirmActivity.getVideoPath(activity));
                // If the cached path is empty or its size is not positive, ready stays false, so
                // the next 100 percent callback repeats the lookup.
                if (!TextUtils.isEmpty(VideoConfirmActivity.getVideoPath(activity)) && FileUtils.getFileSize(VideoConfirmActivity.getVideoPath(activity)) > 0L) {
                    VideoConfirmActivity.setVideoReady(activity, true);
                    Message message = VideoConfirmActivity.getHandler(activity).obtainMessage(107);
                    message.arg1 = percentsAvailable;
                    message.sendToTarget();
                }
            } else if (percentsAvailable < 100) {
                Message message = VideoConfirmActivity.getHandler(activity).obtainMessage(106);
                message.arg1 = percentsAvailable;
                message.sendToTarget();
            }
        }
    }
}
