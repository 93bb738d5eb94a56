/*
 * Shows the comments of one feed in a scrolling list that is 70% of the screen wide, and tracks
 * which voice comment is playing. loadComments hands the feed id, the page and the start time to a
 * CommentPresenter, which reports back through onCommentsLoaded or onLoadFailed; those calls fill
 * the adapter's list. The playback callbacks keep one playing position and item, and push the
 * audio state to the row's AudioItemView through updateItemState. Adapter positions are one higher
 * than comment indexes because the list header sits at position 0.
 */
package com.ev.vision.comment;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtil;

import app.comment.CommentAdapter;
import app.comment.CommentHandler;
import app.comment.CommentLoadMoreListener;
import app.comment.load.CommentPresenter;
import app.comment.load.CommentView;
import app.model.Comment;
import app.net.ScreenUtils;
import com.jcodecraeer.xrecyclerview.LoadingMoreFooter;

import com.ev.hoo.R;
import com.ev.vision.widget.AvenirTextView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class CommentListView extends FrameLayout implements CommentView {

    public FragmentActivity activity;
    public XRecyclerView listView;
    public CommentAdapter adapter;
    public CommentPresenter presenter;
    public boolean loading;
    /**
     * Page number passed to every load request; it starts at 1 and load-more advances it.
     */
    public int page = 1;
    public String feedId;
    public int playingPos = -1;
    public Comment playingItem;
    public Handler handler = new CommentHandler(this);
    /**
     * Seconds since the epoch when the view was built; it goes unchanged with every page request.
     */
    public int startTime = (int) (System.currentTimeMillis() / 1000);

    public CommentListView(Context context) {
        this(context, null);
    }

    public CommentListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommentListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The context must be a FragmentActivity, or this cast throws.
        activity = (FragmentActivity) context;
        presenter = new CommentPresenter(this);
        LayoutInflater.from(activity).inflate(R.layout.comment_list_layout, this, true);
        listView = findViewById(R.id.comment_recycler_view);
        listView.setPullRefreshEnabled(false);
        listView.setLoadingMoreEnabled(true);
        // For example, a screen 1080 px wide gives a root width of (int)(1080 * 0.7f) = 756 px.
        findViewById(R.id.comment_list_root).getLayoutParams().width = (int) (ScreenUtils.getScreenWidth() * 0.7f);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        listView.setLayoutManager(linearLayoutManager);
        adapter = new CommentAdapter(activity, this);
        listView.setAdapter(adapter);
        listView.setLoadingMoreProgressStyle(16);
        LoadingMoreFooter footView = listView.getDefaultFootView();
        AvenirTextView foot = new AvenirTextView(getContext());
        foot.setTypeFace("avenir_roman");
        foot.setTextColor(0xffffffff);
        footView.addFootView(foot);
        // Both hints are empty, so the footer shows only the custom white text view added above.
        footView.setLoadingHint("");
        footView.setNoMoreHint("");
        listView.setLoadingListener(new CommentLoadMoreListener(this));
    }

    /**
     * Requests whatever page is current; page is not reset here, so a second feed would start from
     * where the first one left off.
     */
    public void loadComments(String feedId) {
        this.feedId = feedId;
        if (presenter != null) {
            presenter.loadComments(feedId, page, startTime);
        }
    }

    @Override
    public void onCommentsLoaded(String feedId, List<Comment> comments, int nextPge, boolean hasMore) {
        // The same steps run on failure, so the view becomes visible and takes new requests
        // whatever the outcome.
        setVisibility(VISIBLE);
        loading = false;
        // When more pages remain, the footer is told there is more to load; otherwise message 1000
        // is posted to the CommentHandler after 300 ms.
        if (hasMore) {
            listView.setNoMore(!hasMore);
        } else {
            handler.sendEmptyMessageDelayed(1000, 300);
        }
        // Page 1 replaces the whole list and redraws it; any other page appends and animates only
        // the new rows.
        if (nextPge == 1) {
            if (adapter.comments == null) {
                adapter.comments = new ArrayList<>();
            } else {
                adapter.comments.clear();
            }
            adapter.comments.addAll(comments);
            adapter.notifyDataSetChanged();
        } else {
            if (adapter.comments == null) {
                adapter.comments = new ArrayList<>();
            }
            // Example: with 20 comments already shown and 10 arriving, the new rows are reported
            // as adapter positions 21 to 30.
            int oldSize = adapter.comments.size();
            adapter.comments.addAll(comments);
            // the list header takes adapter position 0
            adapter.notifyItemRangeInserted(oldSize + 1, comments.size());
        }
    }

    @Override
    public void onLoadFailed(String feedId, int errorCode) {
        setVisibility(VISIBLE);
        loading = false;
    }

    @Override
    public void onCommentPlayStarted(int pos, Comment item, boolean scrollToItem) {
        Log.d("vision_tag", "comment auto play = " + pos + scrollToItem);
        // Stops the earlier item first, so at most one row shows the playing state (2) at a time.
        if (playingPos != -1 && playingPos != pos) {
            onCommentStopped(playingPos, null);
        }
        playingPos = pos;
        playingItem = item;
        updateItemState(pos, 2);
        if (scrollToItem) {
            scrollToItem(pos);
        }
    }

    @Override
    public void onCommentStopped(int pos, Comment item) {
        Log.d("vision_tag", "comment stop, pos = " + pos);
        if (item != null) {
            item.isHidden = false;
            item.hasLiked = true;
        }
        // A pos of -1 means "whatever is playing now"; if nothing is playing, updateItemState gets
        // -1 and does nothing.
        if (pos == -1) {
            pos = playingPos;
        }
        if (playingItem != null) {
            // Setting hasLiked makes AudioItemView.bind draw the item as played (state 3) when its
            // row is rebound later.
            playingItem.hasLiked = true;
        }
        updateItemState(pos, 3);
        playingPos = -1;
        playingItem = null;
    }

    @Override
    public void onCommentAdded(int pos, Comment comment) {
        Log.d("vision_tag", "comment insert " + pos);
        // Playback is stopped before the new row is inserted, so the insert does not shift rows
        // under a playing item.
        AppUtil.releaseMediaPlayer();
        onCommentStopped(-1, null);
        if (pos < 0) return;
        if (adapter != null) {
            adapter.notifyItemInserted(pos + 1);
        }
        scrollToItem(pos);
    }

    public final void updateItemState(int pos, int state) {
        // Only rows that are on screen have a view holder; for an off-screen row nothing is
        // updated, and bind restores its state from the item's flags.
        if (pos < 0) return;
        // the list header takes adapter position 0
        RecyclerView.ViewHolder vhd = listView.findViewHolderForAdapterPosition(pos + 1);
        if (vhd instanceof CommentAdapter.VoiceViewHolder) {
            ((CommentAdapter.VoiceViewHolder) vhd).audioView.setState(state);
            Log.d("vision_tag", "update pos = " + pos + " state = " + state);
        }
    }

    public final void scrollToItem(int pos) {
        if (pos < 0) return;
        try {
            LinearLayoutManager llm = (LinearLayoutManager) listView.getLayoutManager();
            // Puts the row 5 dp below the top of the list; any exception during the scroll is
            // ignored.
            if (llm != null) llm.scrollToPositionWithOffset(pos + 1, ScreenUtils.dpToPx(5));
        } catch (Exception e) {
        }
    }

    public CommentAdapter getAdapter() {
        return adapter;
    }

    public XRecyclerView getRecyclerView() {
        return listView;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void nextPage() {
        page++;
    }

    public String getFeedId() {
        return feedId;
    }
}
