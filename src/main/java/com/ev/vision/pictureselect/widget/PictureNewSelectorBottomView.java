/*
 * Shows a bottom bar for picking pictures: a "current/total" counter, a done button, a hint image
 * that stays hidden until needed, and a horizontal strip of slots backed by PictureBottomAdapter.
 * Callers load the slots with setDataList and call refreshSelection after changes.
 * refreshSelection selects the first slot whose PhotoItem has no URI. When every slot is filled,
 * it instead plays the animated hint and reports position -1 to the item listener. Clears reported
 * by the adapter hide the hint and recount, and done clicks go to doneListener when one is set.
 */
package com.ev.vision.pictureselect.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.PhotoItem;
import app.net.AppState;
import app.picture.adapter.PictureBottomAdapter;

import com.bumptech.glide.Glide;
import com.ev.hoo.R;

import java.util.List;

public class PictureNewSelectorBottomView extends FrameLayout implements View.OnClickListener, PictureBottomAdapter.OnClearListener {
    public TextView selectNumText;
    public View doneButton;
    public ImageView videoDoneImage;
    public RecyclerView bottomList;
    public Context context;
    /**
     * Set by setPitureBottomDoneListener; while it is null, done clicks do nothing.
     */
    public PictureNewSelectorDoneListener doneListener;
    public PictureBottomAdapter adapter;
    /**
     * Kept here as well as in the adapter because refreshSelection calls it directly when every
     * slot is filled, so it must be set before that case is reached.
     */
    public PictureBottomAdapter.OnItemSelectedListener bottomItemListener;

    public PictureNewSelectorBottomView(@NonNull Context context) {
        this(context, null);
    }

    public PictureNewSelectorBottomView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here; the context is kept for the resource lookups in scrollToEnd and
     * updateSelectNum.
     */
    public PictureNewSelectorBottomView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        inflater(this.context);
    }

    /**
     * Inflates with this view as root, so the children attach to this FrameLayout, and creates the
     * adapter, so adapter is non-null once construction returns.
     */
    private void inflater(Context context) {
        LayoutInflater.from(context).inflate(R.layout.picture_new_selector_bottom, this);
        selectNumText = findViewById(R.id.picture_selector_num);
        doneButton = findViewById(R.id.picture_selector_done);
        doneButton.setOnClickListener(this);
        videoDoneImage = findViewById(R.id.video_done_img);
        bottomList = findViewById(R.id.picture_selector_bottom_list);
        // Horizontal and not reversed, so slot 0 sits at the left.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        bottomList.setLayoutManager(layoutManager);
        adapter = new PictureBottomAdapter();
        adapter.setOnClearListener(this);
        bottomList.setAdapter(adapter);
    }


    /**
     * Scrolls right by one fixed size_50dp step only when there are more than 3 slots and position
     * is not the last index. With 5 slots, position 2 scrolls and position 4 does not; the
     * distance never depends on position.
     */
    public void scrollToEnd(int position) {
        if (null == adapter) return;
        if (adapter.getItemCount() > 3 && null != bottomList) {
            if (position == adapter.getItemCount() - 1) {
                return;
            }
            int moveScroll = context.getResources().getDimensionPixelSize(R.dimen.size_50dp);
            bottomList.scrollBy(moveScroll, 0);
        }
    }


    public final void updateSelectNum(int current, int total) {
        // Fills the string resource's format with current first and total second.
        String numText = String.format(context.getResources().getString(R.string.picture_select_num), current, total);
        selectNumText.setText(numText);
    }

    public void refreshSelection() {
        if (null != adapter) {
            // Starts at 0, so a null or empty list selects slot 0 and keeps the hint hidden.
            int defaultPosition = 0;
            List<PhotoItem> items = adapter.getItems();
            if (items != null && items.size() > 0) {
                boolean isAddItem = false;
                for (int i = 0; i < adapter.getItems().size(); ++i) {
                    PhotoItem item = adapter.getItems().get(i);
                    // A null URI marks an unfilled slot and the first one wins; URIs [a, null,
                    // null] give position 1.
                    if (null == item.getUri()) {
                        isAddItem = true;
                        defaultPosition = i;
                        break;
                    }
                }
                // Every slot holds a URI, e.g. [a, b, c], so -1 signals a full strip.
                if (!isAddItem) {
                    defaultPosition = -1;
                }
            }
            if (defaultPosition == -1) {
                videoDoneImage.setVisibility(View.VISIBLE);
                // Glide is given the application context, so the request is tied to the
                // application's lifecycle rather than to an activity.
                Glide.with(AppState.appContext)
                        .asGif()
                        .load(Integer.valueOf(R.drawable.ucrop_hand_gif)).into(videoDoneImage);
                bottomItemListener.onItemSelected(defaultPosition);
            } else {
                videoDoneImage.setVisibility(View.INVISIBLE);
            }

            // In the full case the adapter receives -1 as well.
            adapter.selectItem(defaultPosition);
            adapter.notifyChanges();
            // Counts pictures against all slots; two filled of three slots gives 2 and 3.
            updateSelectNum(adapter.countPictures(), adapter.getItemCount());
        }
    }

    public PictureBottomAdapter getAdapter() {
        return adapter;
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
     * A null list is ignored. Otherwise the counter is reset to 0 of size before the adapter takes
     * the items, and it stays at 0 until refreshSelection or a clear recounts.
     */
    public void setDataList(List<PhotoItem> dataList) {
        if(null != dataList){
            updateSelectNum(0, dataList.size());
            adapter.setItems(dataList);
        }
    }

    public void setPictureBottomItemListener(PictureBottomAdapter.OnItemSelectedListener listener) {
        if (null != adapter) {
            adapter.setOnItemSelectedListener(listener);
        }
        bottomItemListener = listener;
    }

    public void setPitureBottomDoneListener(PictureNewSelectorDoneListener listener) {
        this.doneListener = listener;
    }

    @Override
    public void onClearRequested() {
        videoDoneImage.setVisibility(View.INVISIBLE);
        if (null != adapter) {
            updateSelectNum(adapter.countPictures(), adapter.getItemCount());
        }
    }

    public interface PictureNewSelectorDoneListener {
        void onDone();
    }
}
