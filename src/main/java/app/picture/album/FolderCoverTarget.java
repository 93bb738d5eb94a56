/*
 * Glide target that draws a folder cover with rounded corners. It wraps the loaded bitmap in a
 * RoundedBitmapDrawable with an 8-pixel corner radius, using the adapter's context for resources.
 * The result goes on the holder's cover view, which is the same view the adapter passes to the
 * constructor.
 */
package app.picture.album;

import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.request.target.BitmapImageViewTarget;

public class FolderCoverTarget extends BitmapImageViewTarget {

    public final FolderPopupAdapter adapter;
    public final FolderPopupAdapter.FolderHolder viewHolder;

    public FolderCoverTarget(FolderPopupAdapter adapter, ImageView view, FolderPopupAdapter.FolderHolder viewHolder) {
        super(view);
        this.adapter = adapter;
        this.viewHolder = viewHolder;
    }

    @Override
    public void setResource(Bitmap bitmap) {
        RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(adapter.context.getResources(), bitmap);
        circularBitmapDrawable.setCornerRadius(8.0f);
        viewHolder.coverView.setImageDrawable(circularBitmapDrawable);
    }
}
