/*
 * Process-wide startup. It initializes the ad SDK, publishes the application and its context in
 * AppState, and marks whether this is the first launch. It then fills static AppUtil fields with
 * device, version, network and id values before attribution tracking, the video engine license and
 * a remote config request start. Two device ids are kept in preferences: utdid from UTUtdid, and
 * utdidBackup, an MD5 of the Android ID. Each is written once and falls back to
 * AppConstants.utdidDefault when empty. getImageLoader lazily builds one HTTP proxy cache server
 * per application instance.
 */
package com.ev.vision;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.StrictMode;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import app.util.AppUtil;

import com.danikula.videocache.HttpProxyCacheServer;
import com.ta.utdid2.device.UTUtdid;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import app.ads.AdNetworkInitListener;
import app.config.presenter.InitCallback;
import app.config.presenter.InitPresenter;
import app.net.AppConstants;
import app.net.AppState;
import app.net.FileUtils;
import app.net.LanguageManager;
import app.net.VideoCacheUtils;
import app.vision.listeners.ActivityLifecycleTracker;
import app.vision.listeners.StringTranslator;
import com.facebook.ads.AudienceNetworkAds;
import com.quaveren.sxvideoengine.License;

import java.io.File;
import java.security.MessageDigest;
import java.util.Map;

public class VisionApplication extends Application {
    public AppListener listener;
    public int activityCount = 0;
    public boolean initialized = false;

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        androidx.multidex.MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //初始化广告
        if (!AudienceNetworkAds.isInitialized(this)) {
            AudienceNetworkAds
                    .buildInitSettings(this)
                    .withInitListener(new AdNetworkInitListener())
                    .initialize();
        }


        AppState.visionApp = this;
        // Set early because later steps in onCreate read AppState.appContext for the package
        // manager, connectivity service and device ids.
        AppState.appContext = getApplicationContext();

        // first open test

        SharedPreferences preferences = AppUtil.getPrefs("hooah_file");
        // If reading preferences throws, contain stays false and the launch is treated as a first
        // open.
        boolean contain = false;
        try {
            contain = preferences.contains("sp_is_first_open_key");
        } catch (Exception e) {
        }

        // AppState.initialized is true only when the first-open key was missing. The key is
        // written right away, so later launches see false; MainActivity uses this to also request
        // RECORD_AUDIO.
        if (contain) {
            AppState.initialized = false;
        } else {
            AppState.initialized = true;
            SharedPreferences.Editor editor = AppUtil.getPrefs("hooah_file").edit();
            editor.putBoolean("sp_is_first_open_key", false);
            AppUtil.applyEdit(editor);
        }
        LanguageManager.applyLanguage(this);

        // On Marshmallow and later, a VmPolicy built from a fresh builder becomes the process
        // policy.
        if (AppUtil.isMarshmallowOrLater()) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }

        AppUtil.brand = android.os.Build.BRAND;
        AppUtil.model = android.os.Build.MODEL;

        Context packageContext = AppState.appContext;
        int versionCode;
        try {
            // If the package lookup fails, versionCode is recorded as 0.
            versionCode = packageContext.getPackageManager().getPackageInfo(packageContext.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            versionCode = 0;
        }
        AppUtil.versionCode = versionCode;
        AppUtil.versionName = AppUtil.getVersionName(AppState.appContext);
        // 1 only when the active network is Wi-Fi; 0 with no connectivity service, no active
        // network or any other type.
        int isWifi = 0;
        ConnectivityManager connectivityManager = (ConnectivityManager) AppState.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetInfo != null
                    && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                isWifi = 1;
            }
        }
        AppUtil.isWifi = isWifi;

        AppUtil.utdid = AppUtil.getStringPref("utdid_key");
        // The device id is stored once and reused on later launches. A null id from the provider,
        // or an empty one, is replaced by a fixed placeholder, and that placeholder is
        // also stored.
        if (TextUtils.isEmpty(AppUtil.utdid)) {
            String utDid = UTUtdid.instance(AppState.appContext).getValue();
            if (utDid == null || TextUtils.isEmpty(utDid)) {
                utDid = "ffffffffffffffffffffffff";
            }
            AppUtil.putStringPref("utdid_key", utDid);

            AppUtil.utdid = utDid;
        }
        if (TextUtils.isEmpty(AppUtil.utdid)) {
            AppUtil.utdid = AppConstants.utdidDefault;
        }

        Context applicationContext = AppState.appContext;
        // Computed only while no backup id is stored and the Android ID is readable and non-empty.
        AppUtil.utdidBackup = AppUtil.getStringPref("utdid_setting_key");
        if (TextUtils.isEmpty(AppUtil.utdidBackup)) {
            String androidId = "";
            try {
                androidId = Settings.Secure.getString(applicationContext.getContentResolver(), Settings
                        .Secure.ANDROID_ID);
            } catch (Exception e) {
            }
            if (!TextUtils.isEmpty(androidId)) {
                // MD5 of the android id as lower-case hex
                String md5DevId = "";
                try {
                    MessageDigest m = MessageDigest.getInstance("MD5");
                    m.update(androidId.getBytes());
                    byte[] s = m.digest();
                    StringBuilder result = new StringBuilder();
                    // Each byte is masked to 0..255 and padded to two hex digits: -1 becomes "ff"
                    // and 10 becomes "0a". The 16 MD5 bytes therefore give 32 characters.
                    for (int i = 0; i < s.length; i++) {
                        String hex = Integer.toHexString(0xFF & s[i]);
                        for (; hex.length() < 2; )
                            hex = "0" + hex;
                        result.append(hex);
                    }
                    md5DevId = result.toString();
                } catch (Exception e) {
                }
                // If hashing failed, an empty string is stored, so the next launch tries again,
                // and the fallback below covers this run.
                AppUtil.utdidBackup = md5DevId;
                AppUtil.putStringPref("utdid_setting_key", md5DevId);
            }
        }
        if (TextUtils.isEmpty(AppUtil.utdidBackup)) {
            AppUtil.utdidBackup = AppConstants.utdidDefault;
        }

        // "wifi" for Wi-Fi, the network subtype name for other types, and empty when there is no
        // active network.
        String netType = "";
        ConnectivityManager vmanager = (ConnectivityManager) AppState.appContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (vmanager != null) {
            NetworkInfo networkInfo = vmanager.getActiveNetworkInfo();
            if (networkInfo != null) {
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    netType = "wifi";
                } else {
                    netType = networkInfo.getSubtypeName();
                }
            }
        }
        AppUtil.netType = netType;

        // AppsFlyer config

        AppsFlyerConversionListener conversionListener = new AppsFlyerListener(this);
        // Attribution uses the same utdid as the analytics user id set in MainActivity. init must
        // come before startTracking.
        AppsFlyerLib.getInstance().setCustomerUserId(AppUtil.utdid);
        AppsFlyerLib.getInstance().setDebugLog(true);
        AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", conversionListener, getApplicationContext());
        AppsFlyerLib.getInstance().startTracking(this, "YOUR_APPSFLYER_DEV_KEY");

        String savedKey = AppUtil.getStringPrefOrDefault("license_key", "");
        long lastWriteTime = AppUtil.getLongPref("license_save_sp_time_key");
        // A saved key counts as expired when its save time is at or below this fixed cutoff.
        boolean expired = lastWriteTime <= 1569318715758L;

        // A non-expired saved key is reused and copied into AppConstants.rawValue. Otherwise the
        // built-in value is used and saved with the current time, so the next launch takes the
        // saved path.
        if (!TextUtils.isEmpty(savedKey) && !expired) {
            License._initLicense(savedKey);
            License mLicense = License.mLicense;
            AppConstants.rawValue = savedKey;
        } else {
            // 如果sp中没有，直接使用license
            License._initLicense(AppConstants.rawValue);
            License mLicense = License.mLicense;
            AppUtil.putStringPref("license_key", AppConstants.rawValue);
            AppUtil.putLongPref("license_save_sp_time_key", System.currentTimeMillis());
        }

        try {
            InitPresenter presenter = new InitPresenter(null);
            // Wrapped so that a failure building or sending the config request only logs its
            // message and startup goes on.
            AppUtil.sendGetRequest(AppUtil.buildUrl("/Sun/Vision/initial_config_info", (Map) null), new InitCallback(presenter));
        } catch (Exception ex) {
            Log.d("vision_tag", "catch crash in application , " + ex.getMessage());
        }


        try {
            FileUtils.init(this);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The tracker receives this application and is told about every activity lifecycle change
        // from here on.
        registerActivityLifecycleCallbacks(new ActivityLifecycleTracker(this));
    }

    public void setListener(AppListener l) {
        listener = l;
    }

    /**
     * Cached per application instance by getImageLoader; null until the first successful build.
     */
    public HttpProxyCacheServer imageLoader = null;

    /**
     * The context's application must be a VisionApplication, or the cast fails. If the builder
     * throws, null is returned and the field stays null, so the next call tries to build again.
     */
    static public HttpProxyCacheServer getImageLoader(Context context) {
        VisionApplication application = (VisionApplication) (context.getApplicationContext());
        HttpProxyCacheServer loader = application.imageLoader;
        if (loader == null) {
            try {
                File diskCacheFile = VideoCacheUtils.getCacheDir(application);
                StringTranslator fileNameGenerator = new StringTranslator(application);
                // 31457280 bytes is 30 MiB.
                loader = new HttpProxyCacheServer.Builder(application).cacheDirectory(diskCacheFile)
                        .fileNameGenerator(fileNameGenerator).maxCacheSize(31457280L).build();
            } catch (Exception ex) {
                loader = null;
            }
            application.imageLoader = loader;
        }

        return loader;
    }

    public interface AppListener {
    }
}
