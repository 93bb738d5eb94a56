// Stand-in for Facebook Audience Network's NativeAdView (audience-network-sdk, removed from the build):
// no native ad ever loads, so render gives an empty view.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class NativeAdView {
    public static View render(Context context, NativeAd nativeAd) {
        return new View(context);
    }
}
