/*
 * Callbacks from the comment adapter and the load tasks to the screen; autoPlay is true when
 * playback comes from the completion chain and false when it comes from a tap.
 */
package app.comment.load;

import app.config.view.BaseView;
import app.model.Comment;

import java.util.List;

public interface CommentView extends BaseView {

    void onCommentAdded(int i, Comment commentDTO);

    void onCommentPlayStarted(int i, Comment commentDTO, boolean autoPlay);

    void onLoadFailed(String feedId, int pageNo);

    void onCommentsLoaded(String feedId, List<Comment> comments, int pageNo, boolean hasMore);

    void onCommentStopped(int i, Comment commentDTO);
}
