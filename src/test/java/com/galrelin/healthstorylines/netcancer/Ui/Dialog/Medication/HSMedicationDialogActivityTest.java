/*
 * Robolectric tests of the medication dialog, opened the way fired reminder alarms open it. setUp
 * gives three daily reminders to the shared alarm receiver and fires two of them. It then runs the
 * scheduling services those alarms started until their notifications exist, and only after that
 * builds the dialog from the activity intent the alarms started. Each test clicks through the
 * dialog with helpers that click and then drain the main looper. It then checks the shown
 * medication text, the history rows, the content provider rows, the alarms, the notifications and
 * which reminder the next started dialog carries.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Dialog.Medication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrelin.healthstorylines.netcancer.MainActivity;
import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.HSContentProviderContract;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Json.Reminder;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Json.ReminderList;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.NotificationAlarms.NotificationSchedulingService;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.NotificationAlarms.ReminderAlarmReceiver;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.NotificationSyncService;
import com.galrelin.healthstorylines.netcancer.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The medication dialog as the fired reminder alarms open it: reminders 501 (Aspirin) and 502
 * (Vitamin D) fire; the dialog opens on the first and the second waits in the queue. 503
 * (Ibuprofen) is set but has not fired.
 */
@RunWith(RobolectricTestRunner.class)
public class HSMedicationDialogActivityTest {

    private final Application mApp = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager mAlarms = shadowOf(mApp.getSystemService(AlarmManager.class));
    private final NotificationManager mNotifications = mApp.getSystemService(NotificationManager.class);
    private ActivityController<HSMedicationDialogActivity> mController;
    private HSMedicationDialogActivity mActivity;

    @Before
    public void setUp() {
        ReminderList reminders = new ReminderList();
        // Reminders 501 and 502 share the value 20 and carry 201 and 202; these come back as
        // quest_remote_id and objective_remote_id in the stored rows. The times "900" and "2030"
        // are shown as "9:00 A.M" and "8:30 P.M".
        reminders.add(new Reminder(501L, 20L, 201L, "With breakfast", "900", true, "daily",
                "2024-01-01", null, "Medication", null, "Aspirin 100 mg"));
        reminders.add(new Reminder(502L, 20L, 202L, "", "2030", true, "daily",
                "2024-01-01", null, "Medication", null, "Vitamin D 1000 IU"));
        reminders.add(new Reminder(503L, 21L, 203L, "", "1300", true, "daily",
                "2024-01-01", null, "Medication", null, "Ibuprofen 200 mg"));
        // The list is given to the shared receiver before updateAlarms, so the fireAlarm calls
        // below act on these three reminders.
        ReminderAlarmReceiver receiver = NotificationSyncService.ALARM_RECEIVER;
        receiver.setReminders(reminders);
        receiver.updateAlarms(mApp);
        TestSupport.fireAlarm(501);
        TestSupport.fireAlarm(502);
        // The dialog is only built once both notifications exist, because its intent is the next
        // started activity that the fired alarms left behind.
        runNotificationServices(2501, 2502);
        mController = Robolectric.buildActivity(HSMedicationDialogActivity.class,
                shadowOf(mApp).getNextStartedActivity()).setup();
        mActivity = mController.get();
    }


    @Test
    public void takenAndSkippedAreStoredWhenTheDialogStops() {
        // An account of the provider's type must exist so that the sync request made when the
        // dialog stops is counted against it (one request, checked at the end).
        AccountManager.get(mApp).addAccountExplicitly(new Account("user", HSContentProviderContract.ACCOUNT_TYPE), null, null);
        assertEquals("Aspirin 100 mg @ 9:00 A.M", shownMedication());
        click(R.id.taken);
        // The waiting reminder follows in the same dialog.
        assertEquals("Vitamin D 1000 IU @ 8:30 P.M", shownMedication());
        assertEquals(Arrays.asList("Aspirin 100 mg @ 9:00 A.M"), history());
        // -1 means no new dialog was started: answering 501 moved the same dialog on to 502.
        assertEquals(-1, TestSupport.startedDialogReminderId());

        click(R.id.miss);
        // Choosing miss shows reason options, found here by their tag; picking one adds a second
        // history row.
        click(mActivity.getWindow().getDecorView().findViewWithTag("Forgot"));
        assertEquals(2, history().size());
        // Back undoes the last one; another reason is chosen.
        mActivity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, history().size());
        click(mActivity.getWindow().getDecorView().findViewWithTag("Ran out"));
        assertEquals(2, history().size());

        // 501 fires again while the dialog is open: it waits for this one to close.
        TestSupport.fireAlarm(501);
        // A reminder that fires while the dialog is open starts nothing now; 501 is started only
        // after this dialog is destroyed.
        assertEquals(-1, TestSupport.startedDialogReminderId());
        click(R.id.medication_close_button);
        assertTrue(mActivity.isFinishing());
        mController.pause().stop().destroy();

        // Both responses carry quest 20. Entries are sorted by objective_remote_id: 201 is taken
        // (value 0, no text) and 202 is missed (value 2) with the replacing reason "Ran out".
        assertEquals(Arrays.asList("20|NEW", "20|NEW"), rows(HSContentProviderContract.URI_RESPONSES,
                "quest_remote_id", "status"));
        assertEquals(Arrays.asList("201|0|null|NEW", "202|2|Ran out|NEW"), rows(HSContentProviderContract.URI_ENTRIES,
                "objective_remote_id", "value", "text", "status"));
        assertEquals(1, ShadowContentResolver.getStatus(new Account("user", HSContentProviderContract.ACCOUNT_TYPE),
                HSContentProviderContract.PROVIDER_AUTHORITY).syncRequests);
        // After closing, no notification is left, and the reminder that fired during the dialog is
        // started next.
        assertTrue(shadowOf(mNotifications).getAllNotifications().isEmpty());
        assertEquals(501, TestSupport.startedDialogReminderId());
    }

    @Test
    public void remindLaterSetsAOneShotAlarmAndGoesOn() {
        // Remind opens the postpone choices; the double-right one postpones by 30 minutes.
        click(R.id.remind);
        long before = System.currentTimeMillis();
        click(R.id.medication_dialog_postpone_right_double);
        long after = System.currentTimeMillis();
        ScheduledAlarm postponed = TestSupport.alarm(-501 - 1);
        // 30 * 60000 ms is 1,800,000 ms, or 30 minutes; bracketing with the clock read before and
        // after the click keeps the check exact without a fake clock.
        assertTrue(postponed.triggerAtTime >= before + 30 * 60000L && postponed.triggerAtTime <= after + 30 * 60000L);
        Intent alarm = shadowOf(postponed.operation).getSavedIntent();
        // The postponed alarm fires once and carries its own trigger time, so it does not repeat
        // the daily schedule.
        assertTrue(alarm.getBooleanExtra(ReminderAlarmReceiver.REMINDER_NO_REPEAT, false));
        assertEquals(postponed.triggerAtTime, alarm.getLongExtra(ReminderAlarmReceiver.REMINDER_TIME, -1));
        // Postponing removes the notification for 501.
        assertNull(shadowOf(mNotifications).getNotification(2501));
        // The waiting reminder is shown next.
        assertEquals("Vitamin D 1000 IU @ 8:30 P.M", shownMedication());

        // When the postponed alarm fires, the reminder comes back.
        mController.pause().stop().destroy();
        // Earlier started activities are cleared so that the check below sees only what the
        // postponed alarm started.
        shadowOf(mApp).clearNextStartedActivities();
        mAlarms.fireAlarm(postponed);
        // Idling lets the fired broadcast run before the started dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(501, TestSupport.startedDialogReminderId());
    }

    @Test
    public void myStorylinesStoresTheResponseAndOpensTheStorylines() {
        // The first click answers 501 and the second answers 502, which was waiting.
        click(R.id.taken);
        click(R.id.taken);
        click(R.id.medication_my_storylines_button);
        // Both responses are already stored when My Storylines is clicked, before the dialog
        // stops.
        assertEquals(2, rows(HSContentProviderContract.URI_RESPONSES, "quest_remote_id").size());
        Intent main = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(mApp.getString(R.string.action_show_storylines), main.getAction());
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void anotherReminderTappedStartsTheDialogAfreshAndRequeuesTheShownOne() {
        // After taken for 501 and miss for 502, the reason choice for 502 is open.
        click(R.id.taken);
        click(R.id.miss);
        // The user taps the notification of reminder 503 while 502 is shown.
        TestSupport.fireAlarm(503);
        assertEquals(-1, TestSupport.startedDialogReminderId());
        // Firing 503 started no dialog, so the scheduling service is run until notification 2503
        // exists, giving its tap intent.
        runNotificationServices(2503);
        Intent tap = shadowOf(shadowOf(mNotifications).getNotification(2503).contentIntent).getSavedIntent();
        // The tap is delivered to the open dialog as a new intent rather than as a new activity.
        mController.newIntent(tap);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Ibuprofen 200 mg @ 1:00 P.M", shownMedication());
        // The empty back stack shows that the reason choice left open for 502 was dropped when 503
        // was shown.
        assertEquals(0, mActivity.getSupportFragmentManager().getBackStackEntryCount());

        // 502 waits for its turn.
        mController.pause().stop().destroy();
        // The interrupted reminder 502 is started again once this dialog is destroyed.
        assertEquals(502, TestSupport.startedDialogReminderId());
    }

    private String shownMedication() {
        return ((TextView) mActivity.findViewById(R.id.medicationName)).getText().toString();
    }

    /**
     * Reads the answered entries, one row per child, from each row's text view in list order.
     */
    private List<String> history() {
        LinearLayout list = mActivity.findViewById(R.id.medication_history_list);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.add(((TextView) list.getChildAt(i).findViewById(R.id.text)).getText().toString());
        }
        return shown;
    }

    private void click(int viewId) {
        click(mActivity.findViewById(viewId));
    }

    /**
     * Idling after the click runs the work the click posted, so that assertions see the updated
     * screens.
     */
    private void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> rows(Uri uri, String... columns) {
        List<String> rows = new ArrayList<>();
        // Rows are sorted by the first requested column. With try-with-resources the cursor is
        // closed even when an assertion inside fails.
        try (Cursor cursor = mApp.getContentResolver().query(uri, columns, null, null, columns[0])) {
            while (cursor.moveToNext()) {
                // A null column value is written as "null", both through String.valueOf and
                // through append, which is why the rows compare against "null".
                StringBuilder row = new StringBuilder(String.valueOf(cursor.getString(0)));
                for (int i = 1; i < columns.length; i++) {
                    row.append('|').append(cursor.getString(i));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }

    /**
     * Starts the notification services the fired alarms asked for, as the system would.
     */
    private void runNotificationServices(int... notificationIds) {
        Intent started;
        // Every pending started-service intent is drained, and only those for
        // NotificationSchedulingService are run, with flags 0 and start id 1.
        while ((started = shadowOf(mApp).getNextStartedService()) != null) {
            if (started.getComponent().getClassName().equals(NotificationSchedulingService.class.getName())) {
                Robolectric.buildService(NotificationSchedulingService.class, started).create().startCommand(0, 1);
            }
        }
        // Returns once every listed notification id has been posted; with no ids it is met at
        // once.
        TestSupport.waitFor(() -> Arrays.stream(notificationIds)
                .allMatch(id -> shadowOf(mNotifications).getNotification(id) != null));
    }


}
