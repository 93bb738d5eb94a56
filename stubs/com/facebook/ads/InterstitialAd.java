// Stand-in for Facebook Audience Network's InterstitialAd (audience-network-sdk, removed from the build):
// its load fails with no fill, so there is never anything to show.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadAd() {
        // Never requests an ad, unlike the SDK.
        AdError.failNoFill(this, listener);
    }

    public boolean show() {
        return false;
    }

    @Override
    public boolean isAdInvalidated() {
        return true;
    }

    @Override
    public void destroy() {
    }
}
