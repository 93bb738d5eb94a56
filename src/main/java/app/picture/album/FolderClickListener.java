/*
 * Handles a tap on a folder row. When a folder listener is set, it clears the selected flag on
 * every folder, marks this one, redraws all rows and passes the folder's name and items to the
 * listener. With no listener set, the tap does nothing, and the selection does not change either.
 */
package app.picture.album;

import android.view.View;

import app.pictureselect.album.Album;

public class FolderClickListener implements View.OnClickListener {

    public final FolderPopupAdapter adapter;

    public final Album folder;

    public FolderClickListener(FolderPopupAdapter adapter, Album folder) {
        this.adapter = adapter;
        this.folder = folder;
    }

    @Override
    public void onClick(View v) {
        if (adapter.folderListener != null) {
            for (Album f : adapter.folders) {
                f.selected = false;
            }
            folder.selected = true;
            adapter.notifyDataSetChanged();
            adapter.folderListener.onFolderSelected(folder.name, folder.getItems());
        }
    }
}
