/*
 * Receives a cover bitmap for the new preview screen. While playback is not marked ready and the
 * cover view exists, it posts a task to that view, so the image is set on the UI thread.
 */
package app.base;

import android.graphics.Bitmap;

import app.net.BitmapCallback;

import com.ev.vision.activity.VideoNewPreviewActivity;

public class NewPreviewBitmapCallback implements BitmapCallback {

    public final VideoNewPreviewActivity activity;

    public NewPreviewBitmapCallback(VideoNewPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBitmapReady(Bitmap bitmap) {
        if (!VideoNewPreviewActivity.isReady(activity) && VideoNewPreviewActivity.getCoverImage(activity) != null) {
            VideoNewPreviewActivity.getCoverImage(activity).post(new NewPreviewBitmapTask(this, bitmap));
        }
    }
}
