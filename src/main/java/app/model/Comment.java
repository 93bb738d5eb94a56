/*
 * Models one comment on a feed, parsed from snake_case JSON keys, with user info handed to
 * UserInfo.fromJson. equals compares every field, treats a null string field on this side as
 * matching anything, and compares user info only by user id.
 */
package app.model;

import org.json.JSONObject;

import app.user.model.UserInfo;

public class Comment {
    public String feedId;
    public int commentType;
    public String textContent;
    public String voiceContent;
    public int voiceTime;
    public int createTime;
    public UserInfo userInfo;
    /**
     * hasLiked, isHidden, isTop and replyId are not read by fromJson and keep their defaults
     * there.
     */
    public boolean hasLiked = false;
    public boolean isHidden = false;
    public boolean isTop;//是否置顶
    public String replyId;//回复了谁

    /**
     * A null json gives a comment with every field at its default and a null userInfo; otherwise
     * missing keys become empty strings or 0.
     */
    public static Comment fromJson(JSONObject json) {
        Comment comment = new Comment();
        if (json != null) {
            comment.feedId = json.optString("feed_id");
            comment.commentType = json.optInt("comment_type");
            comment.textContent = json.optString("text_content");
            comment.voiceContent = json.optString("voice_content");
            comment.voiceTime = json.optInt("voice_time");
            comment.createTime = json.optInt("create_time");
            comment.userInfo = UserInfo.fromJson(json.optJSONObject("user_info"));
        }
        return comment;
    }

    @Override
    public boolean equals(Object obj) {
        boolean isEquals = false;
        if (null != obj && obj instanceof Comment) {
            Comment a = (Comment) obj;
            // A null string field here matches any value on the other side; for example, a null
            // feedId here equals any feedId there.
            if ((null == feedId || feedId.equals(a.feedId))
                    && commentType == a.commentType
                    && (null == textContent || textContent.equals(a.textContent))
                    && (null == voiceContent || voiceContent.equals(a.voiceContent))
                    && voiceTime == a.voiceTime
                    && createTime == a.createTime
                    && hasLiked == a.hasLiked
                    && isHidden == a.isHidden
                    && isTop == a.isTop
                    && (null == replyId || replyId.equals(a.replyId))) {
                // User info breaks equality only when both sides have user info, this side has a
                // user id, and the ids differ; a missing userInfo on either side is ignored.
                if (null != userInfo && null != userInfo.userId && null != a.userInfo && !userInfo.userId.equals(a.userInfo.userId)) {
                    return false;
                }
                return true;
            }
        }
        return isEquals;
    }
}
