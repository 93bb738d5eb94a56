package app.common;

/** Log tag of the app. */
public class AppLog {
    /**
     * Shared log tag. AppsFlyerListener and BucketSyncFailureListener repeat the same literal
     * rather than using this constant.
     */
    public static final String TAG = "vision_tag";
}
