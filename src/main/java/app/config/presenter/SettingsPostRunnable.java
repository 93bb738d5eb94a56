/*
 * Runnable posted to the main thread that passes a parsed SettingsInfo to the view of the
 * callback's presenter.
 */
package app.config.presenter;

import app.model.SettingsInfo;

public class SettingsPostRunnable implements Runnable {

    public final SettingsCallback outer;
    public final SettingsInfo settings;

    public SettingsPostRunnable(SettingsCallback mActivity, SettingsInfo settings) {
        this.outer = mActivity;
        this.settings = settings;
    }

    @Override
    public void run() {
        outer.presenter.view.showSettings(this.settings);
    }
}
