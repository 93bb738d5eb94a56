/*
 * Runnable posted by ShareFragmentPlayerListener. When run, it hides the cover image of
 * FeedFragment's current holder, reached through the listener's fragment field.
 */
package app.feed;

import android.view.View;

public class HideShareFragmentPlayerTask implements Runnable {
    public final ShareFragmentPlayerListener owner;

    public HideShareFragmentPlayerTask(ShareFragmentPlayerListener shareFragmentPlayerListener) {
        this.owner = shareFragmentPlayerListener;
    }

    @Override
    public void run() {
        owner.fragment.currentHolder.coverImage.setVisibility(View.GONE);
    }
}
