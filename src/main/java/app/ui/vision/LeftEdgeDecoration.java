/*
 * Item spacing that indents only the first adapter item on the left. Every other side and every
 * other item gets zero offset, and nothing is drawn.
 */
package app.ui.vision;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ev.hoo.R;

import app.net.AppState;
import app.net.ScreenUtils;

public class LeftEdgeDecoration extends RecyclerView.ItemDecoration {

    /**
     * The initial 6 is replaced in the constructor by ScreenUtils.dpToPx(12).
     */
    public int edgeSpacing = 6;

    public LeftEdgeDecoration() {
        dividerPaint = new Paint();
        dividerPaint.setAntiAlias(true);
        dividerPaint.setColor(dividerColor);
        edgeSpacing = ScreenUtils.dpToPx(12);
    }

    public Paint dividerPaint;

    /**
     * Field initializers run before the constructor body, so the paint receives this color.
     */
    public int dividerColor = AppState.appContext.getResources().getColor(R.color.white);;

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {

    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A view with no adapter position gets -1 here and so no indent.
        int itemPosition = parent.getChildAdapterPosition(view);
        if (itemPosition == 0) {
            outRect.left = edgeSpacing;
        } else {
            outRect.left = 0;
        }
        outRect.right = 0;
        outRect.top = 0;
        outRect.bottom = 0;
    }
}
