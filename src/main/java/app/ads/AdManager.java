/*
 * Keeps a per-placement cache of preloaded Audience Network ads and loads banners and
 * interstitials on demand. preloadAd starts a load whose listener, once the ad arrives, hands it
 * to a cache callback that stores it in adCache. takeCachedAd later removes that entry and starts
 * the next preload. showInterstitial shows a cached interstitial when one is ready, and otherwise
 * loads one and shows it as soon as it arrives. preloadCounts and adCache are static, so every
 * caller shares them, and the listener callbacks write to them.
 */
package app.ads;

import android.os.Bundle;
import android.util.Log;

import app.util.AppUtil;

import app.net.AppState;

import com.facebook.ads.Ad;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.util.HashMap;
import java.util.Map;

public class AdManager {
    /**
     * Number of preloads started for each placement id; this class only increments it, and
     * preloadAd stops starting loads once it reaches 3.
     */
    public static Map<String, Integer> preloadCounts = new HashMap<>();
    /**
     * Holds at most one ad per placement id; a newer load for the same id replaces the older
     * entry.
     */
    public static Map<String, Ad> adCache = new HashMap<>();

    /**
     * Returns the cached ad for the placement, or null when none is cached or the cached one has
     * been invalidated. Any cached entry is removed and a new preload is requested, so a stale ad
     * is dropped rather than returned again.
     */
    public static Ad takeCachedAd(String placementId) {
        Ad ad = null;
        if (adCache != null && adCache.containsKey(placementId)) {
            Ad rlt = adCache.remove(placementId);

            boolean valid = !rlt.isAdInvalidated();
            Log.d("vision_tag", "ad map is valide = " + valid);

            if (valid) {
                ad = rlt;
            }

            // The refill runs even when the removed ad was invalidated, and it still obeys the
            // preload limit.
            preloadAd(placementId);
        }
        return ad;
    }

    public static void preloadAd(String placementId) {
        Log.d("vision_tag", "ad prepare " + placementId);

        // A missing id counts as 0; after three earlier calls for one id the count is 3 and the
        // load is skipped.
        int count = preloadCounts.containsKey(placementId) ? preloadCounts.get(placementId) : 0;
        if (count < 3) {
            Log.d("vision_tag", "ad preload count = " + preloadCounts.get(placementId));
            if ("YOUR_FB_PLACEMENT_ID_BANNER_1".equals(placementId)
                    || "YOUR_FB_PLACEMENT_ID_BANNER_2".equals(placementId)
                    || "YOUR_FB_PLACEMENT_ID_BANNER_3".equals(placementId)
                    || "YOUR_FB_PLACEMENT_ID_BANNER_4".equals(placementId)
                    || "YOUR_FB_PLACEMENT_ID_BANNER_5".equals(placementId)) {
                Log.d("vision_tag", "ad banner " + placementId);
                loadBanner(placementId, new BannerCacheCallback(placementId));
            } else if ("YOUR_FB_PLACEMENT_ID_INTERSTITIAL_1".equals(placementId)
                    || "YOUR_FB_PLACEMENT_ID_INTERSTITIAL_2".equals(placementId)
                    || "YOUR_FB_PLACEMENT_ID_INTERSTITIAL_3".equals(placementId)
                    || "YOUR_FB_PLACEMENT_ID_INTERSTITIAL_4".equals(placementId)
                    || "YOUR_FB_PLACEMENT_ID_INTERSTITIAL_5".equals(placementId)
                    || "YOUR_FB_PLACEMENT_ID_INTERSTITIAL_6".equals(placementId)
                    || "YOUR_FB_PLACEMENT_ID_INTERSTITIAL_7".equals(placementId)
                    || "YOUR_FB_PLACEMENT_ID_INTERSTITIAL_8".equals(placementId)
                    || "YOUR_FB_PLACEMENT_ID_INTERSTITIAL_9".equals(placementId)) {
                Log.d("vision_tag", "ad inter preload " + placementId);
                InterstitialCacheCallback callback = new InterstitialCacheCallback(placementId);

                InterstitialAd interstitialAd = new InterstitialAd(AppState.appContext, placementId);
                InterstitialAdListener listener = new InterstitialListener(placementId, interstitialAd, callback);

                interstitialAd.setAdListener(listener);
                interstitialAd.loadAd();
            }

            // The count grows even for an id in neither list, where nothing was loaded.
            count++;
            preloadCounts.put(placementId, count);
        } else {
            Log.d("vision_tag", "preload count > 3 " + placementId);
        }
    }

    /**
     * A cached ad must still be valid when it is shown. Otherwise a fresh interstitial is loaded
     * and shown through InterstitialShowCallback once it finishes loading, so display waits for
     * the load. takeCachedAd also starts a new preload for this placement.
     */
    public static void showInterstitial(String placementId) {
        Log.d("vision_tag", "ad inter show " + placementId);

        Ad cached = takeCachedAd(placementId);
        if (cached != null && !cached.isAdInvalidated()) {
            // The cast expects the entry under this id to be an interstitial; banner ids store
            // AdView objects.
            InterstitialAd ad = (InterstitialAd) cached;
            ad.show();
            Log.d("vision_tag", "ad user 111");
        } else {
            InterstitialShowCallback callback = new InterstitialShowCallback();

            InterstitialAd interstitialAd = new InterstitialAd(AppState.appContext, placementId);
            InterstitialAdListener listener = new InterstitialListener(placementId, interstitialAd, callback);

            interstitialAd.setAdListener(listener);
            interstitialAd.loadAd();
        }
    }

    /**
     * Creates a 50-dp-high banner; BannerAdListener passes this AdView to loadCallback once it has
     * loaded.
     */
    public static void loadBanner(String placementId, AdLoadCallback loadCallback) {
        AdView bannerView = new AdView(AppState.appContext, placementId, AdSize.BANNER_HEIGHT_50);
        AdListener bannerAdListener = new BannerAdListener(placementId, bannerView, loadCallback);

        bannerView.setAdListener(bannerAdListener);
        bannerView.loadAd();
    }

    // event: 1 = impression, 2 = click, anything else = loaded
    public static void logAdEvent(String placementId, int event) {
        Bundle bundle = new Bundle();
        bundle.putString("param_ad_place", placementId);
        AppUtil.logAnalyticsEvent(event == 1 ? "event_ad_show" :
                (event == 2 ? "event_ad_click" : "event_ad_loaded"), bundle);

        Log.d("vision_tag", "ad static, state = " + event + " place = " + placementId);
    }

    /**
     * Receives the loaded ad object, the AdView for banners or the InterstitialAd for
     * interstitials; implementations either cache it or show it.
     */
    public interface AdLoadCallback {
        void onAdLoaded(Ad ad);
    }
}
