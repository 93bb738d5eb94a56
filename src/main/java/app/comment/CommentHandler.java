/*
 * A Handler that marks the comment list's RecyclerView as having no more pages when it receives
 * message 1000 and ignores all other messages.
 */
package app.comment;

import android.os.Handler;
import android.os.Message;

import com.ev.vision.comment.CommentListView;

public class CommentHandler extends Handler {
    public final CommentListView listView;

    public CommentHandler(CommentListView commentListView) {
        this.listView = commentListView;
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == 1000) {
            // Does nothing if the recycler view is not available.
            if (listView.getRecyclerView() != null) {
                listView.getRecyclerView().setNoMore(true);
            }
        }
    }
}
