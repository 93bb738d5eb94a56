/*
 * Callback for a template lookup made for PushService. A non-null MaterialInfo triggers the
 * notification with the stored title, content and extra, and no feed video. The MaterialInfo
 * itself is not passed on, and a null result or a failure shows nothing.
 */
package app.notify;

import app.channel.TemplateCache;
import app.model.MaterialInfo;

import com.ev.vision.fcm.PushService;

public class PushTextCallback implements TemplateCache.TemplateDetailListener {
    public final PushService service;
    public final String title;
    public final String content;
    public final String extra;

    public PushTextCallback(PushService service, String title, String content, String extra) {
        this.service = service;
        this.title = title;
        this.content = content;
        this.extra = extra;
    }

    @Override
    public void onLoaded(MaterialInfo materialInfo) {
        if (materialInfo != null) {
            PushService.showNotificationFor(service, title, content, extra, null);
        }
    }

    @Override
    public void onFailed(String message) {

    }
}
