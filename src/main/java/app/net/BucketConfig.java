package app.net;

import android.text.TextUtils;

import app.util.AppUtil;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import app.config.DebugEggTrigger;

/**
 * define AB Buckets, buckets control features of app on/off
 */
public class BucketConfig {
    /**
     * Default is GIF NOT available
     */
    public static boolean gifAllowed = false;

    public static String dynamicImgBucket = "default";
    public static String shareLinkBucket = "default";
    public static String wsaDirectBucket = "default";


    /**
     * Store the remote bucket values, "default" when a value is empty
     */
    public static void loadBuckets() {
        String dynamicImg = FirebaseRemoteConfig.getInstance().getString("bucket_dynamic_img");
        String shareLink = FirebaseRemoteConfig.getInstance().getString("bucket_share_link");
        String wsaDirect = FirebaseRemoteConfig.getInstance().getString("bucket_wsa_direct");

        // An empty remote value becomes "default", so the stored value is never empty.
        AppUtil.putStringPref("bucket_dynamic_img", TextUtils.isEmpty(dynamicImg) ? "default" : dynamicImg);
        AppUtil.putStringPref("bucket_share_link", TextUtils.isEmpty(shareLink) ? "default" : shareLink);
        AppUtil.putStringPref("bucket_wsa_direct", TextUtils.isEmpty(wsaDirect) ? "default" : wsaDirect);
    }

    public static boolean isAlwaysAvailable() {
        return true;
    }

    public static boolean isAlwaysEnabled() {
        return true;
    }

    /**
     * Enable animated GIF feature
     */
    public static boolean isGifEnabled() {
        // The debug flag turns GIFs on whatever the bucket says.
        return "D_gif_yes".equals(dynamicImgBucket) || DebugEggTrigger.gifShowEnabled;
    }

    /**
     * Whether the share link bucket is the default one or F_share_hide
     */
    public static boolean isShareLinkEnabled() {
        // "F_share_hide" counts as enabled just like the default; any other value disables
        // sharing.
        return "default".equals(shareLinkBucket) || "F_share_hide".equals(shareLinkBucket);
    }

    /**
     * Whether the WSA direct bucket is enabled
     */
    public static boolean isWsaDirectEnabled() {
        // Only this exact value turns it on; "default" leaves it off.
        return "F_wsa_direct_yes".equals(wsaDirectBucket);
    }

    public static void checkTopItemConfig() {
    }

    public static boolean isShareTextHidden() {
        return "F_share_hide".equals(shareLinkBucket);
    }

    public static void resetBuckets() {
        // Puts every field back to its starting value, including gifAllowed.
        gifAllowed = false;

        dynamicImgBucket = "default";
        shareLinkBucket = "default";
        wsaDirectBucket = "default";
    }
}
