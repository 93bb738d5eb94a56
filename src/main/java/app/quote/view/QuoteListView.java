/*
 * View contract for the quote list, which receives quotes grouped by category name in map order.
 */
package app.quote.view;

import app.config.view.BaseView;
import app.model.StringList;

import java.util.ArrayList;
import java.util.Map;

public interface QuoteListView extends BaseView {

    void showQuotes(Map<String, ArrayList<StringList>> quotes);

}
