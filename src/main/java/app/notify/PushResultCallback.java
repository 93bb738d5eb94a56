/*
 * Callback for a feed detail lookup made for PushService. When a FeedVideo comes back, it shows
 * the notification with the stored title and content, that video and no extra. A null result or a
 * failure shows nothing.
 */
package app.notify;

import app.feed.model.FeedVideo;
import app.feed2.FeedRequestManager;

import com.ev.vision.fcm.PushService;

public class PushResultCallback extends FeedRequestManager.FeedDetailListener {
    public final PushService service;
    public final String title;
    public final String content;

    public PushResultCallback(PushService service, String title, String content) {
        this.service = service;
        this.title = title;
        this.content = content;
    }

    @Override
    public void onSuccess(FeedVideo feedVideo) {
        if (feedVideo != null) {
            PushService.showNotificationFor(service, title, content, null, feedVideo);
        }
    }

    @Override
    public void onFailure() {

    }
}
