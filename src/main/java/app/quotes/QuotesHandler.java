/*
 * Handles a tap on a quote row. It reads the category key and the row index from the message
 * bundle, returns that row's strings as the activity result, logs an analytics event with the
 * category, and then closes the activity.
 */
package app.quotes;

import app.util.AppUtil;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;


import com.ev.vision.quotes.QuotesLibraryActivity;

import java.util.ArrayList;

/**
 * 描述：处理短语条目点击，返回所选短语
 */
public class QuotesHandler extends Handler {
    public final QuotesLibraryActivity activity;

    public QuotesHandler(QuotesLibraryActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void handleMessage(Message msg) {
        String type = msg.getData().getString("type");
        int position = msg.getData().getInt("poistion");
        // The category must exist in quotesByCategory and the index must be within its list, or
        // this line throws.
        ArrayList<String> items = activity.quotesByCategory.get(type).get(position).items;
        Intent intent = new Intent();
        intent.putStringArrayListExtra("quotes_list", items);
        activity.setResult(10001, intent);
        Bundle bundle = new Bundle();
        bundle.putString("quotes_type", type);
        AppUtil.logAnalyticsEvent("event_q_libok", bundle);
        activity.finish();
    }
}
