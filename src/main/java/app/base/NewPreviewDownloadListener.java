/*
 * Handles the audio task that builds the share video from the new preview screen. Start pauses the
 * player if there is one, shows and resets the progress layout with its title and tips, and clears
 * the stored share path. Progress shows the layout and sets the numeric value. Failure hides the
 * layout and resumes playback. Success hides it, stores the given path under the share key and
 * shares the file at FileUtils.shareIgOutputPath with another app.
 */
package app.base;

import android.net.Uri;
import android.view.View;

import app.util.AppUtil;

import lib.ffmpeg.core.AudioTaskCallback;

import com.ev.hoo.R;
import com.ev.vision.activity.VideoConfirmActivity;
import com.ev.vision.activity.VideoNewPreviewActivity;

import java.io.File;

import app.net.FileUtils;

public class NewPreviewDownloadListener extends AudioTaskCallback {

    public final VideoNewPreviewActivity activity;
    /**
     * This path is what gets saved to preferences on success; the file actually shared is
     * FileUtils.shareIgOutputPath, not this value.
     */
    public final String path;

    public NewPreviewDownloadListener(VideoNewPreviewActivity activity, String path) {
        this.activity = activity;
        this.path = path;
    }

    @Override
    public void onStart() {
        if (VideoNewPreviewActivity.getPlayer(activity) != null) {
            VideoNewPreviewActivity.getPlayer(activity).setPlayWhenReady(false);
        }
        VideoNewPreviewActivity.getProgressLayout(activity).setVisibility(View.VISIBLE);
        VideoNewPreviewActivity.getProgressBar(activity).reset();
        VideoNewPreviewActivity.getProgressBar(activity).setProgressTitle(R.string.video_making_progress_title);
        VideoNewPreviewActivity.getProgressBar(activity).setProgressTips(R.string.share_ig_post_make_tips);
        // The key is defined on VideoConfirmActivity, so both screens read and write the same
        // stored share path.
        AppUtil.removePref(VideoConfirmActivity.shareIgVideoPathKey);
    }

    @Override
    public void onFailure(String msg) {
        VideoNewPreviewActivity.getProgressBar(activity).reset();
        VideoNewPreviewActivity.getProgressLayout(activity).setVisibility(View.GONE);
        if (VideoNewPreviewActivity.getPlayer(activity) != null) {
            VideoNewPreviewActivity.getPlayer(activity).setPlayWhenReady(true);
        }
    }

    @Override
    public void onSuccess(String msg) {
        VideoNewPreviewActivity.getProgressBar(activity).reset();
        VideoNewPreviewActivity.getProgressLayout(activity).setVisibility(View.GONE);
        AppUtil.putStringPref(VideoConfirmActivity.shareIgVideoPathKey, path);
        // The share bundle is built from the current template id, so the template must be non-null
        // when the task succeeds.
        AppUtil.shareToApp(activity, Uri.fromFile(new File(FileUtils.shareIgOutputPath)), 8, "video/*", VideoNewPreviewActivity.getShareBundle(activity, VideoNewPreviewActivity.getTemplate(activity).id));
    }

    @Override
    public void onProgress(String progress) {
        // Non-numeric text is skipped, so Integer.valueOf below does not throw.
        if (AppUtil.isNumeric(progress)) {
            // The layout is made visible on every numeric update, so it reappears even if it was
            // hidden after onStart.
            VideoNewPreviewActivity.getProgressLayout(activity).setVisibility(View.VISIBLE);
            VideoNewPreviewActivity.getProgressBar(activity).setProgress(Integer.valueOf(progress));
        }
    }
}
