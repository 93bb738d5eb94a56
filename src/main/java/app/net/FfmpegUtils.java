/*
 * Runs FFmpeg commands through one shared FfmpegRunner, which is built on first use from the
 * AppState app context. The caller's callback is wrapped in FfmpegCallbackWrapper before
 * execution. runFfmpegWithEnv also supplies LD_LIBRARY_PATH set to the app's native library
 * directory.
 */
package app.net;

import android.content.Context;
import android.util.Log;

import lib.ffmpeg.core.AudioTaskCallback;
import lib.ffmpeg.core.FfmpegContext;
import lib.ffmpeg.core.FfmpegRunner;

import java.util.HashMap;
import java.util.Map;

public class FfmpegUtils {

    public static void logArguments(String[] args) {
        if (args != null && args.length > 0) {
            for (String str : args) {
                Log.d("vision_tag", "element : " + str);
            }
        }
    }

    public static void runFfmpeg(Map<String, String> env, String[] parameters, AudioTaskCallback taskCallback) {
        Context context = AppState.appContext;
        // lazily create the shared runner
        if (FfmpegRunner.instance == null) {
            FfmpegRunner.instance = new FfmpegRunner(new FfmpegContext(context));
        }
        FfmpegRunner ffmpegUtil = FfmpegRunner.instance;
        // On an unsupported device the callback gets only onFailure and no command runs.
        if (!ffmpegUtil.isSupported()) {
            if (taskCallback != null) {
                taskCallback.onFailure("ffmpeg is not support");
            }
            return;
        }
        FfmpegCallbackWrapper forwarder = new FfmpegCallbackWrapper(taskCallback);
        Log.d("vision_tag", "@@@@FFmpegUtils" + parameters);
        try {
            ffmpegUtil.execute(env, parameters, forwarder);
        } catch (Exception ex) {
            // Any exception from execute is rethrown as an unchecked RuntimeException to the
            // caller and does not reach the callback.
            throw new RuntimeException(ex);
        }
    }

    public static void runFfmpegWithEnv(String[] parameters, AudioTaskCallback ffmpegTaskCallback) {
        Map<String, String> env = new HashMap<>();
        env.put("LD_LIBRARY_PATH", AppState.visionApp.getApplicationInfo().nativeLibraryDir);
        runFfmpeg(env, parameters, ffmpegTaskCallback);
    }
}
