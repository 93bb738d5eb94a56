/*
 * Receives Firebase Cloud Messaging data messages and turns them into a system notification that
 * opens MainActivity. onMessageReceived reads the title, text, template id and feed id from the
 * data map. For a feed id it asks FeedRequestManager for the feed's details; for a template id it
 * shows the notification at once when TemplateCache already has the template, and otherwise loads
 * the template first. Both callbacks receive this service and the texts. showNotification builds
 * the tap intent and posts the notification, and showNotificationFor is a static way in to it. New
 * registration tokens are passed to AppsFlyer.
 */
package com.ev.vision.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import androidx.core.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import app.channel.TemplateCache;
import app.feed.model.FeedVideo;
import app.feed2.FeedRequestManager;
import app.notify.PushResultCallback;
import app.notify.PushTextCallback;

import com.appsflyer.AppsFlyerLib;
import com.ev.hoo.R;
import com.ev.vision.MainActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class PushService extends FirebaseMessagingService {

    @Override
    public void onDeletedMessages() {
        Log.d("vision_tag", "push service, onDeletedMessages");
    }

    @Override
    public void onNewToken(String token) {
        // Each refreshed token is passed to AppsFlyer as its uninstall token, so it always holds
        // the latest one.
        AppsFlyerLib.getInstance().updateServerUninstallToken(getApplicationContext(), token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("vision_tag", "pushservice onMessageReceived");
        if (remoteMessage != null && remoteMessage.getData() != null) {
            Map<String, String> data = remoteMessage.getData();
            String notificationTitle;
            String notificationText;
            String templateId;
            String feedId;
            // Missing keys fall back to defaults: the title becomes "notification", and the text
            // and both ids become empty.
            if (data.containsKey("notification_title")) {
                notificationTitle = data.get("notification_title");
            } else {
                notificationTitle = "notification";
            }
            if (data.containsKey("notification_text")) {
                notificationText = data.get("notification_text");
            } else {
                notificationText = "";
            }
            if (data.containsKey("template_id")) {
                templateId = data.get("template_id");
            } else {
                templateId = "";
            }
            if (data.containsKey("feed_id")) {
                feedId = data.get("feed_id");
            } else {
                feedId = "";
            }
            // A feed id takes precedence over a template id, and with neither nothing is shown.
            // The feed fetch is given a callback that carries the title and text.
            if (!TextUtils.isEmpty(feedId)) {
                FeedRequestManager.getInstance().fetchFeedDetail(feedId, new PushResultCallback(this, notificationTitle, notificationText));
            } else if (!TextUtils.isEmpty(templateId)) {
                // The template is looked up under "1" in the cache. A hit shows the notification
                // now with no feed video, and a miss loads the template detail first.
                if (TemplateCache.findTemplate("1", templateId) == null) {
                    Log.d("vision_tag", "cache map donot have ---");
                    TemplateCache.getInstance().loadTemplateDetail(templateId, new PushTextCallback(this, notificationTitle, notificationText, templateId));
                } else {
                    Log.d("vision_tag", "cache map have ---");
                    showNotification(notificationTitle, notificationText, templateId, null);
                }
            }
        }
    }

    /**
     * Static forwarder that lets a caller holding the service post a notification through it.
     */
    public static void showNotificationFor(PushService pushService, String notificationTitle, String notificationText, String id, FeedVideo feedVideo) {
        pushService.showNotification(notificationTitle, notificationText, id, feedVideo);
    }

    public final void showNotification(String notificationTitle, String notificationText, String id, FeedVideo feedVideo) {
        Log.d("vision_tag", "onMessageReceived, id = " + id);
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The tap intent carries either the feed video or, without one, a non-empty template id,
        // never both, and is_from_push is always set. FLAG_ACTIVITY_CLEAR_TOP removes any
        // activities above an existing MainActivity.
        if (feedVideo != null) {
            intent.putExtra("feed_info", feedVideo);
        } else if (!TextUtils.isEmpty(id)) {
            intent.putExtra("template_id", id);
        }
        intent.putExtra("is_from_push", true);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // extras, so the latest push decides what a tap opens.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        String channelId = null;
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // channelId is still null here. On Android O and later, channel "0" is created and set
        // below, and creating an existing channel again does no harm; older versions ignore
        // channels.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, channelId);
        mBuilder.setSmallIcon(R.drawable.notification_icon_self);
        mBuilder.setColor(-167114);
        mBuilder.setContentTitle(notificationTitle);
        mBuilder.setContentText(notificationText);
        mBuilder.setAutoCancel(true);
        mBuilder.setContentIntent(pendingIntent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = "0";
            NotificationChannel channel = new NotificationChannel(channelId, "channel",
                    NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
            mBuilder.setChannelId(channelId);
        }
        // The fixed notification id 1 means each push replaces the previous notification instead
        // of stacking up.
        notificationManager.notify(1, mBuilder.build());
        Log.d("vision_tag", "show notification ---");
    }
}
