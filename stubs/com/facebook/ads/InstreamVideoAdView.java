// Stand-in for Facebook Audience Network's InstreamVideoAdView (audience-network-sdk, removed from the build):
// an empty view whose load fails with no fill.
package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

public class InstreamVideoAdView extends RelativeLayout implements Ad {
    private InstreamVideoAdListener listener;

    public InstreamVideoAdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void setAdListener(InstreamVideoAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadAd() {
        // Never requests an ad, unlike the SDK.
        AdError.failNoFill(this, listener);
    }

    public boolean isAdLoaded() {
        return false;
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
