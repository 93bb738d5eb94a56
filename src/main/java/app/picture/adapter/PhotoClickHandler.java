/*
 * Tap handler for a grid cell. It reads the adapter's listener at click time, so a listener set
 * after binding is still used, passes it the cell's path, and logs an analytics event whether or
 * not a listener is set.
 */
package app.picture.adapter;

import android.os.Bundle;
import android.view.View;

import app.util.AppUtil;

public class PhotoClickHandler implements View.OnClickListener {
    public final String path;
    public final PhotoAdapter.PhotoViewHolder holder;

    public PhotoClickHandler(PhotoAdapter.PhotoViewHolder holder, String path) {
        this.holder = holder;
        this.path = path;
    }

    @Override
    public void onClick(View v) {
        PhotoAdapter.PhotoClickListener listener = holder.adapter.listener;
        if (listener != null) {
            listener.onPhotoClick(path);
        }
        AppUtil.logAnalyticsEvent("event_g_photos", (Bundle) null);
    }
}
