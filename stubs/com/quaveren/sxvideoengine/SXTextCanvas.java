// Stands for the SX video engine's text canvas (SDK class): draws the text it is given into a PNG
// the size of the text asset, inside the asset's ui.area, with android.graphics.
package com.quaveren.sxvideoengine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SXTextCanvas {
    private final int mWidth, mHeight;
    private final int[] mArea = new int[4];
    private final TextPaint mPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private String mContent = "";

    /** assetJson: a template asset, {"size":[w,h],"ui":{"area":[x,y,w,h],"size":px,"fill":[r,g,b] in 0..1,"default":text}}. */
    public SXTextCanvas(String assetJson, int unused) throws JSONException {
        JSONObject asset = new JSONObject(assetJson);
        JSONObject ui = asset.getJSONObject("ui");
        JSONArray size = asset.getJSONArray("size");
        mWidth = size.getInt(0);
        mHeight = size.getInt(1);
        JSONArray area = ui.getJSONArray("area");
        for (int i = 0; i < 4; i++) mArea[i] = area.getInt(i);
        mPaint.setTextSize((float) ui.optDouble("size", mArea[3] / 4f));
        JSONArray fill = ui.optJSONArray("fill");
        mPaint.setColor(fill == null ? Color.WHITE : Color.rgb((int) (fill.optDouble(0) * 255), (int) (fill.optDouble(1) * 255), (int) (fill.optDouble(2) * 255)));
        mContent = ui.optString("default");
    }

    public void setContent(String content) {
        mContent = content;
    }

    public void setFont(Typeface font) {
        mPaint.setTypeface(font);
    }

    /** Writes the PNG and returns path, or null if it could not be written. */
    public String saveToPath(String path) {
        Bitmap bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        StaticLayout layout = new StaticLayout(mContent, mPaint, mArea[2], Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
        canvas.translate(mArea[0], mArea[1] + (mArea[3] - layout.getHeight()) / 2f);
        layout.draw(canvas);
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return path;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            bitmap.recycle();
        }
    }
}
