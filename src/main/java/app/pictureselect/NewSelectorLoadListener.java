/*
 * Receives loaded albums for either selector screen and applies the same steps to whichever one it
 * was built for. It marks the first album selected. If that album has at least as many items as
 * the screen's current list, the album's items replace that list, and the folder popup's adapter
 * gets every album and the window's mode before a full refresh. Last, the photo grid is given the
 * screen's current list, and setPhotos skips redrawing a list that has not changed.
 */
package app.pictureselect;

import app.model.DownloadTask;
import app.picture.adapter.AlbumFolderAdapter;
import app.picture.folder.FolderPopupWindow;
import app.pictureselect.album.Album;
import app.pictureselect.album.AlbumItem;
import app.pictureselect.loader.AlbumLoader;

import com.ev.vision.picture_dark.PictureSelectorActivity_dark;
import com.ev.vision.pictureselect.PictureNewSelectorActivity;

import java.util.ArrayList;
import java.util.List;

public class NewSelectorLoadListener implements AlbumLoader.AlbumLoadListener {
    public final PictureNewSelectorActivity activity;
    public PictureSelectorActivity_dark darkActivity;

    public NewSelectorLoadListener(PictureNewSelectorActivity activity) {
        this.activity = activity;
    }

    public NewSelectorLoadListener(PictureSelectorActivity_dark activity) {
        this.activity = null;
        this.darkActivity = activity;
    }

    @Override
    public void onAlbumsLoaded(List<Album> folders) {
        if (darkActivity != null) {
            // Same steps on the dark selector's fields and its own folder window.
            if (folders.size() > 0) {
                folders.get(0).selected = true;
                // The >= test keeps a longer current list when a load returns fewer items: with
                // 120 shown and 100 loaded, the 120 stay, while equal sizes still replace the
                // list.
                if (folders.get(0).getItems().size() >= darkActivity.albumList.size()) {
                    darkActivity.albumList = folders.get(0).getItems();
                    app.picture.album.FolderPopupWindow window = darkActivity.folderPopup;
                    window.folderAdapter.viewMode = window.mode;
                    window.folderAdapter.folders = folders;
                    window.folderAdapter.notifyDataSetChanged();
                }
            }
            darkActivity.photoAdapter.setPhotos(darkActivity.albumList);
            return;
        }
        if (folders.size() > 0) {
            Album album = folders.get(0);
            // The flag is set even when the size check below fails.
            album.selected = true;
            List<AlbumItem> photoList = album.getItems();
            if (photoList.size() >= PictureNewSelectorActivity.getFolders(activity).size()) {
                PictureNewSelectorActivity.setFolders(activity,photoList);
                FolderPopupWindow window = PictureNewSelectorActivity.getFolderPopup(activity);
                AlbumFolderAdapter adapter = window.folderAdapter;
                adapter.mode = window.type;
                adapter.folders = folders;
                adapter.notifyDataSetChanged();
            }
        }
        // The photo adapter may not exist yet; a null current list is swapped for an empty one so
        // setPhotos always receives a list.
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
