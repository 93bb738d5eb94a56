/*
 * Handles a native ad loading for one banner row in TemplateAdapter. When the ad loads, it renders
 * a standard native ad view with the adapter's context and adds it to the holder's container.
 * Clicks and impressions are counted through AdManager, and errors are only logged.
 */
package app.channel.adapter;

import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import app.ads.AdManager;

import app.net.ScreenUtils;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdViewAttributes;

public class NativeAdBannerListener implements NativeAdListener {
    public final TemplateAdapter.BannerAdViewHolder adapter;
    public final NativeAd nativeAd;

    public NativeAdBannerListener(TemplateAdapter.BannerAdViewHolder holder, NativeAd ad) {
        this.adapter = holder;
        this.nativeAd = ad;
    }

    @Override
    public void onAdClicked(Ad ad) {
        // A click is logged with event code 2; the impression callback below uses 1.
        AdManager.logAdEvent("YOUR_NATIVE_PLACEMENT_ID", 2);
    }

    @Override
    public void onAdLoaded(Ad ad) {
        NativeAdViewAttributes nativeAdViewAttributes = new NativeAdViewAttributes();
        int i = -16777216;
        nativeAdViewAttributes.setBackgroundColor(i);
        int i2 = -1;
        nativeAdViewAttributes.setTitleTextColor(i2);
        nativeAdViewAttributes.setDescriptionTextColor(-3355444);
        nativeAdViewAttributes.setButtonColor(i2);
        nativeAdViewAttributes.setButtonTextColor(i);
        View render = NativeAdView.render(TemplateAdapter.getContext(this.adapter.adapter), this.nativeAd);
        // Full container width (-1 is MATCH_PARENT) and a fixed 250dp height; each load adds
        // another child, and nothing is removed first.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, ScreenUtils.dpToPx(250));
        this.adapter.adContainer.addView(render, layoutParams);
        Log.d("vision_tag", "ad native banner succ");
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        Log.d("vision_tag", "ad native banner error " + adError.getErrorMessage());
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        AdManager.logAdEvent("YOUR_NATIVE_PLACEMENT_ID", 1);
    }

    @Override
    public void onMediaDownloaded(Ad ad) {
    }
}
