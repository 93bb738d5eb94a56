/*
 * Response callback for user-like requests that only writes debug log lines on failure or success.
 * It ignores the manager and never reads the body.
 */
package app.feed2;

import android.util.Log;

import app.net.ResponseCallback;

import okhttp3.Response;

public class UserLikeCallback implements ResponseCallback {
    public UserLikeCallback(FeedRequestManager instance) {
    }

    @Override
    public void onFailure() {
        Log.d("vision_tag", "requestUserLike request main onFaile ---");
    }

    @Override
    public void onResponse(Response httpResponse) {
        Log.d("vision_tag", "requestUserLike request main success ---");
    }
}
