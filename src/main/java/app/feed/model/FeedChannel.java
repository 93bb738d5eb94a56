/*
 * Holds a feed channel's id and title parsed from JSON. fromJson always returns a new object; a
 * null input leaves both fields null, and a missing key gives an empty string through optString.
 */
package app.feed.model;

import java.io.Serializable;

import org.json.JSONObject;

public class FeedChannel implements Serializable {
    public String channelId;
    public String title;

    public FeedChannel() {

    }

    public static FeedChannel fromJson(JSONObject json) {
        FeedChannel channel = new FeedChannel();
        if (json != null) {
            channel.channelId = json.optString("id");
            channel.title = json.optString("title");
            json.optInt("status");
            json.optInt("is_default");
            json.optInt("sort");
            json.optString("icon_url");
        }
        return channel;
    }
}
