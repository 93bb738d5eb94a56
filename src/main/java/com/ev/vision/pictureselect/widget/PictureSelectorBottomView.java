/*
 * Shows a bottom bar for picking pictures, with a "selected/total" counter, a done button and a
 * horizontal strip of slots backed by BottomListAdapter. setDataList loads the slots and resets
 * the counter. refreshSelection then selects the first slot whose PhotoItem has no URI, or the
 * last slot when all are filled, rebinds every row and recounts. Removals reported by the adapter
 * through onItemRemoved only recount, and done clicks go to doneListener when it is set.
 */
package com.ev.vision.pictureselect.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.PhotoItem;
import app.picture.adapter.BottomListAdapter;

import com.ev.hoo.R;

import java.util.List;

public class PictureSelectorBottomView extends FrameLayout implements View.OnClickListener, BottomListAdapter.BottomItemRemovedListener {
    public TextView selectNumText;
    public RecyclerView bottomList;
    public Context context;
    public PictureSelectorDoneListener doneListener;
    public BottomListAdapter adapter;

    public PictureSelectorBottomView(@NonNull Context context) {
        this(context, null);
    }

    public PictureSelectorBottomView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here; the context is kept for resource lookups in scrollToEnd and
     * updateSelectNum.
     */
    public PictureSelectorBottomView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        inflater(this.context);
    }

    /**
     * Inflates into this FrameLayout and creates the adapter, so adapter is non-null once
     * construction returns.
     */
    private void inflater(Context context) {
        LayoutInflater.from(context).inflate(R.layout.picture_selector_bottom, this);
        selectNumText = findViewById(R.id.picture_selector_num);
        // The done view is not stored; only its click is wired to this.
        findViewById(R.id.picture_selector_done).setOnClickListener(this);
        bottomList = findViewById(R.id.picture_selector_bottom_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        bottomList.setLayoutManager(layoutManager);
        adapter = new BottomListAdapter();
        adapter.setRemoveListener(this);
        bottomList.setAdapter(adapter);
    }


    /**
     * Scrolls right by one size_50dp step only when there are more than 3 slots and position is
     * not the last index. With 4 slots, position 1 scrolls and position 3 does not.
     */
    public void scrollToEnd(int position) {
        if (null == adapter) return;
        if (adapter.getItemCount() > 3 && null != bottomList) {
            if(position == adapter.getItemCount() - 1){
                return;
            }
            int moveScroll =  context.getResources().getDimensionPixelSize(R.dimen.size_50dp);
            bottomList.scrollBy(moveScroll,0);
        }
    }


    public final void updateSelectNum(int current, int total) {
        String numText = String.format(context.getResources().getString(R.string.picture_select_num), current, total);
        selectNumText.setText(numText);
    }

    public void refreshSelection() {
        if (null != adapter) {
            // Stays 0 for a null or empty list.
            int defaultPosition = 0;
            List<PhotoItem> items = adapter.getItems();
            if (items != null && items.size() > 0) {
                boolean isAddItem = false;
                for (int i = 0; i < adapter.getItems().size(); ++i) {
                    PhotoItem item = adapter.getItems().get(i);
                    // The first slot with a null URI is chosen; [a, null] gives 1.
                    if (null == item.getUri()) {
                        isAddItem = true;
                        defaultPosition = i;
                        break;
                    }
                }
                // With every slot filled, the last one is chosen; [a, b, c] gives 2.
                if (!isAddItem) {
                    defaultPosition = adapter.getItems().size() - 1;
                }
            }
            adapter.selectItem(defaultPosition);
            // Rebinds every row, so both the old and the new selected slot redraw.
            adapter.notifyDataSetChanged();
            // Counts selected slots against all slots.
            updateSelectNum(adapter.countSelected(), adapter.getItemCount());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.picture_selector_done) {
            if (null != doneListener) {
                doneListener.onDone();
            }

        }
    }

    /**
     * A null list is ignored. Otherwise the counter reads 0 of size until refreshSelection or a
     * removal recounts.
     */
    public void setDataList(List<PhotoItem> dataList) {
        if(null != dataList){
            updateSelectNum(0, dataList.size());
            adapter.setItems(dataList);
        }
    }

    /**
     * Passed straight to the adapter, which already exists after construction; this view keeps no
     * copy.
     */
    public void setPictureBottomItemListener(BottomListAdapter.BottomItemSelectListener listener) {
        if (null != adapter) {
            adapter.setBottomItemListener(listener);
        }
    }

    public void setPitureBottomDoneListener(PictureSelectorDoneListener listener) {
        this.doneListener = listener;
    }

    @Override
    public void onItemRemoved() {
        if (null != adapter) {
            updateSelectNum(adapter.countSelected(), adapter.getItemCount());
        }
    }

    public interface PictureSelectorDoneListener {
        void onDone();
    }
}
