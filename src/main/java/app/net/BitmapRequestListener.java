/*
 * Glide request listener that takes the Bitmap out of a loaded BitmapDrawable and passes it to a
 * BitmapCallback. Failures print the Glide stack trace and go no further. Both methods return
 * false, so Glide still runs its default handling and the target receives the image or the error
 * as usual.
 */
package app.net;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public final class BitmapRequestListener implements RequestListener {
    public final BitmapCallback bitmapCallback;

    public BitmapRequestListener(BitmapCallback bitmapCallback) {
        this.bitmapCallback = bitmapCallback;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
        e.printStackTrace();
        return false;
    }

    @Override
    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
        Drawable drawable = (Drawable) resource;
        // Any other Drawable type skips the callback entirely, so the caller gets no notice for
        // such results.
        if (drawable != null && drawable instanceof BitmapDrawable) {
            BitmapDrawable bd = (BitmapDrawable) drawable;
            Bitmap bitmap = bd.getBitmap();
            if (bitmapCallback!= null) {
                bitmapCallback.onBitmapReady(bitmap);
            }
        }

        return false;
    }
}
