/*
 * Receives a cover bitmap for the preview screen and, when the preparing flag is false and the
 * cover view exists, posts a task to the view to show it. The player listener sets that flag to
 * true once playback is ready.
 */
package app.base;

import android.graphics.Bitmap;

import app.net.BitmapCallback;

import com.ev.vision.activity.VideoPreviewActivity;

public class PreviewBitmapCallback implements BitmapCallback {

    public final VideoPreviewActivity activity;

    public PreviewBitmapCallback(VideoPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBitmapReady(Bitmap bitmap) {
        if (!VideoPreviewActivity.isPreparing(activity) && VideoPreviewActivity.getCoverImage(activity) != null) {
            VideoPreviewActivity.getCoverImage(activity).post(new PreviewBitmapTask(this, bitmap));
        }
    }
}
