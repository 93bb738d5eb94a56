/*
 * Describes one material entry from a server listing. fromJson copies snake_case keys into public
 * fields and fills the photo size and quote lists. equals decides whether two entries describe the
 * same material. The class is Serializable, and so are the PhotoItem and QuoteItem types held in
 * its lists.
 */
package app.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MaterialInfo implements Serializable {
    public String id;
    public String title;
    public String smallImageUrl;
    public String channelId;// 频道 id
    public String lengthWidthRatio;//宽高比
    /**
     * Filled from photo_list_attribute with width and height only; path, name and selected keep
     * their defaults.
     */
    public ArrayList<PhotoItem> photos = new ArrayList<>(); // 各张图片的长宽比
    /**
     * Filled from quotes_list with each quote's font and default text.
     */
    public ArrayList<QuoteItem> quotes = new ArrayList<>();

    public String dynamicImage;
    public String materialPackagePath;// 素材包路径
    public String instruction;
    public int realtimePreview;
    public String videoStreamPath;
    public String watermarkVideoPath;// 成片带有水印的文件
    public int label;
    /**
     * kind is not set by fromJson and stays 0 there.
     */
    public int kind;

    /**
     * A null obj gives an entry with null strings, zero ints and empty lists. For a non-null obj,
     * missing string keys become empty strings and missing ints become 0 through the opt getters.
     */
    public static MaterialInfo fromJson(JSONObject obj) {
        MaterialInfo entry = new MaterialInfo();
        if (null != obj) {
            entry.id = obj.optString("id");
            entry.channelId = obj.optString("channel_id");
            entry.title = obj.optString("title");
            String subTitle = obj.optString("subtitle");
            entry.smallImageUrl = obj.optString("img_small");
            String imageBig = obj.optString("img_big");
            String imageRound = obj.optString("img_round");
            entry.lengthWidthRatio = obj.optString("length_width_ratio");

            entry.dynamicImage = obj.optString("img_dynamic");
            entry.materialPackagePath = obj.optString("material_package_path");
            entry.videoStreamPath = obj.optString("video_stream_path");
            entry.instruction = obj.optString("instruction");
            entry.realtimePreview = obj.optInt("realtime_preview");
            entry.label = obj.optInt("label");
            entry.watermarkVideoPath = obj.optString("watermark_video_path");
            // Only the list parsing sits inside the try. An element that is not an object makes
            // getJSONObject throw, which stops filling that list and any list after it but keeps
            // the items already added.
            try {
                JSONArray photoAttr = obj.optJSONArray("photo_list_attribute");
                // A missing or empty array leaves the photo list empty; the quote list below
                // follows the same rule.
                if (null != photoAttr && photoAttr.length() > 0) {
                    int size = photoAttr.length();
                    for (int i = 0; i < size; i++) {
                        JSONObject jobj = photoAttr.getJSONObject(i);
                        PhotoItem item = new PhotoItem();
                        item.height = jobj.optInt("height");
                        item.width = jobj.optInt("width");
                        entry.photos.add(item);
                    }
                }

                JSONArray quotesArr = obj.optJSONArray("quotes_list");
                if (null != quotesArr && quotesArr.length() > 0) {
                    int size = quotesArr.length();
                    for (int i = 0; i < size; i++) {
                        JSONObject jobj = quotesArr.getJSONObject(i);
                        QuoteItem item = new QuoteItem();
                        String uikey = jobj.optString("ui_key");
                        item.font = jobj.optString("font");
                        item.defaultText = jobj.optString("default");
                        entry.quotes.add(item);
                    }
                }

                obj.optString("instruction");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return entry;
    }

    @Override
    public boolean equals(Object obj) {
        boolean isEuals = false;
        // channelId, quotes, realtimePreview, label, kind and watermarkVideoPath take no part in
        // equality.
        if (null != obj && obj instanceof MaterialInfo) {
            isEuals = true;
            MaterialInfo a = (MaterialInfo) obj;
            // Each string field on this side is compared only when it is non-empty, so an empty
            // field here accepts any value on the other side; the first mismatch ends the chain
            // with false.
            if (!TextUtils.isEmpty(id) && !id.equals(a.id)) {
                isEuals = false;
            } else if (!TextUtils.isEmpty(title) && !title.equals(a.title)) {
                isEuals = false;
            } else if (!TextUtils.isEmpty(smallImageUrl) && !smallImageUrl.equals(a.smallImageUrl)) {
                isEuals = false;
            } else if (!TextUtils.isEmpty(dynamicImage) || TextUtils.isEmpty(a.dynamicImage)) {
                // For example, a dynamicImage set here and different there fails, while both empty
                // falls through to the remaining fields.
                if (!TextUtils.isEmpty(dynamicImage) && !dynamicImage.equals(a.dynamicImage)) {
                    isEuals = false;
                } else if (!TextUtils.isEmpty(lengthWidthRatio) && !lengthWidthRatio.equals(a.lengthWidthRatio)) {
                    isEuals = false;
                } else if (!TextUtils.isEmpty(materialPackagePath) && !materialPackagePath.equals(a.materialPackagePath)) {
                    isEuals = false;
                } else if (!TextUtils.isEmpty(videoStreamPath) && !videoStreamPath.equals(a.videoStreamPath)) {
                    isEuals = false;
                } else if (!TextUtils.isEmpty(instruction) && !instruction.equals(a.instruction)) {
                    isEuals = false;
                } else if ((null != photos && null != a.photos) && (photos.size() != a.photos.size())) {
                    isEuals = false;
                }
            } else {
                isEuals = false;
            }
        }
        return isEuals;
    }
}
