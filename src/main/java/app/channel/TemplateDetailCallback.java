/*
 * Parses the reply for a single template's details and reports the result to an optional
 * TemplateDetailListener. A zero "code" inside "data" produces onLoaded with "template_info"
 * converted by MaterialInfo.fromJson. Every other outcome, including an unreadable body, calls
 * onFailed with an empty message.
 */
package app.channel;

import app.model.MaterialInfo;

import app.net.ResponseCallback;

import okhttp3.Response;

import org.json.JSONObject;

public class TemplateDetailCallback implements ResponseCallback {
    public final TemplateCache.TemplateDetailListener listener;

    public TemplateDetailCallback(TemplateCache outerInstance, TemplateCache.TemplateDetailListener listenerVal) {
        this.listener = listenerVal;
    }

    @Override
    public void onFailure() {
    }

    @Override
    public void onResponse(Response res) {
        try {
            // The body is read once as a string; text that is not valid JSON goes to the catch
            // below.
            JSONObject optJSONObject = new JSONObject(res.body().string()).optJSONObject("data");
            // A missing "data" object throws on this call and is reported to the listener as a
            // failure; any code other than 0 reports failure.
            if (optJSONObject.optInt("code", -1) == 0) {
                MaterialInfo fromJson = MaterialInfo.fromJson(optJSONObject.optJSONObject("template_info"));
                if (this.listener != null) {
                    this.listener.onLoaded(fromJson);
                    return;
                }
                return;
            }
            if (this.listener != null) {
                this.listener.onFailed("");
            }
        } catch (Exception e) {
            if (this.listener != null) {
                this.listener.onFailed("");
            }
        }
    }
}
