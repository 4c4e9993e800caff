/*
 * Robolectric tests of local push scheduling. PPPushLocalImpl registers, replaces and cancels
 * pushes, and the tests check the alarms held by Robolectric's AlarmManager shadow. Two helpers
 * play Android's part. fire delivers one alarm's broadcast and runs the main looper. reboot wipes
 * every alarm and sends BOOT_COMPLETED, so only what the library reschedules from its own records
 * comes back. Alarms are found by the PendingIntent request code, which the tests expect to equal
 * the push id.
 */
package com.brareno;

import static com.brareno.TestHost.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.brareno.badge.PPBadge;
import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.core.PPCallbackAdapter;
import com.brareno.push.PPPush;
import com.brareno.push.PPPushLocal;
import com.brareno.push.internal.PPPushLocalImpl;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class LocalPushTest {

    /**
     * A field initialiser runs when the test instance is built, before setUp, so this instance is
     * fetched before TestHost.setUp starts the SDK.
     */
    private final PPPushLocalImpl local = PPPushLocal.Factory.getInstance();
    private ShadowAlarmManager alarms;
    private Context context;

    @Before
    public void setUp() {
        context = TestHost.setUp(null);
        alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Gives null when no scheduled alarm has that request code, and the first match when several
     * do. The tests therefore rely on at most one alarm per push id.
     */
    private ScheduledAlarm alarmFor(int pushId) {
        return alarms.getScheduledAlarms().stream()
                .filter(alarm -> shadowOf(alarm.operation).getRequestCode() == pushId).findFirst().orElse(null);
    }

    /** Android's part when the alarm goes off: its broadcast reaches the manifest's receiver. */
    private void fire(int pushId) {
        alarms.fireAlarm(alarmFor(pushId));
        // Idling runs the receiver's main-thread work, so notifications and listener calls have
        // happened before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Android's part after a reboot: no alarms are left, and BOOT_COMPLETED reaches the receiver. */
    private void reboot() {
        // reset is static and clears the scheduled alarm list, so any alarm seen after this was
        // set again by the boot receiver.
        ShadowAlarmManager.reset();
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void registeredPushShowsWhenItsAlarmFires() throws Exception {
        // Reading the time before registering bounds the trigger from both sides. It must fall
        // between now + 60 000 and the time after registering + 60 000, which shows the delay is
        // added to wall-clock time.
        long now = System.currentTimeMillis();
        local.registerPush(context, 7, 60_000, "{\"type\":\"daily\",\"title\":\"Come back\"}");
        ScheduledAlarm alarm = alarmFor(7);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertTrue(alarm.triggerAtTime >= now + 60_000 && alarm.triggerAtTime <= System.currentTimeMillis() + 60_000);
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(PPReceiver.class.getName(), intent.getComponent().getClassName());
        // The alarm's JSON message gains an "id" field equal to the push id, although the
        // registered JSON had none.
        assertEquals(7, intent.getIntExtra("push_id", 0));
        assertEquals(7, new JSONObject(intent.getStringExtra("message")).getInt("id"));

        fire(7);
        // The tag is the package name, a colon and the message's "type" ("daily"), and the
        // notification id is the push id, 7.
        TestHost.awaitNotification(context.getPackageName() + ":daily", 7);
        // A push that has already fired is not rescheduled on boot.
        reboot();
        assertNull(alarmFor(7));
    }

    @Test
    public void sameIdIsReplacedAndCancelledPushesStayCancelled() throws Exception {
        local.registerPush(context, 1, 60_000, "{\"title\":\"First\"}");
        // Registering id 1 again replaces its alarm rather than adding one, so ids 1, 2 and 3 give
        // three alarms and id 1 carries "Second".
        local.registerPush(context, 1, 60_000, "{\"title\":\"Second\"}");
        local.registerPush(context, 2, 60_000, "{\"title\":\"Other\"}");
        local.registerPush(context, 3, 60_000, "{\"title\":\"Third\"}");
        assertEquals(3, alarms.getScheduledAlarms().size());
        assertEquals("Second", new JSONObject(shadowOf(alarmFor(1).operation).getSavedIntent()
                .getStringExtra("message")).getString("title"));

        local.cancelPush(context, 2);
        // Cancelling an id that was never registered (99) changes nothing and does not throw.
        local.cancelPush(context, 99);
        assertNull(alarmFor(2));
        assertEquals(2, alarms.getScheduledAlarms().size());
        // The cancellation survives the reboot: only ids 1 and 3 are set again.
        reboot();
        assertNull(alarmFor(2));
        assertEquals(2, alarms.getScheduledAlarms().size());

        // cancelAllPush empties both the live alarms and whatever a reboot would restore.
        local.cancelAllPush(context);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        reboot();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void rebootReschedulesDuePushesAndDropsPastDueOnes() throws Exception {
        local.registerPush(context, 1, 60_000, "{\"type\":\"later\",\"title\":\"Later\"}");
        // The original due time is kept to check that the reboot restores it, within 1 s, instead
        // of starting a new 60 s delay.
        long due = alarmFor(1).triggerAtTime;
        // A 1 ms delay plus a 20 ms sleep makes id 2 past due before the reboot. It is then
        // dropped without being shown.
        local.registerPush(context, 2, 1, "{\"type\":\"past\",\"title\":\"Past\"}");
        Thread.sleep(20);

        reboot();
        assertEquals(due, alarmFor(1).triggerAtTime, 1000);
        assertNull(alarmFor(2));
        assertEquals(0, TestHost.notificationManager().getActiveNotifications().length);
    }

    @Test
    public void disallowedLocalPushMovesListenerAndBadgeOnly() throws Exception {
        // A one-element array lets the anonymous listener change the count.
        int[] received = new int[1];
        PPPush.Factory.getInstance().setOnReceivedListener(new PPCallbackAdapter<String>() {
            @Override
            public void onSuccess(String info) {
                received[0]++;
            }
        });
        assertTrue(local.isPushAllow());
        local.setPushAllow(false);
        // Re-initialising the cache manager after the change checks that the disallowed setting
        // still reads back as false afterwards.
        PPDataCacheManager.init(app());
        assertFalse(local.isPushAllow());

        local.registerPush(context, 8, 1_000, "{\"type\":\"daily\",\"title\":\"Hidden\",\"badge\":\"2\"}");
        fire(8);
        // With local push disallowed, the fired alarm still calls the listener once and sets the
        // badge from "badge":"2". The single active notification after the remote push shows the
        // local one was not posted, so the setting does not stop remote pushes.
        assertEquals(1, received[0]);
        assertEquals(2, PPBadge.Factory.getInstance().getBadgeCount());
        TestHost.receiveRemote("type", "event", "title", "Shown");
        TestHost.awaitNotification(context.getPackageName() + ":event", 0);
        assertEquals(1, TestHost.notificationManager().getActiveNotifications().length);
    }
}
