/*
 * Sets the given bitmap on the real-time preview's cover view when run, reaching the activity
 * through the owning PreviewBitmapListener; unlike the other bitmap tasks, it checks no flag
 * first.
 */
package app.base;

import android.graphics.Bitmap;

import com.ev.vision.activity.VideoRealTimePreviewActivity;

public class RealTimePreviewBitmapTask implements Runnable {
    public final PreviewBitmapListener owner;
    public final Bitmap bitmap;

    public RealTimePreviewBitmapTask(PreviewBitmapListener callback, Bitmap bitmap) {
        this.owner = callback;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        VideoRealTimePreviewActivity.getCoverView(owner.activity).setImageBitmap(bitmap);
    }
}
