/*
 * Drives FeedFragment's progress layout while an ffmpeg-based task builds a share video. onStart
 * shows and resets the bar and clears the stored share path. onProgress applies numeric messages.
 * onSuccess hides the layout, stores videoPath and opens the share sheet for
 * FileUtils.shareIgOutputPath. onFailure only hides and resets the bar. Unlike
 * FeedVideoMakeListener, it never touches the view pager.
 */
package app.feed;

import android.net.Uri;
import android.view.View;

import app.util.AppUtil;

import lib.ffmpeg.core.AudioTaskCallback;

import com.ev.hoo.R;
import com.ev.vision.activity.VideoConfirmActivity;

import java.io.File;

import app.net.FileUtils;

public class ShareVideoMakeListener extends AudioTaskCallback {
    public final FeedFragment fragment;
    public final String videoPath;

    public ShareVideoMakeListener(FeedFragment fragment, String videoPath) {
        this.fragment = fragment;
        this.videoPath = videoPath;
    }

    @Override
    public void onFailure(String message) {
        FeedFragment.getProgressLayout(fragment).setVisibility(View.GONE);
        FeedFragment.getDownloadProgressBar(fragment).reset();
    }

    @Override
    public void onProgress(String message) {
        // Integer.valueOf throws on non-numeric text, so progress is applied only when AppUtil.isNumeric accepts
        // the message.
        if (AppUtil.isNumeric(message)) {
            FeedFragment.getDownloadProgressBar(fragment).setProgress(Integer.valueOf(message));
        }
    }

    @Override
    public void onSuccess(String message) {
        FeedFragment.getProgressLayout(fragment).setVisibility(View.GONE);
        FeedFragment.getDownloadProgressBar(fragment).reset();
        // The path is stored only on success, after onStart removed the key, so a failed run
        // leaves the key unset.
        AppUtil.putStringPref(VideoConfirmActivity.shareIgVideoPathKey, videoPath);
        // The analytics bundle is built from the fragment's preload index rather than a page
        // position.
        AppUtil.shareToApp(fragment.getActivity(), Uri.fromFile(new File(FileUtils.shareIgOutputPath)), 11, "video/*", FeedFragment.getFeedBundle(fragment, FeedFragment.getPreloadIndex(fragment)));
    }

    @Override
    public void onStart() {
        FeedFragment.getProgressLayout(fragment).setVisibility(View.VISIBLE);
        FeedFragment.getDownloadProgressBar(fragment).reset();
        FeedFragment.getDownloadProgressBar(fragment).setProgressTitle(R.string.video_making_progress_title);
        FeedFragment.getDownloadProgressBar(fragment).setProgressTips(R.string.share_ig_post_make_tips);
        AppUtil.removePref(VideoConfirmActivity.shareIgVideoPathKey);
    }
}
