/*
 * Parses the HTTP response for one page of a feed's comments and reports it to the view by posting
 * LoadSuccessTask or LoadFailedTask through the presenter's mainHandler. It keeps the feed id and
 * page number so the view can match the result to its request.
 */
package app.comment.load;

import app.model.Comment;
import app.net.ResponseCallback;

import okhttp3.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentLoadCallback implements ResponseCallback {
    public final CommentPresenter presenter;
    public final String feedId;
    public final int pageNo;

    public CommentLoadCallback(CommentPresenter commentPresenter, String feedId, int pageNo) {
        this.presenter = commentPresenter;
        this.feedId = feedId;
        this.pageNo = pageNo;
    }

    @Override
    public void onFailure() {
        this.presenter.mainHandler.post(new LoadFailedTask(this));

    }

    @Override
    public void onResponse(Response httpResponse) {

        try {
            // A response that fails to parse, or lacks a "data" object, is logged and reported
            // to the view as a failure.
            JSONObject responseJson = new JSONObject(httpResponse.body().string());
            JSONObject dataJson = responseJson.getJSONObject("data");
            if (dataJson != null) {
                // A missing feed_comment_list array gives an empty list, and that empty list is
                // still reported as success.
                JSONArray commentsArray = dataJson.optJSONArray("feed_comment_list");

                List<Comment> comments = new ArrayList<>();
                if (commentsArray != null) {
                    // A bad entry ends the loop but keeps the entries before it, and the partial
                    // list is still posted; if entry 2 of 5 fails, entries 0 and 1 are delivered.
                    try {
                        for (int i = 0, len = commentsArray.length(); i < len; i++) {
                            comments.add(Comment.fromJson(commentsArray.getJSONObject(i)));
                        }
                    } catch (Exception ignored) {
                    }

                }
                // optBoolean returns false when hasMore is absent.
                boolean hasMore = dataJson.optBoolean("hasMore");
                dataJson.optInt("total_comment_count");
                this.presenter.mainHandler.post(new LoadSuccessTask(this, comments, hasMore));
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.presenter.mainHandler.post(new LoadFailedTask(this));
        }

    }
}
