/*
 * A Runnable that reports a failed page load to the presenter's view with the request's feed id
 * and page number.
 */
package app.comment.load;

public class LoadFailedTask implements Runnable {
    public final CommentLoadCallback request;

    public LoadFailedTask(CommentLoadCallback request) {
        this.request = request;
    }

    @Override
    public void run() {
        ((CommentView) request.presenter.view).onLoadFailed(request.feedId, request.pageNo);
    }
}
