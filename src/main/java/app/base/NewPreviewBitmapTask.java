/*
 * Shows a bitmap as the new preview's cover once it has been posted to the cover view.
 */
package app.base;

import android.graphics.Bitmap;
import android.view.View;

import com.ev.vision.activity.VideoNewPreviewActivity;

public class NewPreviewBitmapTask implements Runnable {
    public final NewPreviewBitmapCallback owner;
    public final Bitmap bitmap;

    public NewPreviewBitmapTask(NewPreviewBitmapCallback callback, Bitmap bitmap) {
        this.owner = callback;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        // The ready flag is checked again at run time, since the player listener may have set it
        // and hidden the cover after the post. In that case the bitmap is dropped.
        if (!VideoNewPreviewActivity.isReady(owner.activity)) {
            VideoNewPreviewActivity.getCoverImage(owner.activity).setVisibility(View.VISIBLE);
            VideoNewPreviewActivity.getCoverImage(owner.activity).setImageBitmap(bitmap);
        }
    }
}
