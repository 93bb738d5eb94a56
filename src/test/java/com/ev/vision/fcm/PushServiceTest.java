/*
 * Feeds data messages to PushService and checks the notifications it posts and the intents they
 * open. receive builds the data bundle from key and value pairs and hands it to a set-up service.
 * tap reads back the intent inside the notification's PendingIntent. The tests then build
 * MainActivity from that intent to see it reach the feed item or start VideoNewPreviewActivity for
 * the template. Unknown ids, or a message with a title but no id, must post nothing.
 */
package com.ev.vision.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ev.vision.MainActivity;
import com.ev.vision.TestSupport;
import com.ev.vision.activity.VideoNewPreviewActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import app.feed.FeedFragment2;
import app.feed.model.FeedVideo;
import app.model.MaterialInfo;
import backend.BackendServer;

/** A push message becomes a notification that opens the feed item or the template. */
@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        TestSupport.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        BackendServer.stop();
    }

    @Before
    public void freshProcess() {
        TestSupport.freshProcess();
    }

    private static ShadowNotificationManager notifications() {
        // The shadow of the app's notification manager, which records every notification posted.
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** FCM hands the data message to the app's messaging service. */
    private static void receive(String... keyValues) {
        Bundle data = new Bundle();
        // Arguments are read two at a time as key then value, so an odd count throws on the last
        // key.
        for (int i = 0; i < keyValues.length; i += 2) {
            data.putString(keyValues[i], keyValues[i + 1]);
        }
        // setupService creates the service, and the message is then handled on the test thread.
        Robolectric.setupService(PushService.class).onMessageReceived(new RemoteMessage(data));
    }

    /** The intent the notification opens when it is tapped. */
    private static Intent tap(Notification notification) {
        // getSavedIntent returns the intent the PendingIntent was created with, which is what a
        // tap would start.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void feedPushNotificationOpensFeedItem() throws Exception {
        receive("notification_title", "New video", "notification_text", "Look", "feed_id", "1002");
        // The notification may be posted after receive returns, so this polls up to 5000 ms for
        // exactly one.
        assertTrue(TestSupport.waitFor(() -> notifications().size() == 1, 5000));
        Notification notification = notifications().getAllNotifications().get(0);
        assertEquals("New video", shadowOf(notification).getContentTitle());
        assertEquals("Look", shadowOf(notification).getContentText());

        Intent open = tap(notification);
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("is_from_push", false));
        // The feed push carries the whole item as a serialized FeedVideo, while the template push
        // below carries only its id.
        assertEquals("1002", ((FeedVideo) open.getSerializableExtra("feed_info")).id);

        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        FeedFragment2 feed = (FeedFragment2) main.pagerAdapter.getItem(MainActivity.FEED_TAB);
        assertTrue(TestSupport.waitFor(() -> main.viewPager.getCurrentItem() == MainActivity.FEED_TAB
                && !feed.feedList.isEmpty() && "1002".equals(feed.feedList.get(0).id), 10000));
    }

    @Test
    public void templatePushNotificationOpensTemplatePreview() throws Exception {
        receive("notification_title", "New template", "template_id", "101");
        assertTrue(TestSupport.waitFor(() -> notifications().size() == 1, 5000));
        Intent open = tap(notifications().getAllNotifications().get(0));
        assertTrue(open.getBooleanExtra("is_from_push", false));
        assertEquals("101", open.getStringExtra("template_id"));

        Activity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        Intent[] preview = new Intent[1];
        assertTrue(TestSupport.waitFor(() -> {
            // Draining continues after a match, so the last VideoNewPreviewActivity start seen is
            // the one kept.
            for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(VideoNewPreviewActivity.class.getName())) {
                    preview[0] = i;
                }
            }
            return preview[0] != null;
        }, 5000));
        assertEquals("101", ((MaterialInfo) preview[0].getSerializableExtra("template_extra")).id);
    }

    @Test
    public void pushWithUnknownOrNoIdShowsNothing() throws Exception {
        // Id 9999 is unknown to the backend for both kinds, and the third message has a title but
        // no id.
        receive("feed_id", "9999");
        receive("template_id", "9999");
        receive("notification_title", "Empty");
        // A condition that never holds makes this a fixed 1000 ms pause, giving any late
        // notification time to appear before none is asserted.
        TestSupport.waitFor(() -> false, 1000);
        assertEquals(0, notifications().size());
    }
}
