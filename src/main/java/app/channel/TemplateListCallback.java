/*
 * Handles one page of a template list reply for a given channel and page. It parses "data",
 * refreshes and saves the channel tabs when the channel id is "1", and saves page 1's templates as
 * that channel's cache. It then posts a SuccessNotifier to the main thread and logs the load time.
 * Any error, including a transport failure, posts a FailureNotifier instead.
 */
package app.channel;

import app.net.ResponseCallback;

import okhttp3.Response;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TemplateListCallback implements ResponseCallback {
    public final TemplateCache cache;
    public final TemplateCache.TemplateListListener listener;
    public final String channelId;
    public final int page;

    public TemplateListCallback(TemplateCache outerInstance, TemplateCache.TemplateListListener listenerVal, String str, int i) {
        this.cache = outerInstance;
        this.listener = listenerVal;
        this.channelId = str;
        this.page = i;
    }

    @Override
    public void onFailure() {
        TemplateCache.getHandler(this.cache).post(new FailureNotifier(this));
    }

    @Override
    public void onResponse(Response res) {
        try {
            JSONObject jsonObject = new JSONObject(res.body().string()).getJSONObject("data");
            // Channel "1" replies also carry the tab list; a missing "channels" array throws, and
            // the whole page is reported as failed.
            if ("1".equals(this.channelId)) {
                JSONArray jSONArray = jsonObject.getJSONArray("channels");
                TemplateCache.channelTabs = TemplateCache.parseChannelList(this.cache, jSONArray);
                if (jSONArray != null) {
                    TemplateCache.persistTabs(this.cache, jSONArray.toString());
                }
            }
            JSONArray jSONArray2 = jsonObject.optJSONArray("templates");
            List templates = TemplateCache.parseTemplates(jSONArray2);
            // Only page 1 is cached, so later pages never overwrite it. A missing array leaves the
            // old cache in place and delivers an empty list.
            if (jSONArray2 != null && this.page == 1) {
                TemplateCache.persistChannel(this.cache, this.channelId, jSONArray2.toString());
            }
            boolean optBoolean = jsonObject.optBoolean("hasMore");
            if ("1".equals(this.channelId)) {
                jsonObject.optString("banner_url");
            }
            TemplateCache.getHandler(this.cache).post(new SuccessNotifier(this, templates, optBoolean));
            if (this.listener != null && this.listener.loadStartTime > 0) {
                TemplateCache.logDuration(this.cache, this.channelId, System.currentTimeMillis() - this.listener.loadStartTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
            TemplateCache.getHandler(this.cache).post(new FailureNotifier(this));
        }
    }
}
