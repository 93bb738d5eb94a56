/*
 * Starts the liked-video request for its view; results come back on the main thread through
 * LikeListSuccessNotifier, which casts the view to UserLikesFragment.
 */
package app.user.presenter;

import app.config.presenter.BasePresenter;
import app.login.manager.UserRepository;
import app.vision.list.callback.BaseCallback;

public class LikeListPresenter extends BasePresenter<BaseCallback> {
    public LikeListPresenter(BaseCallback view) {
        super(view);
    }

    public void loadLikeList() {
        UserRepository.getInstance().requestLikeList(1, new LikeListCallbackAdapter(this));
    }

}
