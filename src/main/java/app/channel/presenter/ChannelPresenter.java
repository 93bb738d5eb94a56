/*
 * Presenter for the channel tab view, passing the view straight to BasePresenter.
 */
package app.channel.presenter;

import app.channel.view.ChannelView;
import app.config.presenter.BasePresenter;

public class ChannelPresenter extends BasePresenter<ChannelView> {
    public ChannelPresenter(ChannelView view) {
        super(view);
    }
}
