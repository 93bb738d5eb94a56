/*
 * Drives FeedFragment2's progress UI while an ffmpeg-based task builds a video for sharing.
 * onStart shows and resets the progress bar, clears any stored share path and locks the view
 * pager. onProgress moves the bar on numeric messages. onSuccess stores videoPath and opens the
 * share sheet for the output file with the current feed's bundle. Both end callbacks hide the UI
 * and unlock the pager, so the lock from onStart is released whichever way the task ends.
 */
package app.feed;

import android.net.Uri;
import android.view.View;

import app.util.AppUtil;

import com.ev.hoo.R;
import com.ev.vision.activity.VideoConfirmActivity;

import java.io.File;

import app.net.FileUtils;
import lib.ffmpeg.core.AudioTaskCallback;

public class FeedVideoMakeListener extends AudioTaskCallback {
    public final FeedFragment2 fragment;
    public final String videoPath;

    public FeedVideoMakeListener(FeedFragment2 fragment, String videoPath) {
        this.fragment = fragment;
        this.videoPath = videoPath;
    }

    @Override
    public void onFailure(String message) {
        FeedFragment2.getProgressContainer(fragment).setVisibility(View.GONE);
        FeedFragment2.getDownloadProgressBar(fragment).reset();
        FeedFragment2.getMainActivity(fragment).getViewPager().setCanScroll(true);
    }

    @Override
    public void onProgress(String message) {
        // Integer.valueOf throws on non-numeric text, so progress is applied only when AppUtil.isNumeric accepts
        // the message.
        if (AppUtil.isNumeric(message)) {
            FeedFragment2.getDownloadProgressBar(fragment).setProgress(Integer.valueOf(message));
        }
    }

    @Override
    public void onSuccess(String message) {
        FeedFragment2.getProgressContainer(fragment).setVisibility(View.GONE);
        FeedFragment2.getDownloadProgressBar(fragment).reset();
        // The path is saved only on success. onStart removed this key, so a failed run leaves it
        // unset.
        AppUtil.putStringPref(VideoConfirmActivity.shareIgVideoPathKey, videoPath);
        // The shared file is FileUtils.shareIgOutputPath, not videoPath. The analytics bundle is
        // built from the current page position.
        AppUtil.shareToApp(fragment.getActivity(), Uri.fromFile(new File(FileUtils.shareIgOutputPath)), 11, "video/*", FeedFragment2.feedBundleOf(fragment, FeedFragment2.getCurrentPagePosition(fragment)));
        FeedFragment2.getMainActivity(fragment).getViewPager().setCanScroll(true);
    }

    @Override
    public void onStart() {
        FeedFragment2.getProgressContainer(fragment).setVisibility(View.VISIBLE);
        FeedFragment2.getDownloadProgressBar(fragment).reset();
        FeedFragment2.getDownloadProgressBar(fragment).setProgressTitle(R.string.video_making_progress_title);
        FeedFragment2.getDownloadProgressBar(fragment).setProgressTips(R.string.share_ig_post_make_tips);
        AppUtil.removePref(VideoConfirmActivity.shareIgVideoPathKey);
        FeedFragment2.getMainActivity(fragment).getViewPager().setCanScroll(false);
    }
}
