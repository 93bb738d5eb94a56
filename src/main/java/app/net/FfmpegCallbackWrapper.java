/*
 * Wraps an FFmpeg task callback so each event goes to an optional delegate and is logged under
 * vision_tag. Progress lines are filtered: only lines that start with "frame" and contain "fps"
 * reach the delegate, cut down to the frame count between those two words. FfmpegUtils.runFfmpeg
 * wraps every caller's callback in this class before it runs a command.
 */
package app.net;

import android.util.Log;

import lib.ffmpeg.core.AudioTaskCallback;

public final class FfmpegCallbackWrapper
    extends AudioTaskCallback
{

    public final AudioTaskCallback delegate;

    public FfmpegCallbackWrapper(AudioTaskCallback delegate)
    {
        this.delegate = delegate;
    }

    @Override
    public void onFailure(String s)
    {
        AudioTaskCallback delegate = this.delegate;
        if (delegate != null) {
            delegate.onFailure(s);
        }
        common.support.logging.util.LogHelper.log("cmd onFailure ===== ", s, "vision_tag");
    }

    @Override
    public void onProgress(String s)
    {
        if (s != null) {
            if (s.startsWith("frame")
                    && s.contains("fps"))
            {
                // value between "frame=" and "fps" with spaces removed
                String compact = s.replace(" ", "");
                // Spaces are removed first, so "frame=  120 fps=30" becomes "frame=120fps=30".
                // Skipping the six characters of "frame=" then leaves "120" before "fps".
                int start = compact.indexOf("frame");
                int end = compact.indexOf("fps");
                String str = compact.substring(start + 6, end);
                AudioTaskCallback delegate = this.delegate;
                if (delegate != null) {
                    delegate.onProgress(str);
                }
            }
        }
        common.support.logging.util.LogHelper.log("cmd progress =====", s, "vision_tag");
    }

    @Override
    public void onSuccess(String result)
    {
        AudioTaskCallback delegate = this.delegate;
        if (delegate != null) {
            delegate.onSuccess(result);
        }
        Log.d("vision_tag", "cmd onSuccess =====");
    }

    @Override
    public void onFinish()
    {
        AudioTaskCallback delegate = this.delegate;
        if (delegate != null) {
            delegate.onFinish();
        }
        Log.d("vision_tag", "cmd onFinish =====");
    }

    @Override
    public void onStart()
    {
        AudioTaskCallback delegate = this.delegate;
        if (delegate != null) {
            delegate.onStart();
        }
        Log.d("vision_tag", "cmd start =====");
    }
}
