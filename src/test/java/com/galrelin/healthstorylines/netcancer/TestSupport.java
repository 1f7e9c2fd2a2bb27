package com.galrelin.healthstorylines.netcancer;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import hsapi.HsApiServer;

/**
 * Waits for work that runs on other threads (RoboSpice requests, executors) and reports back on
 * the main looper; finds and fires scheduled alarms; asks the local server as the web login would.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Runs the main looper until the condition holds; fails after ten seconds.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 10 s");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The scheduled alarm whose PendingIntent has the given request code, or null.
     */
    public static ScheduledAlarm alarm(int requestCode) {
        for (ScheduledAlarm alarm : shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getRequestCode() == requestCode) {
                return alarm;
            }
        }
        return null;
    }

    /**
     * Fires the alarm with the given request code as AlarmManager does at its time.
     */
    public static void fireAlarm(int requestCode) {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class)).fireAlarm(alarm(requestCode));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A request to the local server with the web login's cookies and XSRF header; returns the
     * response body.
     */
    public static String serverRequest(String method, String path, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(TestMainApplication.server.url() + "/api/" + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Cookie", HsApiServer.SESSION_COOKIE + "=" + TestMainApplication.SESSION
                + "; XSRF-TOKEN=" + TestMainApplication.XSRF_TOKEN);
        connection.setRequestProperty("x-csrf-token", TestMainApplication.XSRF_TOKEN);
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(UTF_8));
            }
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), UTF_8);
        }
    }

    /**
     * The reminder id of the next activity the app asked to start, or -1 when it asked for none.
     */
    public static int startedDialogReminderId() {
        Application app = RuntimeEnvironment.getApplication();
        Intent started = shadowOf(app).getNextStartedActivity();
        return started == null ? -1
                : started.getIntExtra(app.getString(R.string.notifications_action_extra_reminder_id), -1);
    }
}
