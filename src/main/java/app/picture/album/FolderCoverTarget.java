package app.picture.album;

import android.graphics.Bitmap;
import android.widget.ImageView;

import b.i.c.a.a_2;
import b.i.c.a.b_2;

/**
 * Sets the loaded cover on the holder's coverView. This is the same view passed to super. The
 * adapter is kept only for its context.
 */
public class FolderCoverTarget extends c.c.a.h.a.b_2 {

    public final FolderPopupAdapter adapter;
    public final FolderPopupAdapter.FolderHolder viewHolder;

    public FolderCoverTarget(FolderPopupAdapter adapter, ImageView view, FolderPopupAdapter.FolderHolder viewHolder) {
        super(view);
        this.adapter = adapter;
        this.viewHolder = viewHolder;
    }

    @Override
    public void b(Bitmap bitmap) {
        b_2 circularBitmapDrawable = new a_2(adapter.context.getResources(), bitmap);
        circularBitmapDrawable.a(8.0f);
        viewHolder.coverView.setImageDrawable(circularBitmapDrawable);
    }
}
