/*
 * Robolectric tests of the settings screen, hosted in a plain Activity through
 * ScreensExample.showSettings, in a tall configuration so that every row is laid out. Tests read
 * the visible texts, tap rows by their title and answer the time picker and the ringtone picker.
 * They then check what was stored in the healthy-moment preferences, the alarm that was set, and
 * how NotificationSchedulingService reads vibrate and sound per category. show() builds a new host
 * and fragment each time, so showing again reflects preferences changed in between.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.galrelin.healthstorylines.netcancer.MainApplication;
import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.NotificationAlarms.NotificationSchedulingService;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.NotificationAlarms.ReminderAlarmReceiver;
import com.galrelin.healthstorylines.netcancer.Ui.ScreensExample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.time.Instant;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Arrays;

/**
 * The settings screen hosted as ScreensExample hosts it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class PreferencesFragmentTest {

    private final MainApplication mApp = (MainApplication) RuntimeEnvironment.getApplication();
    /**
     * Both are replaced on each show(); pickSound delivers the ringtone result through mHost, so
     * it must be the current host.
     */
    private Activity mHost;
    private PreferencesFragment mSettings;

    @Test
    public void showsTheHealthyMomentTimeAndTheNotificationPreferencesButNotTheServer() {
        show();
        // The server setting is absent from this list. Index 2 is the time summary, "7:00 PM" here
        // while no time is stored.
        assertEquals(Arrays.asList("General", "Healthy moment time", "7:00 PM", "Daily healthy moment", "Mute all reminders",
                "Medication reminders", "Vibrate for medication reminders", "Medication reminder sound",
                "Other notifications", "Vibrate for other notifications", "Notification sound"),
                ScreensExample.texts(mSettings.getView()));

        // The time is stored as an int of the form hour * 100 + minute: 730 is shown as "7:30 AM".
        // commit writes it synchronously before the screen is shown again.
        healthyMomentPrefs().edit().putInt(mApp.getString(R.string.healthy_moment_shared_pref_time), 730).commit();
        show();
        assertEquals("7:30 AM", ScreensExample.texts(mSettings.getView()).get(2));
    }

    @Test
    public void newTimeIsStoredAndSetsTheHealthyMomentAlarm() {
        show();
        tap("Healthy moment time");
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(6, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // 6:15 from the picker is stored as 6 * 100 + 15 = 615.
        assertEquals(615, healthyMomentPrefs().getInt(mApp.getString(R.string.healthy_moment_shared_pref_time), 0));
        assertEquals("6:15 AM", ScreensExample.texts(mSettings.getView()).get(2));
        // The next scheduled alarm targets ReminderAlarmReceiver with the healthy moment reminder
        // id.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(mApp.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(ReminderAlarmReceiver.class.getName(), intent.getComponent().getClassName());
        assertEquals(ReminderAlarmReceiver.HEALTHY_MOMENT_REMINDER_ID,
                intent.getIntExtra(mApp.getString(R.string.notifications_action_extra_reminder_id), -1));
        // The alarm falls on local 6:15, later than now and at most one day ahead, i.e. the next
        // 6:15 to come.
        assertEquals(LocalTime.of(6, 15), Instant.ofEpochMilli(alarm.triggerAtTime).atZone(ZoneId.systemDefault()).toLocalTime());
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
        assertTrue(alarm.triggerAtTime <= System.currentTimeMillis() + AlarmManager.INTERVAL_DAY);
    }

    @Test
    public void switchesAndSoundsAreStoredWhereNotificationsReadThem() {
        String medication = mApp.getString(R.string.medication_category);
        show();
        tap("Vibrate for medication reminders");
        // An empty vibration pattern means no vibration for the medication category. The null
        // category, used for other notifications, still vibrates.
        assertEquals(0, NotificationSchedulingService.toVibrateForNotification(mApp, medication).length);
        assertTrue(NotificationSchedulingService.toVibrateForNotification(mApp, null).length > 0);

        Uri sound = Uri.parse("content://media/internal/audio/media/7");
        pickSound("Medication reminder sound", sound);
        assertEquals(sound, NotificationSchedulingService.getNotificationSoundUri(mApp, medication));
        // A null picked URI means silent, and the stored sound is then read back as null.
        pickSound("Notification sound", null);
        assertNull(NotificationSchedulingService.getNotificationSoundUri(mApp, null));
    }

    private void show() {
        mHost = Robolectric.buildActivity(Activity.class).setup().get();
        mSettings = ScreensExample.showSettings(mHost);
    }

    /**
     * The ringtone picker answers with the sound chosen (null: silent).
     */
    private void pickSound(String title, Uri sound) {
        tap(title);
        ShadowActivity host = shadowOf(mHost);
        Intent picker = host.getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        // The result is delivered through the host to the screen that asked for it.
        host.receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, sound));
    }

    private void tap(String title) {
        // Only the list's current children are searched, so a row that is not laid out is reported
        // as not shown.
        ListView list = mSettings.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            if (ScreensExample.texts(item).contains(title)) {
                // The click carries the row's position and adapter id, as a real tap on the list
                // would.
                list.performItemClick(item, i, list.getItemIdAtPosition(i));
                return;
            }
        }
        throw new AssertionError(title + " not shown");
    }

    private android.content.SharedPreferences healthyMomentPrefs() {
        return mApp.getSharedPreferences(mApp.getString(R.string.healthy_moment_shared_pref), Context.MODE_PRIVATE);
    }
}
