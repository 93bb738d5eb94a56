/*
 * Binds the user's local works, each a FileEntry path plus a type number, to grid cells and picks
 * each cell's layout and thumbnail route by that number. Type 1 entries load through
 * AppUtil.loadImageUri. Other types clear the image and decode a bitmap with ThumbnailLoadTask on
 * AsyncTask's thread pool, then size the cell from an aspect ratio taken from the file name. Each
 * holder keeps its last task so that a rebind cancels it, and each cell gets a WorkClickListener
 * that starts a confirm screen through the owning UserFragment, which supplies lists through
 * setItems and drops deleted entries through removeItem.
 */
package app.user.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtil;

import app.channel.adapter.TemplateAdapter;
import app.model.FileEntry;
import app.net.FileUtils;
import app.user.UserFragment;

import com.ev.hoo.R;
import com.ev.vision.widget.ScaleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WorksAdapter extends RecyclerView.Adapter {
    public Activity activity;
    public UserFragment fragment;
    public List<FileEntry> items = new ArrayList<>();

    public WorksAdapter(Activity activity, UserFragment userFragment) {
        this.activity = activity;
        this.fragment = userFragment;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == 1) {
            view = (LayoutInflater.from(activity).inflate(R.layout.user_item_layout_4_3, parent, false));
        } else {
            view = (LayoutInflater.from(activity).inflate(R.layout.user_video_new_item_layout, parent, false));
        }
        return new WorkViewHolder(view);
    }

    /**
     * Out-of-range positions are ignored; with 5 items, a pos of 5 does nothing. A full refresh
     * rebinds every row, so each WorkClickListener picks up its shifted position.
     */
    public void removeItem(int pos) {
        if (items != null) {
            if (items.size() > pos) {
                items.remove(pos);
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The entry's number doubles as view type: 1 picks the 4:3 layout in onCreateViewHolder,
        // and any other value picks the newer item layout.
        return items.get(position).number;
    }

    // reloads only when the paths or types of the entries changed
    public void setItems(List<FileEntry> items1) {
        boolean isEqual = false;
        // Lists match only at equal size with every pair, in order, having the same non-null path
        // and the same number; two empty lists match, so nothing is redrawn. A null incoming list
        // never matches and is stored as is, which getItemCount reports as 0 rows.
        if (items != null && (items1 != null) && (items.size() == items1.size())) {
            isEqual = true;
            if (items1.size() == 0) {
                isEqual = true;
            } else {
                for (int i = 0; i < items1.size(); ++i) {
                    FileEntry entry = items.get(i);
                    FileEntry itemEntry = items1.get(i);
                    // A null stored path counts as a difference even when the new path is also
                    // null.
                    if (entry.path != null && entry.path.equals(itemEntry.path)
                            && entry.number == itemEntry.number) {
                        isEqual = true;
                    } else {
                        isEqual = false;
                        break;
                    }
                }
            }
        }
        if (isEqual) {
            return;
        }
        this.items = items1;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        WorkViewHolder viewHolder = (WorkViewHolder) holder;
        // Positions past the end of items are skipped.
        if (position < viewHolder.outer.items.size()) {
            FileEntry item = viewHolder.outer.items.get(position);
            String localPath = item.path;
            Log.d("vision_tag", "user pos = " + position + " path = " + localPath);
            // A recycled holder cancels its earlier thumbnail task first.
            if (viewHolder.thumbTask != null) {
                // cancel(false) lets a running decode finish, but AsyncTask then calls onCancelled
                // instead of onPostExecute, so the old bitmap never reaches the reused view.
                viewHolder.thumbTask.cancel(false);
            }
            if (item.number == 1) {
                AppUtil.loadImageUri(viewHolder.outer.activity,
                        Uri.fromFile(new File(localPath)),
                        R.drawable.default_icon_9,
                        viewHolder.image);
            } else {
                // Non-image entries are decoded off the UI thread; the old bitmap is dropped first.
                viewHolder.image.setImageDrawable(null);
                viewHolder.thumbTask = new ThumbnailLoadTask(viewHolder.image, item.number);
                // The path goes in as a one-element String array and is read back as params[0] in
                // doInBackground.
                viewHolder.thumbTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{localPath});
                // Errors while reading the ratio are swallowed so the bind still reaches the click
                // listener below.
                try {
                    setImageRatio(viewHolder, localPath);
                } catch (Exception e) {

                }
            }
            viewHolder.itemRoot.setOnClickListener(new WorkClickListener(viewHolder, item, position));
        }
    }

    // the aspect ratio is encoded between the first and the last '_' of the file name
    private void setImageRatio(WorkViewHolder viewHolder, String localPath) {
        if(localPath==null) {
            return;
        }
        File file = new File(localPath);
        String fileName = file.getName();
        Log.d("vision_tag", "file name = "+fileName);
        // For a name like clip_X_42.mp4, s is 4 and end is 6, so substr below is X.
        int s = fileName.indexOf("_");
        int end = fileName.lastIndexOf("_");
        // A name with no '_' gives -1 for both, and a single '_' gives the same index twice;
        // either way no ratio is read.
        if(s==end){
            return;
        }

        // s of 0 means the name starts with '_', and the method returns without a ratio.
        if(s<=0 || end<=0){
            return;
        }
        if(fileName.length()<=end){
            return;
        }
        Log.d("vision_tag", "name = "+fileName+" s = "+s+" end = "+end);
        String substr = fileName.substring(s+1, end);
        Log.d("vision_tag", "substr = "+substr);
        int[] ratio = TemplateAdapter.parseScaleR(substr);
        Log.d("vision_tag", "ratio = "+ratio[1]+" "+ratio[0]);
        // Only positive parts are applied; ratio[1] is passed as width and ratio[0] as height.
        if(ratio[0]>0 && ratio[1]>0){
            setImageRatio(viewHolder.image, ratio[1],ratio[0]);
        }
    }

    public final void setImageRatio(ScaleImageView scaleImageView, int width, int height) {
        // The ratio is handed to setRatio height first, then width.
        scaleImageView.setRatio(height, width);
    }

    abstract class BaseWorkViewHolder extends RecyclerView.ViewHolder {

        public BaseWorkViewHolder(View itemView) {
            super(itemView);
        }
    }
    /**
     * Makes a thumbnail off the UI thread from a local path: type 1 is decoded by
     * FileUtils.decodeSampledBitmap, type 2 gives a video frame from MediaMetadataRetriever, and
     * any other type yields null. onPostExecute then sets the result on the UI thread.
     */
    private class ThumbnailLoadTask extends AsyncTask {
        public ImageView imageView;
        public int type;

        public ThumbnailLoadTask(ImageView imageView, int item_type) {
            this.imageView = imageView;
            this.type = item_type;
        }

        @Override
        public Object doInBackground(Object[] params) {
            String videoPath = ((String[]) params)[0];
            Bitmap bitmap = null;
            if (this.type == 1) {
                bitmap = FileUtils.decodeSampledBitmap(videoPath);
            } else if (this.type == 2) {
                Uri uri = Uri.fromFile(new File(videoPath));
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    // A failure to open the file or grab a frame is printed and leaves bitmap
                    // null; the release has its own try so a failing release cannot escape the
                    // task.
                    retriever.setDataSource(activity, uri);
                    bitmap = retriever.getFrameAtTime();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        retriever.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return bitmap;
        }

        @Override
        public void onPostExecute(Object o) {
            Bitmap bitmap = (Bitmap) o;
            super.onPostExecute(bitmap);
            // A null result leaves the image empty, as onBindViewHolder cleared it before starting
            // the task.
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    class WorkViewHolder extends BaseWorkViewHolder {
        public ScaleImageView image;
        public View itemRoot;
        public TextView debugView;
        // thumbnail task last started for this holder
        ThumbnailLoadTask thumbTask;
        // enclosing adapter, read by WorkClickListener
        final WorksAdapter outer = WorksAdapter.this;

        public WorkViewHolder(View v) {
            super(v);
            itemRoot = v.findViewById(R.id.user_item_rooter);
            image = v.findViewById(R.id.user_item_img);
            debugView = v.findViewById(R.id.debug_view);
            debugView.setVisibility(View.GONE);
        }
    }
}
