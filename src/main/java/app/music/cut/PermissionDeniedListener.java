/*
 * Dialog button handler that shows a toast saying storage permission was not granted; it does not
 * keep the activity argument.
 */
package app.music.cut;

import android.content.DialogInterface;

import app.util.AppUtil;

import com.ev.hoo.R;
import com.ev.vision.music.MusicLibraryActivity;

public class PermissionDeniedListener implements DialogInterface.OnClickListener {
    public PermissionDeniedListener(MusicLibraryActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        AppUtil.showToastRes(R.string.load_storage_permission_not_granted);
    }
}
