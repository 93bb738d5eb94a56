/*
 * Builds one template asset from its JSON entry. It decodes the bitmap under the assets folder,
 * reads the asset's width and height from the size array, and picks a text or image UI element by
 * the ui type.
 */
package app.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.vision.listeners.ActivityCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssetItem {
    public final Bitmap image;
    public final int type;
    public final UiElement element;
    public final Size size;

    public AssetItem(String basePath, JSONObject asset, ActivityCallback callback) throws JSONException {
        // BitmapFactory returns null when the file is missing or can't be decoded, so image may be
        // null.
        image = BitmapFactory.decodeFile(basePath + "/assets/" + asset.getString("name"));
        JSONArray sizeArray = asset.getJSONArray("size");
        this.size = new Size(sizeArray.getInt(0), sizeArray.getInt(1));
        JSONObject ui = asset.getJSONObject("ui");
        this.type = ui.getInt("type");
        // Type 2 gets a text element, which is handed the whole asset object; every other type
        // gets an image element built from the ui object alone.
        if (this.type == 2) {
            this.element = new TextUiElement(basePath, asset, image, callback, this.size);
        } else {
            this.element = new ImageUiElement(basePath, ui, image, callback, this.size);
        }

    }
}
