/*
 * Keeps the app's local data in step with the server from a long-running Android service. A
 * background thread pulls the current session, then reminders, conversations, quests and
 * responses, and then waits up to eight hours or until it is woken early. Broadcasts handled by
 * mSyncRequestReceiver start single pulls, wake that thread, pause or resume retries, or clear
 * local state on logout. Every request goes through one static SpiceManager, which onCreate starts
 * and onDestroy stops, and listener objects that are given this service handle the results. The
 * worker and its wakers share mLock and mPollCondition, and the receiver and lifecycle methods
 * write mStop and mPauseRerty.
 */
package com.galrelin.healthstorylines.netcancer.Sync.Notification;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.octo.android.robospice.Jackson2GoogleHttpClientSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.galrelin.healthstorylines.netcancer.MainApplication;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.HSContentProviderContract;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Json.HSSession;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.NotificationAlarms.CardsSyncHelper;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.NotificationAlarms.ReminderAlarmReceiver;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.NotificationAlarms.ReminderLocalStorage;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.NotificationAlarms.StorylinesSyncHelper;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.Robospice.ConversationsRequest;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.Robospice.ConversationsRequestListener;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.Robospice.CurrentSessionRequest;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.Robospice.CurrentSessionRequestListener;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.Robospice.GetResponsesRequest;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.Robospice.GetResponsesRequestListener;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.Robospice.NewPollsRequest;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.Robospice.NewPollsRequestListener;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.Robospice.QuestsRequest;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.Robospice.QuestsRequestListener;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.Robospice.ReminderRequestListener;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.Robospice.ReminderSpiceRequest;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.CardsHelper;
import com.galrelin.healthstorylines.netcancer.Ui.CalendarEntryFragment;

import hirondelle.date4j.DateTime;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class NotificationSyncService extends Service {

    public static final String SESSION_SET = "SESSION_SET";

    /**
     * Passed as the second argument of every SPICE_MANAGER.execute call in this class, always with
     * -1 as the third.
     */
    public static final String REQUEST_TYPE_JSON = "json";
    public static final String ACTION_SYNC_REMINDERS = "hs.scc.com.hs.NotificationSyncService.ACTION_SYNC_REMINDERS";
    public static final String ACTION_SYNC_CONVERSATIONS = "hs.scc.com.hs.NotificationSyncService.ACTION_SYNC_CONVERSATIONS";
    public static final String ACTION_SYNC_SESSION = "hs.scc.com.hs.NotificationSyncService.ACTION_SYNC_SESSION";
    public static final String ACTION_SYNC_CORE_STRUCTURES = "hs.scc.com.hs.NotificationSyncService.ACTION_SYNC_CORE_STRUCTURES";
    public static final String ACTION_SYNC_RESPONSES = "hs.scc.com.hs.NotificationSyncService.ACTION_SYNC_RESPONSES";
    public static final String ACTION_RESPONSE_SYNCED = "hs.scc.com.hs.NotificationSyncService.ACTION_RESPONSE_SYNCED";
    public static final String ACTION_SESSION_SYNCED = "hs.scc.com.hs.NotificationSyncService.ACTION_SESSION_SYNCED";

    public static final String ACTION_CONNECTIVITY_OFFLINE = "hs.scc.com.hs.NotificationSyncService.ACTION_CONNECTIVITY_OFFLINE";
    public static final String ACTION_LOGGED_OUT = "hs.scc.com.hs.NotificationSyncService.ACTION_LOGGED_OUT";
    public static final String EXTRA_RETRY = "hs.scc.com.hs.NotificationSyncService.RETRY";
    public static final String EXTRA_RETRY_AT_START = "hs.scc.com.hs.NotificationSyncService.RETRY_AT_START";
    public static final String ACTION_PAUSE_RETRY = "hs.scc.com.hs.NotificationSyncService.ACTION_PAUSE_RETRY";
    public static final String ACTION_RESUME_RETRY = "hs.scc.com.hs.NotificationSyncService.ACTION_RESUME_RETRY";
    public static final String ACTION_CONVERSATIONS_SYNCED = "hs.scc.com.hs.NotificationSyncService.ACTION_CONVERSATIONS_SYNCED";
    public static final String ACTION_REMINDERS_SYNCED = "hs.scc.com.hs.NotificationSyncService.ACTION_REMINDERS_SYNCED";
    public static final String ACTION_MESSAGES_RECEIVED = "hs.scc.com.hs.NotificationSyncService.ACTION_MESSAGES_RECEIVED";
    public static final String ACTION_MESSAGE_RECEIVED = "hs.scc.com.hs.NotificationSyncService.ACTION_MESSAGE_RECEIVED";
    public static final String EXTRA_RECEIVED_MESSAGES = "hs.scc.com.hs.NotificationSyncService.EXTRA_RECEIVED_MESSAGES";
    public static final String EXTRA_RECEIVED_MESSAGE = "hs.scc.com.hs.NotificationSyncService.EXTRA_RECEIVED_MESSAGE";
    public static final String ACTION_MESSAGE_READ = "hs.scc.com.hs.NotificationSyncService.ACTION_MESSAGE_READ";
    public static final String EXTRA_READ_MESSAGE_ID = "hs.scc.com.hs.NotificationSyncService.EXTRA_READ_MESSAGE_ID";

    /**
     * Static and shared by every request here; it must be started, which onCreate does, before
     * execute is called on it.
     */
    public static final SpiceManager SPICE_MANAGER = new SpiceManager(
            Jackson2GoogleHttpClientSpiceService.class);

    public final static ReminderAlarmReceiver ALARM_RECEIVER = new ReminderAlarmReceiver();
    /**
     * Bound to the main looper; used only to wake the worker some time after a logout.
     */
    private static final Handler mLogOutPollHandler = new Handler(Looper.getMainLooper());
    /**
     * Rewritten as a side effect of every isNetworkAvailable call; stays true until the first
     * check runs.
     */
    public static boolean networkAvailable = true; // default is true
    /**
     * 30 * 1000 = 30000 ms, the wait after a logout before the worker is woken.
     */
    public static final int RETRY_DELAY = 30*1000; // 30 seconds
    /**
     * 8 * 60 * 60 * 1000 = 28,800,000 ms, which fits in an int; it is the worker's longest wait
     * between cycles.
     */
    public static final int SYNC_PERIOD = 8*60*60*1000; // 8 hours
    /**
     * Stays true until the receiver has handled one CONNECTIVITY_ACTION, so that first event never
     * wakes the worker; being static, it stays false for later service instances in the same
     * process.
     */
    public static boolean firstTimeHack = true;

    // This can be used to temporarily silence sync retries.
    private boolean mPauseRerty = true;
    /**
     * The worker awaits mPollCondition while holding mLock; kickStartPolling takes the same lock
     * to signal it.
     */
    final Lock mLock = new ReentrantLock();
    final Condition mPollCondition = mLock .newCondition();

    /**
     * A Thread can be started only once, so onCreate starts this instance a single time per
     * service object.
     */
    private PeriodicWorker mWorker = new PeriodicWorker();
    /**
     * Checked at the top of each worker cycle; set by onDestroy and by the worker itself when
     * interrupted.
     */
    private boolean mStop=false;
    /**
     * Created in onCreate on the thread that runs onCreate; refreshPolls needs it to be set.
     */
    private Handler mHandler;

    class PeriodicWorker extends Thread {
        public PeriodicWorker() {
            super();
        }

        /**
         * Wakes a worker that is waiting in await. If the worker is partway through a cycle, no
         * one is waiting and the signal is lost, so that cycle finishes and then waits the full
         * SYNC_PERIOD.
         */
        public void kickStartPolling() {
            try {
                mLock.lock();
                mPollCondition.signal();
            } finally {
                mLock.unlock();
            }
        }

        @Override
        public void run() {
            // Runs once, before the first cycle, so stored reminders are in place before any
            // network pull.
            ALARM_RECEIVER.loadLocalReminders(NotificationSyncService.this);

            while(!mStop) {
                // make sure that we have the latest session stored
                pullCurrentSession();

                // The session pull above is queued asynchronously, so this check sees the session
                // as it stood before that request returns; the first cycle after a fresh login may
                // skip the other pulls.
                if(isNetworkAvailable(NotificationSyncService.this) && hasValidSession()) {
                    pullReminders();

                    pullConversations();
                    pullQuestsObjectivesAnswers();
                    pullResponseEntryAnswers();

                }

                // sleep it off
                try {
                    mLock.lock();
                    // Returns on a signal, on the 8-hour timeout or on a spurious wakeup, and any
                    // of these starts a new cycle. The interrupt sent by onDestroy lands in the
                    // catch below and ends the loop.
                    mPollCondition.await(SYNC_PERIOD, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    mStop = true;
                    break;
                } finally {
                    mLock.unlock();
                }
            }
        }
    }

    /**
     * Waits 5000 ms on mHandler and then asks for new polls, which in turn checks network and
     * session again.
     */
    private void refreshPolls(){
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadNewPollStatus();
            }
        },5000);
    }

    /**
     * Handles the actions listed in makeIntentFilter; registered in onCreate and unregistered in
     * onDestroy.
     */
    private final BroadcastReceiver mSyncRequestReceiver = new BroadcastReceiver(){

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Bundle extras = intent.getExtras();
            // A missing extras bundle counts as not a retry.
            boolean isRetry = extras != null && extras.getBoolean(EXTRA_RETRY, false);
            boolean retry = true;
            // retry is true unless it's a retry and we should pause retry
            if(isRetry && mPauseRerty) {
                retry = false;
            }

            // Worked case: EXTRA_RETRY true while mPauseRerty is true gives retry false, so no
            // pull runs. The SESSION_SYNCED, LOGGED_OUT, pause, resume and connectivity branches
            // never look at retry.
            boolean hasSession = hasValidSession();
            // we can sync if there is no main issue with retry skipping and if we have a session
            boolean canSyncWithSession = retry && hasSession;

            // These three actions are written as literals both here and in makeIntentFilter; a
            // change to one must be made to the other.
            if (action.equals("hs.scc.com.hs.NotificationSyncService.ACTION_CARDS_SYNC")) {
                if(canSyncWithSession)
                    pullCards();
            } else if (action.equals("hs.scc.com.hs.NotificationSyncService.ACTION_STORYLINE_SYNC")) {
                if(canSyncWithSession)
                    pullStorylines(intent);
            } else if (action.equals("hs.scc.com.hs.NotificationSyncService.ACTION_STORYLINE_SYNC_CANCEL")) {
                if(canSyncWithSession)
                    cancelStorylines(intent);
            } else if (action.equals(ACTION_SYNC_REMINDERS)) {
                if(canSyncWithSession)
                    pullReminders();
            } else if (action.equals(ACTION_SYNC_CONVERSATIONS)) {
                if(canSyncWithSession)
                    pullConversations();
            } else if (action.equals(ACTION_SYNC_SESSION)) {
                // Only retry is checked, with no session check, because this pull is how a session
                // is obtained.
                if(retry)
                    pullCurrentSession();
            } else if (action.equals(ACTION_SYNC_CORE_STRUCTURES)) {
                if (canSyncWithSession)
                    pullQuestsObjectivesAnswers();
            } else if (action.equals(ACTION_SYNC_RESPONSES)) {
                if(canSyncWithSession)
                    pullResponseEntryAnswers();
            } else if (action.equals(ACTION_SESSION_SYNCED)) {
                // Same test as hasValidSession; it sets up the healthy-moment alarm and schedules
                // a poll refresh only for a session that has a user.
                HSSession session = ((MainApplication) getApplication()).getCurrentSession();
                if (session != null && session.getUser() != null) {
                    ALARM_RECEIVER.setupHealthyMomentAlarm(context);
                    refreshPolls();
                }
            } else if(action.equals(ACTION_LOGGED_OUT)) {
                // Logout order: cancel alarms, clear stored reminders and card prefs, schedule a
                // worker wake, wipe the provider, drop the session, then clear webview cookies.
                ALARM_RECEIVER.cancelAlarms(context);

                ReminderLocalStorage.clear(context);
                CardsHelper.clearCardPrefs(context);

                // start polling after a delay
                mLogOutPollHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main looper 30000 ms after logout; the woken worker pulls
                        // the current session, and hasValidSession now blocks every other pull
                        // until a new session appears.
                        mWorker.kickStartPolling();
                    }
                }, RETRY_DELAY);

                // The provider at BASE_URI must handle the method name
                // "HSContentProvider.clearAll" for the wipe to happen.
                getContentResolver().call(HSContentProviderContract.BASE_URI, "HSContentProvider.clearAll", null, null);

                // From here on hasValidSession returns false, so session-gated actions do nothing.
                MainApplication.getInstance().setSession(null);

                // also clear the cookies from the webview
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.removeAllCookie();

                // persist the cookie removal
                if (Build.VERSION.SDK_INT >= 21) {
                    // flush exists only from API 21 and writes the cookie removal to storage.
                    cookieManager.flush();
                }

            } else if(action.equals(ACTION_PAUSE_RETRY) ) {
                // Later broadcasts carrying EXTRA_RETRY are ignored until ACTION_RESUME_RETRY
                // arrives.
                mPauseRerty = true;
            } else if(action.equals(ACTION_RESUME_RETRY)){
                mPauseRerty = false;
                // Resuming also wakes the worker so that a full cycle runs at once.
                mWorker.kickStartPolling();
            } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // this is where we manage what requests end up going thru or not
                if(isNetworkAvailable(context)) {
                    // start syncing if this is not a false connectivity event (which happens on subscribe)
                    if (!firstTimeHack)
                        mWorker.kickStartPolling();

                    // Unlike the worker wake, the upload request also runs on the first
                    // connectivity event.
                    triggerResponseUpload(context);
                } else {
                    // notify about offline status if we don't have network
                    Intent statusIntent = new Intent();
                    statusIntent.setAction(ACTION_CONNECTIVITY_OFFLINE);
                    // Tells listeners in the app that the device has gone offline.
                    context.sendBroadcast(statusIntent);
                }

                // Cleared after either branch, so only the very first event is skipped, even when
                // that event reported being offline.
                firstTimeHack = false;

            }
        }
    };

    /**
     * A null active network, meaning none, counts as offline. Each call queries the system again
     * and stores the result in networkAvailable.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        networkAvailable = activeNetwork != null && activeNetwork.isConnected();

        return NotificationSyncService.networkAvailable;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Must exist before the receiver is registered, since the SESSION_SYNCED branch posts to
        // it through refreshPolls.
        mHandler = new Handler();
        //check for NetWork Connectivity của app(chỉ lần đầu khi vừa tạo srv)
        isNetworkAvailable(this);

        CookieSyncManager.createInstance(this);

        // Started before the worker begins, because the worker's first cycle sends requests at
        // once.
        SPICE_MANAGER.start(this);

        // register broadcaast receivers
        IntentFilter filter = makeIntentFilter();
        // Not exported, so other apps cannot send these actions, while system broadcasts such as
        // CONNECTIVITY_ACTION still arrive.
        ContextCompat.registerReceiver(this, mSyncRequestReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // start the worker
        // will poll every 8 hours, everytime the network comes back, will trigger a sync cycle
        mWorker.start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is null when the system restarts the service, and it is then handled as if it
        // had no extras.
        Bundle extras = intent == null ? null : intent.getExtras();
        // Reset on every start: retries are paused unless the starting intent sets
        // EXTRA_RETRY_AT_START to true; a null intent or missing extra gives true.
        mPauseRerty = extras == null || !extras.getBoolean(EXTRA_RETRY_AT_START, false);

        // From API 26 the service posts a minimum-priority notification on a silent channel and
        // runs in the foreground with notification id 101.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "my_service";
            NotificationChannel chan = new NotificationChannel(CHANNEL_ID,
                    "My Background Service", NotificationManager.IMPORTANCE_NONE);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(chan);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
            Notification notification = notificationBuilder.setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .setPriority(NotificationCompat.PRIORITY_MIN)
                    .build();
            startForeground(101, notification);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused; callers start the service and then talk to it only through
        // broadcasts.
        throw new UnsupportedOperationException("Not supported yet");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mStop is set before the interrupt, so a worker that is between cycles also sees it and
        // leaves the loop.
        mStop = true;
        mWorker.interrupt();
        SPICE_MANAGER.shouldStop();

        stopForeground(true);
        // Matches the registration made in onCreate.
        unregisterReceiver(mSyncRequestReceiver);
    }

    /**
     * A session counts as valid only when it exists and has a user.
     */
    private boolean hasValidSession() {
        MainApplication app = MainApplication.getInstance();
        HSSession session = app.getCurrentSession();
        return session != null && session.getUser() != null;
    }

    /**
     * An action left out of this filter never reaches onReceive, whatever branch the receiver has
     * for it.
     */
    private static IntentFilter makeIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SESSION_SET);
        intentFilter.addAction(ACTION_SYNC_REMINDERS);
        intentFilter.addAction(ACTION_SYNC_CONVERSATIONS);
        intentFilter.addAction(ACTION_SYNC_SESSION);
        intentFilter.addAction(ACTION_SYNC_CORE_STRUCTURES);
        intentFilter.addAction(ACTION_SYNC_RESPONSES);
        intentFilter.addAction(ACTION_SESSION_SYNCED);
        intentFilter.addAction(ACTION_LOGGED_OUT);
        intentFilter.addAction(ACTION_PAUSE_RETRY);
        intentFilter.addAction(ACTION_RESUME_RETRY);
        intentFilter.addAction("hs.scc.com.hs.NotificationSyncService.ACTION_STORYLINE_SYNC");
        intentFilter.addAction("hs.scc.com.hs.NotificationSyncService.ACTION_STORYLINE_SYNC_CANCEL");
        intentFilter.addAction("hs.scc.com.hs.NotificationSyncService.ACTION_CARDS_SYNC");
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        return intentFilter;
    }

    // triggers a manual, expedited sync for the first account of this app
    public static void triggerResponseUpload(Context context) {
        AccountManager mAccountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        // With no account of this type the method does nothing.
        Account[] accounts = mAccountManager.getAccountsByType("healthstorylines.com");

        if(accounts.length > 0) {
            Bundle extras = new Bundle();
            extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
            extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
            // Manual and expedited flags ask the sync framework to run at once for the first
            // account only.
            ContentResolver.requestSync(accounts[0], "com.galrelin.healthstorylines.netcancer.provider", extras);
        }
    }

    private void loadNewPollStatus() {

        // Uses hasSession instead of hasValidSession, and any RuntimeException thrown while
        // sending the request is ignored.
        if(isNetworkAvailable(this) && MainApplication.getInstance().hasSession()) {
            try {
                NewPollsRequest pollsRequest = new NewPollsRequest();
                NewPollsRequestListener listener = new NewPollsRequestListener(this);
                SPICE_MANAGER.execute(pollsRequest, REQUEST_TYPE_JSON, -1, listener);
            } catch (RuntimeException runE) {
                // runtime failures from the request are ignored
            }
        }
    }

    /**
     * Checks only the network; the worker and the receiver check the session before calling it.
     */
    public void pullQuestsObjectivesAnswers() {
        if(isNetworkAvailable(this)) {
            QuestsRequest quest = new QuestsRequest();
            QuestsRequestListener listener = new QuestsRequestListener(this);
            SPICE_MANAGER.execute(quest, REQUEST_TYPE_JSON, -1, listener);
        }
    }

    public void pullResponseEntryAnswers() {

        if(isNetworkAvailable(this)) {
            Context applicationContext = getApplicationContext();

            // first get end date and begin date
            int numberOfColumns = CalendarEntryFragment.calculateNumberOfColumns(applicationContext);

            DateTime end = DateTime.now(TimeZone.getDefault()).getEndOfDay();
            // Worked case: with 7 columns and today as day 10, end is the end of day 10 and begin
            // is the end of day 3, with the time of day kept.
            DateTime begin = end.minus(0, 0, numberOfColumns, 0, 0, 0, 0, DateTime.DayOverflow.Spillover);

            GetResponsesRequest responses = new GetResponsesRequest(begin, end);
            // The listener is given this service and null as its second argument.
            GetResponsesRequestListener listener = new GetResponsesRequestListener(this, null);
            SPICE_MANAGER.execute(responses, REQUEST_TYPE_JSON, -1, listener);
        }
    }

    private void pullCards() {
        if ( isNetworkAvailable(this) ) {
            // Passes the base context along with the shared manager; the helper builds and sends
            // the card requests.
            CardsSyncHelper.pullCards(getBaseContext(), SPICE_MANAGER);
        }
    }

    public void pullStorylines( Intent intent ) {
        if ( isNetworkAvailable(this) ) {
            StorylinesSyncHelper.pullStorylines(getBaseContext(), intent, SPICE_MANAGER);
        }
    }

    /**
     * Unlike pullStorylines, this runs without a network check.
     */
    public void cancelStorylines( Intent intent ) {
        StorylinesSyncHelper.cancelStorylines(intent);
    }

    public void pullReminders() {
        // Skipped offline, with no retry scheduled here; the next connectivity event or cycle
        // pulls again.
        if(isNetworkAvailable(this)) {
            ReminderSpiceRequest remind = new ReminderSpiceRequest();
            ReminderRequestListener listener = new ReminderRequestListener(this);
            SPICE_MANAGER.execute(remind, REQUEST_TYPE_JSON, -1, listener);
        }
    }

    public void pullConversations() {

        if(isNetworkAvailable(this)) {
            ConversationsRequest conv = new ConversationsRequest();
            ConversationsRequestListener listener = new ConversationsRequestListener(this);
            SPICE_MANAGER.execute(conv, REQUEST_TYPE_JSON, -1, listener);
        }
    }

    /**
     * Runs with no network or session check, on each worker cycle and on ACTION_SYNC_SESSION.
     */
    public void pullCurrentSession() {
        CurrentSessionRequest session = new CurrentSessionRequest();
        CurrentSessionRequestListener listener = new CurrentSessionRequestListener(this);
        SPICE_MANAGER.execute(session, REQUEST_TYPE_JSON, -1, listener);
    }

}
