package app.net;

import android.graphics.Bitmap;

/**
 * Gets the decoded bitmap when a load succeeds; it is never called on failure.
 */
public interface BitmapCallback {
    /**
     * Notify requested bitmap is ready
     */
    public void onBitmapReady(Bitmap bitmap);
}
