/*
 * RecyclerView adapter that shows DownloadTask entries as music rows, each with a title, a
 * formatted duration and album art from the media store. ItemHolder binds each row. It greys out
 * entries shorter than minDuration and shows the use button only on the row matching
 * MusicLibraryActivity.selectedIndex. Clicks go to PlayClickListener and UseClickListener, which
 * reach back through the adapter's listener field. The context is captured from the parent when
 * holders are created, so loadAlbumArt depends on onCreateViewHolder having run first.
 */
package app.music.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtil;

import app.model.DownloadTask;

import com.ev.hoo.R;
import com.ev.vision.music.MusicLibraryActivity;
import com.ev.vision.widget.ScaleImageView;

import java.util.List;

public class MusicListAdapter extends RecyclerView.Adapter

{

    /**
     * Set from the parent in onCreateViewHolder; null until the first holder is created.
     */
    public Context context;

    /**
     * Rows to show; may be null, in which case getItemCount reports zero. setDataList replaces it
     * as a whole.
     */
    public List<DownloadTask> items;

    /**
     * Entries whose size is below this are drawn greyed with the unplay icon; it is compared with
     * the same size field that is shown as the duration.
     */
    public long minDuration;

    /**
     * Click target; both click listeners cast it to LibraryItemClick and do nothing while it is
     * null.
     */
    public Listener listener;

    public interface Listener

    {
        void onItemClick(int position);
    }



    /**
     * data must not be null, since its size is logged before it is stored; the whole list is then
     * redrawn with no per-item change notifications.
     */
    public void setDataList( List<DownloadTask> data) {

        Log.d("vision_tag", "tab adapter setDataList" + data.size());
        items = data;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)

    {
        Log.d("vision_tag", "tab adapter onCreateViewHolder 000");
        context = parent.getContext();
        // Inflated with attachToRoot false so RecyclerView can attach the row itself; every view
        // type uses this one layout.
        View v = LayoutInflater.from(context).inflate(R.layout.music_library_item, parent, false);

        ItemHolder holder = new ItemHolder(v);

        Log.d("vision_tag", "tab adapter onCreateViewHolder");
        return holder;
    }

    @Override
    public int getItemCount()

    {
        return items != null ? items.size() : 0;

    }

    /**
     * Every holder comes from onCreateViewHolder as an ItemHolder, so the cast to BaseHolder holds
     * and binding is delegated to it.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ((BaseHolder) viewHolder).bind(position);
        Log.d("vision_tag", "tab adapter onBindViewHolder");
    }

    abstract class BaseHolder extends RecyclerView.ViewHolder
    {
        public BaseHolder(View itemView)
        {
            super(itemView);
        }

        public abstract void bind(int position);
    }

    /**
     * Queries the album_art column for the given album id under the external audio albums content
     * URI, then decodes the file at that path. Returns null when there is no row, the path is
     * null, the decode fails, or any step throws, including on a null cursor or context.
     */
    public final Bitmap loadAlbumArt(int albumId) {
        Bitmap albumArt = null;
        try {
            String[] projection = new String[]{"album_art"};
            Cursor cursor = context.getContentResolver().query(
                    Uri.parse("content://media/external/audio/albums/" + Integer.toString(albumId)),
                    projection,
                    null,
                    null,
                    null
            );

            String path = null;
            // Only the first row is read; the count checks keep it from reading an empty cursor.
            if (cursor.getCount() > 0 && cursor.getColumnCount() > 0) {
                cursor.moveToNext();
                path = cursor.getString(0);
            }
            cursor.close();

            if (path != null) {
                albumArt = BitmapFactory.decodeFile(path);
            }
        } catch (Exception e) {
            return null;
        }
        return albumArt;
    }
    public class ItemHolder extends BaseHolder
    {
        /**
         * Exposes the enclosing adapter so the click listeners can reach its listener field.
         */
        public final MusicListAdapter adapter = MusicListAdapter.this;
        public TextView titleView;
        public TextView durationView;
        public ScaleImageView coverView;
        public View itemLayout;
        public ImageView playButton;
        public ImageView pauseButton;
        public View useButton;
        public View loadingView;
        public ItemHolder(View itemView)
        {
            super(itemView);
            titleView = itemView.findViewById(R.id.music_title);
            durationView = itemView.findViewById(R.id.music_lenth);
            coverView = itemView.findViewById(R.id.music_cover);
            itemLayout = itemView.findViewById(R.id.music_itme_layout);
            playButton = itemView.findViewById(R.id.music_play);
            pauseButton = itemView.findViewById(R.id.music_pause);
            useButton = itemView.findViewById(R.id.btn_use);
            loadingView = itemView.findViewById(R.id.music_loading);
        }

        @Override
        public void bind(int position){
            Log.d("vision_tag", "quote tab adapter " + position);
            // A position past the end of items leaves the row's earlier content and listeners in
            // place.
            if(position < items.size())
            {
                titleView.setText(items.get(position).localPath);
                // size is used as the duration here and compared with minDuration below, and
                // status is passed as the album id.
                String lenth = AppUtil.formatDuration(items.get(position).size);
                durationView.setText(lenth);

                Bitmap albumArt = loadAlbumArt(items.get(position).status);
                // Example: with minDuration 30000 and size 12000, the row gets the dark
                // background, no image, the unplay icon and the muted title colour; any album art
                // found still replaces the cleared image below.
                if (items.get(position).size < minDuration) {
                    coverView.setBackgroundColor(Color.parseColor("#0A0026"));
                    coverView.setImageDrawable(null);
                    playButton.setImageResource(R.drawable.music_unplay);
                    titleView.setTextColor(0xFF726890);
                } else {
                    titleView.setTextColor(Color.WHITE);
                    playButton.setImageResource(R.drawable.music_play);
                    coverView.setImageResource(R.drawable.music_default);
                }

                // Applied after the branch so real album art overrides both the default cover and
                // the cleared one.
                if (albumArt != null) {
                    coverView.setImageBitmap(albumArt);
                }
                // Only the selected row shows the use button and keeps its current play/pause
                // visibility; every other row is reset to play shown and pause hidden.
                if (MusicLibraryActivity.selectedIndex == position ) {
                    useButton.setVisibility(View.VISIBLE);
                } else {
                    useButton.setVisibility(View.GONE);
                    playButton.setVisibility(View.VISIBLE);
                    pauseButton.setVisibility(View.GONE);
                }


                // New listeners are made on each bind and capture the position at bind time.
                itemLayout.setOnClickListener(new PlayClickListener(this, position));
                useButton.setOnClickListener(new UseClickListener(this, position));
            }
        }
    }
}
