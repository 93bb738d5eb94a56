/*
 * Sizes an image view to a fixed width-to-height ratio and can draw a small badge image at its
 * top-right corner. The ratio comes from XML attributes, the ratio constructor or setRatio, and
 * onMeasure turns it into exact measure specs. onDraw draws the image first and the badge over it.
 * Changing the ratio triggers a new layout, while changing the badge only triggers a redraw.
 */
package com.ev.vision.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import app.net.ScreenUtils;
import app.net.AppState;

import com.ev.hoo.R;

public class ScaleImageView extends AppCompatImageView {

    /**
     * Badge selectors for setCornerMark; any other value draws no badge.
     */
    public static int CORNER_NONE = -1, CORNER_NEW = 1, CORNER_HOT = 2;
    /**
     * -1 means no ratio; both parts must be positive before onMeasure applies a ratio.
     */
    public int ratioWidth = -1;
    public int ratioHeight = -1;
    public int rightMargin;
    public int topMargin;
    public boolean widthFirst = true;
    public Paint paint;
    public int cornerMark = CORNER_NONE;

    public ScaleImageView(Context context) {
        this(context, null, 0);
    }

    /**
     * The chained constructor reads empty attributes, so these values replace its ratio defaults;
     * the margins it already set are set again to the same sizes.
     */
    public ScaleImageView(Context context, int ratioWidth, int ratioHeight) {
        this(context, null, 0);
        this.ratioWidth = ratioWidth;
        this.ratioHeight = ratioHeight;
        this.rightMargin = ScreenUtils.dpToPx(6);
        this.topMargin = ScreenUtils.dpToPx(10);
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScaleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //加载自定义属性（宽高比例）
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.ScaleImageView, defStyleAttr, 0);
        // Attribute indices: 2 is the width part, 1 is the height part and 0 is widthFirst.
        // Missing ratio attributes keep the current field value of -1.
        ratioWidth = arr.getInteger(2, ratioWidth);
        ratioHeight = arr.getInteger(1, ratioHeight);
        widthFirst = arr.getBoolean(0, true);
        arr.recycle();

        paint = new Paint();
        paint.setAntiAlias(true);
        this.rightMargin = ScreenUtils.dpToPx(6);
        this.topMargin = ScreenUtils.dpToPx(10);

    }

    /**
     * An unchanged ratio returns early, which avoids an extra layout pass.
     */
    public void setRatio(int rw, int rh) {
        if (rw == ratioWidth && rh == ratioHeight) {
            return;
        }
        ratioWidth = rw;
        ratioHeight = rh;
        //刷新UI
        requestLayout();
    }

    /**
     * Only a redraw is requested, because the badge does not affect the view's size.
     */
    public void setCornerMark(int idx) {
        cornerMark = idx;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        Bitmap bitmap = null;

        int resID = -1;
        if (cornerMark == CORNER_NEW) {
            resID = R.drawable.mark_new;
        } else if (cornerMark == CORNER_HOT) {
            resID = R.drawable.mark_hot;
        }

        // Resource IDs are positive, so the -1 default skips decoding. A badge is decoded from
        // resources on every draw where one is set.
        if (resID > 0) {
            bitmap = BitmapFactory.decodeResource(AppState.appContext.getResources(), resID);
        }
        // The badge is drawn only when there is an image beneath it.
        if (drawable != null && bitmap != null) {
            super.onDraw(canvas);
            // The badge is drawn at its own pixel size, placed rightMargin from the right edge and
            // topMargin from the top. With width 300, a 40x20 bitmap and margins of 18 and 30,
            // that gives left 242, top 30, right 282 and bottom 50.
            Rect dst = new Rect(getWidth() - bitmap.getWidth() - rightMargin, topMargin, getWidth() - rightMargin, bitmap.getHeight() + topMargin);
            canvas.drawBitmap(bitmap, null, dst, paint);
        } else {
            super.onDraw(canvas);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //按比例自适应
        if (ratioWidth > 0 && ratioHeight > 0) {
            // getDefaultSize returns the spec size for EXACTLY and AT_MOST and 0 for UNSPECIFIED.
            // In that last case the derived side is also 0.
            setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
            int w = getMeasuredWidth();
            int h = getMeasuredHeight();
            if (widthFirst) {
                // Integer division rounds down: a width of 300 at 16:9 gives 300 * 9 / 16 = 168.
                h = w * ratioHeight / ratioWidth;
            } else {
                w = h * ratioWidth / ratioHeight;
            }
            // Both sides become EXACTLY, so the superclass measures to the computed ratio instead
            // of the image's own size.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);

        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
