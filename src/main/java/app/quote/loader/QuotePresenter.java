/*
 * Reads quote data from bundled asset files on a background task and groups it by category for a
 * list view. loadQuotes stores the context and page in fields that QuoteLoadTask then reads off
 * the main thread. Each asset string goes through parseQuotes into the shared quotes map.
 * onPostExecute passes that map to the view on the main thread once the background work ends.
 */
package app.quote.loader;

import app.util.AppUtil;

import android.content.Context;
import android.os.AsyncTask;

import app.config.presenter.BasePresenter;
import app.model.StringList;
import app.quote.view.QuoteListView;


import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuotePresenter extends BasePresenter<QuoteListView> {

    public Context context;

    /**
     * Maps each category name to its quote groups, in the order categories are first seen. Nothing
     * here clears it, so later loads append to the groups from earlier ones.
     */
    public Map<String, ArrayList<StringList>> quotes = new LinkedHashMap<>();

    public QuotePresenter(QuoteListView view) {
        super(view);

    }

    public int page;

    public void loadQuotes(Context context, int page) {
        this.context = context;
        this.page = page;
        new QuoteLoadTask().execute();
    }

    public void parseQuotes(String orginalString) {
        try {
            JSONArray outerJson = new JSONArray(orginalString);

            for (int i = 0; i < outerJson.length(); i++) {
                JSONObject categoryRoot = outerJson.optJSONObject(i);
                // Only the first key of each object names its category; any other keys in that
                // object are ignored.
                String categoryName = categoryRoot.names().optString(0);

                JSONArray quotesArray = categoryRoot.optJSONArray(categoryName);

                for (int j = 0; j < quotesArray.length(); j++) {
                    JSONObject quote = quotesArray.optJSONObject(j);
                    StringList sl = new StringList();

                    int id = quote.optInt("id");

                    JSONArray subQuotes = quote.optJSONArray("quotes");
                    for (int k = 0; k < subQuotes.length(); k++) {
                        sl.items.add(subQuotes.getString(k));
                    }

                    if (quotes.containsKey(categoryName)) {
                        quotes.get(categoryName).add(sl);
                    } else {
                        ArrayList<StringList> quote_list = new ArrayList<>();
                        quote_list.add(sl);
                        quotes.put(categoryName, quote_list);
                    }

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            // A non-object element or a missing array makes the opt calls return null, and the
            // next call on it throws and lands here. That ends the parse of this string, but
            // groups already added stay in the map.
            e.printStackTrace();
        }
    }


    public class QuoteLoadTask extends AsyncTask<String, Integer, String> {


        @Override
        public String doInBackground(String... urls) {
            InputStream inStream = null;


            try {

                // Loads the current page's asset and up to two preceding pages
                inStream = context.getResources().getAssets().open("quotes/" + page);

                parseQuotes(AppUtil.readStream(inStream));

                // For page 4, pages 3 and 2 load as well; for page 3, only page 2. Page 1 loads
                // only when it is the requested page. A failed open skips every read after it.
                if (page - 1 > 1) {
                    parseQuotes(AppUtil.readStream(context.getResources().getAssets().open("quotes/" + (page - 1))));

                }

                if (page - 2 > 1) {

                    parseQuotes(AppUtil.readStream(context.getResources().getAssets().open("quotes/" + (page - 2))));

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }


        @Override
        public void onPreExecute() {
        }

        @Override
        public void onProgressUpdate(Integer... values) {
        }

        @Override
        public void onPostExecute(String s) {
            view.showQuotes(quotes);
        }

        @Override
        public void onCancelled() {
        }
    }

}
