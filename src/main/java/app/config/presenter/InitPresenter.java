package app.config.presenter;

import app.config.view.ConfigView;

/**
 * Presenter for the config screen; adds nothing to BasePresenter.
 */
public class InitPresenter extends BasePresenter<ConfigView> {
    public InitPresenter(ConfigView view) {
        super(view);
    }

}
