/*
 * Wraps an FFmpeg task callback for a video conversion: each event is logged and passed to an
 * optional delegate, and numeric progress becomes a percentage of totalDuration. On success the
 * output path is saved under VideoConfirmActivity.shareIgVideoPathKey before the delegate is told.
 */
package app.net;

import android.util.Log;

import app.util.AppUtil;

import lib.ffmpeg.core.AudioTaskCallback;

import com.ev.vision.activity.VideoConfirmActivity;

public final class VideoConvertCallback
    extends AudioTaskCallback
{

    public final AudioTaskCallback delegate;
    public final int totalDuration;
    public final String outputPath;

    public VideoConvertCallback(AudioTaskCallback delegate, int totalDuration, String str)
    {
        this.delegate = delegate;
        this.totalDuration = totalDuration;
        this.outputPath = str;
    }

    @Override
    public void onFailure(String s)
    {
        common.support.logging.util.LogHelper.log("ffmpeg fail11 = ", s, "vision_tag");
        AudioTaskCallback delegate = this.delegate;
        if (delegate != null) {
            delegate.onFailure(s);
        }
    }

    @Override
    public void onProgress(String s)
    {
        common.support.logging.util.LogHelper.log("progress11 = ", s, "vision_tag");
        if (s != null) {
            // Progress lines that are not numeric are dropped.
            if (AppUtil.isNumeric(s)) {
                AudioTaskCallback delegate = this.delegate;
                if (delegate != null) {
                    // The percentage is truncated: "45" out of 180 gives 25. A totalDuration of 0
                    // gives Infinity or NaN, which the int cast turns into Integer.MAX_VALUE or 0.
                    int progress = (int) (Float.valueOf(s) /
                            Float.valueOf(totalDuration) * 100.0F);
                    delegate.onProgress(String.valueOf(progress));
                }
            }
        }
    }

    @Override
    public void onSuccess(String s)
    {
        common.support.logging.util.LogHelper.log("ffmpeg succ11 = ", s, "vision_tag");
        // The path is saved before the delegate runs, so the delegate's onSuccess can already read
        // it.
        AppUtil.putStringPref(VideoConfirmActivity.shareIgVideoPathKey, outputPath);
        AudioTaskCallback delegate = this.delegate;
        if (delegate != null) {
            delegate.onSuccess(s);
        }
    }

    @Override
    public void onStart()
    {
        Log.d("vision_tag", "ffmpeg11 start = ");
        AudioTaskCallback delegate = this.delegate;
        if (delegate != null) {
            delegate.onStart();
        }
    }
}
