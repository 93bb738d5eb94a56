package app.feed;

import android.net.Uri;
import android.view.View;

import b.w.N;

import com.ev.hoo.R;
import com.ev.vision.activity.VideoConfirmActivity;

import java.io.File;

import app.net.FileUtils;
import media.AudioTaskCallback;

/**
 * Same flow as ShareVideoMakeListener, for FeedFragment2, and also locks the view pager while the
 * video is made.
 */
public class FeedVideoMakeListener extends AudioTaskCallback {
    public final FeedFragment2 fragment;
    public final String videoPath;

    public FeedVideoMakeListener(FeedFragment2 fragment, String videoPath) {
        this.fragment = fragment;
        this.videoPath = videoPath;
    }

    @Override
    public void onError(String message) {
        FeedFragment2.getProgressContainer(fragment).setVisibility(View.GONE);
        FeedFragment2.getDownloadProgressBar(fragment).reset();
        // Paging is locked in onStart, so every end path must unlock it or the pager stays frozen.
        FeedFragment2.getMainActivity(fragment).getViewPager().setCanScroll(true);
    }

    @Override
    public void onProgress(String message) {
        // Integer.valueOf throws on non-numeric text, so progress is applied only when N.j accepts
        // the message.
        if (N.j(message)) {
            FeedFragment2.getDownloadProgressBar(fragment).setProgress(Integer.valueOf(message));
        }
    }

    @Override
    public void onComplete(String message) {
        FeedFragment2.getProgressContainer(fragment).setVisibility(View.GONE);
        FeedFragment2.getDownloadProgressBar(fragment).reset();
        N.d(VideoConfirmActivity.shareIgVideoPathKey, videoPath);
        // Request code 11 identifies this share in the activity result; the bundle describes the
        // current page.
        N.a(fragment.getActivity(), Uri.fromFile(new File(FileUtils.shareIgOutputPath)), 11, "video/*", FeedFragment2.getFeedBundle(fragment, FeedFragment2.getCurrentPagePosition(fragment)));
        FeedFragment2.getMainActivity(fragment).getViewPager().setCanScroll(true);
    }

    @Override
    public void onStart() {
        FeedFragment2.getProgressContainer(fragment).setVisibility(View.VISIBLE);
        FeedFragment2.getDownloadProgressBar(fragment).reset();
        FeedFragment2.getDownloadProgressBar(fragment).setProgressTitle(R.string.video_making_progress_title);
        FeedFragment2.getDownloadProgressBar(fragment).setProgressTips(R.string.share_ig_post_make_tips);
        // Clears any stale stored path before a new make starts.
        N.l(VideoConfirmActivity.shareIgVideoPathKey);
        FeedFragment2.getMainActivity(fragment).getViewPager().setCanScroll(false);
    }
}
