/*
 * Adds even gaps around RecyclerView items laid out by a StaggeredGridLayoutManager. Each item
 * gets half the spacing on its left and right and the full spacing below it. The spacing, span
 * count and color are fixed by field initializers, and the constructor derives the half spacing
 * and a paint from them.
 */
package app.ui.vision;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.net.AppState;
import app.net.ScreenUtils;

import com.ev.hoo.R;

public class ItemSpacingDecoration extends RecyclerView.ItemDecoration{

    public int  spanCount=2;
    public int halfSpacing=0;
    /**
     * Two density-independent pixels, converted to screen pixels when the object is created.
     */
    public int spacing = ScreenUtils.dpToPx(2);
    public Paint paint;
    /**
     * Read through AppState.appContext, so that context must exist before this decoration is
     * constructed.
     */
    public int color = AppState.appContext.getResources().getColor(R.color.white) ;

    public ItemSpacingDecoration(){
        this.spacing=spacing;
        // Field initializers run before the constructor body, so spacing is already set here.
        // Example: 5 px over 2 spans gives ceil(2.5) = 3 px per side.
        this.halfSpacing=(int)Math.ceil((float) spacing/spanCount);
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Throws ClassCastException if the child's params do not come from a
        // StaggeredGridLayoutManager.
        StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
        params.getSpanIndex();
        // Two neighbouring items each add halfSpacing, so columns end up about spacing apart.
        outRect.left = halfSpacing;
        outRect.right = halfSpacing;
        outRect.bottom = spacing;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
    }
}
