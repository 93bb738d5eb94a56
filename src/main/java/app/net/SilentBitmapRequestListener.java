/*
 * Glide request listener that pulls the Bitmap out of a BitmapDrawable result and hands it to a
 * BitmapCallback. Unlike BitmapRequestListener, it prints nothing when a load fails. Returning
 * false from both methods keeps Glide's default delivery to the target.
 */
package app.net;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public final class SilentBitmapRequestListener implements RequestListener {
    public final BitmapCallback bitmapCallback;

    public SilentBitmapRequestListener(BitmapCallback bitmapCallback) {
        this.bitmapCallback = bitmapCallback;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
        return false;
    }

    @Override
    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
        Drawable drawable = (Drawable) resource;
        // Drawables that are not BitmapDrawable skip the callback, so the caller hears nothing for
        // those results, just as with a failed load.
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
