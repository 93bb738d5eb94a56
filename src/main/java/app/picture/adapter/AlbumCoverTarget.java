/*
 * Glide target that takes a decoded album cover bitmap, wraps it in a rounded drawable built from
 * the adapter's context resources and puts it into the holder's cover view; AlbumFolderAdapter
 * creates a new one on each bind.
 */
package app.picture.adapter;

import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.request.target.BitmapImageViewTarget;

public class AlbumCoverTarget extends BitmapImageViewTarget {
    public final AlbumFolderAdapter adapter;
    public final AlbumFolderAdapter.FolderViewHolder holder;

    public AlbumCoverTarget(AlbumFolderAdapter adapter, ImageView view, AlbumFolderAdapter.FolderViewHolder holder) {
        super(view);
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void setResource(Bitmap resource) {
        // Glide calls this once the bitmap is ready, and overriding it swaps the plain bitmap
        // display for the rounded drawable.
        RoundedBitmapDrawable bitmapDrawable = RoundedBitmapDrawableFactory.create(adapter.context.getResources(),
                resource);
        int corners = 8; // corner radius in pixels
        bitmapDrawable.setCornerRadius((float) corners);
        holder.cover.setImageDrawable(bitmapDrawable);
    }
}
