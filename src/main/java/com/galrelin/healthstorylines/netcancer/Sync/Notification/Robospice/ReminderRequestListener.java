/*
 * Receives the reminder list from the server and passes it to the shared alarm receiver, which
 * reschedules the reminder alarms. An optional CountDownLatch is counted down on success, and a
 * StorylinesCountDownLatch is flagged as failed on failure. A reminders-synced broadcast follows
 * every successful callback, even one with a null list.
 */
package com.galrelin.healthstorylines.netcancer.Sync.Notification.Robospice;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Json.ReminderList;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.NotificationAlarms.ReminderAlarmReceiver;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.NotificationAlarms.StorylinesCountDownLatch;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.NotificationSyncService;

import java.util.concurrent.CountDownLatch;

/**
 * T lets a caller pass a plain CountDownLatch or a StorylinesCountDownLatch; only the latter
 * records failures.
 */
public class ReminderRequestListener <T extends CountDownLatch> implements RequestListener<ReminderList> {

    private final Context mContext;
    private final T mCountDownLatch;

    private static final Handler mRetryPullHandler = new Handler(Looper.getMainLooper());

    public ReminderRequestListener(Context context) {
        mContext = context;
        mCountDownLatch = null;
    }

    public ReminderRequestListener(Context context, T countDownLatch) {
        mContext = context;
        mCountDownLatch = countDownLatch;
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {
        // No count down on failure, so a waiter is not released by this callback.
        if (mCountDownLatch != null && mCountDownLatch instanceof StorylinesCountDownLatch) {
            ((StorylinesCountDownLatch)mCountDownLatch).setFailed();
        }
    }

    @Override
    public void onRequestSuccess(ReminderList reminders) {
        if (reminders != null) {
            // The receiver is a static instance shared through the sync service; its reminders are
            // replaced before the alarms are rebuilt from them.
            ReminderAlarmReceiver alarmReceiver = NotificationSyncService.ALARM_RECEIVER;
            alarmReceiver.setReminders(reminders);
            alarmReceiver.updateAlarms(mContext);
        }

        // Counted down even when the list was null.
        if (mCountDownLatch != null) {
            mCountDownLatch.countDown();
        }

        // Sent after every success, including a null list, with a fixed action string and no
        // extras.
        Intent intent = new Intent("hs.scc.com.hs.NotificationSyncService.ACTION_REMINDERS_SYNCED");
        mContext.sendBroadcast(intent);

    }

}
