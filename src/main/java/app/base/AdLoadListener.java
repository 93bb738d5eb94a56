/*
 * AdManager.loadBanner calls this from AdActivity.loadAd. When the loaded ad is a banner view, it
 * becomes the activity's adView and is added to the captured container; other ad types are
 * ignored.
 */
package app.base;

import android.widget.FrameLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdView;

import app.ads.AdManager;

public class AdLoadListener implements AdManager.AdLoadCallback {

	public final AdActivity owner;
	public final FrameLayout container;

	public AdLoadListener(AdActivity owner, FrameLayout container) {
		this.owner = owner;
		this.container = container;
	}

	@Override
	public void onAdLoaded(Ad ad) {
		if (ad instanceof AdView) {
			AdActivity.setAdView(owner, (AdView) ad);
			container.addView(AdActivity.getAdView(owner));
		}
	}
}
