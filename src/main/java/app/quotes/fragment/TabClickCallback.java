/*
 * Turns a row tap in a quote page into a Message that carries the page's category key and the row
 * index, and sends it to the fragment's handler.
 */
package app.quotes.fragment;

import android.os.Bundle;
import android.os.Message;

import app.quotes.tab.QuoteTabAdapter;

public class TabClickCallback implements QuoteTabAdapter.OnTabClickListener {
    public final QuoteTabFragment fragment;

    public TabClickCallback(QuoteTabFragment quoteTabFragment) {
        this.fragment = quoteTabFragment;
    }

    public void onTabClicked(int position) {
        Message msg = new Message();
        msg.what = 1;
        Bundle bundle = new Bundle();
        bundle.putString("type", fragment.quoteId);
        // The key is spelled "poistion", and QuotesHandler reads that same key, so both must
        // change together.
        bundle.putInt("poistion", position);
        msg.setData(bundle);
        fragment.handler.sendMessage(msg);
    }
}
