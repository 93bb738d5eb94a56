/*
 * RecyclerView adapter for album folders: each row shows the folder name, its item count in
 * parentheses and its selected state, and outside mode 3 it also shows a rounded cover that Glide
 * loads into an AlbumCoverTarget. The load listeners assign folders and mode directly, then call
 * notifyDataSetChanged. A click on a row goes to a FolderClickHandler, which resets the selected
 * flags across all folders and passes the folder's items to listener.
 */
package app.picture.adapter;

import android.content.Context;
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
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ev.hoo.R;

import java.util.ArrayList;
import java.util.List;

public class AlbumFolderAdapter extends RecyclerView.Adapter<AlbumFolderAdapter.FolderViewHolder> {
    /**
     * Receives the clicked folder's name and its item list; FolderClickHandler does nothing while
     * this is null.
     */
    public interface FolderSelectListener {
        void onFolderSelected(String name, List<AlbumItem> path);
    }

    /**
     * Public, and replaced wholesale by the album load listeners; getItemCount reads its size, so
     * it must never be null.
     */
    public List<Album> folders = new ArrayList<>();
    public Context context;
    public FolderSelectListener listener;
    /**
     * Copied from the folder window's type by the load listeners; this adapter only tests it
     * against 3.
     */
    public int mode;

    public AlbumFolderAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    @Override
    public FolderViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.picture_album_folder_item, viewGroup, false);
        return new FolderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FolderViewHolder folderViewHolder, int i) {
        // The cover path and selected flag are read before folder.update() runs, so the row shows
        // the state from before that call.
        final Album folder = folders.get(i);
        String folderName = folder.name;
        int imageNum = folder.count;
        String tempPath = folder.getCoverPath();
        boolean isSelected = folder.isSelected();
        folder.update();
        folderViewHolder.itemView.setSelected(isSelected);
        // no cover image is loaded in mode 3
        if (mode != 3) {
            // The placeholder shows until the bitmap arrives; override asks for 160x160, and
            // sizeMultiplier 0.5 halves that, so the decoded cover is about 80 pixels a side.
            RequestOptions options = new RequestOptions().placeholder(R.drawable.notification_icon)
                    .fitCenter()
                    .sizeMultiplier(0.5f)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .override(160, 160);
            Glide.with(folderViewHolder.itemView.getContext()).asBitmap().load(tempPath).apply(options).into(new AlbumCoverTarget(this,folderViewHolder.cover, folderViewHolder));
        }
        // Example: a folder with 12 items shows "(12)".
        String imageNumStr = "(" + imageNum + ")";
        folderViewHolder.imageCount.setText(imageNumStr);
        folderViewHolder.folderName.setText(folderName);
        // Each bind creates a new handler that captures this row's Album, so a click reports the
        // folder last bound to this view.
        folderViewHolder.itemView.setOnClickListener(new FolderClickHandler(this,folder));
    }

    /**
     * Caches the three views of picture_album_folder_item, looked up once when the holder is
     * created.
     */
    class FolderViewHolder extends RecyclerView.ViewHolder {
        public TextView folderName;
        public TextView imageCount;
        public ImageView cover;

        public FolderViewHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.first_image);
            folderName = itemView.findViewById(R.id.tv_folder_name);
            imageCount = itemView.findViewById(R.id.image_num);
        }
    }

}
