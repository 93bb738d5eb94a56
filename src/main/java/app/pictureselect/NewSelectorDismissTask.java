/*
 * Runnable that refreshes the bottom view of whichever selector it was built for: it calls
 * refresh() on the dark screen's bottomView, or refreshSelection() on the bottom view taken from
 * the light screen.
 */
package app.pictureselect;

import com.ev.vision.picture_dark.PictureSelectorActivity_dark;
import com.ev.vision.pictureselect.PictureNewSelectorActivity;

/**
 * Moves the bottom view's selection to the first empty slot when this task runs.
 */
public class NewSelectorDismissTask implements Runnable {
    public final PictureNewSelectorActivity activity;
    /**
     * Non-null only through the second constructor, which leaves activity null; run checks it
     * first to choose a branch.
     */
    public PictureSelectorActivity_dark darkActivity;

    public NewSelectorDismissTask(PictureNewSelectorActivity activity) {
        this.activity = activity;
    }

    public NewSelectorDismissTask(PictureSelectorActivity_dark activity) {
        this.activity = null;
        this.darkActivity = activity;
    }

    @Override
    public void run() {
        if (darkActivity != null) {
            darkActivity.bottomView.refresh();
            return;
        }
        PictureNewSelectorActivity.getBottomView(activity).refreshSelection();
    }
}
