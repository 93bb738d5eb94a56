/*
 * Forwards the index picked in the language dialog to the settings activity's applyLanguage.
 */
package app.base;

import com.ev.vision.activity.SettingActivity;

import app.ui.vision.LanguageDialog;

public class SettingChangeListener implements LanguageDialog.LanguageListener {

	public final SettingActivity activity;

	public SettingChangeListener(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLanguageSelected(final int index) {
		activity.applyLanguage(index);
	}
}
