/*
 * Drives the app's own native modules and its storyline view manager under Robolectric the way the
 * JavaScript app calls them, acts as the user in each dialog, and prints what each call left
 * behind. One ReactApplicationContext, built on the application and resumed with a MainActivity,
 * serves every module, so each dialog opens on that activity. Preferences and scheduled alarms
 * pile up across the steps of the single run, so each printout shows everything done before it,
 * and reordering the calls changes the output. The helpers only read state: prefs() reads three
 * stored values and printAlarms() lists the AlarmManager shadow's alarms.
 */
package com.galrelin.healthstorylines.netcancer.Linking;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.galrelin.healthstorylines.netcancer.MainActivity;
import com.galrelin.healthstorylines.netcancer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * Does the React Native host's part for the app's own native modules and view manager and calls
 * each method as the JavaScript app would, printing what each call did. An example, not a test
 * (surefire does not pick it by default):
 * mvn -o -q test -Dtest=ModulesExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ModulesExample {

    /**
     * The modules' context is built on this application, and the shadows and preferences the
     * helpers read belong to it, so what the modules write is what gets printed.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void run() {
        // React Native's host: a context on the application, the current activity set on resume.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ReactApplicationContext context = new ReactApplicationContext(mApp);
        context.onHostResume(activity);
        Callback callback = args -> System.out.println("    callback got " + Arrays.toString(args));

        // Each package returns a list and index 0 is taken, so the cast expects DatePickerModule
        // to be the package's first module.
        DatePickerModule date = (DatePickerModule) new DatePickerPackage().createNativeModules(context).get(0);
        System.out.println(date.getName() + ".show(2024, 4, 17, callback); the user sets 2025-01-03");
        // Android date pickers count months from zero, so 4 opens the dialog on May and
        // updateDate(2025, 0, 3) sets January 3 before OK is pressed.
        date.show(2024, 4, 17, callback);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2025, 0, 3);
        clickOk();

        TimePickerModule time = (TimePickerModule) new TimePickerPackage().createNativeModules(context).get(0);
        System.out.println(time.getName() + ".show(8, 30, true, callback); the user sets 21:05");
        // The dialog opens at 8:30 with true as the third argument, is moved to 21:05 and
        // confirmed, and the callback prints the values it receives.
        time.show(8, 30, true, callback);
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(21, 5);
        clickOk();

        HealthyMomentModule moment = (HealthyMomentModule) new HealthyMomentPackage().createNativeModules(context).get(0);
        System.out.println(moment.getName() + ".getConstants() = " + moment.getConstants());
        // prefs() is printed after each call so that each call's effect on the two flags and the
        // stored time can be read on its own line.
        moment.changeHealthyMomentStatus(true);
        System.out.println("changeHealthyMomentStatus(true): " + prefs());
        moment.refreshAlarms();
        System.out.println("refreshAlarms(): " + prefs());
        printAlarms();
        moment.changeHealthyMomentTime(830);
        System.out.println("changeHealthyMomentTime(830):");
        printAlarms();

        MedicationRemindersModule reminders = (MedicationRemindersModule) new MedicationRemindersPackage().createNativeModules(context).get(0);
        // The map uses the field names of a reminder as JavaScript sends it; end_date and
        // day_number are given as explicit nulls, and time is a string.
        JavaOnlyMap aspirin = JavaOnlyMap.of("id", 501, "quest_id", 20, "objective_id", 201, "note", "With breakfast",
                "time", "900", "repeat", true, "repeat_type", "daily", "start_date", "2024-01-01", "end_date", null,
                "category_name", "Medication", "day_number", null, "display_name", "Aspirin 100 mg");
        reminders.callReminders(JavaOnlyArray.of(aspirin));
        // The last intent in the shadow's broadcast list is taken, because earlier steps may
        // already have sent broadcasts.
        Intent broadcast = shadowOf(mApp).getBroadcastIntents().get(shadowOf(mApp).getBroadcastIntents().size() - 1);
        System.out.println(reminders.getName() + ".callReminders([aspirin at 900]), then " + broadcast.getAction() + ":");
        printAlarms();
        // The objective map's reminders array holds the same aspirin map, and the quest id 20 and
        // time "900" passed with it match aspirin's quest_id and time fields.
        reminders.postponeReminder(15, JavaOnlyMap.of("id", 201, "name", "Aspirin", "message", "Take one if needed",
                "reminders", JavaOnlyArray.of(aspirin)), 20, "900");
        System.out.println("postponeReminder(15, {objective 201 with aspirin}, 20, \"900\"):");
        printAlarms();
        reminders.cancelReminder(aspirin);
        // The effect of cancelReminder is read from the reminder metadata preferences file rather
        // than from the alarm list.
        System.out.println("cancelReminder(aspirin): reminders taken "
                + mApp.getSharedPreferences(mApp.getString(R.string.reminder_metadata_pref), 0).getAll());

        moment.cancelHealthMoment();
        System.out.println("cancelHealthMoment():");
        printAlarms();
        moment.cancelAllAlarms();
        System.out.println("cancelAllAlarms(): " + prefs());
        printAlarms();

        StorylineViewManager manager = (StorylineViewManager) new StorylineViewPackage().createViewManagers(context).get(0);
        // The three arguments after the context are null, and the view goes under the first child
        // of the activity's content root, so it is in the window when "create" places a fragment
        // in it.
        View view = manager.createView(new ThemedReactContext(context, activity), null, null, null);
        ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).addView(view);
        // The command id is looked up by name in getCommandsMap(), so this keeps working whatever
        // number the manager gives to "create"; the command gets null arguments.
        manager.receiveCommand(view, manager.getCommandsMap().get("create"), null);
        // Idling the main looper runs what the command posted before the fragment manager is
        // queried.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println(manager.getName() + " view " + mApp.getResources().getResourceEntryName(view.getId())
                + ", after \"create\" it holds " + activity.getSupportFragmentManager().findFragmentById(R.id.content));
    }

    /**
     * Presses OK on the newest dialog and then idles the main looper, so the dialog's listener and
     * the callback it calls run before the next step.
     */
    private static void clickOk() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String prefs() {
        // The defaults, true for both flags and -1 for the time, are what gets printed when a key
        // was never stored.
        return "reminders muted " + PreferenceManager.getDefaultSharedPreferences(mApp).getBoolean(mApp.getString(R.string.prefs_reminders_enable_key), true)
                + ", healthy moment on " + PreferenceManager.getDefaultSharedPreferences(mApp).getBoolean(mApp.getString(R.string.prefs_healthy_moment_enable_key), true)
                + ", healthy moment time " + mApp.getSharedPreferences(mApp.getString(R.string.healthy_moment_shared_pref), 0)
                .getInt(mApp.getString(R.string.healthy_moment_shared_pref_time), -1);
    }

    private void printAlarms() {
        // Each alarm's PendingIntent is read through its shadow for the request code and the saved
        // intent; the trigger time is formatted in the JVM's default time zone.
        for (ScheduledAlarm alarm : shadowOf(mApp.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            System.out.println("    alarm " + shadowOf(alarm.operation).getRequestCode() + " at "
                    + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(alarm.triggerAtTime)) + ": "
                    + intent.getStringExtra(mApp.getString(R.string.notifications_action_extra_reminder_category_name)) + ", "
                    + intent.getStringExtra(mApp.getString(R.string.notifications_action_extra_reminder_notes)));
        }
    }
}
