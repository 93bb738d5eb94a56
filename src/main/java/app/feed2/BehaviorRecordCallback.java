/*
 * Response callback for behavior-record requests that only writes a debug log line on failure or
 * success. It ignores the manager passed in and never reads the body.
 */
package app.feed2;

import android.util.Log;

import app.net.ResponseCallback;

import okhttp3.Response;

public class BehaviorRecordCallback implements ResponseCallback {
    public BehaviorRecordCallback(FeedRequestManager instance) {
    }

    @Override
    public void onFailure() {
        Log.d("vision_tag", "template main request failed ---");
    }

    @Override
    public void onResponse(Response httpResponse) {
        Log.d("vision_tag", "temDplate request main success ---");
    }
}
