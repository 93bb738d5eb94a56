/*
 * Dialog button handler for PictureSelectorActivity that shows the
 * load_storage_permission_not_granted toast whichever button was pressed; the activity argument is
 * not kept.
 */
package app.pictureselect;

import android.content.DialogInterface;

import app.util.AppUtil;

import com.ev.hoo.R;
import com.ev.vision.pictureselect.PictureSelectorActivity;

public class SelectorPermissionDeniedListener implements DialogInterface.OnClickListener {
    public SelectorPermissionDeniedListener(PictureSelectorActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        AppUtil.showToastRes(R.string.load_storage_permission_not_granted);
    }
}
