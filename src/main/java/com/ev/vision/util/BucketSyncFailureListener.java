package com.ev.vision.util;

import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;

/**
 * Logs a failed AB bucket sync; the stored buckets stay as they are.
 */
public final class BucketSyncFailureListener implements OnFailureListener {

    @Override
    public void onFailure(Exception e) {
        // getMessage may be null, and concatenation then logs the text "null".
        Log.d("vision_tag", "ab sync fail, msg = " + e.getMessage());
    }
}
