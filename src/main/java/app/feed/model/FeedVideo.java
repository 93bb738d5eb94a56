/*
 * Turns one feed-video JSON object into a serializable record of its URLs, uploader, like, share
 * and download counts, and an optional template. fromJson reads each field with opt calls, so
 * absent keys become empty strings or 0 instead of throwing. A null input returns a video with
 * only the default type set.
 */
package app.feed.model;

import android.text.TextUtils;

import app.model.MaterialInfo;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedVideo implements Serializable {

    public static int TYPE_NORMAL = 1;
    public static int TYPE_TEMPLATE = 2;

    /**
     * fromJson never assigns this, so parsed videos always keep TYPE_NORMAL unless a caller
     * changes it.
     */
    public int type = TYPE_NORMAL;
    public String id;
    public String userName;
    public String userAvatar;
    public String videoUrl;
    public String watermarkUrl;
    public String coverUrl;
    public String ratio;

    public int likeState; // 是否点赞
    public long likeNum; // 点赞数量
    public long downloadNum; // 下载数
    public long whatsAppShareNum; // whatsapp 分享数量
    public long panelIconShareNum; // panelIcon 分享数量

    /**
     * Not filled from JSON; it starts false on every new object.
     */
    public boolean isPlaying; // 是否正在播放

    public MaterialInfo template;

    public FeedVideo() {
        super();
    }

    public static FeedVideo fromJson(JSONObject json) {
        FeedVideo video = new FeedVideo();

        if (json != null) {
            video.id = json.optString("id");
            video.userName = json.optString("user_name");
            video.userAvatar = json.optString("user_avatar");
            video.videoUrl = json.optString("video_url");
            video.coverUrl = json.optString("video_cover_url");
            video.ratio = json.optString("video_ratio");
            json.optInt("sort");
            json.optInt("status");
            json.optLong("create_time");
            json.optString("add_time");
            video.watermarkUrl = json.optString("video_watermark_url");
            video.whatsAppShareNum = json.optLong("whats_app_share_num");
            video.panelIconShareNum = json.optLong("panel_icon_share_num");
            video.likeNum = json.optLong("like_num");
            video.likeState = json.optInt("is_like");
            video.downloadNum = json.optLong("download_num");
            // optString returns a nested object as its JSON text, so template_info works whether
            // the server sends an object or a JSON string. Malformed text is caught below and
            // leaves template null.
            if (!TextUtils.isEmpty(json.optString("template_info"))) {
                try {
                    video.template = MaterialInfo.fromJson(new JSONObject(json.optString("template_info")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                video.template = null;
            }
        }

        return video;
    }
}
