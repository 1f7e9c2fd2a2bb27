/*
 * Fires the daily healthy-moment alarm as AlarmManager would, waits for the RoboSpice requests it
 * sets off against the local server, and then checks several results: the stored moment, the
 * activities and services started, the notification and the next alarm. The dialog tests build
 * HealthyMomentDialogActivity from the intent the alarm started, tap through the mood, medication
 * and symptom steps, and read back the responses and entries stored in the provider. Some tests
 * rewrite the stored moment JSON before building the dialog, to check which quests it leaves out.
 * The static SPICE_MANAGER is restarted on each test's application in setUp and stopped in
 * tearDown.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Dialog.HealthyMoment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galrelin.healthstorylines.netcancer.MainActivity;
import com.galrelin.healthstorylines.netcancer.MainApplication;
import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.TestSupport;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.HSContentProviderContract;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Json.HealthyMomentJSON;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.NotificationAlarms.NotificationSchedulingService;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.NotificationAlarms.ReminderAlarmReceiver;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.NotificationSyncService;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.Robospice.QuestsRequest;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.Robospice.QuestsRequestListener;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowContentResolver;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * The healthy moment from its daily alarm: the server's moment stored and the dialog opened, the
 * dialog's steps turned into responses, and stored answers that show nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthyMomentTest {

    private final MainApplication mApp = (MainApplication) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The session JSON comes from the server's sessions/current, fetched with the login
        // cookies.
        mApp.setSession(TestSupport.serverRequest("GET", "sessions/current", null), false);
        // Started on this test's application (and its RoboSpice service), as the sync service does.
        if (NotificationSyncService.SPICE_MANAGER.isStarted()) {
            // SPICE_MANAGER is static and outlives a test, so it may still be started on an
            // earlier application; it is stopped before starting again.
            NotificationSyncService.SPICE_MANAGER.shouldStop();
        }
        NotificationSyncService.SPICE_MANAGER.start(mApp);
    }

    @After
    public void tearDown() {
        // Stopped here so the next test's setUp starts it afresh.
        NotificationSyncService.SPICE_MANAGER.shouldStop();
    }

    @Test
    public void alarmStoresTheServersMomentAndOpensTheDialogOnce() {
        // Receiving the alarm stores the server's answer and starts the activities collected here.
        List<Intent> started = fireHealthyMomentAlarm();

        HealthyMomentJSON moment = new Gson().fromJson(storedMoment(), HealthyMomentJSON.class);
        assertEquals(4, moment.getMax_objectives());
        // Each quest is listed as id, type and objective ids.
        assertEquals("[10 Moods [101], 20 Medication [201, 202], 30 Symptom [301]]", describe(moment));
        // The alarm also asks for the core structures and the responses to be synced.
        assertTrue(shadowOf(mApp).getBroadcastIntents().stream().anyMatch(i -> NotificationSyncService.ACTION_SYNC_CORE_STRUCTURES.equals(i.getAction())));
        assertTrue(shadowOf(mApp).getBroadcastIntents().stream().anyMatch(i -> NotificationSyncService.ACTION_SYNC_RESPONSES.equals(i.getAction())));

        // One dialog, through the queue.
        assertEquals(1, started.size());
        assertEquals(HealthyMomentDialogActivity.class.getName(), started.get(0).getComponent().getClassName());

        // The notification, from the service the receiver starts.
        Intent service = nextStartedService(NotificationSchedulingService.class);
        // Flags 0, start id 1.
        Robolectric.buildService(NotificationSchedulingService.class, service).create().startCommand(0, 1);
        NotificationManager notifications = mApp.getSystemService(NotificationManager.class);
        // The service posts the notification asynchronously, so the test waits for id 2000 to
        // appear.
        TestSupport.waitFor(() -> shadowOf(notifications).getNotification(2000) != null);
        Intent tap = shadowOf(shadowOf(notifications).getNotification(2000).contentIntent).getSavedIntent();
        assertEquals(HealthyMomentDialogActivity.class.getName(), tap.getComponent().getClassName());

        // Set again for the next day.
        ShadowAlarmManager.ScheduledAlarm next = shadowOf(mApp.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        // The next alarm is the daily one again, with request code 0, set within the next 24
        // hours.
        assertEquals(0, shadowOf(next.operation).getRequestCode());
        assertTrue(next.triggerAtTime > System.currentTimeMillis());
        assertTrue(next.triggerAtTime <= System.currentTimeMillis() + 24 * 60 * 60 * 1000L);
    }

    @Test
    public void dialogTurnsEachStepIntoAnEntryOfItsQuestsResponseAndDoneUploadsThem() {
        // The dialog needs the quests and objectives stored locally, and the upload needs an
        // account.
        Account account = addSyncAccountAndSyncQuests();
        ActivityController<HealthyMomentDialogActivity> controller = Robolectric.buildActivity(
                HealthyMomentDialogActivity.class, fireHealthyMomentAlarm().get(0)).setup();
        Activity activity = controller.get();
        // The greeting uses the user name from the server's data.
        assertEquals("Hi Alex, how are you today?", text(activity, R.id.healthy_moment_container_title));
        // Four steps: max_objectives is 4, and the moment has four objectives (101, 201, 202,
        // 301).
        assertEquals(4, ((ViewGroup) activity.findViewById(R.id.healthy_moment_progress_layout)).getChildCount());

        // The neutral mood button; it is stored later as MultipleChoiceEntry 1002.
        activity.findViewById(R.id.neutral_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Aspirin", text(activity, R.id.healthy_moment_medication_label));
        activity.findViewById(R.id.healthy_moment_medication_taken).performClick();
        // The next step appears after a transition, so the looper's clock is moved until its label
        // shows.
        waitForText(activity, R.id.healthy_moment_medication_label, "Vitamin D");
        // Back undoes Aspirin's answer; it is answered again.
        activity.onBackPressed();
        waitForText(activity, R.id.healthy_moment_medication_label, "Aspirin");
        // Skipped is stored as 2 and taken as 0, as the assertion below shows for 201 and 202.
        activity.findViewById(R.id.healthy_moment_medication_skipped).performClick();
        waitForText(activity, R.id.healthy_moment_medication_label, "Vitamin D");
        activity.findViewById(R.id.healthy_moment_medication_taken).performClick();
        waitForText(activity, R.id.healthy_moment_symptom_label, "Fatigue");
        // The slider takes input once its reset has played; then "Some" is tapped.
        SeekBar slider = activity.findViewById(R.id.healthy_moment_symptom_value);
        TextView bubble = activity.findViewById(R.id.healthy_moment_symptom_value_label);
        TestSupport.waitFor(() -> {
            slider.setProgress(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return bubble.getText().length() > 0;
        });
        // The symptom is stored as 5, taken from this tap and not from the slider's 3.
        activity.findViewById(R.id.healthy_moment_symptom_some).performClick();
        // Answering the last step finishes the activity.
        TestSupport.waitFor(activity::isFinishing);
        controller.pause().stop().destroy();

        // Ordered by _id, so each answer appears once, in the order given, with Aspirin's first
        // answer replaced by the one given after going back.
        assertEquals(Arrays.asList("10/101 MultipleChoiceEntry 1002", "20/201 MedicationEntry 2",
                "20/202 MedicationEntry 0", "30/301 SymptomEntry 5"), storedEntries());
        // The answers are uploaded through a single sync request.
        assertEquals(1, ShadowContentResolver.getStatus(account, HSContentProviderContract.PROVIDER_AUTHORITY).syncRequests);
        // Done leaves HISTORY as the selected tab.
        assertEquals("HISTORY", PreferenceManager.getDefaultSharedPreferences(mApp)
                .getString(mApp.getString(R.string.healthy_moment_shared_pref_tab), null));
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Done opens MainActivity on the storylines.
        assertEquals(mApp.getString(R.string.action_show_storylines), main.getAction());
    }

    @Test
    public void leavingEarlyStoresWhatWasAnswered() {
        Account account = addSyncAccountAndSyncQuests();
        ActivityController<HealthyMomentDialogActivity> controller = Robolectric.buildActivity(
                HealthyMomentDialogActivity.class, fireHealthyMomentAlarm().get(0)).setup();
        controller.get().findViewById(R.id.neutral_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Stopped without finishing: the mood, already answered, is stored and uploaded all the
        // same.
        controller.pause().stop();

        assertEquals(Arrays.asList("10/101 MultipleChoiceEntry 1002"), storedEntries());
        assertEquals(1, ShadowContentResolver.getStatus(account, HSContentProviderContract.PROVIDER_AUTHORITY).syncRequests);
    }

    @Test
    public void comingBackAfterLeavingStoresEachAnswerOnceWithTheSlidersValue() throws InterruptedException {
        addSyncAccountAndSyncQuests();
        ActivityController<HealthyMomentDialogActivity> controller = Robolectric.buildActivity(
                HealthyMomentDialogActivity.class, fireHealthyMomentAlarm().get(0)).setup();
        Activity activity = controller.get();
        activity.findViewById(R.id.neutral_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.healthy_moment_medication_taken).performClick();
        // Taken on both medications this time, so both are stored as 0.
        waitForText(activity, R.id.healthy_moment_medication_label, "Vitamin D");
        activity.findViewById(R.id.healthy_moment_medication_taken).performClick();
        waitForText(activity, R.id.healthy_moment_symptom_label, "Fatigue");
        // Tapped before the slider takes input: there is no value yet, and nothing is sent once
        // the tap's delay has run out.
        activity.findViewById(R.id.healthy_moment_symptom_bad).performClick();
        // Real time passes beyond the tap's delay, and the early Bad tap must not have stored
        // anything.
        Thread.sleep(600);
        // The bubble shows a tenth of the progress: 30 shows "3".
        slide(activity, 30, "3");
        // Left at the symptom and come back to it.
        controller.pause().stop().restart().resume();
        // After coming back the slider takes input again: 80 shows "8".
        slide(activity, 80, "8");
        activity.findViewById(R.id.healthy_moment_symptom_some).performClick();
        TestSupport.waitFor(activity::isFinishing);
        controller.pause().stop().destroy();

        // One entry per objective: stopping and coming back did not store any answer twice, and
        // the early Bad tap is absent.
        assertEquals(Arrays.asList("10/101 MultipleChoiceEntry 1002", "20/201 MedicationEntry 0",
                "20/202 MedicationEntry 0", "30/301 SymptomEntry 5"), storedEntries());
    }

    @Test
    public void medicationOrSymptomQuestWithoutObjectivesIsLeftOut() {
        addSyncAccountAndSyncQuests();
        Intent dialog = fireHealthyMomentAlarm().get(0);
        HealthyMomentJSON moment = new Gson().fromJson(storedMoment(), HealthyMomentJSON.class);
        // Positions 1 and 2 are the Medication (20) and Symptom (30) quests, in the order given in
        // the first test.
        moment.getHealthy_moments_quests().get(1).getObjective_ids().clear();
        moment.getHealthy_moments_quests().get(2).getObjective_ids().clear();
        // Written back before the dialog is built, so the dialog reads the edited moment.
        storeMoment(new Gson().toJson(moment));

        Activity activity = Robolectric.buildActivity(HealthyMomentDialogActivity.class, dialog).setup().get();
        // The mood alone.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.healthy_moment_progress_layout)).getChildCount());
    }

    @Test
    public void dialogKeepsToTheAnswersMaxObjectives() {
        addSyncAccountAndSyncQuests();
        Intent dialog = fireHealthyMomentAlarm().get(0);
        HealthyMomentJSON moment = new Gson().fromJson(storedMoment(), HealthyMomentJSON.class);
        // One below the four objectives, so the last quest does not fit.
        moment.setMax_objectives(3);
        storeMoment(new Gson().toJson(moment));

        Activity activity = Robolectric.buildActivity(HealthyMomentDialogActivity.class, dialog).setup().get();
        // The mood and the two medications; the symptom quest is left out.
        assertEquals(3, ((ViewGroup) activity.findViewById(R.id.healthy_moment_progress_layout)).getChildCount());
    }

    @Test
    public void answerWithoutQuestsMissingOrInvalidShowsNothing() throws Exception {
        // The server has no core quests: its answer is stored, and nothing is shown.
        for (String quest : new String[] {"10", "20", "30"}) {
            TestSupport.serverRequest("DELETE", "quests/" + quest, null);
        }
        // Nothing is started, yet the server's answer with no quests is still stored.
        assertEquals(0, fireHealthyMomentAlarm().size());
        assertEquals(0, new Gson().fromJson(storedMoment(), HealthyMomentJSON.class).getHealthy_moments_quests().size());

        // Offline the request fails, and the answer stored before decides.
        for (NetworkInfo network : mApp.getSystemService(ConnectivityManager.class).getAllNetworkInfo()) {
            // Every network reported as disconnected, so the moment request fails.
            shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        // Two cases: no stored answer at all, and a stored answer with only the mood and
        // max_objectives 0; neither starts the dialog.
        for (String stored : new String[] {null, "{\"id\":5,\"max_objectives\":0,\"healthy_moments_quests\":"
                + "[{\"quest_id\":10,\"type\":\"Moods\",\"objective_ids\":[101]}]}"}) {
            storeMoment(stored);
            assertEquals(0, fireHealthyMomentAlarm().size());
        }
        // No start of the scheduling service was recorded in this test, since none of these
        // intents were taken off the queue before.
        assertNull(nextStartedService(NotificationSchedulingService.class));
    }

    /**
     * Sets the healthy-moment alarm and fires it as AlarmManager would, then waits until the
     * server's answer is handled; returns the activities started.
     */
    private List<Intent> fireHealthyMomentAlarm() {
        // Sets the daily alarm, which then becomes the next scheduled alarm.
        new ReminderAlarmReceiver().setupHealthyMomentAlarm(mApp);
        AlarmManager alarmManager = mApp.getSystemService(AlarmManager.class);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();
        // Removing it from the AlarmManager leaves the alarm the receiver sets for the next day as
        // the only one, which is what the first test reads.
        alarmManager.cancel(alarm.operation);
        try {
            // AlarmManager.cancel does not cancel the PendingIntent itself, so it can still
            // deliver the broadcast.
            alarm.operation.send();
        } catch (PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
        // Runs the receiver and anything it posts to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        // The RoboSpice requests run on other threads; the test waits until none is queued or
        // pending.
        TestSupport.waitFor(() -> NotificationSyncService.SPICE_MANAGER.getRequestToLaunchCount()
                + NotificationSyncService.SPICE_MANAGER.getPendingRequestCount() == 0);
        // The request listeners report on the main looper, so it runs once more before the started
        // activities are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> started = new ArrayList<>();
        // Drains the recorded starts, so a later call sees only new ones.
        for (Intent intent = shadowOf(mApp).getNextStartedActivity(); intent != null;
                intent = shadowOf(mApp).getNextStartedActivity()) {
            started.add(intent);
        }
        return started;
    }

    /**
     * An account for the upload request, and the quests pulled from the server into the provider.
     */
    private Account addSyncAccountAndSyncQuests() {
        Account account = new Account("tester", HSContentProviderContract.ACCOUNT_TYPE);
        AccountManager.get(mApp).addAccountExplicitly(account, null, null);
        // The quests are pulled through the same RoboSpice manager and listener that the sync
        // uses.
        NotificationSyncService.SPICE_MANAGER.execute(new QuestsRequest(), "json", -1L,
                new QuestsRequestListener<CountDownLatch>(mApp));
        // Done once the listener has written objectives into the provider.
        TestSupport.waitFor(() -> {
            try (Cursor cursor = mApp.getContentResolver().query(HSContentProviderContract.URI_OBJECTIVES, null, null, null, null)) {
                return cursor.getCount() > 0;
            }
        });
        return account;
    }

    /**
     * The stored entries as "quest/objective type value", each response checked to carry the
     * stored healthy moment's id.
     */
    private List<String> storedEntries() {
        long momentId = new Gson().fromJson(storedMoment(), HealthyMomentJSON.class).getId();
        Map<Long, Long> questOfResponse = new HashMap<>();
        try (Cursor cursor = mApp.getContentResolver().query(HSContentProviderContract.URI_RESPONSES,
                new String[] {"_id", "quest_remote_id", "healthy_moment_id"}, null, null, null)) {
            while (cursor.moveToNext()) {
                // Every stored response must point at the stored moment's id.
                assertEquals(momentId, cursor.getLong(2));
                questOfResponse.put(cursor.getLong(0), cursor.getLong(1));
            }
        }
        List<String> entries = new ArrayList<>();
        try (Cursor cursor = mApp.getContentResolver().query(HSContentProviderContract.URI_ENTRIES,
                new String[] {"response_id", "objective_remote_id", "type", "value"}, null, null, "_id")) {
            while (cursor.moveToNext()) {
                // The value is read as a long, so a stored 5.0 prints as 5.
                entries.add(questOfResponse.get(cursor.getLong(0)) + "/" + cursor.getLong(1) + " "
                        + cursor.getString(2) + " " + cursor.getLong(3));
            }
        }
        return entries;
    }

    private String storedMoment() {
        // Null when no moment has been stored.
        return mApp.getSharedPreferences(mApp.getString(R.string.healthy_moment_shared_pref), Context.MODE_PRIVATE)
                .getString(mApp.getString(R.string.healthy_moment_shared_pref_json), null);
    }

    private void storeMoment(String json) {
        // A null json removes the key, as putString with null does in SharedPreferences.
        mApp.getSharedPreferences(mApp.getString(R.string.healthy_moment_shared_pref), Context.MODE_PRIVATE).edit()
                .putString(mApp.getString(R.string.healthy_moment_shared_pref_json), json).commit();
    }

    private Intent nextStartedService(Class<?> service) {
        // Intents for other services are taken off the queue and dropped while searching.
        for (Intent intent = shadowOf(mApp).getNextStartedService(); intent != null;
                intent = shadowOf(mApp).getNextStartedService()) {
            if (intent.getComponent().getClassName().equals(service.getName())) {
                return intent;
            }
        }
        return null;
    }

    private static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        // Null when the step holding this view is not shown.
        return view == null ? null : view.getText().toString();
    }

    /**
     * Runs the main looper, its clock moving so that transitions end, until the view shows text.
     */
    private static void waitForText(Activity activity, int id, String text) {
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return text.equals(text(activity, id));
        });
    }

    /**
     * Moves the symptom slider, the main looper's clock moving so that a reset ends, until the
     * bubble shows the value.
     */
    private static void slide(Activity activity, int progress, String shown) {
        SeekBar slider = activity.findViewById(R.id.healthy_moment_symptom_value);
        TextView bubble = activity.findViewById(R.id.healthy_moment_symptom_value_label);
        TestSupport.waitFor(() -> {
            slider.setProgress(progress);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shown.contentEquals(bubble.getText());
        });
    }

    private static String describe(HealthyMomentJSON moment) {
        List<String> quests = new ArrayList<>();
        // The objective ids are copied into an ArrayList so that toString prints them as [a, b].
        moment.getHealthy_moments_quests().forEach(q -> quests.add(q.getQuest_id() + " " + q.getType() + " " + new ArrayList<>(q.getObjective_ids())));
        return quests.toString();
    }
}
