/*
 * View contract for settings results, which SettingsPostRunnable calls on the main thread.
 */
package app.config.view;

import app.model.SettingsInfo;

public interface ConfigView extends BaseView {

    void showSettings(SettingsInfo bean);
}
