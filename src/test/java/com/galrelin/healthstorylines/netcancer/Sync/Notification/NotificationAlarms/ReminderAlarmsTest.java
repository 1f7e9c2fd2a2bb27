/*
 * Runs the medication reminder alarm flow under Robolectric and checks its results. Reminders
 * reach the app in two ways: a server pull through Robospice, or JavaScript through the React
 * module. The test checks the AlarmManager alarms, looked up by reminder id as request code, the
 * reminders table and the boot receiver's enabled state. A fired alarm is followed into the dialog
 * activity, the dialog queue and the notification service, and Reminder's next-time rules are
 * checked against a fixed clock. The default time zone and the receiver's reminder list are
 * process-wide, so setUp sets both before each test and tearDown restores the zone.
 */
package com.galrelin.healthstorylines.netcancer.Sync.Notification.NotificationAlarms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;
import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.Linking.MedicationRemindersModule;
import com.galrelin.healthstorylines.netcancer.Linking.MedicationRemindersPackage;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Reminders;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Json.Reminder;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Json.ReminderList;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.NotificationBootReceiver;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.NotificationSyncService;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.Robospice.ReminderRequestListener;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.Robospice.ReminderSpiceRequest;
import com.galrelin.healthstorylines.netcancer.TestSupport;
import com.galrelin.healthstorylines.netcancer.Ui.Dialog.Medication.HSMedicationDialogActivity;
import com.octo.android.robospice.Jackson2GoogleHttpClientSpiceService;
import com.octo.android.robospice.SpiceManager;

import hirondelle.date4j.DateTime;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.TemporalAdjusters;
import java.util.Arrays;
import java.util.HashSet;
import java.util.TimeZone;

/**
 * The medication reminder alarms: set from the server's reminders or JavaScript's, fired as
 * AlarmManager fires them, restored at boot. The default time zone is chosen so that the local
 * time is between 12:00 and 13:00, which makes the server's 9:00 reminder tomorrow's and its
 * 20:30 one today's.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderAlarmsTest {

    private final Application mApp = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager mAlarms = shadowOf(mApp.getSystemService(AlarmManager.class));
    /**
     * A static instance, so every test shares it and whatever state it keeps.
     */
    private final ReminderAlarmReceiver mReceiver = NotificationSyncService.ALARM_RECEIVER;
    private TimeZone mSavedZone;
    private ZoneOffset mZone;
    private LocalDate mToday;

    @Before
    public void setUp() {
        mSavedZone = TimeZone.getDefault();
        // This offset puts local time between 12:00 and 13:00. At 03:xx UTC the offset is 12 − 3 =
        // +9 hours; at 20:xx it is 12 − 20 = −8. UTC hours 0 to 23 give offsets from +12 to −11,
        // all of them valid.
        mZone = ZoneOffset.ofHours(12 - ZonedDateTime.now(ZoneOffset.UTC).getHour());
        // Set as the JVM-wide default, which the code under test reads for local times; tearDown
        // puts the saved zone back.
        TimeZone.setDefault(TimeZone.getTimeZone(mZone));
        // Today in that zone, the base date for every expected alarm time.
        mToday = LocalDate.now(mZone);
        // The receiver's reminders live as long as the process.
        mReceiver.setReminders(new ReminderList());
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(mSavedZone);
    }

    @Test
    public void remindersFromTheServerAndJavaScriptSetTheAlarmsAndTheTable() {
        pullRemindersFromServer();
        // At local noon 9:00 has passed, so the first server reminder falls tomorrow, while 20:30
        // is still ahead and stays today.
        assertEquals(at(mToday.plusDays(1), 9, 0), alarmAt(501));
        assertEquals(at(mToday, 20, 30), alarmAt(502));
        // A wakeup alarm on wall-clock time, which is why at() yields epoch milliseconds.
        assertEquals(AlarmManager.RTC_WAKEUP, TestSupport.alarm(501).type);
        // The pull also writes both reminders to the table, keyed by reminder id.
        assertEquals(new HashSet<>(Arrays.asList(501L, 502L)), Reminders.readRemindersMapFromDisk(mApp).keySet());
        // Setting reminders enables the boot receiver, so the alarms can be restored after a
        // reboot.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, bootReceiverState());

        // JavaScript's set: 501 at a new time, 502 gone, one reminder of each other repeat type.
        JavaOnlyArray fromJs = JavaOnlyArray.of(
                jsReminder(501, "1000", "daily", 0, "2024-01-01"),
                jsReminder(503, "800", "weekly", 1, "2024-01-01"),
                jsReminder(504, "800", "monthly", 15, "2024-01-01"),
                jsReminder(505, "800", "interval", 3, mToday.minusDays(10).toString()),
                jsReminder(506, "2200", "asNeeded", 0, "2024-01-01"));
        // JavaScript's list replaces the server's, so 502, which is absent from it, loses its
        // alarm.
        remindersModule().callReminders(fromJs);
        // The new 10:00 time has also passed at local noon, so it falls tomorrow.
        assertEquals(at(mToday.plusDays(1), 10, 0), alarmAt(501));
        assertEquals(-1, alarmAt(502));
        // Day number 1 is Monday. TemporalAdjusters.next is strictly after today, which matches
        // because 8:00 has passed even when today is a Monday.
        assertEquals(at(mToday.with(TemporalAdjusters.next(DayOfWeek.MONDAY)), 8, 0), alarmAt(503));
        LocalDate fifteenth = mToday.withDayOfMonth(15);
        // Day 15 of this month if it is still ahead, otherwise of next month; on the 15th itself
        // 8:00 has passed, so it is next month.
        assertEquals(at(fifteenth.isAfter(mToday) ? fifteenth : fifteenth.plusMonths(1), 8, 0), alarmAt(504));
        // Started 10 days back on a 3-day interval: 10 mod 3 = 1, so the next due day is 2 days
        // ahead.
        assertEquals(at(mToday.plusDays(2), 8, 0), alarmAt(505));
        // An as-needed reminder takes today's time with no check that it is still ahead.
        assertEquals(at(mToday, 22, 0), alarmAt(506));
        // The note extra is the display name, " @ ", then the time in 12-hour form.
        assertEquals("Aspirin 100 mg @ 10:00 A.M", alarmIntent(501).getStringExtra(
                mApp.getString(R.string.notifications_action_extra_reminder_notes)));

        // The same set again changes nothing: the table still holds all five.
        remindersModule().callReminders(fromJs);
        // Sending the same set again duplicates neither rows nor alarms.
        assertEquals(new HashSet<>(Arrays.asList(501L, 503L, 504L, 505L, 506L)),
                Reminders.readRemindersMapFromDisk(mApp).keySet());
        assertEquals(5, mAlarms.getScheduledAlarms().size());

        // Cancelling clears all three: the alarms, the table and the boot receiver's enabled
        // state.
        mReceiver.cancelAlarms(mApp);
        assertTrue(mAlarms.getScheduledAlarms().isEmpty());
        assertTrue(Reminders.readRemindersMapFromDisk(mApp).isEmpty());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, bootReceiverState());
    }

    @Test
    public void firedAlarmPostsTheNotificationOpensTheDialogAndIsSetAgain() {
        pullRemindersFromServer();
        // Firing 502 starts both the dialog activity and a NotificationSchedulingService, which
        // are read below.
        TestSupport.fireAlarm(502);

        Intent dialog = shadowOf(mApp).getNextStartedActivity();
        assertEquals(HSMedicationDialogActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals(502, dialog.getIntExtra(mApp.getString(R.string.notifications_action_extra_reminder_id), -1));

        Notification notification = runNotificationService();
        // The big text is the category name with the 12-hour time, then a newline and the display
        // name.
        assertEquals("Medication @ 8:30 P.M\nVitamin D 1000 IU", shadowOf(notification).getBigText().toString());
        // Tapping the notification reopens the dialog for the same reminder id.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(HSMedicationDialogActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(502, tap.getIntExtra(mApp.getString(R.string.notifications_action_extra_reminder_id), -1));

        // The fired alarm is set again for its next time, and with the clock still between 12 and
        // 13 that is today's 20:30 once more.
        assertEquals(at(mToday, 20, 30), alarmAt(502));
        // The alarm's intent carries its own trigger time as REMINDER_TIME.
        assertEquals(alarmAt(502), alarmIntent(502).getLongExtra(ReminderAlarmReceiver.REMINDER_TIME, -1));
    }

    @Test
    public void firedAlarmInAFreshProcessIsSetAgainFromTheTable() {
        pullRemindersFromServer();
        // A new process starts with no reminders in memory; the table still holds them.
        mReceiver.setReminders(new ReminderList());
        // With memory empty, the receiver finds 501 in the table and sets it again for tomorrow's
        // 9:00.
        TestSupport.fireAlarm(501);
        assertEquals(at(mToday.plusDays(1), 9, 0), alarmAt(501));
    }

    @Test
    public void occurrenceTakenOrRemindersMutedPostsNothing() {
        pullRemindersFromServer();
        // JavaScript marks today's 20:30 occurrence of 502 as taken before it is due.
        remindersModule().cancelReminder(jsReminder(502, "2030", "daily", 0, "2024-01-01"));
        // The taken occurrence fires without starting the scheduling service or the dialog.
        TestSupport.fireAlarm(502);
        assertNull(startedSchedulingService());
        assertNull(shadowOf(mApp).getNextStartedActivity());
        // The alarm itself stays set for the occurrence.
        assertEquals(at(mToday, 20, 30), alarmAt(502));

        // The preference reads inverted: true mutes every reminder.
        PreferenceManager.getDefaultSharedPreferences(mApp).edit()
                .putBoolean(mApp.getString(R.string.prefs_reminders_enable_key), true).commit();
        // With reminders muted, firing 501 posts nothing either.
        TestSupport.fireAlarm(501);
        assertNull(startedSchedulingService());
        assertNull(shadowOf(mApp).getNextStartedActivity());
    }

    @Test
    public void queuedDialogsOpenOneAtATimeNewestLast() {
        pullRemindersFromServer();
        ReminderQueue queue = ReminderQueue.getInstance();
        // Fired in the order 502, 501, 502, 501. 502 opens, and the queue becomes [501], then
        // [501, 502]. The second 501 moves to the end, leaving [502, 501].
        TestSupport.fireAlarm(502);
        TestSupport.fireAlarm(501);
        TestSupport.fireAlarm(502);
        TestSupport.fireAlarm(501);
        // The first opens; the others wait, a newer alarm for a waiting id taking its place at
        // the end.
        assertEquals(502, TestSupport.startedDialogReminderId());
        // Nothing else opens while the first dialog is showing.
        assertEquals(-1, TestSupport.startedDialogReminderId());
        // Each dismissal opens the head of the queue.
        queue.modalDialogDismissed();
        assertEquals(502, TestSupport.startedDialogReminderId());
        queue.modalDialogDismissed();
        assertEquals(501, TestSupport.startedDialogReminderId());
        queue.modalDialogDismissed();
        // After the third dismissal the queue is empty.
        assertEquals(-1, TestSupport.startedDialogReminderId());
    }

    @Test
    public void bootRestoresTheReminderAndHealthyMomentAlarms() {
        pullRemindersFromServer();
        // The reboot: AlarmManager drops every alarm and the process starts afresh.
        for (ScheduledAlarm alarm : mAlarms.getScheduledAlarms()) {
            // Cancels each alarm by its own PendingIntent, leaving none, as after a reboot.
            mApp.getSystemService(AlarmManager.class).cancel(alarm.operation);
        }
        mReceiver.setReminders(new ReminderList());
        // Still enabled from the pull; it is the component that receives the boot broadcast.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, bootReceiverState());

        // Delivered directly, as the system would after boot; the reminders come back from the
        // table alone.
        new NotificationBootReceiver().onReceive(mApp, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(at(mToday.plusDays(1), 9, 0), alarmAt(501));
        assertEquals(at(mToday, 20, 30), alarmAt(502));
        // The healthy moment alarm at 19:00 is still ahead of local noon, so it falls today.
        assertEquals(at(mToday, 19, 0), alarmAt(ReminderAlarmReceiver.HEALTHY_MOMENT_REMINDER_ID));
        assertEquals(3, mAlarms.getScheduledAlarms().size());
    }

    @Test
    public void nextTimeByRepeatType() {
        // Thursday 14 March 2024, 12:00.
        DateTime now = new DateTime(2024, 3, 14, 12, 0, 0, 0);
        // Now is a Thursday at 12:00. Daily 9:00 has passed, so it falls the next day, while 13:00
        // is still today.
        assertEquals("2024-03-15 09:00", next("daily", "900", null, null, now));
        assertEquals("2024-03-14 13:00", next("daily", "1300", null, null, now));
        // Weekly day 1 is the next Monday. Day 4 is Thursday, today, whose 8:00 has passed, so it
        // falls a week later, while 13:00 stays today.
        assertEquals("2024-03-18 08:00", next("weekly", "800", 1, null, now));
        assertEquals("2024-03-21 08:00", next("weekly", "800", 4, null, now));
        assertEquals("2024-03-14 13:00", next("weekly", "1300", 4, null, now));
        // Monthly on today's day number, but 8:00 has passed, so it falls next month.
        assertEquals("2024-04-14 08:00", next("monthly", "800", 14, null, now));
        // Day 31 is kept in a 31-day month and clamped to the 30th in a 30-day month. Once that
        // day has passed it moves to the next month's 31st. From January it clamps to February's
        // last day, the 29th in a leap year.
        assertEquals("2024-03-31 08:00", next("monthly", "800", 31, null, now));
        assertEquals("2024-04-30 08:00", next("monthly", "800", 31, null, new DateTime(2024, 4, 10, 12, 0, 0, 0)));
        assertEquals("2024-05-31 08:00", next("monthly", "800", 31, null, new DateTime(2024, 4, 30, 12, 0, 0, 0)));
        assertEquals("2024-02-29 08:00", next("monthly", "800", 31, null, new DateTime(2024, 1, 31, 12, 0, 0, 0)));
        // Start 10 days back: 10 mod 3 = 1, so the next due day is in 2 days. Start 9 days back: 9
        // mod 3 = 0, so today is due, but 8:00 has passed, so it is 3 days on. A start 6 days
        // ahead is itself the next time.
        assertEquals("2024-03-16 08:00", next("interval", "800", 3, "2024-03-04", now));
        assertEquals("2024-03-17 08:00", next("interval", "800", 3, "2024-03-05", now));
        assertEquals("2024-03-20 08:00", next("interval", "800", 3, "2024-03-20", now));
        // As-needed gives today's time even though it has already passed.
        assertEquals("2024-03-14 08:00", next("asNeeded", "800", 0, null, now));
        // These three give null: weekly with no day number, a time that is not digits, and an
        // unknown repeat type.
        assertNull(next("weekly", "800", null, null, now));
        assertNull(next("daily", "noon", null, null, now));
        assertNull(next("yearly", "800", 1, null, now));
    }

    @Test
    public void intervalReminderDueTodayIsTodaysAlsoAcrossADaylightSavingChange() {
        // Thursday 14 March 2024, 12:00: day 9 of a 3-day interval, its 13:00 still ahead.
        DateTime now = new DateTime(2024, 3, 14, 12, 0, 0, 0);
        // 9 mod 3 = 0, so today is a due day and its 13:00 is still ahead.
        assertEquals("2024-03-14 13:00", next("interval", "1300", 3, "2024-03-05", now));
        // New York moves its clocks on 10 March; 4 March is still 10 days back.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        // A 23-hour day inside the span makes these 10 calendar days only 239 hours. Counting
        // whole 24-hour periods would give 9, and so a next time 3 days ahead instead of 2.
        assertEquals("2024-03-16 08:00", next("interval", "800", 3, "2024-03-04", now));
    }

    private static String next(String repeatType, String time, Integer dayNumber, String startDate, DateTime now) {
        // A one-off Reminder carrying only the fields the next-time rule reads from the arguments.
        DateTime next = new Reminder(1L, 2L, 3L, "note", time, true, repeatType, startDate, null,
                "Medication", dayNumber, "Pill").getNextTime(now);
        // date4j's hh is the 24-hour hour, so 13:00 prints as 13.
        return next == null ? null : next.format("YYYY-MM-DD hh:mm");
    }

    /**
     * The server's reminders as NotificationSyncService.pullReminders asks for them.
     */
    private void pullRemindersFromServer() {
        SpiceManager spiceManager = new SpiceManager(Jackson2GoogleHttpClientSpiceService.class);
        spiceManager.start(mApp);
        // The same request and listener the service uses; the listener's handling is what sets the
        // two alarms awaited below.
        spiceManager.execute(new ReminderSpiceRequest(), "json", -1, new ReminderRequestListener(mApp));
        // The request runs on Robospice's own threads, so the test polls until both alarms exist.
        TestSupport.waitFor(() -> mAlarms.getScheduledAlarms().size() == 2);
        spiceManager.shouldStop();
    }

    private MedicationRemindersModule remindersModule() {
        ReactApplicationContext context = new ReactApplicationContext(mApp);
        // Resuming the host gives the context a current activity before the module is created.
        context.onHostResume(Robolectric.buildActivity(Activity.class).setup().get());
        // The package's first native module is the reminders module.
        return (MedicationRemindersModule) new MedicationRemindersPackage().createNativeModules(context).get(0);
    }

    private static JavaOnlyMap jsReminder(int id, String time, String repeatType, int dayNumber, String startDate) {
        // 501 gets the first reminder's name and every other id gets the vitamin, matching the
        // server's data; objective ids are the reminder id minus 300.
        boolean aspirin = id == 501;
        return JavaOnlyMap.of("id", id, "quest_id", 20, "objective_id", id - 300,
                "display_name", aspirin ? "Aspirin 100 mg" : "Vitamin D 1000 IU", "note", "",
                "time", time, "repeat", true, "repeat_type", repeatType, "start_date", startDate,
                "end_date", null, "category_name", "Medication", "day_number", dayNumber);
    }

    private long at(LocalDate date, int hour, int minute) {
        // Local wall time in mZone converted to epoch milliseconds, the unit of RTC trigger times.
        return date.atTime(hour, minute).atZone(mZone).toInstant().toEpochMilli();
    }

    private long alarmAt(int requestCode) {
        ScheduledAlarm alarm = TestSupport.alarm(requestCode);
        // -1 marks a request code with no scheduled alarm.
        return alarm == null ? -1 : alarm.triggerAtTime;
    }

    private Intent alarmIntent(int requestCode) {
        return shadowOf(TestSupport.alarm(requestCode).operation).getSavedIntent();
    }

    private int bootReceiverState() {
        // Read against the COMPONENT_ENABLED_STATE constants.
        return mApp.getPackageManager().getComponentEnabledSetting(new ComponentName(mApp, NotificationBootReceiver.class));
    }

    private Intent startedSchedulingService() {
        Intent started;
        // Pops started services until the scheduling service turns up and discards the others. It
        // consumes the queue, so a later call sees only later starts.
        while ((started = shadowOf(mApp).getNextStartedService()) != null) {
            if (started.getComponent().getClassName().equals(NotificationSchedulingService.class.getName())) {
                return started;
            }
        }
        // Null when the scheduling service was never started.
        return null;
    }

    /**
     * Starts the notification service as the system would and waits for what it posts.
     */
    private Notification runNotificationService() {
        Intent started = startedSchedulingService();
        // Runs the service with the exact intent the receiver started it with.
        Robolectric.buildService(NotificationSchedulingService.class, started).create().startCommand(0, 1);
        // The notification id is the offset plus the reminder id taken from that intent.
        int id = NotificationSchedulingService.NOTIFICATION_ID_OFFSET
                + started.getIntExtra(mApp.getString(R.string.notifications_action_extra_reminder_id), 0);
        NotificationManager notifications = mApp.getSystemService(NotificationManager.class);
        // Waits, since the notification may be posted after startCommand returns.
        TestSupport.waitFor(() -> shadowOf(notifications).getNotification(id) != null);
        return shadowOf(notifications).getNotification(id);
    }


}
