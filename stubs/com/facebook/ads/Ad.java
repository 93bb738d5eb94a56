// Stand-in for Facebook Audience Network's Ad (audience-network-sdk, removed from the build): no ad ever loads.
package com.facebook.ads;

public interface Ad {
    void loadAd();

    boolean isAdInvalidated();

    void destroy();
}
