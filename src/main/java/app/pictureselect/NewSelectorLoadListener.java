package app.pictureselect;

import app.model.DownloadTask;
import app.picture.adapter.AlbumFolderAdapter;
import app.picture.folder.FolderPopupWindow;
import app.pictureselect.album.Album;
import app.pictureselect.album.AlbumItem;
import app.pictureselect.loader.AlbumLoader;

import com.ev.vision.pictureselect.PictureNewSelectorActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Feeds albums from the loader into the picture selector: picks the first album, may swap in its
 * items, then pushes the current list to the photo grid.
 */
public class NewSelectorLoadListener implements AlbumLoader.AlbumLoadListener {
    public final PictureNewSelectorActivity activity;

    public NewSelectorLoadListener(PictureNewSelectorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAlbumsLoaded(List<Album> folders) {
        if (folders.size() > 0) {
            Album album = folders.get(0);
            album.selected = true;
            List<AlbumItem> photoList = album.getItems();
            // Items are replaced only when the first album has at least as many as the list
            // already shown, so a smaller later result never shrinks the grid.
            if (photoList.size() >= PictureNewSelectorActivity.getFolders(activity).size()) {
                PictureNewSelectorActivity.setFolders(activity,photoList);
                FolderPopupWindow window = PictureNewSelectorActivity.getFolderPopup(activity);
                AlbumFolderAdapter adapter = window.adapter;
                adapter.mode = window.mode;
                adapter.folders = folders;
                adapter.notifyDataSetChanged();
            }
        }
        // Runs even when no album arrived; a null list becomes an empty one so setPhotos never
        // receives null.
        if(PictureNewSelectorActivity.getPhotoAdapter(activity) != null){
            if(PictureNewSelectorActivity.getFolders(activity) == null){
                PictureNewSelectorActivity.setFolders(activity,new ArrayList<AlbumItem>());
            }
            PictureNewSelectorActivity.getPhotoAdapter(activity).setPhotos(PictureNewSelectorActivity.getFolders(activity));
        }
    }

    @Override
    public void onTasksUpdated(List<DownloadTask> list) {
    }
}
