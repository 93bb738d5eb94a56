/*
 * Lists photo folders in the popup, one row per Album, showing a cover thumbnail, the name and the
 * image count. Binding asks each folder to load its items, marks the row selected from the
 * folder's flag and attaches a FolderClickListener that reports the choice through folderListener.
 * Covers are loaded with Glide into a FolderCoverTarget, except in view mode 3, where no cover is
 * requested.
 */
package app.picture.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.pictureselect.album.Album;
import app.pictureselect.album.AlbumItem;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ev.hoo.R;

import java.util.ArrayList;
import java.util.List;

public class FolderPopupAdapter extends RecyclerView.Adapter {

    public Context context;

    /**
     * Read only by binding; a value of 3 skips cover loading, and the field defaults to 0.
     */
    public int viewMode;

    public List<Album> folders = new ArrayList<>();

    public OnFolderSelectListener folderListener;

    public FolderPopupAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        FolderPopupAdapter.FolderHolder holder = (FolderPopupAdapter.FolderHolder) viewHolder;
        Album folder = folders.get(position);
        String name = folder.name;
        int size = folder.count;
        String imagePath = folder.getCoverPath();
        boolean isChecked = folder.isSelected();
        // Runs on every bind, so the items passed to the listener on click come from this call.
        folder.loadItems();
        holder.itemView.setSelected(isChecked);
        if (viewMode != 3) {
            // Requests a 160x160 bitmap scaled by 0.5, shows a placeholder while loading and
            // caches on disk.
            RequestOptions mRequestOptions = new RequestOptions()
                    .placeholder(R.drawable.notification_icon)
                    .fitCenter()
                    .sizeMultiplier(0.5f)
                    .diskCacheStrategy(DiskCacheStrategy.ALL).override(160, 160);
            RequestBuilder<Bitmap> thumbRequestBuilder = Glide.with(holder.itemView.getContext())
                    .asBitmap();
            thumbRequestBuilder = thumbRequestBuilder.load(imagePath);
            thumbRequestBuilder.apply(mRequestOptions)
                    .into(new FolderCoverTarget(this, holder.coverView, holder));
        }
        // Shows the count in parentheses, for example 12 becomes "(12)".
        holder.countView.setText("(" + size + ")");
        holder.nameView.setText(name);
        holder.itemView.setOnClickListener(new FolderClickListener(this, folder));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view =
                LayoutInflater.from(context).inflate(R.layout.picture_album_folder_item, viewGroup, false);
        return new FolderHolder(view);
    }

    public interface OnFolderSelectListener {
        public void onFolderSelected(String folderName, List<AlbumItem> images);
    }

    class FolderHolder extends RecyclerView.ViewHolder {

        public ImageView coverView;
        public TextView nameView;
        public TextView countView;

        public FolderHolder(@NonNull View itemView) {

            super(itemView);
            coverView = itemView.findViewById(R.id.first_image);
            nameView = itemView.findViewById(R.id.tv_folder_name);
            countView = itemView.findViewById(R.id.image_num);
        }
    }
}
