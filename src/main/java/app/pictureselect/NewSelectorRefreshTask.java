/*
 * Runnable that hands the bottom view of whichever selector it was built for that screen's current
 * index: scrollBottomList(currentIndex) on the dark screen, or scrollToEnd with the current
 * position on the light one.
 */
package app.pictureselect;

import com.ev.vision.picture_dark.PictureSelectorActivity_dark;
import com.ev.vision.pictureselect.PictureNewSelectorActivity;

/**
 * Scrolls the bottom list on from the activity's current position when posted to run.
 */
public class NewSelectorRefreshTask implements Runnable {
    public final PictureNewSelectorActivity activity;
    /**
     * Set only by the second constructor, which also leaves activity null; run tests it first.
     */
    public PictureSelectorActivity_dark darkActivity;

    public NewSelectorRefreshTask(PictureNewSelectorActivity activity) {
        this.activity = activity;
    }

    public NewSelectorRefreshTask(PictureSelectorActivity_dark activity) {
        this.activity = null;
        this.darkActivity = activity;
    }

    @Override
    public void run() {
        if (darkActivity != null) {
            darkActivity.bottomView.scrollBottomList(darkActivity.currentIndex);
            return;
        }
        PictureNewSelectorActivity.getBottomView(activity).scrollToEnd(PictureNewSelectorActivity.getCurrentPosition(activity));
    }
}
