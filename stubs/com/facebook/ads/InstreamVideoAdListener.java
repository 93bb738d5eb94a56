// Stand-in for Facebook Audience Network's InstreamVideoAdListener (audience-network-sdk, removed from the build).
package com.facebook.ads;

public interface InstreamVideoAdListener extends AdListener {
    void onAdVideoComplete(Ad ad);
}
