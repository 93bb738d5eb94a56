/*
 * Horizontally scrolling row of text tabs with an indicator outline painted near the bottom edge.
 * setDataList fills tabContainer with one inflated TextView per title and colors them, and a tab
 * click moves the attached ViewPager and recolors the tabs. draw builds a closed outline from four
 * cubic segments around the point fields. It stretches the outline as positionOffset runs from 0
 * to 1 and slides it from the selectedIndex tab toward the targetIndex tab. scrollToChild centers
 * a tab within viewportWidth.
 */
package app.ui.vision;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ev.hoo.R;

import app.channel.tab.HomeFragment.BallTabLayout2;
import app.model.ResourceKey;

import java.util.List;

public class BallTabScrollView extends HorizontalScrollView implements BallTabLayout2 {
    public static final String tag = "L";

    public LinearLayout tabContainer;
    public ViewPager viewPager;
    public int viewHeight;
    public int viewportWidth;
    /**
     * The tab the indicator starts from in draw. targetIndex is the tab it moves toward, and
     * positionOffset (read as 0..1) is the progress between them. These are separate from
     * selectedTab, which drives text colors and clicks.
     */
    public int selectedIndex;
    public int targetIndex;
    public float positionOffset;
    /**
     * Outline points measured from the selected tab's center. The first two segments multiply
     * their inner x values by scaleX and the last two by scaleY.
     */
    public PointF pointStart;
    public PointF pointControl1;
    public PointF pointControl2;
    public PointF pointEnd1;
    public PointF pointControl3;
    public PointF pointControl4;
    public PointF pointEnd2;

    public PointF pointStart2;
    public PointF pointControl5;
    public PointF pointEnd3;
    public PointF pointControl6;
    public PointF pointEnd4;
    public float scaleX;
    public float scaleY;

    public Context context;

    public Paint indicatorPaint;
    public Path indicatorPath;
    public int indicatorRadius;
    public Matrix indicatorMatrix;
    public boolean transformEnabled;
    public int selectedTab;
    public Typeface typeface;

    /**
     * Passes no context to the superclass. The container, paint, path, matrix and points are not
     * created here, so they must be assigned before draw or setDataList runs.
     */
    protected BallTabScrollView() {
        super(null);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        viewHeight = getHeight();

        // With no tabs there is nothing to mark, so return before any canvas translation.
        if (tabContainer.getChildCount() == 0) {
            return;
        }

        canvas.translate(0, viewHeight - indicatorRadius * 2);
        indicatorPath.reset();

        //1.init
        TextView selectedTabView = (TextView) tabContainer.getChildAt(selectedIndex);
        // Center of the tab is its right edge minus half its width. For example, right 300 and
        // width 120 give 240, and the left padding is added to that.
        int selectedCenter = selectedTabView.getRight() - selectedTabView.getWidth() / 2;
        float selectedTabTabCenterScreenPosition = selectedCenter + getPaddingLeft();
        float startX = selectedTabTabCenterScreenPosition;
        float endX = startX;

        TextView targetTabView = (TextView) tabContainer.getChildAt(targetIndex);
        // getChildAt returns null for an out-of-range targetIndex, so endX stays at startX and the
        // indicator does not travel.
        if (targetTabView != null) {
            int targetCenter = targetTabView.getRight() - targetTabView.getWidth() / 2;
            endX = targetCenter + getPaddingLeft();
        }
        canvas.translate(startX, 0);

        // 2. 处理x y坐标的变换
        // 0<=rate<=0.3
        if (0.0f <= positionOffset && positionOffset <= 0.3f) {
            scaleX = 1;
            scaleY = 1.0f + 5 * positionOffset;
        }

        // 0.3<rate<=0.7
        if (0.3f < positionOffset && positionOffset <= 0.7f) {
            scaleX = 1;
            scaleY = 2.5f;
        }

        // 0.7<rate<=1
        if (0.7f < positionOffset && positionOffset <= 1.0f) {
            scaleX = 1;
            scaleY = 1.0f + 5 * (1.0f - positionOffset);
        }
        // 3. 当没有滚动时
        if (positionOffset == 0f || positionOffset == 1f) {
            scaleX = 1;
            scaleY = 1;
        }

        // endX becomes the gap between the two centers. Between offsets 0.3 and 0.7 only part of
        // it is travelled: a 200 px gap at offset 0.5 gives (0.5-0.3)/0.4 = 0.5, which is 100 px.
        // Above 0.7 the full gap is used, and below 0.3 the indicator only stretches in place.
        endX = endX - startX;
        boolean needMove = false;
        if (0.3f <= positionOffset && positionOffset <= 0.7f) {
            endX = endX * (positionOffset - 0.3f) / (0.7f - 0.3f);
            needMove = true;
        }
        if (0.7f < positionOffset && positionOffset <= 1.0f) {
            needMove = true;
        }
        if (needMove) {
            canvas.translate(endX, 0);
        }

        indicatorPath.moveTo(pointStart.x, pointStart.y);
        indicatorPath.cubicTo(pointControl1.x, pointControl1.y, pointControl2.x * scaleX, pointControl2.y, pointEnd1.x * scaleX, pointEnd1.y);
        indicatorPath.cubicTo(pointControl3.x * scaleX, pointControl3.y, pointControl4.x, pointControl4.y, pointEnd2.x, pointEnd2.y);
        indicatorPath.cubicTo(pointStart2.x, pointStart2.y, pointControl5.x * scaleY, pointControl5.y, pointEnd3.x * scaleY, pointEnd3.y);
        indicatorPath.cubicTo(pointControl6.x * scaleY, pointControl6.y, pointEnd4.x, pointEnd4.y, pointStart.x, pointStart.y);
        indicatorPath.close();

        // indicatorMatrix is applied only when transformEnabled is false.
        if (!transformEnabled) {
            indicatorPath.transform(indicatorMatrix);
        }

        canvas.drawPath(indicatorPath, indicatorPaint);

        if (needMove) {
            canvas.save();
        }
    }

    @Override
    public void setDataList(List<ResourceKey> titles) {
        // Old tabs are removed first, so a second call replaces the list rather than appending to
        // it.
        tabContainer.removeAllViews();
        //填充Title数据
        for (int i = 0, len = titles.size(); i < len; i++) {
            String name = titles.get(i).variant;

            TextView container = (TextView) LayoutInflater.from(context).inflate(R.layout.home_title_tab_item, null);

            FrameLayout.LayoutParams lp_item = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            if (typeface != null) {
                container.setTypeface(typeface);
            }
            container.setText(name);
            container.setOnClickListener(new TabClickListener());
            // Only the first tab gets home_side_margin on the left and size_10dp on the right,
            // with no vertical padding.
            if (i == 0) {
                container.setPadding(context.getResources().getDimensionPixelSize(R.dimen.home_side_margin),
                        0, context.getResources().getDimensionPixelSize(R.dimen.size_10dp), 0);
            }
            tabContainer.addView(container, lp_item);
        }
        // A failure while coloring is printed and swallowed, so the added tabs remain.
        try {
            updateTabColors();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void attachViewPager(ViewPager viewPager) {
        // Each call adds another TabPageChangeListener bound to this view.
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new TabPageChangeListener(this));
    }

    public static void scrollToChild(BallTabScrollView scrollTabView, final int position) {
        if (scrollTabView.tabContainer == null || position >= scrollTabView.tabContainer.getChildCount()) {
            return;
        }

        final View leftView = scrollTabView.tabContainer.getChildAt(position);

        if (leftView.getWidth() > 0) {
            // Centers the tab: left minus half the spare viewport width. For example, left 500,
            // viewport 1080 and width 200 give 500 - 440 = 60. Positions past the last tab are
            // ignored.
            int offset = leftView.getLeft() - (scrollTabView.viewportWidth - leftView.getWidth()) / 2;
            Log.d(BallTabScrollView.tag, "scroll 1, position = " + position + " viewleft = " + leftView.getLeft());
            scrollTabView.smoothScrollTo(offset, 0);
        } else {
            // wait for the child to be laid out before scrolling to it
            leftView.getViewTreeObserver().addOnGlobalLayoutListener(new TabScrollToListener(scrollTabView, leftView, position));
        }
    }

    /**
     * The position is the clicked view's index in tabContainer. Clicking the already-selected tab
     * does nothing. The pager switches without animation, and colors update even when no pager is
     * attached.
     */
    private class TabClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            Log.d(tag, "position = " + tabContainer.indexOfChild(v) + " is clicked");
            int position = tabContainer.indexOfChild(v);
            if (position != selectedTab) {
                selectedTab = position;
                if(viewPager != null) viewPager.setCurrentItem(selectedTab, false);
                updateTabColors();
            }
        }
    }

    /**
     * Every child must be a TextView. The child at selectedTab gets one fixed color and all the
     * others another. If selectedTab is out of range, no tab shows the selected color.
     */
    public void updateTabColors() {
        Log.d("vision_tag", "adjustTitleColor " + selectedTab);
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            TextView item = (TextView) tabContainer.getChildAt(i);
            if (i == selectedTab) {
                Log.d("vision_tag", "adjustTitleColor selected  " + selectedTab);
                item.setTextColor(-8390);
            } else {
                item.setTextColor(-2130706433);
            }

        }
    }
}
