/*
 * Handler for FeedFragment2 that shows the slide guide when it gets message 111. Any other message
 * code is ignored.
 */
package app.feed;

import android.os.Handler;
import android.os.Message;

public class FeedHandler extends Handler {
    public final FeedFragment2 fragment;

    public FeedHandler(FeedFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 111) {
            FeedFragment2.showSlideGuide(fragment);
        }
    }
}
