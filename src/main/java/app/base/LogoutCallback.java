/*
 * Logout confirmation for the settings screen. On confirm it clears the LocalModelCache
 * preferences, hides the logout view, drops the static current user and logs an analytics event.
 * Cancelling does nothing.
 */
package app.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import app.util.AppUtil;

import app.ui.vision.ConfirmDialog;

import com.ev.vision.activity.SettingActivity;
import com.ev.vision.user.LoginActivity;

public class LogoutCallback implements ConfirmDialog.ConfirmListener {

	public final SettingActivity activity;

	public LogoutCallback(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onConfirm() {
		activity.getSharedPreferences("LocalModelCache", Context.MODE_PRIVATE).edit().clear().commit();
		activity.logoutView.setVisibility(View.GONE);
		LoginActivity.currentUser = null;
		AppUtil.logAnalyticsEvent("login_logout_settings", new Bundle());
	}

	@Override
	public void onCancel() {
	}
}
