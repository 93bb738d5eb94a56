/*
 * Relays banner load events to AdManager. On a successful load it passes the AdView to the
 * callback it was built with and logs a loaded event; clicks and impressions are logged as
 * analytics events 2 and 1. Load errors are only logged, so no callback runs and nothing is cached
 * for that attempt.
 */
package app.ads;

import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;

public final class BannerAdListener implements AdListener {
    public final AdView bannerView;
    public final String placementId;
    public final AdManager.AdLoadCallback loadCallback;

    public BannerAdListener(String placementId, AdView bannerView, AdManager.AdLoadCallback loadCallback) {
        this.placementId = placementId;
        this.bannerView = bannerView;
        this.loadCallback = loadCallback;
    }

    @Override
    public void onError(Ad ad, AdError error) {
        Log.d("vision_tag",
                "ad banner load error, id = " + placementId + " " + error.getErrorMessage() + " code = " + error.getErrorCode());
    }

    @Override
    public void onAdLoaded(Ad ad) {
        Log.d("vision_tag", "ad banner load succ " + placementId);

        if (bannerView != null && loadCallback != null) {
            // Passes the AdView kept from construction rather than the ad argument, so the
            // callback receives a View it can add to a layout.
            loadCallback.onAdLoaded(bannerView);
        }

        // 3 is neither 1 nor 2, which logAdEvent reports as a loaded event.
        AdManager.logAdEvent(placementId, 3);
    }

    @Override
    public void onAdClicked(Ad ad) {
        Log.d("vision_tag", "ad banner load click " + placementId);
        AdManager.logAdEvent(placementId, 2);
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        Log.d("vision_tag", "ad banner load long press " + placementId);
        AdManager.logAdEvent(placementId, 1);
    }
}
