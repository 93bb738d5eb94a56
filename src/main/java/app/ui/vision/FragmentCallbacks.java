/*
 * Reports whether a scrollable view is scrolled all the way to its top. The view comes from the
 * provider when one is set, otherwise from the public view field. isAtTop then tests it by widget
 * type: adapter views, scroll views, RecyclerViews with linear or staggered grid layout managers,
 * and web views. Set view or call setProvider before calling isAtTop; with neither set it returns
 * false.
 */
package app.ui.vision;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ScrollView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class FragmentCallbacks {

    /**
     * Fallback view that getScrollableView returns only while provider is null.
     */
    public View view;
    public FragmentCallbacksListener provider;
    public int sdkVersion = Build.VERSION.SDK_INT;
    public void setProvider(FragmentCallbacksListener provider) {
        this.provider = provider;
    }

    /**
     * Called on every getScrollableView call while set, so the tested view can change without
     * touching this object.
     */
    public interface FragmentCallbacksListener {
        View provideView();

    }

    /**
     * Returns true only when the first item or the content edge is fully in view. A view of any
     * unsupported type throws rather than guessing.
     */
    public boolean isAtTop() {
        View scrollableView = getScrollableView();
        if (scrollableView == null) {
            return false;
        } else if (scrollableView instanceof AdapterView) {
            AdapterView<?> adapterView = (AdapterView<?>) scrollableView;
            int position = adapterView.getFirstVisiblePosition();
            View v = adapterView.getChildAt(0);
            // An adapter view with no children counts as at top. Otherwise the first visible item
            // must be position 0 with its top edge exactly at 0.
            return v == null || (position == 0 && v.getTop() == 0);
        } else if (scrollableView instanceof ScrollView) {
            return ((ScrollView) scrollableView).getScrollY() <= 0;
        } else if (scrollableView instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) scrollableView;
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                int topChildPosition = linearLayoutManager.findFirstVisibleItemPosition();

                View v = recyclerView.getChildAt(0);

                // With no child laid out the list is empty, and the method falls through to true.
                if (v != null) {
                    if (topChildPosition != 0) {
                        return false;
                    }

                    // RecyclerView child layout params extend MarginLayoutParams, so this cast
                    // holds. The child counts as at top once its top edge has come down to its own
                    // top margin; for example, a margin of 8 needs getTop() >= 8.
                    int topMargin = ((ViewGroup.MarginLayoutParams) v.getLayoutParams()).topMargin;

                    if (v.getTop() < topMargin) {
                        return false;
                    }
                }
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
                // findFirstVisibleItemPositions fills one entry per span, so the array is sized to
                // the span count.
                int[] into = new int[staggeredGridLayoutManager.getSpanCount()];
                int[] firstVisibleItemPositions = staggeredGridLayoutManager.findFirstVisibleItemPositions(into);
                //find the smallest non-negative position over all spans
                int topChildPosition = firstVisibleItemPositions[0];
                // Example: the spans report {2, 0, 1}. The loop starts from 2 and lowers it to 0,
                // so the top child is position 0.
                for (int i : firstVisibleItemPositions) {
                    if (i >= 0 && i < topChildPosition) {
                        topChildPosition = i;
                    }
                }

                View v = recyclerView.getChildAt(0);

                if (v != null) {
                    if (topChildPosition != 0) {
                        return false;
                    }

                    int topMargin = ((ViewGroup.MarginLayoutParams) v.getLayoutParams()).topMargin;

                    if (v.getTop() < topMargin) {
                        return false;
                    }
                }
            } else {
                // Any other layout manager cannot be measured here, so it reports not at top.
                return false;
            }

            return true;
        } else if (scrollableView instanceof WebView) {
            return ((WebView) scrollableView).getScrollY() <= 0;
        } else {
            // Reached for any view that is none of the four supported kinds.
            throw new IllegalStateException("scrollableView must be a instance of AdapterView|ScrollView|RecyclerView");
        }
    }
    /**
     * Final, so subclasses cannot change which view isAtTop inspects. The provider wins over the
     * view field whenever it is set.
     */
    public final View getScrollableView() {
        return provider == null ? view : provider.provideView();
    }


}
