/*
 * Stores a loaded interstitial in AdManager.adCache under its placement id, where takeCachedAd and
 * showInterstitial can find it later.
 */
package app.ads;

import com.facebook.ads.Ad;

public final class InterstitialCacheCallback implements AdManager.AdLoadCallback {
    public final String placementId;

    public InterstitialCacheCallback(String placementId) {
        this.placementId = placementId;
    }

    @Override
    public void onAdLoaded(Ad ad) {
        AdManager.adCache.put(placementId, ad);
    }
}
