/*
 * Shows an interstitial as soon as its load finishes; showInterstitial uses it when no cached ad
 * was ready. Ads of any other type are ignored.
 */
package app.ads;

import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.InterstitialAd;

// Callback for showing an interstitial ad.
public final class InterstitialShowCallback implements AdManager.AdLoadCallback {
    @Override
    public void onAdLoaded(Ad ad) {
        Log.d("vision_tag", "ad user 333");
        if (ad instanceof InterstitialAd) {
            Log.d("vision_tag", "ad user 222");
            ((InterstitialAd) ad).show();
        }
    }
}
