/*
 * Handles loaded albums for PictureSelectorActivity. The first album is flagged selected. If it
 * holds at least as many items as the activity's current list, its items replace that list, and
 * the folder popup's adapter receives every album and takes the window's type as its mode. The
 * grid adapter, if it exists, is then handed the current list, with null replaced by an empty
 * list.
 */
package app.pictureselect;

import app.model.DownloadTask;
import app.picture.adapter.AlbumFolderAdapter;
import app.picture.folder.FolderPopupWindow;
import app.pictureselect.album.Album;
import app.pictureselect.album.AlbumItem;
import app.pictureselect.loader.AlbumLoader;

import com.ev.vision.pictureselect.PictureSelectorActivity;

import java.util.ArrayList;
import java.util.List;

public class SelectorLoadListener implements AlbumLoader.AlbumLoadListener {
    public final PictureSelectorActivity activity;

    public SelectorLoadListener(PictureSelectorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAlbumsLoaded(List<Album> folders) {
        if (folders.size() > 0) {
            Album album = folders.get(0);
            album.selected = true;
            List<AlbumItem> photoList = album.getItems();
            // Example: with 50 current items, a first album of 50 or more replaces the list, while
            // 49 keeps the old one.
            if (photoList.size() >= PictureSelectorActivity.getFolderList(activity).size()) {
                PictureSelectorActivity.setFolderList(activity,photoList);
                FolderPopupWindow window = PictureSelectorActivity.getFolderPopup(activity);
                AlbumFolderAdapter adapter = window.folderAdapter;
                adapter.mode = window.type;
                adapter.folders = folders;
                // A full refresh, because the whole folders list was swapped.
                adapter.notifyDataSetChanged();
            }
        }
        if(PictureSelectorActivity.getAdapter(activity) != null){
            if(PictureSelectorActivity.getFolderList(activity) == null){
                PictureSelectorActivity.setFolderList(activity,new ArrayList<AlbumItem>());
            }
            PictureSelectorActivity.getAdapter(activity).setPhotos(PictureSelectorActivity.getFolderList(activity));
        }
    }

    @Override
    public void onTasksUpdated(List<DownloadTask> list) {
    }
}
