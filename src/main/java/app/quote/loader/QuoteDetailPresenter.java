/*
 * Binds a QuoteDetailView to BasePresenter, passing the view up and adding no behavior.
 */
package app.quote.loader;

import app.config.presenter.BasePresenter;
import app.quote.view.QuoteDetailView;

public class QuoteDetailPresenter extends BasePresenter<QuoteDetailView> {

    public QuoteDetailPresenter(QuoteDetailView view) {
        super(view);
    }

}
