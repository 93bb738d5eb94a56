/*
 * Row click handler for AlbumFolderAdapter. When a listener is set, it makes the clicked folder
 * the only selected one, redraws all rows and passes the folder's name and items on; with no
 * listener, the click does nothing.
 */
package app.picture.adapter;

import android.view.View;

import app.pictureselect.album.Album;

public class FolderClickHandler implements View.OnClickListener {
    public final AlbumFolderAdapter adapter;
    public final Album folder;

    public FolderClickHandler(AlbumFolderAdapter adapter, Album folder) {
        this.adapter = adapter;
        this.folder = folder;
    }

    @Override
    public void onClick(View view) {
        if (adapter.listener != null) {
            // 重置选中状态
            for (Album f : adapter.folders) {
                f.selected = false;
            }
            // 设置当前选中状态
            folder.selected = true;
            // A full redraw is needed because the row that was selected before, at an unknown
            // position, also changes.
            adapter.notifyDataSetChanged();
            // 回调
            adapter.listener.onFolderSelected(folder.name, folder.getItems());
        }
    }
}
