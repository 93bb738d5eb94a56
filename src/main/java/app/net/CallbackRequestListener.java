/*
 * Glide request listener that tells a ReadyCallback the image has finished loading; the loaded
 * drawable itself is never examined. A failed load only prints its stack trace, so the callback
 * fires on success alone. Returning false keeps Glide's normal delivery to the target.
 */
package app.net;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public final class CallbackRequestListener implements RequestListener {
    public final ReadyCallback callback;

    public CallbackRequestListener(ReadyCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
        e.printStackTrace();
        return false;
    }

    @Override
    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
        Drawable drawable = (Drawable) resource;
        // A null callback is accepted, and the load then completes with no notice.
        if (callback != null) {
            callback.onReady();
        }

        return false;
    }
}
