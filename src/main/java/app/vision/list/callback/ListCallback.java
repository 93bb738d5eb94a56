/*
 * View callback that receives a loaded list of file entries along with an end id.
 */
package app.vision.list.callback;

import app.config.view.BaseView;
import app.model.FileEntry;

import java.util.List;

public interface ListCallback extends BaseView {

    void onItemsLoaded(List<FileEntry> entries, int endId);
}
