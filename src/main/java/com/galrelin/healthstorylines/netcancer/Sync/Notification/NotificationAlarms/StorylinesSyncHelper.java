/*
 * Schedules and cancels background pulls of one "page" of storyline data, a window of days counted
 * back from today, and sends the broadcasts that start such pulls. pullStorylines reads the page
 * number, window length and offset from an intent, computes the date range, and marks that page's
 * progress bar active. It then queues a runnable on a single-thread executor keyed by page. The
 * runnable starts three RoboSpice requests (responses for the range, quests and reminders) that
 * share one latch, waits on it, broadcasts a per-page completion action flagged on failure, and
 * marks the progress bar inactive.
 */
package com.galrelin.healthstorylines.netcancer.Sync.Notification.NotificationAlarms;

import android.content.Context;
import android.content.Intent;

import com.octo.android.robospice.SpiceManager;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.NotificationSyncService;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.Robospice.GetResponsesRequest;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.Robospice.GetResponsesRequestListener;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.Robospice.QuestsRequest;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.Robospice.QuestsRequestListener;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.Robospice.ReminderRequestListener;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.Robospice.ReminderSpiceRequest;
import com.galrelin.healthstorylines.netcancer.Sync.ProgressBarSyncHelper;

import hirondelle.date4j.DateTime;

import java.util.Locale;
import java.util.TimeZone;

public class StorylinesSyncHelper {
    /**
     * Intent extra keys read by pullStorylines and cancelStorylines and written by syncStorylines;
     * a missing value reads as the -1 sentinel.
     */
    private static final String EXTRA_GET_RESPONSE_PAGE = "EXTRA_GET_RESPONSE_PAGE";
    private static final String EXTRA_DAYS_IN_PAGE = "EXTRA_DAYS_IN_PAGE";
    private static final String EXTRA_WEEK_FROM_END = "EXTRA_WEEK_FROM_END";

    public static final String ACTION_STORYLINE_SYNC = "hs.scc.com.hs.NotificationSyncService.ACTION_STORYLINE_SYNC";
    public static final String ACTION_STORYLINE_SYNC_CANCEL = "hs.scc.com.hs.NotificationSyncService.ACTION_STORYLINE_SYNC_CANCEL";
    /**
     * Used as an extra key on the completion intent, not as an action; when present with true, it
     * marks the page as failed.
     */
    public static final String ACTION_STORYLINE_SYNCED_FAILED = "hs.scc.com.hs.NotificationSyncService.ACTION_STORYLINE_SYNCED_PAGE_FAILED";
    public static final String ACTION_STORYLINE_SYNCED = "hs.scc.com.hs.NotificationSyncService.ACTION_STORYLINE_SYNCED_PAGE";
    /**
     * Per-page completion action. getBroadcastAction fills in the page number, so page 3 yields an
     * action ending in _PAGE_3, and listeners must build it the same way to match.
     */
    public static final String ACTION_STORYLINE_SYNCED_FORMAT = "hs.scc.com.hs.NotificationSyncService.ACTION_STORYLINE_SYNCED_PAGE_%d";
    public static final String ACTION_STORYLINES_ALL_SYNC = "hs.scc.com.hs.NotificationSyncService.ACTION_STORYLINES_ALL_SYNC";
    private static final String REQUEST_TYPE_JSON = "json";
    /**
     * Prefix for progress-bar keys; the page number is appended, giving one key per page.
     */
    public static final String PROGRESS_BAR_SYNC_KEY = "hs.scc.com.hs.NotificationSyncService.PROGRESS_BAR_SYNC_KEY";

    /**
     * A single worker thread runs pulls for different pages one after another; the page number
     * passed to execute is also the handle that removeRunnable uses.
     */
    private static final CustomScheduledThreadPoolExecutor CUSTOM_THREAD_POOL_EXECUTOR = new CustomScheduledThreadPoolExecutor(1);

    /**
     * Does nothing unless all three extras are present; a real value of -1 is treated as missing
     * too.
     */
    public static void pullStorylines(final Context context, Intent intent, final SpiceManager spiceManager) {
        final int page = intent.getIntExtra(EXTRA_GET_RESPONSE_PAGE, - 1);
        final int daysInPage = intent.getIntExtra(EXTRA_DAYS_IN_PAGE, - 1);
        final int weekFromEnd = intent.getIntExtra(EXTRA_WEEK_FROM_END, - 1);

        if (page == - 1 || daysInPage == - 1 || weekFromEnd == - 1) {
            //invalid page filter parameters
            return;
        }

        // The window ends at today minus weekFromEnd windows plus one day. For example,
        // weekFromEnd 2 and daysInPage 7 give end = today - 14 + 1 = today - 13 and start = today
        // - 20. With weekFromEnd 0 the end is tomorrow, so today falls inside the newest page.
        // Spillover lets the day arithmetic cross month and year boundaries.
        final DateTime endResponse = DateTime.today(TimeZone.getDefault()).minus(0, 0, 0 + weekFromEnd * daysInPage, 0, 0, 0, 0, DateTime.DayOverflow.Spillover).plus(0, 0, 1, 0, 0, 0, 0, DateTime.DayOverflow.Spillover);
        final DateTime startResponse = endResponse.minus(0, 0, daysInPage, 0, 0, 0, 0, DateTime.DayOverflow.Spillover);

        //inform progress bars
        ProgressBarSyncHelper.reportActive(context, PROGRESS_BAR_SYNC_KEY + page);

        Runnable mPullRunnable = new Runnable() {
            @Override
            public void run() {
                //wait for responses, quests and reminders
                final StorylinesCountDownLatch latch = new StorylinesCountDownLatch(3);

                {
                    GetResponsesRequest getResponseRequest = new GetResponsesRequest(startResponse, endResponse);
                    // With no retry policy each request gets a single attempt, and its listener's
                    // outcome is final for this pull.
                    getResponseRequest.setRetryPolicy(null);

                    GetResponsesRequestListener<StorylinesCountDownLatch> requestListener = new GetResponsesRequestListener<>(context, latch);

                    // The responses request goes through NotificationSyncService.SPICE_MANAGER,
                    // while quests and reminders use the spiceManager argument. Keyed by page, since
                    // RoboSpice hands a pending request's result to every request of the same key and
                    // result type, such as the cards sync's responses for another range.
                    NotificationSyncService.SPICE_MANAGER.execute(getResponseRequest, getBroadcastAction(page), -1L, requestListener);
                }

                {
                    QuestsRequest questsRequest = new QuestsRequest();
                    questsRequest.setRetryPolicy(null);

                    QuestsRequestListener<StorylinesCountDownLatch> requestListener = new QuestsRequestListener<>(context, latch);
                    spiceManager.execute(questsRequest, REQUEST_TYPE_JSON, -1L, requestListener);
                }

                {
                    ReminderSpiceRequest reminderRequest = new ReminderSpiceRequest();
                    reminderRequest.setRetryPolicy(null);

                    ReminderRequestListener<StorylinesCountDownLatch> requestListener = new ReminderRequestListener<>(context, latch);
                    spiceManager.execute(reminderRequest, REQUEST_TYPE_JSON, -1L, requestListener);
                }

                try {
                    latch.await();
                } catch (InterruptedException e) {
                    //nothing to do
                }

                // The same action string serves as the responses request's cache key above, built
                // from the same page.
                String broadCastAction = getBroadcastAction(page);
                Intent completedIntent = new Intent(broadCastAction);
                // The failure flag is added only when the latch reports a failure, so receivers
                // treat its absence as success. The broadcast goes out once the wait ends,
                // including when the wait is interrupted.
                if (latch.hasFailed()) {
                    completedIntent.putExtra(ACTION_STORYLINE_SYNCED_FAILED, true);
                }
                context.sendBroadcast(completedIntent);

                // Last step of the runnable, pairing with reportActive in pullStorylines.
                ProgressBarSyncHelper.reportInactive(context, PROGRESS_BAR_SYNC_KEY + page);
            }
        };

        // When execute returns false, the progress bar is reported inactive at once to balance the
        // earlier reportActive.
        if(!CUSTOM_THREAD_POOL_EXECUTOR.execute(mPullRunnable, page)){
            ProgressBarSyncHelper.reportInactive(context, PROGRESS_BAR_SYNC_KEY + page);
        }
    }

    /**
     * Removes the queued pull whose page is in the intent extra; an intent without that extra is
     * ignored.
     */
    public static void cancelStorylines(Intent intent) {
        int page = intent.getIntExtra(EXTRA_GET_RESPONSE_PAGE, - 1);

        if (page == - 1) {
            //invalid page filter parameters
            return;
        }

        CUSTOM_THREAD_POOL_EXECUTOR.removeRunnable(page);
    }

    public static String getBroadcastAction(int page) {
        return String.format(Locale.getDefault(), ACTION_STORYLINE_SYNCED_FORMAT, page);
    }

    /**
     * Fires the ACTION_STORYLINE_SYNC broadcast carrying the three extras that pullStorylines
     * later reads; the pull itself happens wherever that broadcast is handled.
     */
    public static void syncStorylines(Context context, int pageFromImmediateFuture, int daysInPage, int weekFromEnd) {
        Intent intent = new Intent();
        intent.setAction(ACTION_STORYLINE_SYNC);
        intent.putExtra(EXTRA_GET_RESPONSE_PAGE, pageFromImmediateFuture);
        intent.putExtra(EXTRA_DAYS_IN_PAGE, daysInPage);
        intent.putExtra(EXTRA_WEEK_FROM_END, weekFromEnd);
        //pull storylines in background
        context.sendBroadcast(intent);
    }

    /**
     * Same as cancelStorylines but takes the page directly, with no sentinel check.
     */
    public static void cancelSyncStorylines(int pageFromImmediateFuture) {
        CUSTOM_THREAD_POOL_EXECUTOR.removeRunnable(pageFromImmediateFuture);
    }

    /**
     * Sends ACTION_STORYLINES_ALL_SYNC with no extras, leaving the handler to decide which pages
     * to pull.
     */
    public static void syncAllStorylines(Context appContext) {
        Intent broadcastOrchestrate = new Intent();
        broadcastOrchestrate.setAction(ACTION_STORYLINES_ALL_SYNC);
        appContext.sendBroadcast(broadcastOrchestrate);
    }
}
