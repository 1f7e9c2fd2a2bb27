/*
 * Pulls card data from the server in the background. pullCards queues a job on a one-thread
 * executor. The job fires four RoboSpice requests through the caller's SpiceManager: responses for
 * a day window, quests, themes and reminders. It waits on a shared latch until all four report
 * back, then broadcasts ACTION_CARDS_SYNCED. The Context and SpiceManager are used after pullCards
 * returns, so both must stay usable until that broadcast. syncCards only broadcasts
 * ACTION_CARDS_SYNC and does not start a pull itself.
 */
package com.galrelin.healthstorylines.netcancer.Sync.Notification.NotificationAlarms;

import android.content.Context;
import android.content.Intent;

import com.octo.android.robospice.SpiceManager;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.Robospice.GetResponsesRequest;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.Robospice.GetResponsesRequestListener;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.Robospice.QuestsRequest;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.Robospice.QuestsRequestListener;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.Robospice.ReminderRequestListener;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.Robospice.ReminderSpiceRequest;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.Robospice.ThemeRequest;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.Robospice.ThemeRequestListener;

import hirondelle.date4j.DateTime;

import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public class CardsSyncHelper {
    public static final String ACTION_CARDS_SYNC = "hs.scc.com.hs.NotificationSyncService.ACTION_CARDS_SYNC";
    public static final String ACTION_CARDS_SYNCED = "hs.scc.com.hs.NotificationSyncService.ACTION_CARDS_SYNCED";
    private static final String REQUEST_TYPE_JSON = "json";
    /**
     * One worker thread, so pullCards jobs run strictly one after another; a second call waits in
     * the queue until the first job's wait ends.
     */
    private static final ScheduledThreadPoolExecutor SCHEDULED_THREAD_POOL_EXECUTOR = new ScheduledThreadPoolExecutor(1);

    public static void pullCards(final Context context, final SpiceManager spiceManager) {
        Runnable syncRunnable = new Runnable() {
            @Override
            public void run() {
                // The count of 4 matches the four listeners given this latch below, and await
                // returns only when it reaches zero, so adding or removing a request means
                // changing this number.
                final CountDownLatch latch = new CountDownLatch(4);
                DateTime now = DateTime.now(TimeZone.getDefault());
                DateTime tomorrow = now.getEndOfDay();
                // getEndOfDay gives the last instant of today, and going back one day gives the
                // last instant of yesterday, so the responses request covers the 24 hours ending
                // tonight whatever the current time.
                DateTime yesterday = tomorrow.minus(0, 0, 1, 0, 0, 0, 0, DateTime.DayOverflow.Spillover);

                // Request step Cards
                GetResponsesRequest stepCardSpiceRequest = new GetResponsesRequest(yesterday, tomorrow);
                GetResponsesRequestListener stepResponsesRequestListener = new GetResponsesRequestListener(context, latch);
                // execute is asynchronous and returns at once; results reach the listener, and
                // each request here passes the same cache key string and duration argument.
                spiceManager.execute(stepCardSpiceRequest, REQUEST_TYPE_JSON, -1L, stepResponsesRequestListener);

                // Request Quest
                QuestsRequest questsRequest = new QuestsRequest();
                QuestsRequestListener questsRequestListener = new QuestsRequestListener(context, latch);
                spiceManager.execute(questsRequest, REQUEST_TYPE_JSON, -1L, questsRequestListener);

                // Request Theme
                ThemeRequest themeRequest = new ThemeRequest();
                ThemeRequestListener themeRequestListener = new ThemeRequestListener(context, latch);
                spiceManager.execute(themeRequest, REQUEST_TYPE_JSON, -1L,
                        themeRequestListener);

                // Request Reminder
                ReminderSpiceRequest reminderSpiceRequest = new ReminderSpiceRequest();
                ReminderRequestListener reminderRequestListener = new ReminderRequestListener(context, latch);
                spiceManager.execute(reminderSpiceRequest, REQUEST_TYPE_JSON, -1L,
                        reminderRequestListener);

                try {
                    // Blocks the worker thread until the count reaches zero; if the wait is
                    // interrupted, the exception is dropped and the broadcast below still goes
                    // out.
                    latch.await();
                } catch (InterruptedException e) {
                }
                Intent cardsSyncedIntent = new Intent(ACTION_CARDS_SYNCED);
                context.sendBroadcast(cardsSyncedIntent);
            }
        };
        SCHEDULED_THREAD_POOL_EXECUTOR.execute(syncRunnable);
    }

    public static void syncCards(Context context) {
        Intent intent = new Intent();
        // Only announces the sync action; the receiver of this broadcast decides what runs.
        intent.setAction(ACTION_CARDS_SYNC);
        context.sendBroadcast(intent);
    }
}
