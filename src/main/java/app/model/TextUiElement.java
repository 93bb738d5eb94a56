/*
 * Text layer of a template UI. Besides the shared group, index and bitmap, it keeps the text area
 * as integers, a two-pixel stroke paint, and an SXTextCanvas built from the whole asset JSON.
 */
package app.model;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;

import app.vision.listeners.ActivityCallback;

import com.quaveren.sxvideoengine.SXTextCanvas;

import org.json.JSONException;
import org.json.JSONObject;

public class TextUiElement extends UiElement {
    public final int[] area;
    public final Paint strokePaint;
    public final SXTextCanvas textCanvas;

    /**
     * The asset must have a ui object with max and area, or JSONException is thrown.
     */
    public TextUiElement(String basePath, JSONObject asset, Bitmap image, ActivityCallback callback, Size size) throws JSONException {
        super(basePath, asset.getJSONObject("ui"), callback, size);
        JSONObject ui = asset.getJSONObject("ui");
        ui.getInt("max");
        // area is x, y, width, height, since the right and bottom edges add entries 2 and 3 to
        // entries 0 and 1; it needs at least four entries.
        this.area = super.toIntArray(ui.getJSONArray("area"));
        new Rect(this.area[0], this.area[1], this.area[0] + this.area[2], this.area[1] + this.area[3]);
        this.strokePaint = new Paint();
        this.strokePaint.setStrokeWidth(2.0F);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setColor(-256);
        // The canvas receives the full asset serialized as a JSON string, not just its ui part.
        this.textCanvas = new SXTextCanvas(asset.toString(), 1);
    }
}
