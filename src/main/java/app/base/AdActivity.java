/*
 * Places a banner in the layout's ad_container view. An ad already cached in AdManager is reused;
 * otherwise a new banner is requested, and its callback attaches the banner later. The current
 * banner is kept in adView and is destroyed together with the activity.
 */
package app.base;

import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

import com.ev.hoo.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import app.ads.AdManager;

public class AdActivity extends BaseActivity {

	public AdView adView;

	public static AdView getAdView(AdActivity owner) {
		return owner.adView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		// Destroys whichever banner was last attached, whether it came from the cache or from a
		// fresh load, before the activity itself is torn down.
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	public static AdView setAdView(AdActivity owner, AdView adView) {
		owner.adView = adView;
		return adView;
	}

	/**
	 * Does nothing when the layout has no ad_container. Existing views are removed first, so
	 * repeated calls do not stack banners in the container.
	 */
	public void loadAd(String adKey, AdSize adSize, AdListener listener, final int position) {
		final FrameLayout adContainer = findViewById(R.id.ad_container);
		Log.d("vision_tag", "ad ad page = " + position + " container = " + adContainer);
		if (adContainer != null) {
			adContainer.removeAllViews();
			Ad ad = AdManager.takeCachedAd(adKey);
			// A cached entry that is not an AdView falls through to a fresh banner request, just
			// as a missing one does.
			if (ad != null && ad instanceof AdView) {
				adView = (AdView) ad;
				adContainer.addView(adView);
			} else {
				AdManager.loadBanner(adKey, new AdLoadListener(this, adContainer));
			}
		}
	}
}
