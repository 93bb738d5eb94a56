/*
 * RecyclerView adapter for the photo grid of the current folder. Each cell loads its AlbumItem
 * path through AppUtil with a default icon and sends taps to a PhotoClickHandler, which reports
 * the path to listener. setPhotos skips both the swap and the full refresh when the new list
 * matches the current one element by element.
 */
package app.picture.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.pictureselect.album.AlbumItem;

import app.util.AppUtil;

import com.bumptech.glide.request.RequestOptions;
import com.ev.hoo.R;
import com.ev.vision.widget.ScaleImageView;

import java.util.ArrayList;
import java.util.List;

public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder> {
    /**
     * Replaced by setPhotos; getItemCount treats null as empty.
     */
    public List<AlbumItem> photos = new ArrayList<>();
    public PhotoClickListener listener;
    public Context context;

    @Override
    public int getItemCount() {
        return photos == null ? 0 : photos.size();
    }

    public interface PhotoClickListener {
        void onPhotoClick(String path);
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The context comes from the parent at creation time and is used by every later bind.
        context = viewGroup.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.photo_item_layout, viewGroup, false);
        return new PhotoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PhotoViewHolder photoViewHolder, int i) {

        // The path captured here travels with the click handler, so a tap reports the path last
        // bound to that cell.
        String url = photos.get(i).path;
        new RequestOptions();
        int defaultIconId = R.drawable.default_icon_9;
        AppUtil.loadImageFromPath(context, url, defaultIconId, photoViewHolder.image);
        photoViewHolder.image.setOnClickListener(new PhotoClickHandler(photoViewHolder, url));
    }

    /**
     * Public so that PhotoClickHandler can read adapter.listener through the holder.
     */
    public class PhotoViewHolder extends RecyclerView.ViewHolder {
        public ScaleImageView image;
        // enclosing adapter, reached by the click handler
        final PhotoAdapter adapter = PhotoAdapter.this;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.photo_item_img);
        }
    }

    /**
     * Returns early when both lists are non-null, the same size and equal at every index by
     * AlbumItem.equals; two empty lists also count as the same. In every other case, including a
     * null argument, it stores the list and refreshes every row. Example: reloading an identical
     * 40-item list causes no redraw.
     */
    public void setPhotos(List<AlbumItem> photos) {
        boolean same = false;
        if (this.photos != null && photos != null && this.photos.size() == photos.size()) {
            same = true;
            int size = this.photos.size();
            if (size != 0) {
                for (int i = 0; i < size; i++) {
                    if (!this.photos.get(i).equals(photos.get(i))) {
                        same = false;
                        break;
                    }
                }
            }
        }
        if (same) {
            return;
        }
        this.photos = photos;
        notifyDataSetChanged();
    }

    public void setOnPhotoClickListener(PhotoClickListener listener) {
        this.listener = listener;
    }
}
