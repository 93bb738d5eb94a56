/*
 * Dialog button handler that only shows a toast saying storage permission was not granted; the
 * activity passed in is not kept.
 */
package app.base;

import android.content.DialogInterface;

import app.util.AppUtil;

import com.ev.hoo.R;
import com.ev.vision.activity.ConfirmActivity;

public class StorageDeniedClickListener implements DialogInterface.OnClickListener {

	public StorageDeniedClickListener(ConfirmActivity activity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		AppUtil.showToastRes(R.string.storage_permission_not_granted);
	}
}
