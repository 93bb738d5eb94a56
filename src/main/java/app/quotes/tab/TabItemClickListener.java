package app.quotes.tab;

import android.view.View;

import app.quotes.fragment.TabClickCallback;

public class TabItemClickListener implements View.OnClickListener {

    public final int position;
    public final QuoteTabAdapter adapter;

    /**
     * The position is fixed when bound, so a click reports the index the holder had at bind time.
     */
    public TabItemClickListener(QuoteTabAdapter adapter, int position) {
        this.adapter = adapter;
        // Store the position so the click listener can use this.
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // Call the method that handles a click and pass the position.
        TabClickCallback callback = (TabClickCallback) adapter.listener;
        callback.onTabClicked(position);
    }
}
