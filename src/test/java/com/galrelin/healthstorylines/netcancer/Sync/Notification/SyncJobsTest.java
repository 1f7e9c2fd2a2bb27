/*
 * Runs NotificationSyncService against a local HS API under Robolectric and checks what its pulls
 * leave in the content provider, shared preferences, files and alarms. Each test starts the
 * service from the intent the application queued, then waits until the service's new
 * PeriodicWorker threads sleep between cycles. Further pulls are triggered by broadcast, and the
 * upload runs by binding SyncService and calling its sync adapter binder directly. Server state is
 * read back over HTTP through TestSupport.serverRequest, and local rows through content resolver
 * queries.
 */
package com.galrelin.healthstorylines.netcancer.Sync.Notification;

import static com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.HSContentProviderContract.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.AlarmManager;
import android.content.Context;
import android.content.ISyncAdapter;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.webkit.CookieManager;

import com.galrelin.healthstorylines.netcancer.EntrySyncHelper;
import com.galrelin.healthstorylines.netcancer.MainApplication;
import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.ResponseSyncHelper;
import com.galrelin.healthstorylines.netcancer.SplashActivity;
import com.galrelin.healthstorylines.netcancer.TestSupport;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Entry;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.EntryAnswer;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.HSContentProviderTablesTool;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Reminders;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Response;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.TableEntry;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Json.ResponseJSON;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Native.MultipleChoiceEntry;
import com.galrelin.healthstorylines.netcancer.Sync.SyncAdapter.SyncService;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

/**
 * The sync jobs against the local HS API stand-in: NotificationSyncService started as
 * MainApplication starts it, its broadcasts, the upload through the sync service, and entry deletes.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncJobsTest {

    /**
     * With this session stored, the start cycle pulls the user's data, not only the session.
     */
    private static final String SESSION_JSON = "{\"user\":{\"id\":1,\"first_name\":\"Alex\",\"image_id\":7}}";

    private final MainApplication mApp = (MainApplication) RuntimeEnvironment.getApplication();
    /**
     * Set by startService; stays null in tests that never start the service.
     */
    private ServiceController<NotificationSyncService> mService;

    @After
    public void destroyService() {
        // Stops the shared static SPICE_MANAGER, so the next test's service can start it again.
        if (mService != null) {
            mService.destroy();
        }
    }

    @Test
    public void startCyclePullsTheUsersDataAndLogOutClearsIt() throws Exception {
        mApp.setSession(SESSION_JSON, false);
        // A response the server holds but the device lacks, which the pull should bring in.
        String todays = postTodaysResponse();
        // A synced local response with remote id 9999, which the server does not have; the pull
        // removes it.
        Response stale = ResponseSyncHelper.getNewResponse(30);
        stale.setStatus(TableEntry.STATUS.SYNCED);
        stale.setRemote_id(9999);
        HSContentProviderTablesTool.insertResponseEntryAnswers(mApp, stale);

        startService();
        // Started in the foreground as MainApplication starts it, the service stays.
        assertFalse(shadowOf(mService.get()).isStoppedBySelf());

        // Pulls run off the test thread, so each result is awaited: two reminders, three image
        // assets and the server's response.
        TestSupport.waitFor(() -> count(Reminders.URI, null) == 2);
        TestSupport.waitFor(() -> count(URI_IMAGE_ASSETS, null) == 3);
        TestSupport.waitFor(() -> count(URI_RESPONSES, "remote_id = ?", todays) == 1);
        TestSupport.waitFor(() -> pref(R.string.conversations_shared_pref, R.string.conversations_shared_pref_json_remote).contains("\"unread_count\":2"));
        // Counts of the quests, objectives and answers the pull stored.
        assertEquals(4, count(URI_QUESTS, null));
        assertEquals(7, count(URI_OBJECTIVES, null));
        assertEquals(3, count(URI_ANSWERS, null));
        // The answer's image is saved as a file named after its answer id.
        assertTrue(new File(mApp.getFilesDir(), "Answer_1001.jpg").exists());
        // The pulled response's entry is stored as SYNCED and linked by the response's remote id.
        assertEquals(1, count(URI_ENTRIES, "response_remote_id = ? AND status = ?", todays, "SYNCED"));
        assertEquals(0, count(URI_RESPONSES, "remote_id = ?", "9999"));
        // The two reminders' alarms, and the healthy moment's once the session is stored.
        TestSupport.waitFor(() -> alarmRequestCodes().equals(new TreeSet<>(Arrays.asList(0, 501, 502))));

        // The polls pull is only seen once the main looper's clock has run five seconds on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        TestSupport.waitFor(() -> pref(R.string.polls_shared_pref, R.string.polls_shared_pref_json).contains("\"has_new_polls\":true"));

        // Logging out is handled on the main looper, hence the idle before the checks.
        mApp.sendBroadcast(new Intent(NotificationSyncService.ACTION_LOGGED_OUT));
        shadowOf(Looper.getMainLooper()).idle();
        // All four tables are empty, the alarms are cancelled, and both the session and the app
        // URL's cookie are gone.
        assertEquals(0, count(URI_QUESTS, null) + count(URI_RESPONSES, null) + count(URI_ENTRIES, null) + count(Reminders.URI, null));
        assertTrue(alarmRequestCodes().isEmpty());
        assertFalse(mApp.hasSession());
        assertNull(CookieManager.getInstance().getCookie(mApp.HS_URL_APP));
    }

    @Test
    public void eachSyncBroadcastRunsItsOwnPull() throws Exception {
        String todays = postTodaysResponse();
        // With no stored session, the start cycle pulls the session alone.
        startService();
        TestSupport.waitFor(mApp::hasSession);
        assertEquals(0, count(Reminders.URI, null) + count(URI_QUESTS, null) + count(URI_RESPONSES, null));

        // Each broadcast fills only its own data, awaited one after another.
        mApp.sendBroadcast(new Intent(NotificationSyncService.ACTION_SYNC_REMINDERS));
        TestSupport.waitFor(() -> count(Reminders.URI, null) == 2);
        mApp.sendBroadcast(new Intent(NotificationSyncService.ACTION_SYNC_CONVERSATIONS));
        TestSupport.waitFor(() -> pref(R.string.conversations_shared_pref, R.string.conversations_shared_pref_json_remote).contains("\"unread_count\":2"));
        mApp.sendBroadcast(new Intent(NotificationSyncService.ACTION_SYNC_CORE_STRUCTURES));
        TestSupport.waitFor(() -> count(URI_QUESTS, null) == 4);
        mApp.sendBroadcast(new Intent(NotificationSyncService.ACTION_SYNC_RESPONSES));
        TestSupport.waitFor(() -> count(URI_RESPONSES, "remote_id = ?", todays) == 1);
        // Clearing the session lets its pull be seen restoring it.
        mApp.setSession(null, false);
        mApp.sendBroadcast(new Intent(NotificationSyncService.ACTION_SYNC_SESSION));
        TestSupport.waitFor(mApp::hasSession);
    }

    @Test
    public void savedResponseIsPostedAndItsRowsSynced() throws Exception {
        startService();
        // The account the upload's sync is requested for.
        Account account = SplashActivity.createSyncAccount(mApp);
        MultipleChoiceEntry mood = new MultipleChoiceEntry();
        mood.setObjective_remote_id(101);
        // A mood entry on objective 101 answering 1001 and 1002, saved under quest 10 as a new
        // response.
        mood.addAnswer(answer(1001)).addAnswer(answer(1002));
        ResponseSyncHelper.saveResponse(mApp, 10L, mood);

        runRequestedSync(account);

        TestSupport.waitFor(() -> count(URI_RESPONSES, "status = ?", "SYNCED") == 1);
        // Reads the first response row, the only one here.
        long remoteId = longColumn(URI_RESPONSES, "remote_id");
        // The first entry of the server's copy of that response.
        JsonObject onServer = serverResponse(remoteId).getAsJsonArray("entries").get(0).getAsJsonObject();
        assertEquals(2, onServer.getAsJsonArray("answers").size());
        String entryId = onServer.get("id").getAsString();
        assertEquals(1, count(URI_ENTRIES, "remote_id = ? AND status = ?", entryId, "SYNCED"));
        // Both chosen answers are synced, each keeping its answer id.
        assertEquals(2, count(URI_ENTRY_ANSWERS, "entry_remote_id = ? AND status = ? AND remote_id IN (?, ?)", entryId, "SYNCED", "1001", "1002"));
    }

    @Test
    public void updatedAndNewEntriesOfASyncedResponseAreSent() throws Exception {
        startService();
        Account account = SplashActivity.createSyncAccount(mApp);
        // The local copy of 601, extended with a new entry that answers 1002.
        Response stored = serverResponse601();
        MultipleChoiceEntry added = new MultipleChoiceEntry();
        added.setStatus(TableEntry.STATUS.NEW_ENTRY);
        added.setObjective_remote_id(101);
        added.addAnswer(answer(1002));
        stored.addEntry(added);
        stored.setRemote_id(601);
        HSContentProviderTablesTool.insertResponseEntryAnswers(mApp, stored);
        // Edits entry 701 in a copy, replacing its answer 1001 with 1003, then saves the change.
        Entry edited = new Entry(stored.getEntries().get(0));
        edited.setEntryAnswers(new ArrayList<>(Collections.singletonList(answer(1003))));
        EntrySyncHelper.updateEntry(mApp, edited);

        runRequestedSync(account);

        // The upload is done once no entry row is left unsynced.
        TestSupport.waitFor(() -> count(URI_ENTRIES, "status != ?", "SYNCED") == 0);
        JsonObject onServer = serverResponse(601);
        // The two original entries plus the new one, in that order.
        assertEquals(3, onServer.getAsJsonArray("entries").size());
        // The edited entry now answers 1003.
        assertEquals(1003, onServer.getAsJsonArray("entries").get(0).getAsJsonObject()
                .getAsJsonArray("answers").get(0).getAsJsonObject().get("id").getAsLong());
        String newId = onServer.getAsJsonArray("entries").get(2).getAsJsonObject().get("id").getAsString();
        assertEquals(1, count(URI_ENTRIES, "remote_id = ?", newId));
        // The new entry's answer keeps its answer id and links to the entry's server id.
        assertEquals(1, count(URI_ENTRY_ANSWERS, "remote_id = ? AND entry_remote_id = ? AND status = ?", "1002", newId, "SYNCED"));
        // The replacing answer stays linked to entry 701.
        assertEquals(1, count(URI_ENTRY_ANSWERS, "remote_id = ? AND entry_remote_id = ? AND status = ?", "1003", "701", "SYNCED"));
    }

    @Test
    public void failedAndEmptyResponsesAreMarkedInvalid() throws Exception {
        startService();
        Account account = SplashActivity.createSyncAccount(mApp);
        // A symptom entry on objective 301 with value 2.
        Entry symptom = new Entry().setType("SymptomEntry").setObjective_remote_id(301).setValue(2);
        // The server has no quest 999, so it answers 500.
        ResponseSyncHelper.saveResponse(mApp, 999L, symptom);
        // An empty new response for quest 30, with no entries.
        ResponseSyncHelper.handleResponse(mApp, ResponseSyncHelper.getNewResponse(30));

        runRequestedSync(account);

        // Both the failed post and the empty response end up INVALID.
        TestSupport.waitFor(() -> count(URI_RESPONSES, "status = ?", "INVALID") == 2);
    }

    @Test
    public void deletedEntriesAreRemovedHereAndOnTheServer() throws Exception {
        startService();
        Response stored = serverResponse601();
        HSContentProviderTablesTool.insertResponseEntryAnswers(mApp, stored);

        // Both stored entries are deleted in one call.
        EntrySyncHelper.deleteEntry(mApp, stored.getEntries().get(1), stored.getEntries().get(0));

        // The delete completes off the test thread, so the rows are awaited.
        TestSupport.waitFor(() -> count(URI_ENTRIES, null) == 0);
        assertEquals(0, count(URI_ENTRY_ANSWERS, null));
        assertEquals(0, serverResponse(601).getAsJsonArray("entries").size());
        // A storyline page broadcast goes out as part of the delete.
        assertTrue(shadowOf(mApp).getBroadcastIntents().stream().anyMatch(
                i -> "hs.scc.com.hs.NotificationSyncService.ACTION_STORYLINE_SYNCED_PAGE".equals(i.getAction())));
    }

    @Test
    public void deletingOnlyNullEntriesLeavesTheRows() {
        HSContentProviderTablesTool.insertResponseEntryAnswers(mApp, serverResponse601());
        // Null entries are skipped, so both rows stay.
        EntrySyncHelper.deleteEntry(mApp, null, null);
        assertEquals(2, count(URI_ENTRIES, null));
    }

    /**
     * Starts the service with the intent MainApplication started it with, and waits until its
     * worker has queued its first cycle and sleeps until the next.
     */
    private void startService() {
        // Threads alive before this point, including earlier tests' workers, are left out of the
        // wait.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        // The intent MainApplication used when it started the service.
        Intent intent = shadowOf(mApp).getNextStartedService();
        mService = Robolectric.buildService(NotificationSyncService.class, intent).create().startCommand(0, 1);
        // Passes once every PeriodicWorker not in the snapshot has await directly under its run
        // frame.
        TestSupport.waitFor(() -> Thread.getAllStackTraces().entrySet().stream()
                .filter(e -> e.getKey() instanceof NotificationSyncService.PeriodicWorker && !before.contains(e.getKey()))
                .allMatch(e -> waitsForNextCycle(e.getValue())));
    }

    private static boolean waitsForNextCycle(StackTraceElement[] stack) {
        // Index 0 is the innermost frame; starting at 1 leaves a deeper frame to look at.
        for (int i = 1; i < stack.length; i++) {
            // endsWith matches the nested class's binary name, which ends in $PeriodicWorker.
            if (stack[i].getClassName().endsWith("PeriodicWorker") && stack[i].getMethodName().equals("run")) {
                // The worker is asleep between cycles when run's direct callee is await.
                return stack[i - 1].getMethodName().equals("await");
            }
        }
        // No run frame was found, so the thread is not counted as waiting.
        return false;
    }

    /**
     * What the system does with the sync that triggerResponseUpload requested: it binds SyncService
     * and starts the sync on the adapter binder it hands over.
     */
    private void runRequestedSync(Account account) throws Exception {
        // triggerResponseUpload must already have requested a sync for the provider authority.
        assertTrue(ShadowContentResolver.getStatus(account, PROVIDER_AUTHORITY).syncRequests > 0);
        // Binding with the sync adapter action returns the adapter's binder.
        IBinder binder = Robolectric.buildService(SyncService.class).create().get().onBind(new Intent("android.content.SyncAdapter"));
        // The binder call then appears to come from the system uid, as the system's own call
        // would.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        // A null sync context; the account and authority are what select the upload.
        ISyncAdapter.Stub.asInterface(binder).startSync(null, PROVIDER_AUTHORITY, account, new Bundle());
    }

    /**
     * The local copy of the server's response 601 (hs-data.json) with its two entries, as a pull
     * would have stored it; the caller inserts it.
     */
    private static Response serverResponse601() {
        // Parsed through ResponseJSON as a pull's JSON would be, then converted to the table
        // model.
        return new Gson().fromJson("{\"id\":601,\"quest_id\":10,\"is_visible\":true,\"measured_at\":\"2024-05-01T08:30:00.000Z\","
                + "\"entries\":[{\"id\":701,\"type\":\"MultipleChoiceEntry\",\"objective_id\":101,\"answers\":[{\"id\":1001}]},"
                + "{\"id\":702,\"type\":\"TextEntry\",\"text\":\"Slept well\",\"objective_id\":102,\"answers\":[]}]}",
                ResponseJSON.class).convertToResponse();
    }

    private static EntryAnswer answer(long answerId) {
        // An entry answer that carries only its answer id.
        EntryAnswer answer = new EntryAnswer();
        answer.setRemote_id(answerId);
        return answer;
    }

    private int count(Uri uri, String where, String... args) {
        // Row count of the filtered query; the cursor is closed by try-with-resources.
        try (Cursor cursor = mApp.getContentResolver().query(uri, null, where, args, null)) {
            return cursor.getCount();
        }
    }

    private long longColumn(Uri uri, String column) {
        try (Cursor cursor = mApp.getContentResolver().query(uri, new String[] {column}, null, null, null)) {
            // Reads the value from the first row.
            cursor.moveToFirst();
            return cursor.getLong(0);
        }
    }

    private String pref(int file, int key) {
        // Empty when the key is absent, so the contains checks stay false until a pull writes it.
        return mApp.getSharedPreferences(mApp.getString(file), Context.MODE_PRIVATE).getString(mApp.getString(key), "");
    }

    private Set<Integer> alarmRequestCodes() {
        // Request codes of every scheduled alarm, collected from each alarm's PendingIntent.
        Set<Integer> codes = new TreeSet<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(mApp.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            codes.add(shadowOf(alarm.operation).getRequestCode());
        }
        return codes;
    }

    /**
     * Posts a response measured now to the server, as another device of the user would have.
     */
    private static String postTodaysResponse() throws IOException {
        // measured_at is today's date string, taken from ResponseSyncHelper.
        String body = "{\"quest_id\":30,\"is_visible\":true,\"measured_at\":\"" + ResponseSyncHelper.getTodayDateString()
                + "\",\"entries\":[{\"type\":\"SymptomEntry\",\"value\":3,\"objective_id\":301}]}";
        // Returns the server-assigned id as a string, ready to use as a selection argument.
        return JsonParser.parseString(TestSupport.serverRequest("POST", "responses", body)).getAsJsonObject().get("id").getAsString();
    }

    private static JsonObject serverResponse(long id) throws IOException {
        // Lists every response with its entries and returns the one whose id matches.
        for (JsonElement response : JsonParser.parseString(TestSupport.serverRequest("GET", "responses/?with_entries=true", null)).getAsJsonArray()) {
            if (response.getAsJsonObject().get("id").getAsLong() == id) {
                return response.getAsJsonObject();
            }
        }
        // Fails the test when the server has no response with that id.
        throw new AssertionError("no response " + id + " on the server");
    }
}
