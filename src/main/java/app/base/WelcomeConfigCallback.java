/*
 * Feed detail callback for the welcome screen. A non-null result is stored in
 * WelcomeActivity.userInfo, and a sticky PUSH_FEED_SUCCESS message is posted on the default
 * EventBus, so subscribers that register later still receive it. Null results and failures are
 * ignored.
 */
package app.base;

import app.feed.model.FeedVideo;
import app.feed2.FeedRequestManager;
import com.ev.vision.message.DownloadMessage;

import com.ev.vision.activity.WelcomeActivity;

public class WelcomeConfigCallback extends FeedRequestManager.FeedDetailListener {

	public WelcomeConfigCallback(WelcomeActivity activity) {

	}

	@Override
	public void onSuccess(FeedVideo model) {
		if (model != null) {
			WelcomeActivity.userInfo = model;
			org.greenrobot.eventbus.EventBus.getDefault().postSticky(new DownloadMessage(
					DownloadMessage.PUSH_FEED_SUCCESS));
		}
	}

	@Override
	public void onFailure() {

	}
}
