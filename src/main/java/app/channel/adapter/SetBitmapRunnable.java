/*
 * Runs on the blur view's thread after a post and sets the prepared bitmap on the callback
 * holder's blur background, doing nothing for a null bitmap.
 */
package app.channel.adapter;

import android.graphics.Bitmap;

public class SetBitmapRunnable implements Runnable {
    public final Bitmap           bitmap;
    public final BlurBitmapCallback callback;

    public SetBitmapRunnable(BlurBitmapCallback callback, Bitmap bitmap) {
        this.callback = callback;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        if (bitmap != null) {
            this.callback.holder.blurBackground.setImageBitmap(bitmap);
        }
    }
}
