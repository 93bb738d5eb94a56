/*
 * Relays interstitial events to AdManager. When loading succeeds it passes the InterstitialAd it
 * was built with to the callback, which either caches it or shows it at once, and it logs a loaded
 * event. Clicks and impressions are logged as analytics events 2 and 1. Display, dismissal and
 * load errors are only written to the log, so a failed load produces no callback.
 */
package app.ads;

import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public final class InterstitialListener implements InterstitialAdListener {
    public final InterstitialAd interstitialAd;
    public final AdManager.AdLoadCallback loadCallback;
    public final String placementId;

    public InterstitialListener(String placementId, InterstitialAd interstitialAd, AdManager.AdLoadCallback loadCallback) {
        this.placementId = placementId;
        this.interstitialAd = interstitialAd;
        this.loadCallback = loadCallback;
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
        Log.d("vision_tag", "ad interstitial ad display " + placementId);
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        Log.d("vision_tag", "ad interstitial ad dismiss " + placementId);
    }

    @Override
    public void onError(Ad ad, AdError error) {
        Log.d("vision_tag",
                "ad interstitial load error, id = " + placementId + " " + error.getErrorMessage() + " code = " + error.getErrorCode());
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // The validity flag is only logged; the ad is handed on even if it is already invalidated,
        // and later readers check it again.
        Log.d("vision_tag", "ad interstitial ad prepared " + placementId + " valid = " + !ad.isAdInvalidated());

        if (interstitialAd != null && loadCallback != null) {
            loadCallback.onAdLoaded(interstitialAd);
        }

        // This runs after the callback, so with InterstitialShowCallback the ad has already been
        // asked to show when the loaded event is recorded.
        AdManager.logAdEvent(placementId, 3);
    }

    @Override
    public void onAdClicked(Ad ad) {
        Log.d("vision_tag", "ad interstitial ad click " + placementId);
        AdManager.logAdEvent(placementId, 2);
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        Log.d("vision_tag", "ad interstitial ad impre " + placementId);
        AdManager.logAdEvent(placementId, 1);
    }
}
