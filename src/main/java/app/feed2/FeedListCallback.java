/*
 * Parses the feed-list response into channel and video lists and posts them to the main thread as
 * FeedListSuccess. After that it stores the response's group id in preferences and sets an
 * analytics user property. The delivered flag ensures that an error in those later steps never
 * sends a second, failure result to a listener that already got success.
 */
package app.feed2;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import app.feed.model.FeedChannel;
import app.feed.model.FeedVideo;

import app.net.AppPrefs;
import app.net.ResponseCallback;

import com.ev.vision.MainActivity;

import okhttp3.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedListCallback implements ResponseCallback {
    public final Context context;
    public final FeedRequestManager manager;
    public final FeedRequestManager.FeedListListener listener;

    public FeedListCallback(FeedRequestManager instance, FeedRequestManager.FeedListListener feedListListener,
                            Context context) {
        manager = instance;
        listener = feedListListener;
        this.context = context;
    }

    @Override
    public void onFailure() {
        Log.d("vision_tag", "template main request failed ---");
        manager.mainHandler.post(new FeedListFailure(this));
    }

    @Override
    public void onResponse(Response httpResponse) {
        Log.d("vision_tag", "temDplate request main success ---");
        String result = "";
        // Becomes true right after the success post. Without it, an exception while saving
        // preferences or analytics would also post FeedListFailure.
        boolean delivered = false;
        try {
            result = httpResponse.body().string();
            JSONObject rootObject = new JSONObject(result);
            // A missing data object jumps to the catch, which reports failure to the listener.
            JSONObject jsonObject = rootObject.getJSONObject("data");
            // Both arrays are optional: if either is missing, its list stays empty and success is
            // still reported.
            JSONArray array = jsonObject.optJSONArray("video_list");
            JSONArray channelArray = jsonObject.optJSONArray("feed_channels");
            final List videoList = new ArrayList<FeedVideo>();

            if (array != null) {
                // If one element is not an object, the loop stops and keeps only what came before.
                // With five videos and a bad third one, the list holds two.
                try {
                    int len = array.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject json = array.getJSONObject(i);
                        FeedVideo video = FeedVideo.fromJson(json);

                        videoList.add(video);
                    }
                } catch (Exception e) {
                }
            }

            final List channelList = new ArrayList<FeedChannel>();
            if (channelArray != null) {
                try {
                    int len = channelArray.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject json = channelArray.getJSONObject(i);
                        FeedChannel channel = FeedChannel.fromJson(json);
                        channelList.add(channel);
                    }
                } catch (Exception e) {
                }
            }

            // hasMore is read from the root, not from data; when it is missing it is false.
            final boolean hasMore = rootObject.optBoolean("hasMore");
            manager.mainHandler.post(new FeedListSuccess(this, channelList, videoList, hasMore));
            delivered = true;

            AppPrefs prefs = AppPrefs.getInstance(context);
            // A missing group_id stores 0. fetchFeedList sends this saved value back on the next
            // request.
            int groupId = jsonObject.optInt("group_id");
            SharedPreferences.Editor editor = prefs.prefs.edit();
            editor.putInt("feed_group_id", groupId);
            editor.apply();
            MainActivity.analytics.setUserProperty("bucket", jsonObject.optString("bucket"));
        } catch (Exception e) {
            e.printStackTrace();
            if (!delivered) {
                manager.mainHandler.post(new FeedListFailure(this));
            }
        }
    }
}
