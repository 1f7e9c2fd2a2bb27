package com.galrelin.healthstorylines.netcancer.Ui.Dialog.HealthyMoment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.galrelin.healthstorylines.netcancer.MainApplication;
import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.TestMainApplication;
import com.galrelin.healthstorylines.netcancer.TestSupport;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Json.HealthyMomentJSON;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.NotificationAlarms.NotificationSchedulingService;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.NotificationAlarms.ReminderAlarmReceiver;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.NotificationSyncService;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import hsapi.HsApiServer;

/**
 * The healthy moment from its daily alarm: the server's moment stored and the dialog opened, the
 * dialog's steps turned into responses, and stored answers that show nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthyMomentTest {

    private final MainApplication mApp = (MainApplication) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        mApp.setSession(get("sessions/current"), false);
        if (!NotificationSyncService.SPICE_MANAGER.isStarted()) {
            NotificationSyncService.SPICE_MANAGER.start(mApp);
        }
    }

    @After
    public void tearDown() {
        NotificationSyncService.SPICE_MANAGER.shouldStop();
    }

    @Test
    public void alarmStoresTheServersMomentAndOpensTheDialogOnce() {
        List<Intent> started = fireHealthyMomentAlarm();

        HealthyMomentJSON moment = new Gson().fromJson(storedMoment(), HealthyMomentJSON.class);
        assertEquals(4, moment.getMax_objectives());
        assertEquals("[10 Moods [101], 20 Medication [201, 202], 30 Symptom [301]]", describe(moment));
        assertTrue(shadowOf(mApp).getBroadcastIntents().stream().anyMatch(i -> NotificationSyncService.ACTION_SYNC_CORE_STRUCTURES.equals(i.getAction())));
        assertTrue(shadowOf(mApp).getBroadcastIntents().stream().anyMatch(i -> NotificationSyncService.ACTION_SYNC_RESPONSES.equals(i.getAction())));

        // One dialog, through the queue.
        assertEquals(1, started.size());
        assertEquals(HealthyMomentDialogActivity.class.getName(), started.get(0).getComponent().getClassName());

        // The notification, from the service the receiver starts.
        Intent service = shadowOf(mApp).getNextStartedService();
        while (!NotificationSchedulingService.class.getName().equals(service.getComponent().getClassName())) {
            service = shadowOf(mApp).getNextStartedService();
        }
        Robolectric.buildService(NotificationSchedulingService.class, service).create().startCommand(0, 1);
        NotificationManager notifications = mApp.getSystemService(NotificationManager.class);
        TestSupport.waitFor(() -> shadowOf(notifications).getNotification(2000) != null);
        Intent tap = shadowOf(shadowOf(notifications).getNotification(2000).contentIntent).getSavedIntent();
        assertEquals(HealthyMomentDialogActivity.class.getName(), tap.getComponent().getClassName());

        // Set again for the next day.
        ShadowAlarmManager.ScheduledAlarm next = shadowOf(mApp.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(0, shadowOf(next.operation).getRequestCode());
        assertTrue(next.triggerAtTime > System.currentTimeMillis());
        assertTrue(next.triggerAtTime <= System.currentTimeMillis() + 24 * 60 * 60 * 1000L);
    }

    /**
     * Sets the healthy-moment alarm and fires it as AlarmManager would, then waits for the
     * server's answer; returns the activities started.
     */
    private List<Intent> fireHealthyMomentAlarm() {
        new ReminderAlarmReceiver().setupHealthyMomentAlarm(mApp);
        ShadowAlarmManager alarms = shadowOf(mApp.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        mApp.getSystemService(AlarmManager.class).cancel(alarm.operation);
        try {
            alarm.operation.send();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        TestSupport.waitFor(() -> storedMoment() != null);
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> started = new ArrayList<>();
        for (Intent intent = shadowOf(mApp).getNextStartedActivity(); intent != null;
                intent = shadowOf(mApp).getNextStartedActivity()) {
            started.add(intent);
        }
        return started;
    }

    private String storedMoment() {
        return mApp.getSharedPreferences(mApp.getString(R.string.healthy_moment_shared_pref), Context.MODE_PRIVATE)
                .getString(mApp.getString(R.string.healthy_moment_shared_pref_json), null);
    }

    private static String describe(HealthyMomentJSON moment) {
        List<String> quests = new ArrayList<>();
        moment.getHealthy_moments_quests().forEach(q -> quests.add(q.getQuest_id() + " " + q.getType() + " " + new ArrayList<>(q.getObjective_ids())));
        return quests.toString();
    }

    private static String get(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(TestMainApplication.server.url() + "/api/" + path).openConnection();
        connection.setRequestProperty("Cookie", HsApiServer.SESSION_COOKIE + "=" + TestMainApplication.SESSION);
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
