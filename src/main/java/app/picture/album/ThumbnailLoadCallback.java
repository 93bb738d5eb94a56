/*
 * Shows a slot's close button once its thumbnail bitmap is ready, and only when the slot was
 * marked as holding an image.
 */
package app.picture.album;

import android.graphics.Bitmap;
import android.view.View;

import app.net.BitmapCallback;

public class ThumbnailLoadCallback implements BitmapCallback {

    /**
     * The adapter passes true here, because it creates this callback only for items with a URI.
     */
    public final boolean visible;

    public final BottomItemAdapter.SelectedImageHolder holder;

    public ThumbnailLoadCallback(BottomItemAdapter.SelectedImageHolder holder, boolean visible) {
        this.holder = holder;
        this.visible = visible;
    }

    @Override
    public void onBitmapReady(Bitmap bitmap) {
        holder.closeButton.setVisibility(visible ? View.VISIBLE :
                View.INVISIBLE);
    }
}
