// Replacement for the runner of the FFmpeg wrapper library the app used (not served): runs the
// system's ffmpeg binary (Debian's /usr/bin/ffmpeg, found on PATH) with the given arguments and
// environment in a process on a worker thread, and reports on the main thread: onStart, onProgress
// for each output line, onSuccess or onFailure with the whole output, then onFinish.
package lib.ffmpeg.core;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class FfmpegRunner {

    public static FfmpegRunner instance;

    public final FfmpegContext context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public FfmpegRunner(FfmpegContext context) {
        this.context = context;
    }

    private static File binary() {
        String path = System.getenv("PATH");
        for (String dir : (path == null ? "/usr/bin" : path).split(File.pathSeparator)) {
            File file = new File(dir, "ffmpeg");
            if (file.canExecute()) {
                return file;
            }
        }
        return null;
    }

    public boolean isSupported() {
        return binary() != null;
    }

    public void execute(Map<String, String> environment, String[] args, AudioTaskCallback callback) {
        mainHandler.post(callback::onStart);
        Thread thread = new Thread(() -> {
            StringBuilder output = new StringBuilder();
            boolean success = false;
            try {
                List<String> command = new ArrayList<>();
                command.add(binary().getPath());
                command.addAll(Arrays.asList(args));
                ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
                if (environment != null) {
                    for (Map.Entry<String, String> entry : environment.entrySet()) {
                        if (entry.getKey() != null && entry.getValue() != null) {
                            builder.environment().put(entry.getKey(), entry.getValue());
                        }
                    }
                }
                Process process = builder.start();
                process.getOutputStream().close();
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                    for (String line; (line = reader.readLine()) != null; ) {
                        output.append(line).append('\n');
                        String progress = line;
                        mainHandler.post(() -> callback.onProgress(progress));
                    }
                }
                success = process.waitFor() == 0;
            } catch (Exception e) {
                output.append(e);
            }
            String result = output.toString();
            boolean ok = success;
            mainHandler.post(() -> {
                if (ok) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailure(result);
                }
                callback.onFinish();
            });
        }, "ffmpeg");
        thread.setDaemon(true);
        thread.start();
    }
}
