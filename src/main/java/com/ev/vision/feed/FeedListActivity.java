package com.ev.vision.feed;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.base.BaseActivity;
import app.feed.FeedFragment;
import app.feed.model.FeedVideo;

import com.ev.hoo.R;

import java.util.ArrayList;

public class FeedListActivity extends BaseActivity {

    public ArrayList<FeedVideo> feedList;

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.activity_feed_list);

        Intent i = getIntent();
        // The extra key is spelled "feed_positon"; a sender using any other spelling gets position
        // 0.
        feedList = (ArrayList<FeedVideo>)i.getSerializableExtra("feed_list");
        int pos = i.getIntExtra("feed_positon", 0);

        // The fragment replaces any restored one, which has no list, and is committed straight away.
        FeedFragment videoFragment = new FeedFragment(feedList, pos);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, videoFragment).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // the direct WhatsApp share (2019) is started on this activity; the fragment reports it
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
