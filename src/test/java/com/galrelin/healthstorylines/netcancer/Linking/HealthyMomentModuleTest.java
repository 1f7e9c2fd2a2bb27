/*
 * Checks, under Robolectric, what the JavaScript-facing healthy-moment module does to shared
 * preferences, scheduled alarms, the reminders stored on disk and the boot receiver's enabled
 * state. Each test gets a fresh React context resumed with an activity and a module from the
 * package, then reads the results back through the shadow alarm manager and TestSupport.alarm. The
 * last test shows that the alarm calls need that current activity: once the host is destroyed,
 * they leave preferences and alarms as they were.
 */
package com.galrelin.healthstorylines.netcancer.Linking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.TestSupport;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Reminders;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Json.Reminder;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Json.ReminderList;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.NotificationBootReceiver;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.NotificationSyncService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;
import java.util.Collections;

/**
 * The healthy-moment module as JavaScript calls it: preferences, the healthy-moment alarm and the
 * reminder alarms.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthyMomentModuleTest {

    private final Application mApp = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager mAlarms = shadowOf(mApp.getSystemService(AlarmManager.class));
    private final SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mApp);
    private ReactApplicationContext mContext;
    private HealthyMomentModule mModule;

    @Before
    public void setUp() {
        mContext = new ReactApplicationContext(mApp);
        // Resuming the host with an activity gives the module a current activity; the last test
        // destroys the host to take it away again.
        mContext.onHostResume(Robolectric.buildActivity(Activity.class).setup().get());
        // The cast holds only while this module is the first one the package creates.
        mModule = (HealthyMomentModule) new HealthyMomentPackage().createNativeModules(mContext).get(0);
        // The receiver's reminders are static and outlive other tests: start from none.
        NotificationSyncService.ALARM_RECEIVER.setReminders(new ReminderList());
    }

    @Test
    public void statusAndTimeReachPreferencesAndTheAlarm() {
        assertEquals("HealthyMomentEvent", mModule.getConstants().get("HealthyMomentEvent"));

        mModule.changeHealthyMomentStatus(false);
        // Reading with a default of true makes this check fail unless false was actually written.
        assertFalse(mPrefs.getBoolean(mApp.getString(R.string.prefs_healthy_moment_enable_key), true));

        mModule.refreshAlarms();
        // Before any time has been set, the refreshed healthy-moment alarm fires at 19:00.
        assertAtLocalTime(TestSupport.alarm(0), 19, 0);
        // Times are hhmm integers: 830 is 8:30, stored as given and passed on in the alarm's
        // extras.
        mModule.changeHealthyMomentTime(830);
        assertEquals(830, mApp.getSharedPreferences(mApp.getString(R.string.healthy_moment_shared_pref), 0)
                .getInt(mApp.getString(R.string.healthy_moment_shared_pref_time), -1));
        // Still one alarm, so the time change replaced the healthy-moment alarm rather than adding
        // a second one.
        assertEquals(1, mAlarms.getScheduledAlarms().size());
        Intent intent = shadowOf(TestSupport.alarm(0).operation).getSavedIntent();
        assertEquals(mApp.getString(R.string.action_hs_reminder), intent.getAction());
        assertEquals(mApp.getString(R.string.notifications_action_extra_reminder_category_healthy_moment),
                intent.getStringExtra(mApp.getString(R.string.notifications_action_extra_reminder_category_name)));
        assertEquals(830, intent.getIntExtra(mApp.getString(R.string.notifications_action_extra_reminder_time), -1));
        assertAtLocalTime(TestSupport.alarm(0), 8, 30);
    }

    @Test
    public void refreshAndCancelSetAndClearTheAlarms() {
        ReminderList reminders = new ReminderList();
        // Reminder 501 at "900", which the refresh schedules for 9:00 local time.
        reminders.add(new Reminder(501L, 20L, 201L, "Aspirin 100 mg", "900", true, "daily", "2024-01-01", null, "Medication", 0, "Aspirin 100 mg"));
        NotificationSyncService.ALARM_RECEIVER.setReminders(reminders);
        ComponentName bootReceiver = new ComponentName(mApp, NotificationBootReceiver.class);

        mModule.refreshAlarms();
        // Each preference is read with the opposite default, so these asserts only pass on values
        // the refresh wrote.
        assertFalse(mPrefs.getBoolean(mApp.getString(R.string.prefs_reminders_enable_key), true));
        assertTrue(mPrefs.getBoolean(mApp.getString(R.string.prefs_healthy_moment_enable_key), false));
        assertNotNull(TestSupport.alarm(0));
        assertAtLocalTime(TestSupport.alarm(501), 9, 0);
        assertEquals(Collections.singleton(501L), Reminders.readRemindersMapFromDisk(mApp).keySet());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, mApp.getPackageManager().getComponentEnabledSetting(bootReceiver));

        // Cancelling everything reverses each effect of the refresh checked above.
        mModule.cancelAllAlarms();
        assertTrue(mPrefs.getBoolean(mApp.getString(R.string.prefs_reminders_enable_key), false));
        assertTrue(mAlarms.getScheduledAlarms().isEmpty());
        assertTrue(Reminders.readRemindersMapFromDisk(mApp).isEmpty());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, mApp.getPackageManager().getComponentEnabledSetting(bootReceiver));

        mModule.refreshAlarms();
        // After a fresh refresh, cancelling the healthy moment removes only its own alarm and
        // leaves reminder 501's in place.
        mModule.cancelHealthMoment();
        assertNull(TestSupport.alarm(0));
        assertNotNull(TestSupport.alarm(501));
    }

    @Test
    public void withoutAnActivityTheAlarmCallsDoNothing() {
        mModule.refreshAlarms();
        // Kept so the end of the test can show that later calls left its trigger time unchanged.
        ScheduledAlarm before = TestSupport.alarm(0);
        mContext.onHostDestroy();

        mModule.changeHealthyMomentTime(830);
        mModule.cancelHealthMoment();
        mModule.cancelAllAlarms();
        // Written directly; a refresh with an activity would write true here, as the previous test
        // shows.
        mPrefs.edit().putBoolean(mApp.getString(R.string.prefs_healthy_moment_enable_key), false).commit();
        mModule.refreshAlarms();

        // -1 is the read default, so no time was stored.
        assertEquals(-1, mApp.getSharedPreferences(mApp.getString(R.string.healthy_moment_shared_pref), 0)
                .getInt(mApp.getString(R.string.healthy_moment_shared_pref_time), -1));
        assertEquals(before.triggerAtTime, TestSupport.alarm(0).triggerAtTime);
        // Still false from the first refresh, so cancelAllAlarms did not write true.
        assertFalse(mPrefs.getBoolean(mApp.getString(R.string.prefs_reminders_enable_key), true));
        assertFalse(mPrefs.getBoolean(mApp.getString(R.string.prefs_healthy_moment_enable_key), true));
    }

    /**
     * The alarm goes off within the next day at the given local time.
     */
    private static void assertAtLocalTime(ScheduledAlarm alarm, int hour, int minute) {
        long now = System.currentTimeMillis();
        // The trigger must lie after one second ago and no more than a day ahead, so only the next
        // occurrence of the time passes.
        assertTrue(alarm.triggerAtTime > now - 1000 && alarm.triggerAtTime <= now + 24 * 3600 * 1000L);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(alarm.triggerAtTime);
        // Compares minutes of the day, so 8:30 is checked as 8 * 60 + 30 = 510.
        assertEquals(hour * 60 + minute, calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE));
    }
}
