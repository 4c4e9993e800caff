/*
 * Robolectric tests of remote pushes. TestHost.receiveRemote hands FCM data messages straight to
 * the library's messaging service. The tests then check the posted notification, its channel, its
 * RemoteViews, the badge count with its broadcast, and the JSON passed to the received listener.
 * The listener set in setUp checks that it runs on the main thread and collects each info string
 * in arrival order, so received.get(0) is the first push. Notifications are looked up by the tag
 * "<package>:<type>" with id 0.
 */
package com.brareno;

import static com.brareno.TestHost.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brareno.badge.PPBadge;
import com.brareno.core.PPCallbackAdapter;
import com.brareno.push.PPPush;
import com.brareno.ui.R;
import com.brareno.ui.activity.pushactivity.PPPushClickActivity;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RemotePushTest {

    /**
     * JUnit builds a new instance for each test method, so this list starts empty in every test.
     */
    private final List<String> received = new ArrayList<>();

    @Before
    public void setUp() {
        TestHost.setUp(null);
        PPPush.Factory.getInstance().setOnReceivedListener(new PPCallbackAdapter<String>() {
            @Override
            public void onSuccess(String info) {
                // Checks that the library delivers the callback on the main looper, not on the
                // thread that received the message.
                assertTrue(Looper.getMainLooper().isCurrentThread());
                received.add(info);
            }
        });
    }

    @Test
    public void remotePushIsShown() throws Exception {
        // The title carries HTML tags, and the send_id arrives as the string "42".
        TestHost.receiveRemote("type", "event", "title", "<b>Big</b> sale", "content", "Today only", "send_id", "42");

        StatusBarNotification posted = TestHost.awaitNotification(app().getPackageName() + ":event", 0);
        Notification notification = posted.getNotification();
        // The channel id is "nwz_notify" whatever the message type.
        assertEquals("nwz_notify", notification.getChannelId());
        // The HTML tags are stripped, so "<b>Big</b> sale" shows as "Big sale".
        assertEquals("Big sale", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Today only", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Tapping opens PPPushClickActivity. Its saved intent carries under "push_click_info" the
        // same JSON the listener received.
        assertEquals(PPPushClickActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        JSONObject info = new JSONObject(received.get(0));
        assertEquals("remote", info.getString("from"));
        // The string "42" comes out in the info as a number.
        assertEquals(42, info.getLong("send_id"));
        assertEquals("Big sale", info.getString("title"));
        assertEquals(info.toString(), shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("push_click_info"));
    }

    @Test
    public void badgeIsSetOrRaisedAndBroadcast() {
        TestHost.receiveRemote("type", "event", "title", "Sale", "badge", "5");
        // A plain "badge" sets the count to 5. With "incr":"true" the count rises by one to 6, and
        // the "badge" value 9 is not used.
        assertEquals(5, PPBadge.Factory.getInstance().getBadgeCount());
        TestHost.receiveRemote("type", "event", "title", "Sale", "incr", "true", "badge", "9");
        assertEquals(6, PPBadge.Factory.getInstance().getBadgeCount());

        List<Intent> broadcasts = shadowOf(app()).getBroadcastIntents();
        // The newest broadcast is the badge update, carrying the count, the package and a fixed
        // class name.
        Intent badge = broadcasts.get(broadcasts.size() - 1);
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
        assertEquals(6, badge.getIntExtra("badge_count", 0));
        assertEquals(app().getPackageName(), badge.getStringExtra("badge_count_package_name"));
        assertEquals("android.app.Activity", badge.getStringExtra("badge_count_class_name"));
    }

    @Test
    public void customViewShowsColoursAndDownloadedPicture() throws Exception {
        // The path is relative to the working directory, so the test must run from the module
        // root.
        byte[] png = Files.readAllBytes(Paths.get("src/test/res/drawable/gcm_notification_icon.png"));
        // Port 0 asks for any free port on loopback, and the URL below reads the port that was
        // actually bound.
        HttpServer images = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Each request gets the whole PNG with a 200 and an exact content length.
        images.createContext("/bg.png", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        images.start();
        try {
            TestHost.receiveRemote("type", "custom", "title", "Sale", "content", "Today", "custom_view", "true",
                    "title_color", "#FFFFFF", "content_color", "#EEEEEE", "bg_color", "#203040",
                    "bg_image_url", "http://127.0.0.1:" + images.getAddress().getPort() + "/bg.png");
            Notification notification = TestHost.awaitNotification(app().getPackageName() + ":custom", 0).getNotification();

            // Applying the RemoteViews inflates them into real views so colours can be read.
            // "#FFFFFF" parses to 0xFFFFFFFF and "#EEEEEE" to 0xFFEEEEEE, with full alpha added.
            View collapsed = notification.contentView.apply(app(), new FrameLayout(app()));
            assertEquals(0xFFFFFFFF, ((TextView) collapsed.findViewById(R.id.pp_gcm_normal_title)).getCurrentTextColor());
            assertEquals(0xFFEEEEEE, ((TextView) collapsed.findViewById(R.id.pp_gcm_normal_content)).getCurrentTextColor());
            View expanded = notification.bigContentView.apply(app(), new FrameLayout(app()));
            // The picture view is visible and has a drawable only after the library has downloaded
            // bg_image_url.
            assertEquals(View.VISIBLE, expanded.findViewById(R.id.pp_iv_picture).getVisibility());
            assertNotNull(((ImageView) expanded.findViewById(R.id.pp_iv_picture)).getDrawable());
        } finally {
            // Stopping in finally frees the port even when an assertion above fails.
            images.stop(0);
        }

        // A custom_view flag with no colours and no image URL gives a standard notification with
        // neither content view set.
        TestHost.receiveRemote("type", "plain", "title", "Sale", "custom_view", "true");
        Notification plain = TestHost.awaitNotification(app().getPackageName() + ":plain", 0).getNotification();
        assertNull(plain.contentView);
        assertNull(plain.bigContentView);
    }

    /** From Android O, NotificationCompat leaves sound, vibration and lights to the channel. */
    @Test
    public void priorityReachesNotificationAndChannel() {
        // The notification is expected to keep priority 1, and the channel to get high importance
        // with vibration and lights on.
        TestHost.receiveRemote("type", "loud", "title", "Sale", "defaults", "6",
                "vibrates", "0,100,200", "lights", "0xFFFF0000,300,700", "priority", "1");
        Notification notification = TestHost.awaitNotification(app().getPackageName() + ":loud", 0).getNotification();
        assertEquals(1, notification.priority);
        NotificationChannel channel = TestHost.notificationManager().getNotificationChannel("nwz_notify");
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
        assertTrue(channel.shouldVibrate());
        assertTrue(channel.shouldShowLights());
    }

    @Test
    public void nothingToShowOnlyMovesBadgeAndBadJsonIsLogged() {
        // A message with only a badge moves the count to 3 but posts nothing and does not call the
        // listener.
        TestHost.receiveRemote("badge", "3");
        // Text that is not JSON does not throw. The failure is logged under the tag PPPushImpl
        // with a "Message Received Error" prefix.
        PPPush.Factory.getInstance().notifyPush(app(), "not json", "remote");
        // Idling first lets any main-thread work finish before the test asserts that nothing was
        // shown.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, PPBadge.Factory.getInstance().getBadgeCount());
        assertEquals(0, TestHost.notificationManager().getActiveNotifications().length);
        assertTrue(received.isEmpty());
        assertTrue(ShadowLog.getLogsForTag("PPPushImpl").stream().anyMatch(log -> log.msg.startsWith("Message Received Error")));
    }
}
