/*
 * Bottom bar of the dark-themed picture selector: it inflates its own layout, shows a horizontal
 * strip of photo slots backed by a BottomItemAdapter, a selected-count label and a done button.
 * The adapter reports content changes back through onChanged, which hides the done image and
 * rewrites the count. refresh looks for the first slot without a URI, selects it and tells the
 * item listener -1 when no slot is empty. Callers must set the item listener before calling
 * refresh and supply data with setDataList.
 */
package com.ev.vision.picture_dark.bootomview;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.PhotoItem;
import app.picture.album.BottomItemAdapter;
import app.ui.vision.LeftEdgeDecoration;

import com.ev.hoo.R;

import java.util.List;

/**
 * 素材选择器底部视图
 */
public class PictureSelectorBottomView_dark extends FrameLayout implements View.OnClickListener, BottomItemAdapter.OnDataChangedListener {

    public TextView numText;

    public View doneView;

    public ImageView doneImage;

    public RecyclerView bottomList;

    public BottomItemAdapter adapter;

    /**
     * Stays null until setPitureBottomDoneListener is called; onClick checks for null, so a tap on
     * done before then does nothing.
     */
    public DoneListener doneListener;

    /**
     * Kept here as well as on the adapter so refresh can report -1 directly when no slot is left
     * empty.
     */
    public BottomItemAdapter.OnItemSelectedListener itemListener;

    public Context context;

    public PictureSelectorBottomView_dark(Context context) {
        this(context, null);
    }

    public PictureSelectorBottomView_dark(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PictureSelectorBottomView_dark(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Inflating with this as the root attaches the layout to this FrameLayout, so the
        // findViewById calls below can find its children.
        LayoutInflater.from(this.context).inflate(R.layout.picture_selector_bottom_dark, this);
        numText = findViewById(R.id.picture_selector_num);
        doneView = findViewById(R.id.picture_selector_done);
        doneView.setOnClickListener(this);
        doneImage = findViewById(R.id.video_done_img);
        bottomList = findViewById(R.id.picture_selector_bottom_list);
        // Horizontal and not reversed, so slot 0 is at the left and scrollBy with a positive x
        // moves toward later slots.
        LinearLayoutManager lm = new LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false);
        bottomList.setLayoutManager(lm);
        bottomList.addItemDecoration(new LeftEdgeDecoration());
        adapter = new BottomItemAdapter();
        // This is what routes adapter changes to onChanged.
        adapter.changeListener = this;
        bottomList.setAdapter(adapter);
    }

    /**
     * 显示底部选择的素材个数
     */
    public final void showSelectedNum(int selectedNum, int maxNum) {
        // The format string gets the selected count first and the total second, for example 2 and
        // 5 for two filled slots out of five.
        String numStr = String.format(context.getResources().getString(R.string.picture_select_num), selectedNum, maxNum);
        numText.setText(numStr);
    }

    /**
     * Selects the first slot whose URI is null so the next pick fills it, then redraws and updates
     * the count; with slots [A, null, B] it selects position 1.
     */
    public void refresh() {
        if (adapter != null) {
            boolean hasEmptyItem = false;
            int emptyItemPos = 0;
            // With an empty or null item list the loop never runs and emptyItemPos stays 0, so
            // slot 0 is selected and no -1 is sent.
            if (adapter.items != null && adapter.items.size() > 0) {
                for (int i = 0; i < adapter.items.size(); i++) {
                    PhotoItem item = adapter.items.get(i);
                    if (item.getUri() == null) {
                        hasEmptyItem = true;
                        emptyItemPos = i;
                        break;
                    }
                }
                if (!hasEmptyItem) {
                    emptyItemPos = -1;
                }
            }
            // -1 means every slot already holds a URI; the listener hears this before the adapter
            // is told to select -1.
            if (emptyItemPos == -1) {
                itemListener.onItemSelected(-1);
            }
            adapter.selectItem(emptyItemPos);
            adapter.notifyChanges();
            int selectedNum = adapter.countImages();
            int maxNum = adapter.getItemCount();
            showSelectedNum(selectedNum, maxNum);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.picture_selector_done) {
            if (doneListener != null) {
                doneListener.onDone();
            }
        }
    }

    /**
     * 设置底部素材列表位置，让列表自动滚动
     */
    public void scrollBottomList(int curItemPos) {
        if (adapter != null) {
            //大于3才滚动
            if (adapter.getItemCount() > 3
                    && null != bottomList) {
                int lastItemPos = adapter.getItemCount() - 1;
                if (curItemPos != lastItemPos) {
                    Resources resources = context.getResources();
                    int itemSize = resources.getDimensionPixelSize(R.dimen.size_50dp);
                    // Moves the strip one step by the dimension named size_50dp, the width used
                    // for a slot here.
                    bottomList.scrollBy(itemSize, 0);
                }
            }
        }
    }

    @Override
    public void onChanged() {
        // Any change in the adapter's data hides the done image before the count is redrawn.
        doneImage.setVisibility(INVISIBLE);
        if (adapter != null) {
            int selectedNum = adapter.countImages();
            int maxNum = adapter.getItemCount();
            showSelectedNum(selectedNum, maxNum);
        }
    }

    /**
     * 设置数据到底部列表
     */
    public void setDataList(List<PhotoItem> dataList) {
        if (dataList != null) {
            // Shows 0 selected out of the list size first; after setItems, later adapter changes
            // update it through onChanged. A null list is ignored.
            showSelectedNum(0, dataList.size());
            adapter.setItems(dataList);
        }
    }

    /**
     * 设置底部列表item点击监听
     */
    public void setPictureBottomItemListener(BottomItemAdapter.OnItemSelectedListener listener) {
        if (adapter != null) {
            // Set on both the adapter, for taps on slots, and this view, for the -1 sent by
            // refresh.
            adapter.itemListener = listener;
        }
        itemListener = listener;
    }

    /**
     * 完成监听
     */
    public void setPitureBottomDoneListener(DoneListener listener) {
        this.doneListener = listener;
    }

    /**
     * 获取素材列表adapter
     */
    public BottomItemAdapter getAdapter() {
        return adapter;
    }

    public interface DoneListener {
        void onDone();
    }
}
