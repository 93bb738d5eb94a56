// Replacement for the context holder of the FFmpeg wrapper library the app used (not served).
package lib.ffmpeg.core;

import android.content.Context;

public class FfmpegContext {

    public final Context context;

    public FfmpegContext(Context context) {
        this.context = context;
    }
}
