/*
 * Records one cached download by id, with its download time, last use time and use count, and
 * converts it to and from JSON. Ordering goes by score, while equality goes by id.
 */
package app.model;

import android.text.TextUtils;

import org.json.JSONObject;

public class CacheEntry implements Comparable {
    public String id;
    public String filePath;
    public long downloadTime; // 下载时间
    /**
     * score is neither read from nor written to JSON, so it is 0 on every entry made by fromJson.
     */
    public long score;
    public long lastUseTime;
    public int  useCount;  // 使用的次数

    /**
     * A null obj gives an entry with a null id and zero times and count; for a non-null obj,
     * missing keys become an empty string or 0 through the opt getters.
     */
    public static CacheEntry fromJson(JSONObject obj) {
        CacheEntry downloadTemplate = new CacheEntry();
        if (null != obj) {
            try {
                downloadTemplate.id = obj.optString("id");
                downloadTemplate.downloadTime = obj.optLong("downloadTime");
                downloadTemplate.lastUseTime = obj.optLong("lastUseTime");
                downloadTemplate.useCount = obj.optInt("useCount");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return downloadTemplate;
    }


    @Override
    public int compareTo(Object a) {
        CacheEntry b = (CacheEntry)a;
        // Ascending by score; for example, scores 3 and 5 give -1, and equal scores give 0.
        return score == b.score ? 0 : (score > b.score ? 1 : -1);
    }

    @Override
    public boolean equals(Object obj) {
        boolean isEuals = false;
        if (null != obj && obj instanceof CacheEntry) {
            CacheEntry a = (CacheEntry) obj;
            // Entries are equal only when both ids are non-empty and the same, so entries with
            // empty ids never compare equal.
            if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(a.id) && id.equals(a.id)) {
                isEuals = true;
            }

        }
        return isEuals;
    }

    /**
     * Writes id, both times and useCount; filePath and score are left out. A null cacheEntry
     * throws inside the try, is caught, and yields an empty object.
     */
    public static JSONObject toJson(CacheEntry cacheEntry) {
        JSONObject object = new JSONObject();
        try {
            object.put("id", cacheEntry.id);
            object.put("downloadTime", cacheEntry.downloadTime);
            object.put("lastUseTime", cacheEntry.lastUseTime);
            object.put("useCount", cacheEntry.useCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }
}
