/*
 * Callback for a trim dialog opened from the library. Only onSelect acts: it stores the trimmed
 * track on the activity and returns it as the result, while the other events do nothing.
 */
package app.music.cut;

import app.model.DownloadTask;

public class LibrarySelectListener implements AudioCutDialog.Callback {
    public final LibraryItemClick owner;

    public LibrarySelectListener(LibraryItemClick owner) {
        this.owner = owner;
    }

    @Override
    public void onOriginal() {
    }

    @Override
    public void onOpenLibrary() {
    }

    @Override
    public void onSelect(DownloadTask dto) {
        owner.activity.selectedMusic = dto;
        owner.activity.returnResult();
    }

    @Override
    public void onCancel() {
    }
}
