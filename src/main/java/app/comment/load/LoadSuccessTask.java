/*
 * A Runnable that delivers a loaded page of comments, its hasMore flag, and the request's feed id
 * and page number to the presenter's view.
 */
package app.comment.load;

import java.util.List;

public class LoadSuccessTask implements Runnable {
    /**
     * This is a raw List, and CommentLoadCallback fills it with Comment objects.
     */
    public final List comments;
    public final boolean hasMore;
    public final CommentLoadCallback request;

    public LoadSuccessTask(CommentLoadCallback request, List comments, boolean hasMore) {
        this.request = request;
        this.comments = comments;
        this.hasMore = hasMore;
    }

    @Override
    public void run() {
        ((CommentView) request.presenter.view).onCommentsLoaded(request.feedId, this.comments,
                request.pageNo,
                this.hasMore);
    }
}
