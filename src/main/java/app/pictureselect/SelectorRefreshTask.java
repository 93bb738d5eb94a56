package app.pictureselect;

import com.ev.vision.pictureselect.PictureSelectorActivity;

/**
 * Refreshes the bottom view at the activity's selected index when posted to run.
 */
public class SelectorRefreshTask implements Runnable {
    public final PictureSelectorActivity activity;

    public SelectorRefreshTask(PictureSelectorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        PictureSelectorActivity.getBottomView(activity).refresh(PictureSelectorActivity.getSelectedIndex(activity));
    }
}
