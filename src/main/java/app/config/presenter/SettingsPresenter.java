/*
 * Presenter that sends a GET for the settings page info and routes the response through
 * SettingsCallback to its ConfigView.
 */
package app.config.presenter;

import app.util.AppUtil;

import app.config.view.ConfigView;

import java.util.Map;

public class SettingsPresenter extends BasePresenter<ConfigView> {
    public SettingsPresenter(ConfigView view) {
        super(view);
    }

    public void fetchSettings() {
        AppUtil.sendGetRequest(AppUtil.buildUrl("/Sun/Vision/settings_page_info", (Map) null), new SettingsCallback(this));
    }
}
