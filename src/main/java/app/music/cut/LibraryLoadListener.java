/*
 * Receives the loader's results for the music library and passes the track list to
 * MusicLibraryActivity.loadMusicList; album results are ignored.
 */
package app.music.cut;

import com.ev.vision.music.MusicLibraryActivity;

import app.model.DownloadTask;
import app.pictureselect.album.Album;
import app.pictureselect.loader.AlbumLoader;

import java.util.List;

public class LibraryLoadListener implements AlbumLoader.AlbumLoadListener {
    public final MusicLibraryActivity activity;

    public LibraryLoadListener(MusicLibraryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTasksUpdated(List<DownloadTask> list) {
        // Lists go straight to the activity, with no filtering or sorting here.
        activity.loadMusicList(list);
    }

    @Override
    public void onAlbumsLoaded(List<Album> list) {
    }
}
