/*
 * Handles paging for the XRecyclerView: on load-more it asks for the next page of comments for the
 * current feed unless a load is already running, and pull-to-refresh does nothing.
 */
package app.comment;

import com.ev.vision.comment.CommentListView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

public class CommentLoadMoreListener implements XRecyclerView.LoadingListener {
    public final CommentListView listView;

    public CommentLoadMoreListener(CommentListView commentListView) {
        this.listView = commentListView;
    }

    @Override
    public void onLoadMore() {
        if (!listView.isLoading()) {
            // The loading flag is set first so repeated load-more events cannot start overlapping
            // requests.
            listView.setLoading(true);
            listView.nextPage();
            listView.getRecyclerView().getDefaultFootView().setState(0);
            listView.loadComments(listView.getFeedId());
        }
    }

    @Override
    public void onRefresh() {

    }
}
