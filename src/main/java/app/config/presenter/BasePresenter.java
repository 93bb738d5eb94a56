/*
 * Holds a presenter's view and a main-looper Handler that subclasses use to post work back to the
 * UI thread.
 */
package app.config.presenter;

import android.os.Handler;
import android.os.Looper;

import app.config.view.BaseView;

public abstract class BasePresenter<T extends BaseView> {
    public T view;
    public Handler mainHandler;

    public BasePresenter(T view) {
        this.view = view;
        mainHandler = new Handler(Looper.getMainLooper());
    }
}
