/*
 * Fetches video template lists and template details over HTTP, and keeps the channel tabs and each
 * channel's first page in string preferences so they can be shown before a reply arrives.
 * loadTemplates passes a TemplateListCallback that parses the reply, updates the static
 * channelTabs and the per-channel cache through the static accessors here, and posts results
 * through mainHandler. loadCachedTemplates, notifyCachedTemplates and findTemplate read cached
 * pages back. The constructor restores saved tabs when getInstance first creates the instance.
 */
package app.channel;

import app.util.AppUtil;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;


import app.model.MaterialInfo;
import app.model.ResourceKey;

import app.net.LanguageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TemplateCache {
    public static TemplateCache instance = null;
    /**
     * Shared by all instances; it is replaced by the constructor from saved tabs and by each
     * channel "1" list reply that parses.
     */
    public static List<ResourceKey> channelTabs = new ArrayList();
    /**
     * Bound to the main looper, so runnables posted to it run on the main thread whichever thread
     * posts them.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    public abstract static class TemplateListListener {
        /**
         * Stays -1 until loadTemplates stores the request start in milliseconds; the duration is
         * only logged when this is positive.
         */
        public long loadStartTime = -1;

        public TemplateListListener(String str) {
        }

        public abstract void onFailed(String str);

        public abstract void onLoaded(String str, List<MaterialInfo> list, int i, boolean z);
    }

    public interface TemplateDetailListener {
        void onLoaded(MaterialInfo materialInfo);

        void onFailed(String message);
    }

    public TemplateCache() {
        // Saved tabs replace channelTabs only when the preference parses as a JSON array. A parse
        // error leaves the list untouched, while "[]" replaces it with an empty list and logs size
        // 0.
        String h = AppUtil.getStringPref("dynamic_cache_tabs");
        List arrayList = null;
        if (!TextUtils.isEmpty(h)) {
            try {
                arrayList = parseChannels(new JSONArray(h));
            } catch (Exception e) {
            }
        }
        if (arrayList != null) {
            channelTabs = arrayList;
            Log.d("vision_tag", "user cache tabs " + arrayList.size());
        }
    }

    public static Handler getHandler(TemplateCache outerInstance) {
        return outerInstance.mainHandler;
    }

    public static List parseChannelList(TemplateCache outerInstance, JSONArray channels) {
        return outerInstance.parseChannels(channels);
    }

    public static void persistTabs(TemplateCache outerInstance, String str) {
        outerInstance.saveTabs(str);
    }

    public static void persistChannel(TemplateCache outerInstance, String str, String str2) {
        outerInstance.saveChannel(str, str2);
    }

    public static void logDuration(TemplateCache outerInstance, String str, long j) {
        outerInstance.logTemplateDuration(str, j);
    }

    public static synchronized TemplateCache getInstance() {
        synchronized (TemplateCache.class) {
            if (instance == null) {
                instance = new TemplateCache();
            }
        }
        return instance;
    }

    /**
     * Maps "id", "title" and "icon_url" to name, variant and locale, and missing keys give empty
     * strings. Never returns null; an element that is not an object ends parsing and keeps the
     * entries added so far.
     */
    public final List<ResourceKey> parseChannels(JSONArray jsonArray) {
        List<ResourceKey> arrayList = new ArrayList();
        if (jsonArray != null) {
            try {
                int i = 0;
                int length = jsonArray.length();
                while (i < length) {
                    JSONObject optJSONObject = jsonArray.getJSONObject(i);
                    ResourceKey resourceKey = new ResourceKey();
                    if (optJSONObject != null) {
                        resourceKey.name = optJSONObject.optString("id");
                        resourceKey.variant = optJSONObject.optString("title");
                        optJSONObject.optString("type");
                        resourceKey.locale = optJSONObject.optString("icon_url");
                    }
                    arrayList.add(resourceKey);
                    i++;
                }
            } catch (Exception e) {
            }
        }
        return arrayList;
    }

    /**
     * Reports synchronously on the caller's thread with hasMore false, and only when the channel
     * has a non-empty cached page.
     */
    public void notifyCachedTemplates(String channelId, TemplateListListener listener, int pageNumber) {
        List loadCachedTemplates = loadCachedTemplates(channelId);
        if (listener != null && loadCachedTemplates != null && loadCachedTemplates.size() > 0) {
            listener.onLoaded(channelId, loadCachedTemplates, pageNumber, false);
        }
    }

    /**
     * One preference per channel: for example, channel "7" is stored under
     * "dynamic_cache_channel7" as the raw templates array.
     */
    public final void saveChannel(String str, String str2) {
        AppUtil.putStringPref("dynamic_cache_channel" + str, str2);
    }

    public final void saveTabs(String str) {
        Log.d("vision_tag", "save tabs , = " + str);
        AppUtil.putStringPref("dynamic_cache_tabs", str);
    }

    /**
     * The list callback passes the channel id as the template id parameter.
     */
    public final void logTemplateDuration(String str, long j) {
        Bundle bundle = new Bundle();
        bundle.putLong("param_duration", j);
        bundle.putString("param_template_id", str);
        AppUtil.logAnalyticsEvent("event_template_list_duration", bundle);
    }

    /**
     * The listener must not be null: its start time is stamped before the request so that the
     * callback can log the load duration.
     */
    public void loadTemplates(String channelId, TemplateListListener listener, int pageNumber) {
        listener.loadStartTime = System.currentTimeMillis();
        Map hashMap = new HashMap();
        hashMap.put("channel_id", channelId);
        hashMap.put("pageNo", String.valueOf(pageNumber));
        hashMap.put("language", "" + LanguageManager.getInstance().getLanguage());
        AppUtil.sendGetRequest(AppUtil.buildUrl("/Sun/Vision/video_template_list", hashMap), new TemplateListCallback(this, listener, channelId, pageNumber));
    }

    public void loadTemplateDetail(String templateId, TemplateDetailListener listener) {
        Map hashMap = new HashMap();
        hashMap.put("template_id", templateId);
        AppUtil.sendGetRequest(AppUtil.buildUrl("/Sun/Vision/get_template_allinfo", hashMap), new TemplateDetailCallback(this, listener));
    }

    /**
     * Returns null when nothing is stored or the text is not a JSON array, and otherwise a list
     * that may be empty, so callers check both.
     */
    public static List<MaterialInfo> loadCachedTemplates(String channelId) {
        String h = AppUtil.getStringPref("dynamic_cache_channel" + channelId);
        List arrayList = null;
        if (!TextUtils.isEmpty(h)) {
            try {
                arrayList = parseTemplates(new JSONArray(h));
            } catch (Exception e) {
            }
        }
        return arrayList;
    }

    /**
     * Never null; if element i fails to parse, the list holds only elements 0 to i-1.
     */
    public static List<MaterialInfo> parseTemplates(JSONArray jsonArray) {
        List<MaterialInfo> arrayList = new ArrayList();
        if (jsonArray != null) {
            try {
                int i = 0;
                int length = jsonArray.length();
                while (i < length) {
                    arrayList.add(MaterialInfo.fromJson(jsonArray.getJSONObject(i)));
                    i++;
                }
            } catch (Exception e) {
            }
        }
        return arrayList;
    }

    /**
     * Compares elements in order with equals: [a,b] against [b,a] is false, two nulls are unequal,
     * and two empty lists are equal.
     */
    public static boolean sameTabs(List<ResourceKey> list, List<ResourceKey> list2) {
        if (list == null || list2 == null || list.size() != list2.size()) {
            return false;
        }
        int i = 0;
        if (list.size() == 0) {
            return true;
        }
        int size = list.size();
        while (i < size) {
            if (!((ResourceKey) list.get(i)).equals(list2.get(i))) {
                return false;
            }
            i++;
        }
        return true;
    }

    /**
     * Same rule as sameTabs, using MaterialInfo.equals.
     */
    public static boolean sameTemplates(List<MaterialInfo> list, List<MaterialInfo> list2) {
        if (list == null || list2 == null || list.size() != list2.size()) {
            return false;
        }
        int i = 0;
        if (list.size() == 0) {
            return true;
        }
        int size = list.size();
        while (i < size) {
            if (!((MaterialInfo) list.get(i)).equals(list2.get(i))) {
                return false;
            }
            i++;
        }
        return true;
    }

    /**
     * Searches only the cached first page and returns the first template with a matching id, or
     * null.
     */
    public static MaterialInfo findTemplate(String channelId, String templateId) {
        List loadCachedTemplates = loadCachedTemplates(channelId);
        if (loadCachedTemplates != null && loadCachedTemplates.size() > 0) {
            Iterator it = loadCachedTemplates.iterator();
            while (it.hasNext()) {
                MaterialInfo materialInfo = (MaterialInfo) it.next();
                String str = materialInfo.id;
                if (str != null && str.equals(templateId)) {
                    return materialInfo;
                }
            }
        }
        return null;
    }
}
