/*
 * Checks, under Robolectric, how the JavaScript-facing medication reminders module turns reminder
 * maps into alarms, stored reminders, notifications and taken marks. setUp shifts the default time
 * zone so local time is noon, and tearDown restores the saved zone; this makes todayAt(8) already
 * past and todayAt(16) still ahead, so trigger times can be asserted exactly. The reminder helper
 * builds the map most tests pass in, and the alarms are read back through TestSupport.alarm and
 * the extras of their pending intents.
 */
package com.galrelin.healthstorylines.netcancer.Linking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;
import com.galrelin.healthstorylines.netcancer.MainApplication;
import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.TestSupport;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Reminders;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Json.Reminder;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.NotificationAlarms.NotificationSchedulingService;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.NotificationAlarms.ReminderAlarmReceiver;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.NotificationSyncService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * The medication reminders module as JavaScript calls it, with reminder maps as the JavaScript app
 * passes them. Each test runs in a time zone where it is now noon, so 8:00 has passed today and
 * 16:00 is still to come.
 */
@RunWith(RobolectricTestRunner.class)
public class MedicationRemindersModuleTest {

    /**
     * One day in milliseconds: 86,400,000.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private final Application mApp = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager mAlarms = shadowOf(mApp.getSystemService(AlarmManager.class));
    /**
     * Saved before setUp changes the process-wide default zone, so tearDown can put it back for
     * other tests.
     */
    private final TimeZone mZone = TimeZone.getDefault();
    private MedicationRemindersModule mModule;

    @Before
    public void setUp() {
        // now % DAY is the time of day in UTC, and the offset moves it to DAY / 2, which is noon;
        // at 03:00 UTC the offset is 12 h - 3 h = +9 h, and at 18:00 UTC it is -6 h.
        TimeZone.setDefault(new SimpleTimeZone((int) (DAY / 2 - System.currentTimeMillis() % DAY), "noon"));
        ReactApplicationContext context = new ReactApplicationContext(mApp);
        context.onHostResume(Robolectric.buildActivity(Activity.class).setup().get());
        mModule = (MedicationRemindersModule) new MedicationRemindersPackage().createNativeModules(context).get(0);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(mZone);
    }

    @Test
    public void callRemindersSetsTheirAlarmsThenBroadcasts() {
        mModule.callReminders(JavaOnlyArray.of(reminder(501, "800"), reminder(502, "1600")));

        Intent first = shadowOf(TestSupport.alarm(501).operation).getSavedIntent();
        // The notes are the display name plus the formatted time, not the note field.
        assertEquals("Aspirin 100 mg @ 8:00 A.M", extra(first, R.string.notifications_action_extra_reminder_notes));
        assertEquals("Routine", extra(first, R.string.notifications_action_extra_reminder_category_name));
        assertEquals(20, first.getIntExtra(mApp.getString(R.string.notifications_action_extra_reminder_quest_id), -1));
        assertEquals(201, first.getIntExtra(mApp.getString(R.string.notifications_action_extra_reminder_objective_id), -1));
        // At noon 8:00 has passed, so 501 first fires tomorrow, while 16:00 is still to come
        // today.
        assertEquals(todayAt(8) + DAY, TestSupport.alarm(501).triggerAtTime);
        assertEquals(todayAt(16), TestSupport.alarm(502).triggerAtTime);
        assertEquals(2, Reminders.readRemindersMapFromDisk(mApp).size());
        List<Intent> broadcasts = shadowOf(mApp).getBroadcastIntents();
        // The sync broadcast is the last one sent, after the alarms are set.
        assertEquals(NotificationSyncService.ACTION_REMINDERS_SYNCED, broadcasts.get(broadcasts.size() - 1).getAction());
    }

    @Test
    public void callRemindersFallsBackToNoteAndMedication() {
        // This map has no display_name or category_name keys.
        mModule.callReminders(JavaOnlyArray.of(JavaOnlyMap.of("id", 503, "quest_id", 20, "objective_id", 202,
                "note", "Vitamin D", "time", "2030", "repeat", true, "repeat_type", "daily",
                "start_date", "2024-01-01", "end_date", null, "day_number", null)));

        Intent intent = shadowOf(TestSupport.alarm(503).operation).getSavedIntent();
        // "2030" formats as 8:30 P.M, placed after the note because display_name is absent.
        assertEquals("Vitamin D @ 8:30 P.M", extra(intent, R.string.notifications_action_extra_reminder_notes));
        assertEquals("Medication", extra(intent, R.string.notifications_action_extra_reminder_category_name));
        // The same fallbacks are stored with the reminder on disk.
        Reminder stored = Reminders.readRemindersMapFromDisk(mApp).get(503L);
        assertEquals("Vitamin D", stored.getDisplayName());
        assertEquals("Medication", stored.getCategoryName());
    }

    @Test
    public void postponeSetsAOneShotAlarm() {
        JavaOnlyMap objective = JavaOnlyMap.of("id", 201, "name", "Aspirin", "message", "Take one if needed",
                "reminders", JavaOnlyArray.of(reminder(501, "800"), reminder(502, "1600")));
        long now = System.currentTimeMillis();
        // The time "1600" matches reminder 502, whose id the postponed alarm carries.
        mModule.postponeReminder(15, objective, 20, "1600");

        ScheduledAlarm postponed = TestSupport.alarm(-503);
        // 15 minutes is 900,000 ms; the 5 s slack covers the time taken by the call.
        assertTrue(Math.abs(postponed.triggerAtTime - (now + 15 * 60000)) < 5000);
        Intent intent = shadowOf(postponed.operation).getSavedIntent();
        assertTrue(intent.getBooleanExtra(ReminderAlarmReceiver.REMINDER_NO_REPEAT, false));
        assertEquals(502, intent.getIntExtra(mApp.getString(R.string.notifications_action_extra_reminder_id), -1));
        // Postponing schedules only this one alarm, not the objective's daily reminders.
        assertEquals(1, mAlarms.getScheduledAlarms().size());

        objective.putArray("reminders", new JavaOnlyArray());
        // With no reminders and a time that matches none, the alarm is built from the objective
        // instead.
        mModule.postponeReminder(30, objective, 20, "No-reminder");
        ScheduledAlarm created = TestSupport.alarm(-1);
        assertTrue(Math.abs(created.triggerAtTime - (now + 30 * 60000)) < 5000);
        intent = shadowOf(created.operation).getSavedIntent();
        // The objective's message is carried as the as-needed message.
        assertEquals("Take one if needed", intent.getStringExtra("as_needed_message"));
        assertEquals(201, intent.getIntExtra(mApp.getString(R.string.notifications_action_extra_reminder_objective_id), -1));
        assertEquals("Medication", extra(intent, R.string.notifications_action_extra_reminder_category_name));
    }

    @Test
    public void cancelClearsAPassedOneAndMarksAComingOneTaken() {
        NotificationManager notifications = mApp.getSystemService(NotificationManager.class);
        // Posts a notification under reminder 501's id plus the offset, so that cancelling 501 has
        // one to clear.
        notifications.notify(501 + NotificationSchedulingService.NOTIFICATION_ID_OFFSET,
                new Notification.Builder(mApp, MainApplication.CHANNEL_ID).setSmallIcon(R.drawable.ic_notification).build());

        mModule.cancelReminder(reminder(501, "800"));
        mModule.cancelReminder(reminder(502, "1600"));

        assertNull(shadowOf(notifications).getNotification(501 + NotificationSchedulingService.NOTIFICATION_ID_OFFSET));
        SharedPreferences taken = mApp.getSharedPreferences(mApp.getString(R.string.reminder_metadata_pref), 0);
        Map<String, ?> all = taken.getAll();
        // Only one entry, so cancelling the passed reminder wrote no taken mark.
        assertEquals(1, all.size());
        // The coming reminder is marked taken, with today's 16:00 as the stored value.
        assertEquals(todayAt(16), all.get(mApp.getString(R.string.reminder_metadata_taken_key_prefix) + 502));
    }

    /**
     * A daily reminder as the JavaScript app passes it.
     */
    private static JavaOnlyMap reminder(int id, String time) {
        // Carries both note and display_name as well as a category_name, so the tests show which
        // value the module prefers.
        return JavaOnlyMap.of("id", id, "quest_id", 20, "objective_id", 201, "note", "With breakfast",
                "time", time, "repeat", true, "repeat_type", "daily", "start_date", "2024-01-01",
                "end_date", null, "category_name", "Routine", "day_number", null, "display_name", "Aspirin 100 mg");
    }

    private String extra(Intent intent, int key) {
        // Reads a string extra whose key is the given string resource.
        return intent.getStringExtra(mApp.getString(key));
    }

    private static long todayAt(int hour) {
        // Today in the default zone, which is the noon zone while a test runs, at the given hour
        // exactly.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
