/*
 * Takes a banner ad loaded for a HomeFragment and, when it is an AdView, stores it in the fragment
 * and adds it to the ad container.
 */
package app.channel.tab;

import com.facebook.ads.Ad;
import com.facebook.ads.AdView;

import app.ads.AdManager;

public class AdLoadListener implements AdManager.AdLoadCallback {
    private final HomeFragment fragment;

    public AdLoadListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAdLoaded(Ad ad) {
        if (ad instanceof AdView) {
            fragment.adView = (AdView) ad;
            fragment.adContainer.addView(fragment.adView);
        }
    }
}
