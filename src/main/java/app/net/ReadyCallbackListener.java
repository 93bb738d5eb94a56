/*
 * Glide request listener that signals a ReadyCallback as soon as the resource arrives, whatever
 * kind of drawable it is. A failed load prints its stack trace and never calls the callback. Both
 * methods return false, so Glide still delivers the result or the error to the target.
 */
package app.net;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public final class ReadyCallbackListener implements RequestListener {
    public final ReadyCallback callback;

    public ReadyCallbackListener(ReadyCallback callback) {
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
        // Null callbacks are tolerated, and the load then finishes with no notice.
        if (callback != null) {
            callback.onReady();
        }

        return false;
    }
}
