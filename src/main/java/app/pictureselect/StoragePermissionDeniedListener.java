/*
 * Dialog button handler for any activity; it shows the load_storage_permission_not_granted toast
 * whichever button was pressed, and does not store the activity passed in.
 */
package app.pictureselect;

import android.app.Activity;
import android.content.DialogInterface;

import app.util.AppUtil;

import com.ev.hoo.R;

public class StoragePermissionDeniedListener implements DialogInterface.OnClickListener {
    public StoragePermissionDeniedListener(Activity activity) {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        AppUtil.showToastRes(R.string.load_storage_permission_not_granted);
    }
}
