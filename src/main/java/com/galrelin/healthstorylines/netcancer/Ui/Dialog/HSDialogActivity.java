/*
 * Base activity for reminder dialogs: it removes the status-bar notification tied to the reminder
 * and can schedule the reminder again a given number of minutes later. The notification id is
 * mReminderId plus NotificationSchedulingService.NOTIFICATION_ID_OFFSET. The rescheduled alarm
 * gets a different, negative-derived id. Subclasses can set the protected mReminderId, which stays
 * at -1 if they don't, and can push screen titles onto mTitleStack; back presses pop that stack.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Dialog;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.NotificationAlarms.NotificationSchedulingService;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.NotificationAlarms.ReminderAlarmReceiver;

import hirondelle.date4j.DateTime;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.TimeZone;

public class HSDialogActivity extends FragmentActivity {

    protected HSDialogFragment mDialogFragment;
    protected int mReminderId = -1;
    protected Deque<String> mTitleStack = new ArrayDeque<String>();

    public void dismissNotification() {
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Example: reminder 7 cancels notification 7 + NOTIFICATION_ID_OFFSET, the same sum the
        // scheduling service uses.
        notificationManager.cancel(mReminderId + NotificationSchedulingService.NOTIFICATION_ID_OFFSET);
    }

    public void postponeDialog(int minutesToWait) {
        // Remove Notification from status bar
        dismissNotification();

        // Close Dialog
        finish();

        // Create a new alarm that will fire again later
        Bundle args = getIntent().getExtras();
        Intent nextIntent = new Intent(this, ReminderAlarmReceiver.class);
        if (args != null) {
            // Cloning keeps this activity's own intent extras unchanged while the copy gets the
            // no-repeat flag. If there are no extras, the new intent carries none at all, not even
            // the flag.
            Bundle bundle = (Bundle) args.clone();
            bundle.putBoolean("hs.scc.com.hs.NotificationsExtra.NO_REPEAT", true);
            nextIntent.putExtras(bundle);
        }
        // Add Some minutes
        DateTime postponeTime = DateTime.now(TimeZone.getDefault());
        // Spillover lets minutes carry past midnight: for example, 23:50 plus 15 becomes 00:05 the
        // next day.
        postponeTime = postponeTime.plus(0, 0, 0, 0, minutesToWait, 0, 0, DateTime.DayOverflow.Spillover);
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Example: reminder 7 gives -8, and reminder 0 gives -1. Any non-negative id therefore
        // maps to a negative one and cannot clash with an original alarm.
        int reminderId = -mReminderId-1; // Keep the id different from the non-postponed one
        ReminderAlarmReceiver.createNewAlarm(this, nextIntent, postponeTime, reminderId, am);

        // Tell the user when the reminder will come back
        Toast.makeText(this, String.format(getString(R.string.postpone_dialog_okay), String.valueOf(minutesToWait)), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBackPressed() {
        // The last title is never popped, so the root title stays when the back press closes the
        // activity.
        if (mTitleStack.size() > 1) {
            mTitleStack.pop();
        }
        super.onBackPressed();
    }

}
