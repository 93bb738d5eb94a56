/*
 * Logs which templates in a grid list the user has actually seen. bind attaches to a RecyclerView
 * backed by a TemplateAdapter and installs a scroll listener. After each scroll stops,
 * reportExposure finds the visible rows that are at least 70% on screen, maps them to template
 * ids, and sends the ids not yet reported as one analytics event. exposedIds holds every id
 * reported since the last bind, so each template is logged once per binding.
 */
package app.base2;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtil;

import app.channel.adapter.TemplateAdapter;
import app.model.MaterialInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ExposureTracker {

    /**
     * Ids already reported; bind and clearExposedIds reset it.
     */
    public List<String> exposedIds = new ArrayList<>();
    public TemplateAdapter adapter;
    public RecyclerView recyclerView;
    /**
     * Only checked for emptiness: reportExposure does nothing until bind sets it to a non-empty
     * value.
     */
    public String placement = "";

    /**
     * The RecyclerView is stored even when its adapter is not a TemplateAdapter, but then no
     * listener is added and adapter stays unset, so reports do nothing. Binding again clears
     * earlier exposures and adds another scroll listener.
     */
    public void bind(String place_tag, RecyclerView recyclerView) {
        if (recyclerView == null) return;
        this.recyclerView = recyclerView;
        if (recyclerView.getAdapter() == null || !(recyclerView.getAdapter() instanceof TemplateAdapter)) {
            return;
        }
        placement = place_tag;
        adapter = (TemplateAdapter) recyclerView.getAdapter();
        clearExposedIds();

        ExposureScrollListener listener = new ExposureScrollListener(this);
        recyclerView.addOnScrollListener(listener);
    }

    /**
     * Only a GridLayoutManager is supported; any other layout manager ends the report at once.
     */
    public void reportExposure() {
        if (recyclerView == null || !(recyclerView.getLayoutManager() instanceof GridLayoutManager)) {
            return;
        }
        GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
        if (manager == null) return;

        int firstPosition = manager.findFirstVisibleItemPosition();
        int lastPosition = manager.findLastVisibleItemPosition();
        // List positions are one ahead of the data indexes, so position 0 has no data item; when
        // it is the first visible position, scanning starts at 1.
        int p = firstPosition != 0 ? firstPosition : 1;

        if (TextUtils.isEmpty(placement) || adapter == null) return;

        List<String> appIds = new ArrayList<>();
        // findFirstVisibleItemPosition returns a negative value when no item is visible, so an
        // empty list logs nothing.
        if (p < 0 || lastPosition < 0 || p > lastPosition) {
            return;
        }

        for (int i = p; i <= lastPosition; i++) {
            View childView = manager.findViewByPosition(i);

            boolean visiable = false;
            int visiablePercent = 0;
            // list position i maps to data index i - 1
            int A = i - 1;
            if (childView != null) {
                Rect location = new Rect();
                // location is in the child's own coordinates, so a top above 0 means its upper
                // part is hidden and a bottom below its height means its lower part is hidden.
                boolean localVisibleRect = childView.getLocalVisibleRect(location);
                if (localVisibleRect) {
                    int childHeight = childView.getHeight();
                    if (location.top > 0) {
                        // Example: a 200-pixel item with top 50 is (200 - 50) * 100 / 200 = 75
                        // percent visible, which counts as exposed.
                        visiablePercent = (childHeight - location.top) * 100 / childHeight;
                    } else if (location.bottom > 0 && location.bottom < childHeight) {
                        // Example: a 200-pixel item with bottom 120 is 120 * 100 / 200 = 60
                        // percent visible, which does not count.
                        visiablePercent = (location.bottom) * 100 / childHeight;
                    } else {
                        visiablePercent = 100;
                    }
                }
            }
            // an item counts as exposed once at least 70% of it is visible
            if (visiablePercent >= 70) {
                visiable = true;
            }

            if (visiable) {
                List<MaterialInfo> adapterData = adapter.getItems();

                // Positions beyond the data list are ignored, and so are items with an empty id.
                if (adapterData != null && adapterData.size() > A && A >= 0
                        && !TextUtils.isEmpty(adapterData.get(A).id)) {
                    String templateId = adapterData.get(A).id;
                    appIds.add(templateId);
                }
            }
        }

        if (exposedIds == null) {
            exposedIds = new ArrayList<>();
        }
        int size = appIds.size();
        if (size > 0) {
            // Duplicates are removed through a set, which also loses the on-screen order.
            HashSet<String> set = new HashSet<>(appIds);
            appIds.clear();
            appIds.addAll(set);
        }
        int len = appIds.size();
        int existLen = exposedIds.size();
        if (len > 0) {
            if (existLen > 0) {
                // Drops ids reported earlier; visible ids a, b, a with b already reported leave
                // only a.
                List<String> needRemoveList = new ArrayList<>();
                for (int i = 0; i < len; i++) {
                    String id = appIds.get(i);
                    for (int j = 0; j < existLen; j++) {
                        String existId = exposedIds.get(j);
                        if (!TextUtils.isEmpty(existId) && existId.equals(id)) {
                            needRemoveList.add(id);
                            break;
                        }
                    }
                }
                if (needRemoveList.size() > 0) {
                    appIds.removeAll(needRemoveList);
                }
            }

            int itemCount = appIds.size();
            if (itemCount > 0) {
                StringBuilder stringBuilder = new StringBuilder();
                for (int c = 0; c < itemCount; c++) {
                    String id = appIds.get(c);
                    stringBuilder.append(id);
                    // Each newly sent id is remembered, so later scrolls past it log nothing.
                    this.exposedIds.add(id);

                    if (c != itemCount - 1) {
                        // Ids are joined with semicolons, e.g. "a;c", into a single event
                        // parameter.
                        stringBuilder.append(";");
                    }
                }

                Bundle bundle = new Bundle();
                bundle.putString("param_template_id", stringBuilder.toString());
                AppUtil.logAnalyticsEvent("event_template_exposure", bundle);
            }
        }
    }

    /**
     * Lets callers restart exposure counting; it also recreates the list if it was set to null.
     */
    public void clearExposedIds() {
        if (exposedIds != null) {
            exposedIds.clear();
        } else {
            exposedIds = new ArrayList<>();
        }
    }
}
