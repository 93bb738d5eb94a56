/*
 * Shared base for template UI layers. It reads the required group and index and, when a file name
 * f is given, decodes that image from the ui folder under the base path.
 */
package app.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import app.vision.listeners.ActivityCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class UiElement {
    public String path;
    public final int group;
    public final int index;
    public final Bitmap image;

    public UiElement(String basePath, JSONObject ui, ActivityCallback callback, Size size) throws JSONException {
        this.group = ui.getInt("group");
        this.index = ui.getInt("index");
        String f = ui.optString("f");
        String path = f;
        // With no f, image is null and path keeps the empty string from optString. Otherwise path
        // is the full file path, even when decoding fails and image is null.
        if (!TextUtils.isEmpty(f)) {
            path = basePath + "/ui/" + f;
            this.image = BitmapFactory.decodeFile(path);
        } else {
            this.image = null;
        }

        this.path = path;
    }

    /**
     * Copies a JSON array into ints in order. An empty array gives an empty result, and an entry
     * that can't be read as a number makes getInt throw.
     */
    public int[] toIntArray(JSONArray p) throws JSONException {
        int[] pa = new int[p.length()];

        for(int i = 0; i < p.length(); ++i) {
            pa[i] = p.getInt(i);
        }

        return pa;
    }
}
