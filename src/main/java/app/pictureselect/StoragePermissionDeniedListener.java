package app.pictureselect;

import android.content.DialogInterface;

import b.w.N;

import com.ev.hoo.R;
import com.ev.vision.pictureselect.PictureNewSelectorActivity;

/**
 * Shows the storage-permission-denied message when its dialog button is pressed.
 */
public class StoragePermissionDeniedListener implements DialogInterface.OnClickListener {
    public StoragePermissionDeniedListener(PictureNewSelectorActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        N.b(R.string.load_storage_permission_not_granted);
    }
}
