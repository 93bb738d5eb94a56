/*
 * Marker view type for quote details, adding nothing to BaseView.
 */
package app.quote.view;

import app.config.view.BaseView;

public interface QuoteDetailView extends BaseView {

}
