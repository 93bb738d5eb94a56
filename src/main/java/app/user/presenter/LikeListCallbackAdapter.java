/*
 * Wraps a LikeListPresenter as a LikeListListener; LikeListSuccessNotifier reads its presenter
 * field to reach the view, and failures are ignored.
 */
package app.user.presenter;

import app.login.manager.UserRepository;

public class LikeListCallbackAdapter extends UserRepository.LikeListListener {
    public final LikeListPresenter presenter;

    public LikeListCallbackAdapter(LikeListPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onFailure() {
        // 失败时不做处理
    }
}
