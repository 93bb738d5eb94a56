/*
 * Spacing for a two-column grid. Even span indexes get the wide gap on the left and the narrow gap
 * on the right, and odd ones the reverse, so the outer edges are wide and the middle gap is
 * narrow. Banner ad holders get the wide gap on both sides and below. Nothing is drawn.
 */
package app.ui.vision;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ev.hoo.R;

import app.channel.adapter.TemplateAdapter;
import app.net.AppState;
import app.net.ScreenUtils;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    /**
     * Static, so one value is shared by every instance.
     */
    public static int largeSpacing = ScreenUtils.dpToPx(28);//水平margin
    public int smallSpacing = ScreenUtils.dpToPx(8);

    public GridSpacingDecoration() {
        this.largeSpacing = largeSpacing;
        dividerPaint = new Paint();
        dividerPaint.setAntiAlias(true);//设置画笔的锯齿效果 true是去除
        dividerPaint.setColor(dividerColor);
    }

    public Paint dividerPaint;

    /**
     * Instance initializers run before the constructor body, so this color is set before the paint
     * reads it.
     */
    public int dividerColor = AppState.appContext.getResources().getColor(R.color.white);;

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {

    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) view.getLayoutParams();
        int itemPosition = layoutParams.getSpanIndex();
        boolean banner = parent.getChildViewHolder(view) instanceof TemplateAdapter.BannerAdViewHolder;
        if (banner) {
            outRect.left = largeSpacing;
            outRect.right = largeSpacing;
            outRect.bottom = largeSpacing;
            outRect.top = 0;
        } else {

            // For example, span 0 gets largeSpacing left and smallSpacing right, and span 1 the
            // mirror. Every non-banner item gets largeSpacing below.
            if (itemPosition % 2 == 0) {
                outRect.left = largeSpacing;
                outRect.right = smallSpacing;
            } else {
                outRect.left = smallSpacing;
                outRect.right = largeSpacing;
            }
            outRect.bottom = largeSpacing;
        }
    }
}
