/*
 * Handles the callbacks for one in-stream video ad made by FeedAdapter.AdViewHolder.loadAd; once
 * the ad has loaded, it places the ad view in that holder's container and starts it. Clicks and
 * impressions are reported to AdManager, completion does nothing, and errors are only logged.
 */
package feed.ad;

import android.util.Log;

import app.ads.AdManager;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InstreamVideoAdListener;
import com.facebook.ads.InstreamVideoAdView;

public class InstreamAdListener implements InstreamVideoAdListener {

    public final FeedAdapter.AdViewHolder adHolder;
    public final InstreamVideoAdView adView;

    public InstreamAdListener(FeedAdapter.AdViewHolder adHolder, InstreamVideoAdView adView) {
        this.adHolder = adHolder;
        this.adView = adView;
    }

    @Override
    public void onAdLoaded(Ad ad) {
        Log.d("vision_tag", "ad Instream video ad is loaded and ready to be displayed!");
        // Clearing the container first leaves only this ad view in it, even when an earlier bind
        // of the row had added another one.
        if (adView != null && adView.isAdLoaded()) {
            adHolder.adContainer.removeAllViews();
            adHolder.adContainer.addView(adView);
            adView.show();
        }
    }

    @Override
    public void onAdClicked(Ad ad) {
        AdManager.logAdEvent("YOUR_PLACEMENT_ID", 2);
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        AdManager.logAdEvent("YOUR_PLACEMENT_ID", 1);
    }

    @Override
    public void onAdVideoComplete(Ad ad) {
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        Log.d("vision_tag", "ad stream error " + adError.getErrorMessage());
    }
}
