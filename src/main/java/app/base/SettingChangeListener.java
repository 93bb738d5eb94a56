package app.base;

import com.ev.vision.activity.SettingActivity;

import app.vision.core.ui.SettingDialog;

public class SettingChangeListener implements SettingDialog.OnSettingChangedListener {

	public final SettingActivity activity;

	public SettingChangeListener(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSettingChanged(final int index) {
		// The index picks the language to restart the app with.
		SettingActivity.restartWithLanguage(activity, index);
	}
}
