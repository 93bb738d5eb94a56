/*
 * Triggers an exposure report on its ExposureTracker each time the list comes to rest, so items
 * are counted after a scroll ends rather than during it; scroll deltas are ignored.
 */
package app.base2;

import androidx.recyclerview.widget.RecyclerView;

public class ExposureScrollListener extends RecyclerView.OnScrollListener {
    public final ExposureTracker owner;

    public ExposureScrollListener(ExposureTracker tracker) {
        owner = tracker;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            owner.reportExposure();
        }
    }
}
