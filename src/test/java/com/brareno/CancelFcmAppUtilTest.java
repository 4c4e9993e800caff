/*
 * Robolectric tests covering cancelling notifications by type, the FCM token and Play services
 * checks, and what PPAppUtil reads from the package, the manifest and the resources. TestHost sets
 * up the SDK and delivers remote pushes, and the tests then inspect the shadowed system services.
 */
package com.brareno;

import static com.brareno.TestHost.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.brareno.base.exception.PPException;
import com.brareno.core.PPCallbackAdapter;
import com.brareno.push.PPPush;
import com.brareno.push.util.PPFcmUtil;
import com.brareno.ui.PPAppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CancelFcmAppUtilTest {

    @Test
    public void cancelNotificationRemovesOneTypeOrAll() {
        Context context = TestHost.setUp(null);
        // Each notification is tagged with the package name, a colon and the push's "type".
        // Waiting for both makes sure they are shown before anything is cancelled.
        String prefix = context.getPackageName() + ":";
        TestHost.receiveRemote("type", "event", "title", "Sale");
        TestHost.receiveRemote("type", "news", "title", "News");
        TestHost.awaitNotification(prefix + "event", 0);
        TestHost.awaitNotification(prefix + "news", 0);

        // Cancelling one type removes only notifications with that tag. An empty type, used below,
        // removes all of them.
        PPPush.Factory.getInstance().cancelNotification(context, "event");
        assertEquals(prefix + "news", TestHost.notificationManager().getActiveNotifications()[0].getTag());
        assertEquals(1, TestHost.notificationManager().getActiveNotifications().length);

        PPPush.Factory.getInstance().cancelNotification(context, "");
        assertEquals(0, TestHost.notificationManager().getActiveNotifications().length);
    }

    /** The token's result, or its failure's message and code. */
    private static String fcmToken() {
        // A one-element array lets the anonymous callback store its result, since it can only
        // capture effectively final locals. idleUntil then runs until a result arrives.
        String[] result = new String[1];
        PPFcmUtil.getFcmToken(app(), new PPCallbackAdapter<String>() {
            @Override
            public void onSuccess(String token) {
                result[0] = token;
            }

            @Override
            public void onFail(PPException error) {
                // A failure becomes "<code> <message>", so each test compares a single string.
                result[0] = error.getCode() + " " + error.getMessage();
            }
        });
        TestHost.idleUntil(() -> result[0] != null);
        return result[0];
    }

    @Test
    public void fcmTokenNeedsBothIdsThenFailsWithoutGoogle() {
        // Switching the locale qualifier switches the resources read. The messages show which id
        // is missing first: the app id under "de", then the sender id under "fr".
        RuntimeEnvironment.setQualifiers("de");
        assertTrue(fcmToken().contains("set 'google_app_id'"));
        RuntimeEnvironment.setQualifiers("fr");
        assertTrue(fcmToken().contains("set 'gcm_defaultSenderId'"));
        RuntimeEnvironment.setQualifiers("en");
        // With both ids present the request is made and fails with code -1.
        assertEquals("-1 Fetching FCM registration token failed", fcmToken());
        // Robolectric's Play services answer SERVICE_INVALID, which the user can resolve.
        assertTrue(PPFcmUtil.checkPlayServices(app()));
    }

    @Test
    public void appFacts() {
        // Edits the package's own PackageInfo, so the PPAppUtil calls below read these values.
        PackageInfo info = shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName());
        info.versionName = "1.2.3";
        info.versionCode = 45;
        info.signatures = new Signature[]{new Signature("0123456789abcdef")};
        info.applicationInfo.metaData.putString("pp.channel", "ppstore");
        info.applicationInfo.metaData.putString("pp.plain", "store");
        info.applicationInfo.metaData.putInt("pp.number", 123);
        Drawable icon = new ColorDrawable(Color.BLUE);
        shadowOf(app().getPackageManager()).setApplicationIcon(app().getPackageName(), icon);

        assertEquals("1.2.3", PPAppUtil.getAppVerName(app()));
        assertEquals(45, PPAppUtil.getAppVerCode(app()));
        assertEquals(icon, PPAppUtil.getAppIcon(app()));
        assertEquals(String.class, PPAppUtil.loadClass("java.lang.String"));
        assertNull(PPAppUtil.loadClass("com.brareno.Missing"));
        // "ppstore" comes back as "store", with the leading "pp" dropped. A plain value is kept as
        // is, and an int comes back as its text.
        assertEquals("store", PPAppUtil.getAppMetadata(app(), "pp.channel"));
        assertEquals("store", PPAppUtil.getAppMetadata(app(), "pp.plain"));
        assertEquals("123", PPAppUtil.getAppMetadata(app(), "pp.number"));
        // An absent key or resource name gives null instead of throwing.
        assertNull(PPAppUtil.getAppMetadata(app(), "pp.absent"));
        assertEquals("1234567890", PPAppUtil.getString(app(), "gcm_defaultSenderId"));
        assertNull(PPAppUtil.getString(app(), "absent_string"));
        assertEquals(28, PPAppUtil.getAppSignature(app()).length());
        assertEquals("android.app.Activity", PPAppUtil.getLauncherClassName(app()));
    }

    @Test
    public void foregroundMeansThisPackagesOwnForegroundProcess() {
        // Three processes: the app's own, a second process of the same package with a ":remote"
        // suffix, and another app.
        ActivityManager.RunningAppProcessInfo own = new ActivityManager.RunningAppProcessInfo(
                app().getPackageName(), 1, new String[0]);
        ActivityManager.RunningAppProcessInfo remote = new ActivityManager.RunningAppProcessInfo(
                app().getPackageName() + ":remote", 2, new String[0]);
        ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo("other.app", 3, new String[0]);
        // Only the other two are in the foreground at first, so the answer must be false. A
        // same-package name with a suffix does not count as the app.
        remote.importance = other.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        own.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        ActivityManager activityManager = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setProcesses(Arrays.asList(own, remote, other));
        assertFalse(PPAppUtil.isAppForeground(app()));

        // Once the app's own process is foreground, the answer turns true.
        own.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        assertTrue(PPAppUtil.isAppForeground(app()));
    }
}
