package app.pictureselect;

import com.ev.vision.pictureselect.PictureSelectorActivity;

/**
 * Scrolls the bottom list on from the activity's selected index when posted to run.
 */
public class SelectorRefreshTask implements Runnable {
    public final PictureSelectorActivity activity;

    public SelectorRefreshTask(PictureSelectorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        PictureSelectorActivity.getBottomView(activity).scrollToEnd(PictureSelectorActivity.getSelectedIndex(activity));
    }
}
