/*
 * Loads media on a new background thread and posts the result to the main looper through
 * AlbumLoadListener: type 3 delivers audio files to onTasksUpdated, and any other type delivers
 * image folders to onAlbumsLoaded. loadImages walks images newest first, adding each one both to
 * an all-photos album and to an album for its folder.
 */
package app.pictureselect.loader;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import app.model.DownloadTask;
import app.pictureselect.album.Album;
import app.pictureselect.album.AlbumItem;

import com.ev.hoo.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the device's media from MediaStore off the main thread: type 1 gives the image folders
 * (all images first, newest first), type 3 gives the audio files as DownloadTasks (url = file,
 * localPath = title, size = duration ms, status = album id). Results come on the main thread.
 */
public class AlbumLoader {
    public final Context context;
    public final int type;
    public final boolean gif;

    public AlbumLoader(Context context, int type, boolean gif, long videoMaxS, long videoMinS) {
        // The application context, so the loader and its background thread keep no activity
        // context.
        this.context = context.getApplicationContext();
        this.type = type;
        // When false, the query leaves out rows whose MIME type is image/gif.
        this.gif = gif;
    }

    public void load(final AlbumLoadListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        // Each load call starts its own thread, and the listener is called later on the main
        // thread.
        new Thread(() -> {
            if (type == 3) {
                List<DownloadTask> tasks = loadAudio();
                handler.post(() -> listener.onTasksUpdated(tasks));
            } else {
                List<Album> albums = loadImages();
                handler.post(() -> listener.onAlbumsLoaded(albums));
            }
        }).start();
    }

    public final List<Album> loadImages() {
        List<Album> albums = new ArrayList<>();
        Album all = new Album(context.getString(R.string.picture_all_photos));
        // LinkedHashMap keeps folders in the order first met; because rows come newest first,
        // folders end up ordered by their newest image.
        Map<String, Album> buckets = new LinkedHashMap<>();
        String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        // try-with-resources closes the cursor; a null cursor is handled by the loop condition.
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                columns, gif ? null : MediaStore.Images.Media.MIME_TYPE + "!=?",
                gif ? null : new String[]{"image/gif"}, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                // The same AlbumItem object is put both in its folder and in the all-photos album.
                AlbumItem item = new AlbumItem(cursor.getString(0));
                String bucket = cursor.getString(1);
                Album album = buckets.get(bucket);
                if (album == null) {
                    album = new Album(bucket);
                    buckets.put(bucket, album);
                }
                album.items.add(item);
                all.items.add(item);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        // With no images at all, the result is an empty list rather than an empty all-photos
        // album.
        if (all.items.isEmpty()) {
            return albums;
        }
        // All-photos is always first; 3 images in Camera and 2 in Screenshots, with the newest in
        // Camera, give [all 5, Camera 3, Screenshots 2].
        albums.add(all);
        albums.addAll(buckets.values());
        // update sets count from items, so it must run after every row has been added.
        for (Album album : albums) {
            album.update();
        }
        return albums;
    }

    public final List<DownloadTask> loadAudio() {
        List<DownloadTask> tasks = new ArrayList<>();
        String[] columns = {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ALBUM_ID};
        // No sort order is given, so tasks follow the order the provider returns.
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                columns, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                DownloadTask task = new DownloadTask();
                // The DownloadTask fields are reused: url holds the file path, localPath the
                // title, size the duration in ms, and status the album id.
                task.url = cursor.getString(0);
                task.localPath = cursor.getString(1);
                task.size = cursor.getLong(2);
                task.status = cursor.getInt(3);
                tasks.add(task);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return tasks;
    }

    /**
     * Both methods are called on the main thread via the handler in load.
     */
    public interface AlbumLoadListener {
        void onAlbumsLoaded(List<Album> albums);

        void onTasksUpdated(List<DownloadTask> tasks);
    }
}
