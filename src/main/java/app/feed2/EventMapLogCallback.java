/*
 * Response callback for map-based event requests that only writes debug log lines. It keeps no
 * manager reference and never reads the response body.
 */
package app.feed2;

import android.util.Log;

import app.net.ResponseCallback;

import okhttp3.Response;

public class EventMapLogCallback implements ResponseCallback {
    public EventMapLogCallback(FeedRequestManager instance) {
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
