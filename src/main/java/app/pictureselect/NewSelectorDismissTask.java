package app.pictureselect;

import com.ev.vision.pictureselect.PictureNewSelectorActivity;

/**
 * Hides the bottom view when this task runs.
 */
public class NewSelectorDismissTask implements Runnable {
    public final PictureNewSelectorActivity activity;

    public NewSelectorDismissTask(PictureNewSelectorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        PictureNewSelectorActivity.getBottomView(activity).hide();
    }
}
