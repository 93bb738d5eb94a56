/*
 * Item touch listener for FeedFragment2's feed list that never consumes events itself. For a touch
 * over a FeedViewHolder, it checks whether the point is in the comment list's area. That area is
 * the bottom strip of the screen, as tall as the list and left of its right edge. If the touch is
 * there, it asks the item view to stop its parents from intercepting.
 */
package app.feed;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import feed.ad.FeedAdapter;
import app.net.ScreenUtils;

public class TouchInterceptor implements RecyclerView.OnItemTouchListener {
    public TouchInterceptor(FeedFragment2 feedFragment2) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (e != null){
            View v = rv.findChildViewUnder(e.getX(), e.getY());
            if (v != null) {
                final RecyclerView.ViewHolder vh = rv.getChildViewHolder(v);
                if (vh instanceof FeedAdapter.FeedViewHolder) {
                    FeedAdapter.FeedViewHolder holder = (FeedAdapter.FeedViewHolder)vh;
                    View listView = holder.commentListView.getRecyclerView();
                    // The list is taken to sit at the bottom of the screen. For example, a 2000 px
                    // screen with a 600 px list puts the area's top at y = 1400.
                    int commentListTop = ScreenUtils.getScreenHeight() - listView.getHeight();
                    // Touches inside the comment list area are left to the comment list.
                    if (e.getX() < listView.getRight() && e.getY() > commentListTop){
                        ((ViewGroup) v).requestDisallowInterceptTouchEvent(true);
                    }
                }
            }
        }
        // Returning false leaves the RecyclerView to handle the touch as usual.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }
}
