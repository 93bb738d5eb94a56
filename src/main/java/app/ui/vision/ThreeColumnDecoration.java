/*
 * Spacing for a three-column grid. The left column gets the full gap on its right, the right
 * column on its left, and the middle column half on each side. Every item gets bottomSpacing below
 * and no top offset.
 */
package app.ui.vision;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ev.hoo.R;

import app.net.AppState;
import app.net.ScreenUtils;

public class ThreeColumnDecoration extends RecyclerView.ItemDecoration {

    /**
     * These defaults are overwritten in the constructor.
     */
    public int columnSpacing = 6;
    public int halfSpacing = columnSpacing / 2;
    public int bottomSpacing = columnSpacing;


    public ThreeColumnDecoration() {
        dividerPaint = new Paint();
        dividerPaint.setAntiAlias(true);//设置画笔的锯齿效果 true是去除
        dividerPaint.setColor(dividerColor);
        bottomSpacing = ScreenUtils.dpToPx(3);
        columnSpacing = ScreenUtils.dpToPx(2);
        halfSpacing = columnSpacing / 2;
        // An odd spacing is raised by one so the two halves add up to it exactly. For example, 5
        // becomes 6 with halves of 3.
        if (columnSpacing % 2 != 0) {
            columnSpacing++;
            halfSpacing = columnSpacing / 2;
        }
    }

    public Paint dividerPaint;

    public int dividerColor = AppState.appContext.getResources().getColor(R.color.white);;

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {

    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) view.getLayoutParams();
        int itemPosition = parent.getChildAdapterPosition(view);
        // The column comes from the span index modulo 3, so a span index of 4 is treated as the
        // middle column.
        int lane = layoutParams.getSpanIndex() % 3;

        if (lane == 0) {
            outRect.left = 0;
            outRect.right = columnSpacing;
        } else if (lane == 1) {
            outRect.left = halfSpacing;
            outRect.right = halfSpacing;
        } else if (lane == 2) {
            outRect.left = columnSpacing;
            outRect.right = 0;
        }
        outRect.top = 0;
        outRect.bottom = bottomSpacing;
    }
}
