/*
 * Parses the feed-detail response on the network callback thread and hands the outcome to the main
 * thread. It posts FeedDetailSuccess or FeedDetailFailure runnables through the manager's
 * mainHandler, so the listener always runs on the main looper.
 */
package app.feed2;

import android.util.Log;

import app.feed.model.FeedVideo;

import app.net.ResponseCallback;

import okhttp3.Response;

import org.json.JSONObject;

public class FeedDetailCallback implements ResponseCallback {

    public final FeedRequestManager manager;
    public final FeedRequestManager.FeedDetailListener listener;

    public FeedDetailCallback(FeedRequestManager instance, FeedRequestManager.FeedDetailListener detailListener) {
        manager = instance;
        listener = detailListener;
    }

    @Override
    public void onFailure() {
        Log.d("vision_tag", "template main request failed ---");
        manager.mainHandler.post(new FeedDetailFailure(this));
    }

    @Override
    public void onResponse(Response httpResponse) {
        String result = "";
        try {
            // Reads the whole body as text; an I/O or parse error lands in the catch and is
            // reported as failure.
            result = httpResponse.body().string();
            JSONObject jsonObject = new JSONObject(result);
            jsonObject = jsonObject.getJSONObject("data");
            // The status code sits inside data, not at the root. If it is absent it defaults to
            // -1, which counts as failure.
            int code = jsonObject.optInt("code", -1);
            if (code == 0) {
                // A missing feed_info still yields a non-null, empty FeedVideo, so the listener
                // gets onSuccess rather than onFailure.
                FeedVideo feed = FeedVideo.fromJson(jsonObject.optJSONObject("feed_info"));
                manager.mainHandler.post(new FeedDetailSuccess(this, feed));
            } else {
                // This failure path is posted to the main thread.
                manager.mainHandler.post(new FeedDetailFailure(this));
            }
        } catch (Exception e) {
            e.printStackTrace();
            manager.mainHandler.post(new FeedDetailFailure(this));
        }
    }
}
