package app.base;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import lib.util.AppUtil;

import c.h.a.b.J;
import c.h.a.b.L;
import c.h.a.b.M;
import c.h.a.b.W;

import com.ev.vision.activity.VideoNewPreviewActivity;
import com.google.android.exoplayer2.ExoPlaybackException;

/**
 * Player listener for the new preview; only the ready state and errors change activity state, and
 * the rest pass through or are ignored.
 */
public class NewPreviewPlayerListener implements L.b_2 {

    public final VideoNewPreviewActivity activity;

    public NewPreviewPlayerListener(VideoNewPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(boolean playWhenReady, int playbackState) {
        Log.d("vision_tag", "VideoNewPreviewActivity==onPlayerStateChanged = " + playWhenReady + playbackState);
        // 3: the player is ready to play
        if (playbackState == 3) {
            // The wait is logged only for a remote preview the user actually waited on, with a
            // start time set, no material path and the loading view visible.
            if (VideoNewPreviewActivity.getPageStartTime(activity) > 0L
                    && VideoNewPreviewActivity.getMaterialPath(activity) == null
                    && VideoNewPreviewActivity.getLoadingView(activity) != null
                    && VideoNewPreviewActivity.getLoadingView(activity).getVisibility() == View.VISIBLE) {
                Bundle bundle = new Bundle();
                // Duration is the time in milliseconds from page start to the ready state.
                bundle.putLong("param_page_duration", System.currentTimeMillis() - VideoNewPreviewActivity.getPageStartTime(activity));
                bundle.putString("param_template_id", VideoNewPreviewActivity.getTemplate(activity).id);
                AppUtil.logEvent("event_preview_waitting", bundle);
            }
            // Marking the activity ready makes pending cover-bitmap tasks and the connection toast
            // skip.
            VideoNewPreviewActivity.setReady(activity, true);
            // Unlike the check above, this step assumes the loading view and cover image are not
            // null.
            VideoNewPreviewActivity.getLoadingView(activity).setVisibility(View.GONE);
            VideoNewPreviewActivity.getCoverImage(activity).setVisibility(View.GONE);
        }
    }

    @Override
    public void a(ExoPlaybackException error) {
        // Resetting ready lets the cover and connection toast show again after an error.
        VideoNewPreviewActivity.setReady(activity, false);
        Bundle bundle = new Bundle();
        // The template id is guarded here because failure can arrive before a template is set.
        if (VideoNewPreviewActivity.getTemplate(activity) != null && VideoNewPreviewActivity.getTemplate(activity).id != null) {
            bundle.putString("param_template_id", VideoNewPreviewActivity.getTemplate(activity).id);
        }
        AppUtil.logEvent("event_preview_fail", bundle);
    }

    @Override
    public void a(W timeline, Object manifest, int reason) {
        M.a(this, timeline, manifest, reason);
    }

    @Override
    public void a(c.h.a.b.h.D trackGroups, c.h.a.b.j.n trackSelections) {

    }

    @Override
    public void a(boolean isLoading) {

    }

    @Override
    public void a(J playbackParameters) {

    }

    @Override
    public void a() {
        M.a(this);
    }

    @Override
    public void b(int repeatMode) {

    }

    @Override
    public void b(boolean shuffleModeEnabled) {
        M.b(this, shuffleModeEnabled);
    }

    @Override
    public void a(int reason) {
        M.a(this, reason);
    }
}
