/*
 * Singleton entry point that builds feed API requests through AppUtil and pairs each one with a
 * response callback. The list and detail callbacks parse on the network side and deliver results
 * through mainHandler to abstract listener classes. Event, like and behavior requests use
 * callbacks that only log. fetchFeedList depends on the group id that FeedListCallback saves from
 * the previous list response.
 */
package app.feed2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.feed.model.FeedChannel;
import app.feed.model.FeedVideo;

import app.net.AppPrefs;

import app.util.AppUtil;

import com.ev.vision.user.LoginActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedRequestManager {

    /**
     * Created lazily by getInstance; the synchronized method keeps two threads from each creating
     * one.
     */
    public static FeedRequestManager instance;
    /**
     * Bound to the main looper, so every listener result posted by the callbacks runs on the UI
     * thread.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized FeedRequestManager getInstance() {
        if (instance == null) {
            instance = new FeedRequestManager();
        }
        return instance;
    }

    /**
     * The caller's map is sent unchanged as query parameters, to the same path logEvent uses.
     */
    public void postEvent(Map<String, String> reqs) {
        String path = "/Sun/event/evc";
        Map map = reqs;

        AppUtil.sendGetRequest(AppUtil.buildUrl(path, map), new EventMapLogCallback(this));
    }

    public void postUserLike(Map<String, String> reqs) {
        String path = "/Sun/Usercenter/feed_user_like_record";
        Map map = reqs;
        AppUtil.sendGetRequest(AppUtil.buildUrl(path, map), new UserLikeCallback(this));
    }

    /**
     * Sends an event name under n and a video id under vid.
     */
    public void logEvent(String event, String videoId) {
        Map map = new HashMap();
        map.put("n", event);
        map.put("vid", videoId);
        AppUtil.sendGetRequest(AppUtil.buildUrl("/Sun/event/evc", map), new EventLogCallback(this));
    }

    public void fetchFeedDetail(String reqs, final FeedDetailListener feedDetailListener) {
        String path = "/Sun/Vision/get_feed_allinfo";
        Map map = new HashMap();
        map.put("feed_id", reqs);
        // With no logged-in user, the request is sent with user_id "0".
        if (LoginActivity.currentUser != null) {
            map.put("user_id", "" + LoginActivity.currentUser.userId);
        } else {
            map.put("user_id", "0");
        }
        AppUtil.sendGetRequest(AppUtil.buildUrl(path, map), new FeedDetailCallback(this, feedDetailListener));
    }

    public void postBehavior(Map<String, String> reqs) {
        String path = "/Sun/Vision/feed_video_behavior_record";
        Map map = reqs;
        AppUtil.sendGetRequest(AppUtil.buildUrl(path, map), new BehaviorRecordCallback(this));
    }

    public void fetchFeedList(String channelId, final Context context, final FeedListListener listener) {
        String path = "/Sun/Vision/video_feed_list_two";
        Map map = new HashMap();
        // Defaults to 0 before any list response has saved a group id.
        int groupId = AppPrefs.getInstance(context).prefs.getInt("feed_group_id", 0);
        map.put("group_id", groupId + "");
        // A null or empty channel id falls back to channel "1".
        if (!TextUtils.isEmpty(channelId)) {
            map.put("channel_id", channelId);
        } else {
            map.put("channel_id", "1");
        }
        if (LoginActivity.currentUser != null) {
            map.put("user_id", "" + LoginActivity.currentUser.userId);
        } else {
            map.put("user_id", "0");
        }
        AppUtil.sendGetRequest(AppUtil.buildUrl(path, map), new FeedListCallback(this, listener, context));
    }

    /**
     * Listener for the detail request. Callbacks run on the main thread, and onSuccess always
     * receives a non-null video.
     */
    public static abstract class FeedDetailListener {
        public abstract void onSuccess(FeedVideo feedVideo);

        public abstract void onFailure();
    }

    /**
     * Listener for the list request, called on the main thread. Either list may be empty when the
     * response omits it.
     */
    public static abstract class FeedListListener {
        public abstract void onSuccess(List<FeedChannel> channelList, List<FeedVideo> videoList, boolean hasMore);

        public abstract void onFailure();
    }
}
