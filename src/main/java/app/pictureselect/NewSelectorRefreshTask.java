package app.pictureselect;

import com.ev.vision.pictureselect.PictureNewSelectorActivity;

/**
 * Refreshes the bottom view at the activity's current position when posted to run.
 */
public class NewSelectorRefreshTask implements Runnable {
    public final PictureNewSelectorActivity activity;

    public NewSelectorRefreshTask(PictureNewSelectorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        PictureNewSelectorActivity.getBottomView(activity).refresh(PictureNewSelectorActivity.getCurrentPosition(activity));
    }
}
