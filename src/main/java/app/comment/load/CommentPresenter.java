/*
 * Requests one page of comments for a feed as a GET to the comment-info endpoint, sending feed_id,
 * pageNo, request_time and user_id, where user_id is "0" when no user is logged in.
 * CommentLoadCallback receives the result and carries feedId and pageNo back to the view.
 */
package app.comment.load;

import app.config.presenter.BasePresenter;

import app.util.AppUtil;

import com.ev.vision.user.LoginActivity;

import java.util.HashMap;
import java.util.Map;

public class CommentPresenter extends BasePresenter<CommentView> {
    public CommentPresenter(CommentView commentView) {
        super(commentView);
    }

    public void loadComments(String feedId, int pageNo, int requestTime) {
        Map<String, String> params = new HashMap<>();
        params.put("feed_id", feedId);
        params.put("pageNo", String.valueOf(pageNo));
        params.put("request_time", String.valueOf(requestTime));
        if (LoginActivity.currentUser != null) {
            params.put("user_id", LoginActivity.currentUser.userId);
        } else {
            params.put("user_id", "0");
        }
        AppUtil.sendGetRequest(AppUtil.buildUrl("/Sun/Usercenter/get_user_feed_comment_info",
                        params), new CommentLoadCallback(this, feedId, pageNo));
    }

}
