/*
 * Shows one quote set at a time, read from the asset "quotes/<quotesNumber>", and returns the
 * chosen lines to the caller. onCreate reads the number from the intent and starts LoadQuotesTask.
 * In the background, the task parses the JSON into quoteList and builds shuffleOrder, an index
 * array from AppUtil.randomDistinctInts. Each random tap takes the next index and rebuilds the
 * array once it is used up. The library button opens QuotesLibraryActivity for a hand-picked set.
 * Done returns selectedQuotes and clear returns an empty list, both with result code 10001 under
 * "quotes_list".
 */
package com.ev.vision.quotes;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.StringList;

import app.util.AppUtil;

import com.ev.hoo.R;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuotesActivity extends Activity implements View.OnClickListener {

    public TextView quotesText;
    public ImageView libraryButton;
    public ImageView randomButton;
    public ImageView doneButton;
    public ImageView clearButton;
    /**
     * One StringList per quote set, in file order, filled by parseQuotes on the background thread.
     */
    public ArrayList<StringList> quoteList = new ArrayList<>();
    public int totalCount;
    /**
     * Indices into quoteList that showRandomQuote reads in order; it stays null if loading throws.
     */
    public int shuffleOrder[];
    public int startIndex = 0;
    /**
     * Length asked of each shuffleOrder array; it is lowered for files with fewer than 20 sets.
     */
    public int pageSize = 20;
    /**
     * Next shuffleOrder slot to read, which is also the number of quotes shown from the current
     * array.
     */
    public int currentIndex;
    public int quotesNumber;
    /**
     * Raised on every showRandomQuote call, including the first one after loading and calls made
     * while shuffleOrder is null.
     */
    public int changeCount = 0;

    //当前选中的座右铭
    public ArrayList<String> selectedQuotes = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.quotes_dialog);
        // Portrait is requested on every SDK level except exactly O.
        if (android.os.Build.VERSION.SDK_INT != android.os.Build.VERSION_CODES.O){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        quotesText = findViewById(R.id.quotes_text);

        libraryButton = findViewById(R.id.quote_library_btn);
        randomButton = findViewById(R.id.btn_random);
        doneButton = findViewById(R.id.btn_done);
        clearButton = findViewById(R.id.btn_clear);

        libraryButton.setOnClickListener(this);
        randomButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);

        Intent inIntent = getIntent();
        // A missing extra gives 0, which reads the asset "quotes/0".
        quotesNumber = inIntent.getIntExtra("quotes_number", 0);
        String templateId = inIntent.getStringExtra("param_template_id");

        new LoadQuotesTask().execute(new String[] {});
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Reads and parses the asset off the main thread, then shows the first quote. Any exception is
     * logged and leaves shuffleOrder null, in which case showRandomQuote shows nothing.
     */
    private class LoadQuotesTask extends AsyncTask<String, Integer, String> {

        @Override
        public void onPreExecute() {

        }

        @Override
        public String doInBackground(String... arg0) {
            try {
                // The asset name is just the number under "quotes/".
                InputStream is = getAssets().open("quotes/" + quotesNumber);
                String json = AppUtil.readStream(is);

                parseQuotes(json);
                totalCount = quoteList.size();
                // With 12 sets, pageSize becomes 11; files with 20 or more keep 20.
                if(quoteList.size() < 20) {
                    pageSize = quoteList.size() - 1;
                }

                shuffleOrder = AppUtil.randomDistinctInts(startIndex, totalCount, pageSize);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        public void onPostExecute(String result) {
            // Runs on the main thread after doInBackground, so the fields it set are ready to be
            // read here.
            showRandomQuote();

        }

        @Override
        public void onProgressUpdate(Integer... values) {

        }

        @Override
        public void onCancelled() {

        }
    }

    public void showRandomQuote() {
        // Raised before the null check, so the count also covers calls made before loading
        // succeeded.
        changeCount ++;
        if(shuffleOrder == null) {
            return;
        }
        // Once the array is used up it is rebuilt and reading restarts at 0; with pageSize 20, the
        // 21st call sees currentIndex 20 > 19 and rebuilds.
        if(currentIndex > shuffleOrder.length - 1) {
            shuffleOrder = AppUtil.randomDistinctInts(startIndex, totalCount, pageSize);
            currentIndex = 0;
        }

        int i = shuffleOrder[currentIndex ++];

        StringList qtl = quoteList.get(i);
        showQuotes(qtl.items);
    }

    public void showQuotes(ArrayList<String> quotes) {
        // selectedQuotes is replaced in place, and it is what done returns.
        selectedQuotes.clear();
        selectedQuotes.addAll(quotes);

        StringBuilder sb = new StringBuilder();
        // Joins the lines with newlines and no trailing one, so ["a", "b"] becomes "a\nb".
        for(int i = 0; i < quotes.size();i++) {
            if(i == (quotes.size() - 1)) {
                sb.append(quotes.get(i));
            } else {
                sb.append(quotes.get(i) + "\n");
            }
        }

        quotesText.setText(sb.toString());
    }

    @Override
    public void onActivityResult(int  requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode,  data);
        // 10001 is the request code used for the library button; without data nothing changes.
        if(requestCode == 10001) {
            if(data != null) {
                ArrayList<String> qQuotesList = data.getStringArrayListExtra("quotes_list");
                showQuotes(qQuotesList);
            }
        }
    }

    @Override
    public void onClick(View v) {
        Bundle args = new Bundle();
        // Holds currentIndex plus (changeCount - 1) times pageSize. With pageSize 20, changeCount
        // 3 and currentIndex 3, it holds 3 + 2 * 20 = 43.
        args.putInt("param_quotes_change_num", (currentIndex) + (changeCount - 1) * pageSize);
        switch(v.getId()) {
            case R.id.quote_library_btn:
                AppUtil.logAnalyticsEvent("event_q_lib", args);

                Intent libIntent = new Intent(this, QuotesLibraryActivity.class);
                libIntent.putExtra("quotes_number", quotesNumber);
                startActivityForResult(libIntent, 10001);
                break;
            case R.id.btn_random:
                showRandomQuote();
                break;
            case R.id.btn_clear:
                AppUtil.logAnalyticsEvent("event_q_cancel", args);
                //清空
                Intent clearIntent = new Intent();
                ArrayList<String> emptyList = new ArrayList<>();
                clearIntent.putStringArrayListExtra("quotes_list", emptyList);
                // The result code is 10001, the same value as the request code, not RESULT_OK, and
                // the empty list marks a clear.
                setResult(10001, clearIntent);
                finish();
                break;
            case R.id.btn_done:
                if(selectedQuotes != null && selectedQuotes.size() > 0) {
                    String quotesUid = selectedQuotes.get(0);
                    // A first line longer than 10 characters is cut to its first 9; a 15-character
                    // line yields 9, while a 10-character line is kept whole.
                    if(quotesUid.length() > 10) {
                        quotesUid = quotesUid.substring(0, 9);
                    }

                    args.putString("quotes_uid", quotesUid);
                }

                AppUtil.logAnalyticsEvent("event_q_ok", args);
                Intent doneIntent = new Intent();
                // The same selectedQuotes list is put into the result.
                doneIntent.putStringArrayListExtra("quotes_list", selectedQuotes);
                setResult(10001, doneIntent);
                finish();
                break;
            default:
        }

    }

    /**
     * Expects an array of objects, and reads only the first key of each one, whose value is an
     * array of objects carrying a "quotes" string array. Each such object becomes one StringList,
     * and the category keys are dropped. A JSONException stops parsing but keeps the sets already
     * added.
     */
    public void parseQuotes(String json) {
        JSONArray arr;
        try {
            arr = new JSONArray(json);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject item = arr.optJSONObject(i);
                String quotesKey = item.names().optString(0);
                JSONArray quotes = item.optJSONArray(quotesKey);
                for (int j = 0; j < quotes.length(); j++) {
                    JSONObject quotesObj = quotes.optJSONObject(j);
                    StringList stl = new StringList();
                    quotesObj.optInt("id");

                    JSONArray quoteArr = quotesObj.optJSONArray("quotes");
                    for (int k = 0; k < quoteArr.length(); k++) {
                        stl.items.add(quoteArr.getString(k));
                    }
                    quoteList.add(stl);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
