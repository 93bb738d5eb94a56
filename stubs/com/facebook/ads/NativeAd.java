// Stand-in for Facebook Audience Network's NativeAd (audience-network-sdk, removed from the build):
// its load fails with no fill.
package com.facebook.ads;

import android.content.Context;

public class NativeAd implements Ad {
    private NativeAdListener listener;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadAd() {
        // Never requests an ad, unlike the SDK.
        AdError.failNoFill(this, listener);
    }

    @Override
    public boolean isAdInvalidated() {
        return true;
    }

    @Override
    public void destroy() {
    }
}
