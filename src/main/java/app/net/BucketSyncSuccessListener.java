package app.net;

import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Update AB info after ab sync success
 */
public final class BucketSyncSuccessListener implements OnSuccessListener {

    /**
     * The remote values are reloaded on each sync success, and the result object is ignored.
     */
    @Override
    public void onSuccess(Object o) {
        BucketConfig.loadBuckets();
    }
}
