/*
 * Glide request listener for requests that decode straight to a Bitmap, handing that bitmap to a
 * BitmapCallback. Failures are dropped silently, and returning false from both methods leaves
 * Glide's default handling in place.
 */
package app.net;

import android.graphics.Bitmap;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public final class DirectBitmapListener implements RequestListener {
    public final BitmapCallback bitmapCallback;

    public DirectBitmapListener(BitmapCallback bitmapCallback) {
        this.bitmapCallback = bitmapCallback;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
        return false;
    }

    @Override
    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
        // The request has to produce a Bitmap resource, for example one built with asBitmap; a
        // Drawable result would make this cast throw.
        Bitmap bitmap = (Bitmap) resource;
        if (bitmapCallback!= null) {
            bitmapCallback.onBitmapReady(bitmap);
        }

        return false;
    }
}
