/*
 * Receives AppsFlyer install-conversion and app-open attribution callbacks and writes each payload
 * or error message to the debug log under vision_tag, storing nothing and taking no action.
 */
package com.ev.vision;

import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;

import java.util.Map;

/**
 * AppsFlyer attribution callbacks; they are only logged.
 */
public class AppsFlyerListener implements AppsFlyerConversionListener {

    public AppsFlyerListener(VisionApplication application) {
    }

    @Override
    public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
        // The map is printed through its toString, so every key and value ends up in the log line.
        Log.d("vision_tag", "af conversion data = " + conversionData);
    }

    @Override
    public void onInstallConversionFailure(String errorMessage) {
        Log.d("vision_tag", "af conversion fail = " + errorMessage);
    }

    @Override
    public void onAppOpenAttribution(Map<String, String> attributionData) {
        Log.d("vision_tag", "af open attribution = " + attributionData);
    }

    @Override
    public void onAttributionFailure(String errorMessage) {
        Log.d("vision_tag", "af attribution fail = " + errorMessage);
    }
}
