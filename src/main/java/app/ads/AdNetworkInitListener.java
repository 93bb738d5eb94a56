/*
 * Starts preloading once the Audience Network SDK reports initialization, filling the AdManager
 * cache for nine interstitial and five banner placements. It calls preloadAd whatever the init
 * result says; the message is only logged. Each call uses one of the three preloads each placement
 * is allowed.
 */
package app.ads;

import android.util.Log;

import com.facebook.ads.AudienceNetworkAds;

public class AdNetworkInitListener implements AudienceNetworkAds.InitListener {
    @Override
    public void onInitialized(AudienceNetworkAds.InitResult initResult) {
        Log.d("vision_tag", "ad msg = " + initResult.getMessage());

        AdManager.preloadAd("YOUR_FB_PLACEMENT_ID_INTERSTITIAL_1");
        AdManager.preloadAd("YOUR_FB_PLACEMENT_ID_INTERSTITIAL_4");
        AdManager.preloadAd("YOUR_FB_PLACEMENT_ID_INTERSTITIAL_2");
        AdManager.preloadAd("YOUR_FB_PLACEMENT_ID_INTERSTITIAL_3");

        AdManager.preloadAd("YOUR_FB_PLACEMENT_ID_INTERSTITIAL_5");
        AdManager.preloadAd("YOUR_FB_PLACEMENT_ID_INTERSTITIAL_6");
        AdManager.preloadAd("YOUR_FB_PLACEMENT_ID_INTERSTITIAL_7");
        AdManager.preloadAd("YOUR_FB_PLACEMENT_ID_INTERSTITIAL_8");
        AdManager.preloadAd("YOUR_FB_PLACEMENT_ID_INTERSTITIAL_9");

        AdManager.preloadAd("YOUR_FB_PLACEMENT_ID_BANNER_1");
        AdManager.preloadAd("YOUR_FB_PLACEMENT_ID_BANNER_2");
        AdManager.preloadAd("YOUR_FB_PLACEMENT_ID_BANNER_3");
        AdManager.preloadAd("YOUR_FB_PLACEMENT_ID_BANNER_4");
        AdManager.preloadAd("YOUR_FB_PLACEMENT_ID_BANNER_5");
    }
}
