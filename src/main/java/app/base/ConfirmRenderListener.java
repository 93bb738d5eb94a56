/*
 * Maps render engine events for the confirm screen onto its handler. Start records the activity
 * result and sends 100, and success sends 102. Cancel and failure both clear the video path before
 * sending 103, and failure also reports the make duration. Progress updates go straight to the
 * progress bar instead of through the handler.
 */
package app.base;

import android.util.Log;

import com.ev.vision.activity.VideoConfirmActivity;
import com.quaveren.sxvideoengine.SXRenderListener;

public class ConfirmRenderListener implements SXRenderListener {

    public final VideoConfirmActivity activity;

    public ConfirmRenderListener(VideoConfirmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel() {
        VideoConfirmActivity.setVideoPath(activity, null);
        VideoConfirmActivity.getHandler(activity).sendEmptyMessage(103);
    }

    @Override
    public void onFinish(boolean success, String outputPath) {
        Log.d("vision_tag", "SXRenderListener onFinish: ");
        if (success) {
            VideoConfirmActivity.getHandler(activity).sendEmptyMessage(102);
        } else {
            VideoConfirmActivity.setVideoPath(activity, null);
            VideoConfirmActivity.reportMakeDuration(activity);
            VideoConfirmActivity.getHandler(activity).sendEmptyMessage(103);
        }
    }

    @Override
    public void onStart() {
        // The activity result is set as soon as rendering starts, before message 100 is sent.
        VideoConfirmActivity.setActivityResult(activity);
        Log.d("vision_tag", "SXRenderListener onStart: ");
        VideoConfirmActivity.getHandler(activity).sendEmptyMessage(100);
    }

    @Override
    public void onUpdate(int progress) {
        Log.d("vision_tag", "SXRenderListener progress: " + progress + " TID = " + Thread.currentThread().getId());
        // The bar is set directly from the engine callback's thread, whose id the log line above
        // records.
        VideoConfirmActivity.getProgressBar(activity).setProgress(progress);
    }

}
