/*
 * Counts started activities to detect when the app leaves the foreground and when it returns. When
 * the last activity stops, initialized is set and the home fragment records its refresh time. The
 * next start that sees the flag may refresh the ready channel tabs and logs event_dau, then clears
 * the flag.
 */
package app.vision.listeners;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import app.util.AppUtil;

import app.channel.adapter.TabPagerAdapter;
import app.channel.tab.ChannelTabFragment;
import app.channel.tab.HomeFragment;

import com.ev.vision.VisionApplication;

public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

	public final VisionApplication application;

	public ActivityLifecycleTracker(VisionApplication application) {
		this.application = application;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {   }

	@Override
	public void onActivityStarted(Activity activity) {
		// activityCount rises here and falls in onActivityStopped, so it reaches zero only when no
		// activity is started.
		application.activityCount++;
		if (application.initialized) {
			if (application.listener != null) {
				// listener is cast without a type check, so anything registered there must be a
				// HomeFragment.
				HomeFragment homeFragment = (HomeFragment) application.listener;
				// refresh the ready channel tabs after more than 30 minutes away
				if (homeFragment.lastUpdateTime > 0
						&& System.currentTimeMillis() - homeFragment.lastUpdateTime > 30 * 60 * 1000L) {
					TabPagerAdapter pagerAdapter = homeFragment.pagerAdapter;
					if (pagerAdapter != null && pagerAdapter.getCount() > 0) {
						int count = homeFragment.pagerAdapter.getCount();
						for (int i = 0; i < count; i++) {
							BaseFragment bf = homeFragment.pagerAdapter.getFragment(i);
							// Only ChannelTabFragment tabs that report isReady are refreshed; null
							// or other fragments are skipped.
							if (bf != null && (bf instanceof ChannelTabFragment) && bf.isReady()) {
								((ChannelTabFragment) bf).refresh();
							}
						}
					}
				}
			}
			AppUtil.logAnalyticsEvent("event_dau", null);
		}
		// Cleared on every start, so only the first start after the flag was set runs the refresh
		// and the event.
		application.initialized = false;
	}

	@Override
	public void onActivityResumed(Activity activity) {   }

	@Override
	public void onActivityPaused(Activity activity) {   }

	@Override
	public void onActivityStopped(Activity activity) {
		application.activityCount--;
		// Only the stop that brings the count to zero sets the flag and stamps the home fragment's
		// refresh time.
		if (application.activityCount == 0) {
			application.initialized = true;
			if (application.listener != null) {
				HomeFragment homeFragment = (HomeFragment) application.listener;
				homeFragment.updateRefreshTime();
			}
		}
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {   }

	@Override
	public void onActivityDestroyed(Activity activity) {   }
}
