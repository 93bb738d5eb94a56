/*
 * Sets how many extra pixels the RecyclerView lays out past the screen: 50 for an empty list or a
 * disabled cache, otherwise maxCacheSize, or 1280 when that is not positive.
 */
package com.ev.vision.feed.view;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class PreCachingLayoutManager extends LinearLayoutManager {

    public int maxCacheSize;
    public boolean cacheEnabled;

    @Override
    public int getExtraLayoutSpace(RecyclerView.State state)
    {
        if (getItemCount() == 0 || !cacheEnabled) {
            return 50;
        }
        return maxCacheSize <= 0 ? 1280 : maxCacheSize;
    }

    protected PreCachingLayoutManager() {
        super(null);
    }
}
