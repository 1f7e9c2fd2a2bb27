package com.galrelin.healthstorylines.netcancer.Sync.Notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galrelin.healthstorylines.netcancer.Sync.Notification.NotificationAlarms.ReminderAlarmReceiver;

/**
 * Restores the alarms a reboot cleared. ReminderAlarmReceiver enables this receiver once it has
 * scheduled reminder alarms and disables it when it cancels them.
 */
public class NotificationBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            return;
        }
        ReminderAlarmReceiver alarmReceiver = new ReminderAlarmReceiver();
        // Re-arms the reminder alarms from the Reminders table. It cancels the healthy moment
        // alarm on the way, so that one is set up after it.
        alarmReceiver.loadLocalReminders(context);
        alarmReceiver.setupHealthyMomentAlarm(context);
    }
}
