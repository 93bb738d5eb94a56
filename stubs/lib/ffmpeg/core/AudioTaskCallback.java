// Replacement for the callback of the FFmpeg wrapper library the app used (FFmpeg-Android family,
// not served); the code's other names for it (media.AudioTaskCallback, media.task.AudioTaskCallback,
// task.AudioTaskCallback, audio.AudioTaskCallback, c.e.a.c_2) are this class. FfmpegRunner calls
// these on the main thread; subclasses override what they need.
package lib.ffmpeg.core;

public abstract class AudioTaskCallback {

    public void onStart() {
    }

    /** One line of ffmpeg's output. */
    public void onProgress(String message) {
    }

    /** The whole output, after ffmpeg exited with 0. */
    public void onSuccess(String message) {
    }

    /** The whole output (or the error), after ffmpeg failed or could not start. */
    public void onFailure(String message) {
    }

    public void onFinish() {
    }
}
