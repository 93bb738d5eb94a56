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

import b.w.N;

import c.d.a.g_2;
import c.h.b.d.a.h_2;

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
        b.t.a_2.b(this);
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
        AppState.appContext = getApplicationContext();

        // first open test

        SharedPreferences preferences = N.g("hooah_file");
        boolean contain = false;
        try {
            contain = preferences.contains("sp_is_first_open_key");
        } catch (Exception e) {
        }

        // The first-open key is written only when it is missing. So AppState.initialized is true
        // on the very first launch only, and false on every later one. If the contains() call
        // throws, the launch is treated as a first open.
        if (contain) {
            AppState.initialized = false;
        } else {
            AppState.initialized = true;
            SharedPreferences.Editor editor = N.g("hooah_file").edit();
            editor.putBoolean("sp_is_first_open_key", false);
            N.a(editor);
        }
        LanguageManager.applyLanguage(this);

        // detectFileUriExposure is called after build(), so it has no effect on the policy already
        // set. The policy installed here is effectively empty.
        if (N.c()) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }

        N.f = android.os.Build.BRAND;
        N.g = android.os.Build.MODEL;

        Context packageContext = AppState.appContext;
        int versionCode;
        try {
            versionCode = packageContext.getPackageManager().getPackageInfo(packageContext.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            versionCode = 0;
        }
        N.h = versionCode;
        N.i_3 = N.d(AppState.appContext);
        int isWifi = 0;
        ConnectivityManager connectivityManager = (ConnectivityManager) AppState.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetInfo != null
                    && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                isWifi = 1;
            }
        }
        N.j_3 = isWifi;

        N.d = N.h("utdid_key");
        // The device id is stored once and reused on later launches. A null id from the provider,
        // or one rejected by h_2.a, is replaced by a fixed placeholder, and that placeholder is
        // also stored.
        if (TextUtils.isEmpty(N.d)) {
            String utDid = c.m.a.c.a_2.a(AppState.appContext).c();
            if (utDid == null || h_2.a(utDid)) {
                utDid = "ffffffffffffffffffffffff";
            }
            N.d("utdid_key", utDid);

            N.d = utDid;
        }
        if (TextUtils.isEmpty(N.d)) {
            N.d = AppConstants.utdidDefault;
        }

        Context applicationContext = AppState.appContext;
        N.e = N.h("utdid_setting_key");
        if (TextUtils.isEmpty(N.e)) {
            String androidId = "";
            try {
                androidId = Settings.Secure.getString(applicationContext.getContentResolver(), Settings
                        .Secure.ANDROID_ID);
            } catch (Exception e) {
            }
            // When the Android ID is empty nothing is stored, so the id is read again on every
            // launch and the default id is used meanwhile. If the digest fails, an empty string is
            // stored, and that also falls back to the default.
            if (!TextUtils.isEmpty(androidId)) {
                // MD5 of the android id as lower-case hex
                String md5DevId = "";
                try {
                    MessageDigest m = MessageDigest.getInstance("MD5");
                    m.update(androidId.getBytes());
                    byte[] s = m.digest();
                    StringBuilder result = new StringBuilder();
                    // Each byte is masked with 0xFF so that negative bytes become 0-255. A
                    // single-digit result is padded with a leading zero, so 0x0A becomes "0a",
                    // giving 32 hex characters for the 16-byte digest.
                    for (int i = 0; i < s.length; i++) {
                        String hex = Integer.toHexString(0xFF & s[i]);
                        for (; hex.length() < 2; )
                            hex = "0" + hex;
                        result.append(hex);
                    }
                    md5DevId = result.toString();
                } catch (Exception e) {
                }
                N.e = md5DevId;
                N.d("utdid_setting_key", md5DevId);
            }
        }
        if (TextUtils.isEmpty(N.e)) {
            N.e = AppConstants.utdidDefault;
        }

        String netType = "";
        ConnectivityManager vmanager = (ConnectivityManager) AppState.appContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (vmanager != null) {
            NetworkInfo networkInfo = vmanager.getActiveNetworkInfo();
            if (networkInfo != null) {
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    netType = "wifi";
                } else {
                    // On a non-Wi-Fi network the subtype name is recorded. It is left empty when
                    // there is no active network.
                    netType = networkInfo.getSubtypeName();
                }
            }
        }
        N.k = netType;

        // AppsFlyer config

        AppsFlyerConversionListener conversionListener = new AppsFlyerListener(this);
        AppsFlyerLib.getInstance().setCustomerUserId(N.d);
        AppsFlyerLib.getInstance().setDebugLog(true);
        AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", conversionListener, getApplicationContext());
        AppsFlyerLib.getInstance().startTracking(this, "YOUR_APPSFLYER_DEV_KEY");

        String savedKey = N.a("license_key", "");
        long lastWriteTime = N.f("license_save_sp_time_key");
        // A saved license counts only when it was written after this fixed epoch-millisecond
        // cutoff. Otherwise the built-in key is applied and saved together with the current time,
        // so later launches use the saved copy.
        boolean expired = lastWriteTime <= 1569318715758L;

        if (!TextUtils.isEmpty(savedKey) && !expired) {
            License._initLicense(savedKey);
            License mLicense = License.mLicense;
            AppConstants.rawValue = savedKey;
        } else {
            // 如果sp中没有，直接使用license
            License._initLicense(AppConstants.rawValue);
            License mLicense = License.mLicense;
            N.d("license_key", AppConstants.rawValue);
            N.a("license_save_sp_time_key", System.currentTimeMillis());
        }

        try {
            InitPresenter presenter = new InitPresenter(null);
            // Failures while starting the initial config request are logged and swallowed, so
            // startup continues.
            N.a(N.a("/Sun/Vision/initial_config_info", (Map) null), new InitCallback(presenter));
        } catch (Exception ex) {
            Log.d("vision_tag", "catch crash in application , " + ex.getMessage());
        }


        try {
            FileUtils.init(this);
        } catch (Exception e) {
            e.printStackTrace();
        }


        registerActivityLifecycleCallbacks(new ActivityLifecycleTracker(this));
    }

    public void setListener(AppListener l) {
        listener = l;
    }

    public g_2 imageLoader = null;

    /**
     * Lazily creates a single loader for each application and caches it on the instance. If
     * construction fails, null is stored, so the next call tries again and callers must handle
     * null.
     */
    static public g_2 getImageLoader(Context context) {
        VisionApplication application = (VisionApplication) (context.getApplicationContext());
        g_2 loader = application.imageLoader;
        if (loader == null) {
            try {
                c.d.a.c.a_2 connectionFactory = new c.d.a.c.a_2(application);
                c.d.a.r.a(application);
                new c.d.a.a.g_2(536870912L);
                c.d.a.b.a_2 decoderFactory = new c.d.a.b.a_2();
                File diskCacheFile = VideoCacheUtils.getCacheDir(application);
                StringTranslator modelLoaderFactory = new StringTranslator(application);
                // 31457280 bytes is 30 MiB. The discarded object built just above uses 536870912
                // bytes, which is 512 MiB.
                c.d.a.a.g_2 memorySizeCalculator = new c.d.a.a.g_2(31457280L);
                c.d.a.c_2 defaultGlideExecutor = new c.d.a.c_2(diskCacheFile,
                        modelLoaderFactory, memorySizeCalculator, connectionFactory, decoderFactory);
                loader = new g_2(defaultGlideExecutor, null);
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
