/*
 * Runs both push paths through the real receiver, service and activity classes, with TestHost
 * supplying the server, the FCM delivery and the waits. It prints results instead of asserting
 * them.
 */
package com.brareno;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.os.Looper;

import com.brareno.push.PPPushLocal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's example: plays the host app under Robolectric. It starts the open-count stand-in,
 * sets the SDK up, receives one remote push and lets one local push's alarm fire, then prints each
 * notification's title and the open count that the server answered. Run it with
 * mvn -q test -Dtest=HostAppExample
 */
@RunWith(RobolectricTestRunner.class)
public class HostAppExample {

    @Test
    public void run() throws Exception {
        // try-with-resources closes the server even if a wait throws.
        try (TestHost.OpenCountServer server = new TestHost.OpenCountServer()) {
            Context context = TestHost.setUp(server.url);
            TestHost.setForeground(true);

            TestHost.receiveRemote("type", "event", "title", "Weekend sale", "content", "All items 50% off",
                    "send_id", "1001");
            print(TestHost.awaitNotification(context.getPackageName() + ":event", 0).getNotification());
            // Keeps only the digits of the logged line, so a line ending ": 3" prints 3.
            System.out.println("server counted opens: "
                    + TestHost.awaitLog("sendPushOpenCount is success : ").replaceAll("\\D", ""));

            PPPushLocal.Factory.getInstance().registerPush(context, 1, 60_000,
                    "{\"type\":\"daily\",\"title\":\"Your daily reward is ready\"}");
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Fires the local push's alarm at once instead of waiting out its delay, which sends
            // the alarm's broadcast.
            shadowOf(alarmManager).fireAlarm(shadowOf(alarmManager).peekNextScheduledAlarm());
            // Runs the work queued on the main thread, so the broadcast is handled before the wait
            // below.
            shadowOf(Looper.getMainLooper()).idle();
            print(TestHost.awaitNotification(context.getPackageName() + ":daily", 1).getNotification());
        }
    }

    private static void print(Notification notification) {
        // Reads the title that the builder stored in the notification's extras.
        System.out.println("notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE));
    }
}
