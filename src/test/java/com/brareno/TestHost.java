/*
 * Shared test helpers built on Robolectric's single application and main looper. setUp writes the
 * server URL into the app's manifest meta-data before PPImpl.getInstance starts the SDK.
 * receiveRemote drives the messaging service directly on the calling thread. The await helpers
 * poll by idling the main looper until a matching notification or log line appears.
 * OpenCountServer starts the stub server as a child JVM and copies its output into a queue on a
 * daemon thread, so tests can wait for lines such as "open 42 1".
 */
package com.brareno;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.brareno.push.PPFirebaseMessagingService;
import com.brareno.ui.PPImpl;
import com.google.firebase.messaging.RemoteMessage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Plays the host app's part in tests: sets the SDK up, hands pushes to the library as Android
 * would, and waits for the main thread's results.
 */
public final class TestHost {

    /**
     * There are only static helpers, so no instances are made.
     */
    private TestHost() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The game's start: the SDK set up, with the given server URL in the manifest meta-data. */
    public static Context setUp(String serverUrl) {
        // The meta-data is written before the SDK is created so that the SDK sees this URL. A null
        // URL still stores the key, with a null value.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName())
                .applicationInfo.metaData.putString("com.brareno.server_url", serverUrl);
        // The returned instance is not used. The call only creates the SDK for the application.
        PPImpl.getInstance(app());
        return app();
    }

    /** FCM's part: a data message handed to the library's messaging service. */
    public static void receiveRemote(String... keysAndValues) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("sender@fcm.googleapis.com");
        // Arguments alternate key, value. An odd count throws ArrayIndexOutOfBoundsException on
        // the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) message.addData(keysAndValues[i], keysAndValues[i + 1]);
        // setupService creates the service and runs its onCreate, then the message is handed to it
        // on the test's thread.
        Robolectric.setupService(PPFirebaseMessagingService.class).onMessageReceived(message.build());
    }

    public static void setForeground(boolean foreground) {
        // Replaces the shadow's process list with one entry for this package. Only its importance,
        // FOREGROUND or CACHED, differs between the two cases.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app().getPackageName(), 1, new String[0]);
        process.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
    }

    public static NotificationManager notificationManager() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The posted notification under the tag and id; waits for it, or fails after 10 s. */
    public static StatusBarNotification awaitNotification(String tag, int id) {
        // A one-element array lets the lambda keep the match it found.
        StatusBarNotification[] found = new StatusBarNotification[1];
        // The condition both searches and stores the result. A notification must match both the
        // tag and the id.
        idleUntil(() -> (found[0] = Arrays.stream(notificationManager().getActiveNotifications())
                .filter(n -> tag.equals(n.getTag()) && n.getId() == id).findFirst().orElse(null)) != null);
        return found[0];
    }

    /** The message of the first log line that starts with the text; waits for it, or fails after 10 s. */
    public static String awaitLog(String start) {
        String[] found = new String[1];
        idleUntil(() -> (found[0] = ShadowLog.getLogs().stream().map(log -> log.msg)
                .filter(msg -> msg.startsWith(start)).findFirst().orElse(null)) != null);
        return found[0];
    }

    /** Runs the main looper until the condition holds, or fails after 10 s. */
    public static void idleUntil(BooleanSupplier condition) {
        // The deadline is 10 s of wall-clock time. The condition is checked before each idle, so
        // one that already holds returns at once without idling.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            // Idling runs the posted main-thread work. The 10 ms sleep gives background threads,
            // such as an image download, time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure rather than a checked exception.
                throw new AssertionError(e);
            }
        }
    }

    /** The open-count stand-in of stubs/, run as its own process on a free loopback port. */
    public static final class OpenCountServer implements AutoCloseable {
        private final Process process;
        private final BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        public final String url;

        public OpenCountServer() throws IOException {
            // Runs the stub's source with the same JDK's java launcher on port 0. Merging stderr
            // into stdout puts start-up errors into the same line queue.
            process = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                    "stubs/OpenCountServer.java", "0").redirectErrorStream(true).start();
            BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream()));
            // The reader is a daemon so it never keeps the test JVM alive. The unbounded queue
            // holds every printed line until it is polled.
            Thread reader = new Thread(() -> output.lines().forEach(lines::add));
            reader.setDaemon(true);
            reader.start();
            // Waits up to 30 s for the first line, "listening on <port>". If none comes, nextLine
            // gives null and the substring call throws NullPointerException.
            url = "http://127.0.0.1:" + nextLine(30).substring("listening on ".length());
        }

        /** The next line the server printed, such as "open 42 1"; null when none comes in time. */
        public String nextLine(long seconds) {
            try {
                // poll removes the line it returns, so each printed line is read once, in order.
                return lines.poll(seconds, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }

        @Override
        public void close() {
            // Ending the child process also closes its output, which ends the reader thread's
            // stream.
            process.destroy();
        }
    }
}
