/*
 * Image layer of a template UI, built from the ui JSON. Besides the shared group, index and
 * bitmap, it reads an initial point, an anchor, an opacity, a rotation and a per-axis scale. It
 * also prepares an anti-aliased, filtered paint whose alpha follows the opacity.
 */
package app.model;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;

import app.vision.listeners.ActivityCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageUiElement extends UiElement {
    // 初始点
    public final int[] pointArray;
    /**
     * Anchor point read from key a, as integers.
     */
    public final int[] anchorArray;
    // 透明度
    public final double opacity;
    // 旋转角度
    public final int rotation;
    // 缩放比例
    public final float[] scaleArray;
    public final Paint paint;

    /**
     * Throws JSONException when duration, p, a, t, r or s is missing. p, a and s each need at
     * least two entries, since indices 0 and 1 are read below.
     */
    public ImageUiElement(String basePath, JSONObject ui, Bitmap image, ActivityCallback callback, Size size) throws JSONException {
        super(basePath, ui, callback, size);
        ui.getInt("duration");
        this.pointArray = super.toIntArray(ui.getJSONArray("p"));// 初始点
        this.anchorArray = super.toIntArray(ui.getJSONArray("a"));
        this.opacity = ui.getDouble("t");
        this.rotation = ui.getInt("r");
        JSONArray s = ui.getJSONArray("s");
        // One float per entry of s, in order; entries 0 and 1 are the x and y scale.
        this.scaleArray = new float[s.length()];//缩放比例

        for (int i = 0; i < s.length(); ++i) {
            this.scaleArray[i] = (float) s.getDouble(i);
        }

        this.paint = new Paint();
        paint.setAntiAlias(true);//抗锯齿
        paint.setFilterBitmap(true);//位图过滤
        // opacity is a 0-to-1 fraction scaled to the 0 to 255 alpha range; for example, 0.5 gives
        // 127.5, which the cast truncates to 127.
        paint.setAlpha((int) (255.0D * opacity));

        new Matrix();
        PointF anchor = new PointF(this.anchorArray[0], this.anchorArray[1]);
        PointF point = new PointF(this.pointArray[0], this.pointArray[1]);
        PointF scale = new PointF(this.scaleArray[0], this.scaleArray[1]);

        // 旋转
        double r = (double) ((float) (this.rotation));
        float cos = (float) Math.cos(r);
        float sin = (float) Math.sin(r);
        // 缩放并旋转，再以锚点对齐到初始点
        float[] post = new float[]{cos * scale.x, -sin * scale.y, 0.0F, sin * scale.x, cos * scale.y, 0.0F, 0.0F, 0.0F, 1.0F};
        Matrix matrix = new Matrix();
        post[2] += -anchor.x * post[0] + -anchor.y * post[1] + point.x;
        post[5] += -anchor.x * post[3] + -anchor.y * post[4] + point.y;
        matrix.setValues(post);
    }
}
