package com.galrelin.healthstorylines.netcancer;

import android.content.ComponentName;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.webkit.CookieManager;

import com.galrelin.healthstorylines.netcancer.Sync.Notification.NotificationAlarms.ReminderAlarmReceiver;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.NotificationAlarms.ReminderQueue;
import com.octo.android.robospice.Jackson2GoogleHttpClientSpiceService;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Paths;

import hsapi.HsApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * MainApplication as Robolectric runs it for every test (Robolectric picks this class by its
 * name): the real onCreate, with the server setting pointed at a fresh local HS API stand-in
 * (stubs/server) holding stubs/server/hs-data.json. As the JavaScript app's web login would, it
 * leaves the session and XSRF cookies in the WebView jar, and it does the system's part of binding
 * RoboSpice's service, with an empty reminder dialog queue.
 */
public class TestMainApplication extends MainApplication {

    public static final String SESSION = "local-session-1";
    public static final String XSRF_TOKEN = "local-xsrf";
    public static HsApiServer server;

    @Override
    public void onCreate() {
        try {
            if (server != null) {
                server.stop();
            }
            server = HsApiServer.start(0, Paths.get("stubs/server/hs-data.json"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString(getString(R.string.prefs_server_target_key), server.url()).commit();
        super.onCreate();
        // The dialog queue is a process-wide singleton: each test starts with an empty one.
        ReminderQueue queue = ReminderQueue.getInstance();
        while (queue.removeNext(ReminderAlarmReceiver.REMINDER_TYPE_MEDICATION_REMINDER) != null
                || queue.removeNext(ReminderAlarmReceiver.REMINDER_TYPE_HEALTHY_MOMENT) != null) {
            // emptied
        }
        queue.modalDialogDismissed();
        CookieManager.getInstance().setCookie(HS_URL_APP, HsApiServer.SESSION_COOKIE + "=" + SESSION);
        CookieManager.getInstance().setCookie(HS_URL_APP, "XSRF-TOKEN=" + XSRF_TOKEN);
        Intent spice = new Intent(this, Jackson2GoogleHttpClientSpiceService.class);
        shadowOf(this).setComponentNameAndServiceForBindService(spice.getComponent(),
                Robolectric.buildService(Jackson2GoogleHttpClientSpiceService.class, spice).create().get().onBind(spice));
    }
}
