/*
 * Shows a bitmap on the preview's cover view after the bitmap has been posted to it.
 */
package app.base;

import android.graphics.Bitmap;
import android.view.View;

import com.ev.vision.activity.VideoPreviewActivity;

public class PreviewBitmapTask implements Runnable {
    public final PreviewBitmapCallback owner;
    public final Bitmap bitmap;

    public PreviewBitmapTask(PreviewBitmapCallback callback, Bitmap bitmap) {
        this.owner = callback;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        // The preparing flag is rechecked at run time, since the player listener may have set it
        // and hidden the cover after the post. In that case the bitmap is dropped.
        if (!VideoPreviewActivity.isPreparing(owner.activity)) {
            VideoPreviewActivity.getCoverImage(owner.activity).setVisibility(View.VISIBLE);
            VideoPreviewActivity.getCoverImage(owner.activity).setImageBitmap(bitmap);
        }
    }
}
