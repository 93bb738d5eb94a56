/*
 * Stores a loaded banner in AdManager.adCache under its placement id, replacing any earlier entry
 * for that id.
 */
package app.ads;

import com.facebook.ads.Ad;

public final class BannerCacheCallback implements AdManager.AdLoadCallback {
    public final String placementId;

    public BannerCacheCallback(String placementId) {
        this.placementId = placementId;
    }

    @Override
    public void onAdLoaded(Ad ad) {
        AdManager.adCache.put(placementId, ad);
    }
}
