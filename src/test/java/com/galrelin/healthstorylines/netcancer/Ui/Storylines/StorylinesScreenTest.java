/*
 * Drives the storylines screen end to end under Robolectric. Each test puts quests and responses
 * either straight into the app's content provider (seed, seedQuests) or onto the HTTP server
 * through TestSupport (post), then mounts the screen the way the React Native view manager would,
 * and reads or clicks the rows the adapter binds. Rows are found by kind and by the nearest title
 * row above them, and day cells by column, where 0 is four days ago and 4 is today. Dialog tests
 * check the local Entries rows and their status after each save, count sync requests for the
 * shared account, and delete through the detail dialog until the entry is gone both locally and on
 * the server. mount must run before any row lookup, and tests that read server data start
 * NotificationSyncService first, which tearDown destroys.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Storylines;

import static com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.HSContentProviderContract.URI_ENTRIES;
import static com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.HSContentProviderContract.URI_ENTRY_ANSWERS;
import static com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.HSContentProviderContract.URI_RESPONSES;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.galrelin.healthstorylines.netcancer.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.galrelin.healthstorylines.netcancer.MainActivity;
import com.galrelin.healthstorylines.netcancer.MainApplication;
import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.TestSupport;
import com.galrelin.healthstorylines.netcancer.Linking.StorylineViewManager;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.HSContentProviderContract;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.HSContentProviderTablesTool;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Reminders;
import com.galrelin.healthstorylines.netcancer.Sync.HSAPIUnitTools;
import com.galrelin.healthstorylines.netcancer.Sync.ISO8601Utils;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Json.QuestJSONList;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Json.ReminderList;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Json.ResponseJSON;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.NotificationAlarms.CardsSyncHelper;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.NotificationAlarms.StorylinesSyncHelper;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.NotificationSyncService;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.Robospice.QuestsRequest;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.Robospice.QuestsRequestListener;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.CardsHelper;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter.AdapterItems.BaseItem;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter.AdapterItems.InvitationItem;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter.AdapterItems.MedicationItem;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter.AdapterItems.MoodItem;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter.AdapterItems.OtherMedicationHeaderItem;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter.AdapterItems.SymptomItem;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter.AdapterItems.TitleItem;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter.AdapterItems.ViewMoreItem;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter.AdapterItems.VitalItem;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import hirondelle.date4j.DateTime;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/**
 * The storylines screen as the JavaScript app mounts it (StorylineViewManager's "create" command
 * in MainActivity): the days that fit the screen ending today, one row per tracked objective, its
 * page sync from the server and the add, edit and delete dialogs of its rows.
 */
@RunWith(RobolectricTestRunner.class)
public class StorylinesScreenTest {

    /**
     * JSON fragment spliced into every medication entry, so its reminder_time is the one
     * CardsHelper derives for 900, which the first test calls Aspirin's 09:00 reminder.
     */
    private static final String TAKEN_AT_NINE = "\"reminder_time\":\"" + CardsHelper.getReminderDateString(900) + "\"";

    private final MainApplication mApp = (MainApplication) RuntimeEnvironment.getApplication();
    /**
     * Added in setUp and checked in assertUploadRequested: upload requests are counted against
     * this account and the provider authority.
     */
    private final Account mAccount = new Account(HSContentProviderContract.ACCOUNT, HSContentProviderContract.ACCOUNT_TYPE);
    /**
     * Only startSyncService sets this, so tearDown skips tests that never started the service.
     */
    private ServiceController<NotificationSyncService> mService;
    /**
     * Set by mount; list(), row() and the started intents all go through it, so no row may be
     * looked up before mount.
     */
    private MainActivity mActivity;

    @Before
    public void setUp() {
        // The sync account, as the splash screen creates it.
        AccountManager.get(mApp).addAccountExplicitly(mAccount, null, null);
    }

    @After
    public void tearDown() {
        if (mService != null) {
            mService.destroy();
        }
    }

    @Test
    public void seededEntriesShowOnTheirDays() throws IOException {
        JsonObject data = serverData();
        seedQuests(data.getAsJsonArray("quests"));
        // Aspirin keeps its 09:00 reminder; Vitamin D has none, so it is an other medication.
        Reminders.bulkInsertReminders(mApp, QuestsRequest.GSON.fromJson("[" + data.getAsJsonArray("reminders").get(0) + "]", ReminderList.class));
        // Seeding goes straight into the provider with no server involved. A response d days ago
        // lands in column 4 - d: mood today in column 4, fatigue 7 and weight 72.5 two days ago in
        // column 2, Aspirin taken (status 0) yesterday in column 3 and skipped (status 2) three
        // days ago in column 1.
        seed(response(9001, 10, 0, moodEntry(1001)));
        seed(response(9002, 30, 2, symptomEntry(7)));
        seed(response(9003, 20, 1, medicationEntry(0)));
        seed(response(9004, 20, 3, medicationEntry(2)));
        seed(response(9005, 40, 2, vitalEntry(72.5)));

        mount();

        ViewGroup header = mActivity.findViewById(R.id.fragment_five_days_storylines_dates_header);
        // Column c shows today minus 4 - c days, so column 0 is four days ago and column 4 is
        // today.
        assertEquals(5, header.getChildCount());
        DateTime today = DateTime.today(TimeZone.getDefault());
        for (int column = 0; column < 5; column++) {
            TextView date = header.getChildAt(column).findViewById(R.id.storylines_date_header_day_date);
            assertEquals(today.minusDays(4 - column).format("MMM D", Locale.getDefault()), date.getText().toString());
        }
        View mood = mood();
        // A day with an entry swaps its add button for a detail button; yesterday has no mood, so
        // it keeps add.
        assertTrue(shown(cell(mood, 4, R.id.detail_button)) && shown(cell(mood, 3, R.id.add_new_button)));
        // The cell shows the answer's label looked up from id 1001 in the seeded quests, not the
        // entry's own text "1001".
        assertEquals("Good", moodText(4));
        assertEquals("7", symptomValue(fatigue(), 2));
        // Objective 301 fills only the Fatigue row, so Nausea's cell on the same day still offers
        // add.
        assertTrue(shown(cell(row(SymptomItem.class, "Nausea"), 2, R.id.storylines_symptoms_day_add_new)));
        View aspirin = aspirin();
        assertEquals("Skipped", day(aspirin, 1).getContentDescription());
        assertEquals("Taken", day(aspirin, 3).getContentDescription());
        assertEquals(mApp.getString(R.string.my_storylines_add_new), day(aspirin, 4).getContentDescription());
        // Passes only if the header row exists, since row throws AssertionError when no row of
        // that kind is bound.
        row(OtherMedicationHeaderItem.class, null);
        assertEquals("72.5", vitalValue(2));
        // The row's description covers fifteen cells; only the eighth carries a value, written
        // with its unit, and every other reads Add.
        assertEquals("Add,Add,Add,Add,Add,Add,Add,72.5/kgs,Add,Add,Add,Add,Add,Add,Add,", weight().getContentDescription());
        // Page 99 is today's: its swipe hint shows, the "today" control is hidden.
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.tv_swipe_to_change_date_range).getVisibility());
        assertEquals(View.INVISIBLE, mActivity.findViewById(R.id.layout_calendar_today).getVisibility());
    }

    @Test
    public void anEntryJustAfterMidnightKeepsItsDayAcrossAClockChange() throws IOException {
        // Kept so the finally block can restore it, because the default zone is global to the JVM
        // and would leak into later tests.
        TimeZone zone = TimeZone.getDefault();
        // Clocks went forward an hour at 02:00 two days ago (three at most in the new zone).
        DateTime change = DateTime.today(TimeZone.getTimeZone("UTC")).minusDays(2);
        DateTime back = change.plusDays(180);
        // Zero raw offset, with an hour of daylight time from 02:00 on the change day to 02:00 180
        // days later. date4j months are 1-based and SimpleTimeZone's are 0-based, hence the minus
        // one, and a day-of-week of 0 makes each day an exact date of the month.
        TimeZone.setDefault(new SimpleTimeZone(0, "Summer", change.getMonth() - 1, change.getDay(), 0, 7200000,
                back.getMonth() - 1, back.getDay(), 0, 7200000));
        try {
            seedQuests(serverData().getAsJsonArray("quests"));
            // noon(1) already carries yesterday's summer offset, so swapping only the time gives
            // 00:30 local yesterday, which is 23:30 UTC the day before; the value must still
            // appear in yesterday's column, 3.
            seed(response(9002, 30, 1, symptomEntry(7)).replace("T12:00", "T00:30"));

            mount();

            assertEquals("7", symptomValue(fatigue(), 3));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void pageSyncFillsTheScreenFromTheServer() throws IOException {
        // Three days ago lies outside the cards sync's day, so only the page sync brings it.
        post(response(0, 30, 3, symptomEntry(5).replace("301", "302")));
        startSyncService();

        mount();

        // Objective 302 is the Nausea row, and three days ago is column 1.
        waitFor(() -> "5".equals(symptomValue(row(SymptomItem.class, "Nausea"), 1)));
        List<Intent> sent = shadowOf(mApp).getBroadcastIntents();
        // The page's progress identifier is the key plus page 99; exactly one start (true) and
        // then one stop (false) must be broadcast for it, in that order.
        assertEquals(Arrays.asList(true, false), sent.stream()
                .filter(intent -> (StorylinesSyncHelper.PROGRESS_BAR_SYNC_KEY + 99).equals(intent.getStringExtra("progress_bar_tracking_identifier")))
                .map(intent -> intent.getBooleanExtra("progress_bar_is_broadcast_active", false)).collect(Collectors.toList()));
        assertTrue(sent.stream().anyMatch(intent -> CardsSyncHelper.ACTION_CARDS_SYNC.equals(intent.getAction())));
    }

    @Test
    public void moodDialogSavesEditsAndDeletesItsEntry() throws IOException {
        // Posting through the server and keeping the entry ids it returns lets later steps select
        // local rows by remote_id once the sync has stored them.
        long toEdit = entryId(post(response(0, 10, 2, moodEntry(1003))));
        long toDelete = entryId(post(response(0, 10, 3, moodEntry(1001))));
        // Three days ago is column 1; its detail button shows the page sync has landed.
        syncedScreen(() -> shown(cell(mood(), 1, R.id.detail_button)));

        Dialog dialog = open(cell(mood(), 4, R.id.add_new_button));
        // Positive picks the mood, then the option tagged with answer id 1001; saving adds the
        // choice and a separate TextEntry for the note.
        click(dialog.findViewById(R.id.positive_button));
        click(dialog.findViewById(R.id.storylines_dialog_main_container).findViewWithTag(1001L));
        ((EditText) dialog.findViewById(R.id.edit_text)).setText("Slept well");
        click(dialog.findViewById(R.id.dialog_save_button));
        // The choice stores the answer id as both value and text; the note has value 0 and the
        // typed text.
        assertEquals(Arrays.asList("MultipleChoiceEntry|1001|1001|NEW", "TextEntry|0|Slept well|NEW"), entries("status = 'NEW'"));
        // One NEW EntryAnswers row links the new choice to answer 1001.
        assertEquals(1, query(URI_ENTRY_ANSWERS, "remote_id = 1001 AND status = 'NEW'").size());
        assertAddedToday(10);
        // The count is cumulative within the test: each save or edit below raises it by one.
        assertUploadRequested(1);
        waitFor(() -> shown(cell(mood(), 4, R.id.detail_button)));

        // Column 2 is the entry posted two days ago; option 0 is the first item in the detail
        // list, that entry.
        dialog = open(cell(mood(), 2, R.id.detail_button));
        option(dialog, 0);
        click(dialog.findViewById(R.id.edit_button));
        // Neutral stores 1002 on the same remote_id, marked UPDATED, while the edited note becomes
        // a new TextEntry marked NEW_ENTRY.
        click(dialog.findViewById(R.id.neutral_button));
        ((EditText) dialog.findViewById(R.id.edit_text)).setText("Calmer");
        click(dialog.findViewById(R.id.dialog_save_button));
        assertEquals(Arrays.asList("MultipleChoiceEntry|1002|1002|UPDATED"), entries("remote_id = " + toEdit));
        assertEquals(Arrays.asList("TextEntry|0|Calmer|NEW_ENTRY"), entries("status = 'NEW_ENTRY'"));
        assertUploadRequested(2);
        waitFor(() -> "Neutral".equals(moodText(2)));

        // Column 1 holds the entry posted three days ago.
        deleteThroughDialog(mood(), 1, toDelete);
        waitFor(() -> shown(cell(mood(), 1, R.id.add_new_button)));
    }

    @Test
    public void symptomDialogSavesEditsAndDeletesItsEntry() throws IOException {
        long toEdit = entryId(post(response(0, 30, 2, symptomEntry(7))));
        long toDelete = entryId(post(response(0, 30, 3, symptomEntry(4))));
        // Value 4 from three days ago shows in column 1.
        syncedScreen(() -> "4".equals(symptomValue(fatigue(), 1)));

        // Slider progress 60 is saved as value 6, and 20 below as 2; no save button is pressed, so
        // the save follows the stop-tracking callback that slide fires.
        slide(open(cell(fatigue(), 4, R.id.storylines_symptoms_day_add_new)), 60);
        assertEquals(Arrays.asList("SymptomEntry|6|null|NEW"), entries("status = 'NEW'"));
        assertAddedToday(30);
        assertUploadRequested(1);
        waitFor(() -> "6".equals(symptomValue(fatigue(), 4)));

        Dialog dialog = open(cell(fatigue(), 2, R.id.detail_button));
        option(dialog, 0);
        click(dialog.findViewById(R.id.edit_button));
        slide(dialog, 20);
        assertEquals(Arrays.asList("SymptomEntry|2|null|UPDATED"), entries("remote_id = " + toEdit));
        assertUploadRequested(2);
        waitFor(() -> "2".equals(symptomValue(fatigue(), 2)));

        deleteThroughDialog(fatigue(), 1, toDelete);
        waitFor(() -> shown(cell(fatigue(), 1, R.id.storylines_symptoms_day_add_new)));
    }

    @Test
    public void medicationDialogSavesEditsAndDeletesItsEntry() throws IOException {
        long toEdit = entryId(post(response(0, 20, 2, medicationEntry(0))));
        long toDelete = entryId(post(response(0, 20, 3, medicationEntry(0))));
        // Status 0 reads Taken in column 1.
        syncedScreen(() -> "Taken".equals(day(aspirin(), 1).getContentDescription()));

        Dialog dialog = open(cell(aspirin(), 4, R.id.add_new_button));
        // Taken saves at once; missed then needs a reason tag, here Forgot, which is saved as the
        // text of a status 2 entry.
        click(dialog.findViewById(R.id.taken_button));
        dialog = open(cell(aspirin(), 3, R.id.add_new_button));
        click(dialog.findViewById(R.id.missed_button));
        click(dialog.findViewById(R.id.storylines_dialog_main_container).findViewWithTag("Forgot"));
        assertEquals(Arrays.asList("MedicationEntry|0|null|NEW", "MedicationEntry|2|Forgot|NEW"), entries("status = 'NEW'"));
        assertAddedToday(20);
        assertUploadRequested(2);
        waitFor(() -> "Skipped".equals(day(aspirin(), 3).getContentDescription()));
        assertEquals("Taken", day(aspirin(), 4).getContentDescription());

        dialog = open(cell(aspirin(), 2, R.id.detail_button));
        option(dialog, 0);
        click(dialog.findViewById(R.id.edit_button));
        click(dialog.findViewById(R.id.missed_button));
        // Choosing Other asks for text, and the typed Dizzy replaces the reason as the entry's
        // text.
        click(dialog.findViewById(R.id.storylines_dialog_main_container).findViewWithTag("Other"));
        ((EditText) dialog.findViewById(R.id.edit_text)).setText("Dizzy");
        click(dialog.findViewById(R.id.dialog_text_entry_medication_save_button));
        assertEquals(Arrays.asList("MedicationEntry|2|Dizzy|UPDATED"), entries("remote_id = " + toEdit));
        assertUploadRequested(3);
        waitFor(() -> "Skipped".equals(day(aspirin(), 2).getContentDescription()));

        deleteThroughDialog(aspirin(), 1, toDelete);
        waitFor(() -> shown(cell(aspirin(), 1, R.id.add_new_button)));
    }

    @Test
    public void vitalDialogSavesEditsAndDeletesItsEntryInTheStorageUnit() throws IOException {
        long toEdit = entryId(post(response(0, 40, 2, vitalEntry(80.5))));
        long toDelete = entryId(post(response(0, 40, 3, vitalEntry(70.5))));
        syncedScreen(() -> "70.5".equals(vitalValue(1)));

        Dialog dialog = open(cell(weight(), 4, R.id.add_new_button));
        click(dialog.findViewById(R.id.unit_container));
        // Switches the dialog to pounds before the value is typed.
        click(dialog.findViewById(R.id.unit_selections_container).findViewWithTag(HSAPIUnitTools.UNITS.LBS));
        ((EditText) dialog.findViewById(R.id.dialog_add_daily_vitals_edit_text_main)).setText("160");
        click(dialog.findViewById(R.id.dialog_add_daily_vitals_save_button));
        // Stored in kgs with original_unit lbs: 160 lbs × 0.45359237 = 72.5747 kg, matched to a
        // thousandth.
        assertEquals(1, query(URI_ENTRIES,
                "status = 'NEW' AND type = 'VitalEntry' AND unit = 'kgs' AND original_unit = 'lbs' AND abs(value - 72.5747) < 0.001").size());
        assertAddedToday(40);
        assertUploadRequested(1);
        // The row now shows the unit of its latest entry.
        waitFor(() -> "160.0".equals(vitalValue(4)));

        dialog = open(cell(weight(), 2, R.id.detail_button));
        option(dialog, 0);
        click(dialog.findViewById(R.id.edit_button));
        ((EditText) dialog.findViewById(R.id.dialog_add_daily_vitals_edit_text_main)).setText("176");
        click(dialog.findViewById(R.id.dialog_add_daily_vitals_save_button));
        // 176 is read in pounds, the unit the row took from the last add: 176 × 0.45359237 =
        // 79.8322 kg, stored under the same remote_id as UPDATED.
        assertEquals(1, query(URI_ENTRIES,
                "remote_id = " + toEdit + " AND status = 'UPDATED' AND unit = 'kgs' AND abs(value - 79.8322) < 0.001").size());
        assertUploadRequested(2);
        // The edited cell shows the typed pounds, not the stored kgs.
        waitFor(() -> "176.0".equals(vitalValue(2)));

        deleteThroughDialog(weight(), 1, toDelete);
        waitFor(() -> shown(cell(weight(), 1, R.id.add_new_button)));
    }

    @Test
    public void viewMoreAndAnInvitationOpenMainActivityWithTheirExtras() throws IOException {
        // No weight objective yet, only a template: the vitals quest invites the user to join it.
        JsonArray quests = serverData().getAsJsonArray("quests");
        // Per the assertions below, the fourth quest is the vitals one, id 40.
        quests.get(3).getAsJsonObject().getAsJsonArray("objectives").get(0).getAsJsonObject().addProperty("type", "AddVitalObjective");
        seedQuests(quests);
        mount();

        click(row(InvitationItem.class, null));
        Intent join = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), join.getComponent().getClassName());
        assertEquals(40, join.getIntExtra(mApp.getString(R.string.notifications_action_extra_reminder_quest_id), 0));
        assertEquals("Vitals", join.getStringExtra(mApp.getString(R.string.notifications_action_extra_reminder_category_name)));
        assertEquals(mApp.getString(R.string.notifications_action_type_reminder), join.getStringExtra(mApp.getString(R.string.notifications_action_type)));
        assertEquals(mApp.HS_APP_URLS.SHOW_MODAL_PARAM, join.getStringExtra(mApp.getString(R.string.notifications_action_extra_quest_param)));

        click(row(ViewMoreItem.class, null).findViewById(R.id.storyline_more));
        Intent more = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), more.getComponent().getClassName());
        assertEquals(mApp.getString(R.string.notifications_action_type_my_storylines), more.getStringExtra(mApp.getString(R.string.notifications_action_type)));
        // The day before the five shown.
        long jumpTo = ISO8601Utils.parse(more.getStringExtra(mApp.getString(R.string.extra_storylines_jump_to_date))).getTime();
        assertEquals(DateTime.today(TimeZone.getDefault()).minusDays(5).getMilliseconds(TimeZone.getDefault()), jumpTo);
    }

    /**
     * The first ten characters of noon(0) are today's local yyyy-MM-dd, so the LIKE prefix matches
     * any time today; exactly one NEW response for the quest must exist.
     */
    private void assertAddedToday(long questId) {
        assertEquals(1, query(URI_RESPONSES, "status = 'NEW' AND quest_remote_id = ? AND measured_at LIKE ?",
                String.valueOf(questId), noon(0).substring(0, 10) + "%").size());
    }

    /**
     * setProgress alone does not fire onStopTrackingTouch, so the shadow's listener is called by
     * hand; the main looper is then idled to run what it posted.
     */
    private static void slide(Dialog dialog, int progress) {
        SeekBar slider = dialog.findViewById(R.id.symptoms_slider_seek_bar);
        slider.setProgress(progress);
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Column c of the weight row's value strip, as text in the row's own format, such as 72.5 or
     * 160.0.
     */
    private String vitalValue(int column) {
        View value = ((ViewGroup) weight().findViewById(R.id.storylines_daily_vitals_value_container)).getChildAt(column);
        return ((TextView) value.findViewById(R.id.storylines_daily_vitals_value)).getText().toString();
    }

    /**
     * The path is resolved against the working directory the tests run from.
     */
    private static JsonObject serverData() throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/hs-data.json")), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /**
     * Feeds the quests through the listener's success path, as if the quests request had just
     * returned, so they are stored the way a sync stores them.
     */
    private void seedQuests(JsonArray quests) {
        new QuestsRequestListener<>(mApp).onRequestSuccess(QuestsRequest.GSON.fromJson(quests, QuestJSONList.class));
    }

    /**
     * Objective 301 is read back on the Fatigue row.
     */
    private static String symptomEntry(int value) {
        return "{\"type\":\"SymptomEntry\",\"objective_id\":301,\"value\":" + value + "}";
    }

    /**
     * Status 0 shows as Taken and 2 as Skipped; every entry carries the same reminder time.
     */
    private static String medicationEntry(int status) {
        return "{\"type\":\"MedicationEntry\",\"objective_id\":201,\"value\":" + status + "," + TAKEN_AT_NINE + "}";
    }

    /**
     * Value and both units are kgs, so the screen shows the value unconverted.
     */
    private static String vitalEntry(double kgs) {
        return "{\"type\":\"VitalEntry\",\"objective_id\":401,\"value\":" + kgs + ",\"unit\":\"kgs\",\"original_unit\":\"kgs\"}";
    }

    /**
     * Works for any row kind, since each kind's detail dialog has the same delete and yes buttons.
     * It waits for the local row to go, then checks that the id is also absent from the server's
     * full response list.
     */
    private void deleteThroughDialog(View row, int column, long remoteId) throws IOException {
        Dialog dialog = open(cell(row, column, R.id.detail_button));
        option(dialog, 0);
        click(dialog.findViewById(R.id.delete_button));
        click(dialog.findViewById(R.id.dialog_non_daily_medication_yes_button));
        waitFor(() -> entries("remote_id = " + remoteId).isEmpty());
        assertTrue(!serverEntries().contains(remoteId));
    }

    private String moodText(int column) {
        View text = ((ViewGroup) mood().findViewById(R.id.storylines_daily_moods_text_container)).getChildAt(column);
        return ((TextView) text.findViewById(R.id.value)).getText().toString();
    }

    private static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    private static String symptomValue(View row, int column) {
        return ((TextView) cell(row, column, R.id.storylines_symptoms_value)).getText().toString();
    }

    /**
     * Creating the service starts the app's sync; waiting for hasSession ensures the calls it
     * makes to the server can succeed.
     */
    private void startSyncService() {
        mService = Robolectric.buildService(NotificationSyncService.class).create();
        waitFor(mApp::hasSession);
    }

    private void syncedScreen(BooleanSupplier synced) {
        startSyncService();
        mount();
        // Rows appear as the syncs' data lands, so a row may be missing at first.
        waitFor(() -> {
            try {
                // row() throws AssertionError while its row is absent; that counts as not yet
                // rather than as a failure.
                return synced.getAsBoolean();
            } catch (AssertionError e) {
                return false;
            }
        });
    }

    private void assertUploadRequested(int times) {
        // syncRequests counts requestSync calls for this account and authority since the test
        // began, so callers pass the running total.
        assertEquals(times, ShadowContentResolver.getStatus(mAccount, HSContentProviderContract.PROVIDER_AUTHORITY).syncRequests);
    }

    private static Dialog open(View button) {
        click(button);
        return ShadowDialog.getLatestDialog();
    }

    private static void click(View view) {
        // performClick returns false when no click listener is set, so a dead button fails here;
        // idling the main looper then runs the work the click posted.
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void option(Dialog dialog, int position) {
        RecyclerView list = dialog.findViewById(R.id.dialog_recyclerview);
        click(list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.optionButton));
    }

    private List<String> entries(String selection) {
        return query(URI_ENTRIES, selection);
    }

    /**
     * Rows in _id order, Entries as type|value|text|status, other tables as _id.
     */
    private List<String> query(Uri uri, String selection, String... args) {
        List<String> rows = new ArrayList<>();
        // Entries print as type|value|text|status; any other table prints only _id, so callers
        // there just count rows.
        String[] columns = uri.equals(URI_ENTRIES) ? new String[] {"type", "value", "text", "status"} : new String[] {"_id"};
        try (Cursor cursor = mApp.getContentResolver().query(uri, columns, selection, args, "_id")) {
            while (cursor.moveToNext()) {
                // getString gives null for a NULL column, and String.valueOf and append both write
                // it as "null", hence expected rows such as SymptomEntry|6|null|NEW.
                StringBuilder row = new StringBuilder(String.valueOf(cursor.getString(0)));
                for (int i = 1; i < cursor.getColumnCount(); i++) {
                    row.append('|').append(cursor.getString(i));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }

    /**
     * Sends the response JSON to the responses endpoint and returns the reply, which carries the
     * ids the server assigned.
     */
    private static JsonObject post(String responseJson) throws IOException {
        return JsonParser.parseString(TestSupport.serverRequest("POST", "responses", responseJson)).getAsJsonObject();
    }

    private static long entryId(JsonObject response) {
        return response.getAsJsonArray("entries").get(0).getAsJsonObject().get("id").getAsLong();
    }

    /**
     * Every entry id held by the server across all responses.
     */
    private static List<Long> serverEntries() throws IOException {
        List<Long> ids = new ArrayList<>();
        for (JsonElement response : JsonParser.parseString(TestSupport.serverRequest("GET", "responses", null)).getAsJsonArray()) {
            for (JsonElement entry : response.getAsJsonObject().getAsJsonArray("entries")) {
                ids.add(entry.getAsJsonObject().get("id").getAsLong());
            }
        }
        return ids;
    }

    /**
     * Mounts the screen as the JavaScript app does: the view manager's view inside MainActivity's
     * React root, then its "create" command; waits for the first rows.
     */
    private void mount() {
        // setup takes the activity through create, start, resume and visible, so its content view
        // exists for the screen to be added to.
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ReactApplicationContext reactContext = new ReactApplicationContext(mApp);
        // Resuming the host makes mActivity the React context's current activity, which the view
        // manager's view is built against.
        reactContext.onHostResume(mActivity);
        StorylineViewManager manager = new StorylineViewManager();
        View view = manager.createView(new ThemedReactContext(reactContext, mActivity), null, null, null);
        ((ViewGroup) mActivity.findViewById(android.R.id.content)).addView(view);
        // Command 0 is the create the JavaScript caller sends; the screen starts loading rows
        // after it.
        manager.receiveCommand(view, 0, null);
        // Waits until the list view exists and its adapter holds at least one row.
        waitFor(() -> list() != null && list().getAdapter().getItemCount() > 0);
    }

    private RecyclerView list() {
        return mActivity.findViewById(R.id.storylines_recycler_view);
    }

    /**
     * The row of the given kind under the given title (the first of its kind when title is null),
     * built and bound by the screen's adapter.
     */
    @SuppressWarnings("unchecked")
    private View row(Class<? extends BaseItem> kind, String title) {
        RecyclerView.Adapter<BaseItem> adapter = list().getAdapter();
        String lastTitle = null;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each position gets a fresh holder, created and bound here rather than taken from the
            // laid-out list, so off-screen rows are found too and every call reflects the
            // adapter's current data.
            BaseItem row = adapter.createViewHolder(list(), adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            // Title rows are remembered so a later row can be matched to the section it sits
            // under; for example, fatigue() is the first SymptomItem after the Fatigue title.
            if (row instanceof TitleItem) {
                lastTitle = ((TextView) row.itemView).getText().toString();
            } else if (kind.isInstance(row) && (title == null || title.equals(lastTitle))) {
                return row.itemView;
            }
        }
        // syncedScreen treats this error as "not there yet".
        throw new AssertionError("no " + kind.getSimpleName() + " row for " + title);
    }

    private View mood() {
        return row(MoodItem.class, null);
    }

    private View fatigue() {
        return row(SymptomItem.class, "Fatigue");
    }

    private View aspirin() {
        return row(MedicationItem.class, "Aspirin 100 mg");
    }

    private View weight() {
        return row(VitalItem.class, "Weight");
    }

    private static View cell(View row, int column, int id) {
        return day(row, column).findViewById(id);
    }

    private static View day(View row, int column) {
        // Mood rows keep their day cells in one container, vital rows in another, and every other
        // row in container; the child index is the column.
        int containerId = row.findViewById(R.id.storylines_daily_moods_add_new) != null ? R.id.storylines_daily_moods_add_new
                : row.findViewById(R.id.add_vitals) != null ? R.id.add_vitals : R.id.container;
        return ((ViewGroup) row.findViewById(containerId)).getChildAt(column);
    }

    private static String noon(int daysAgo) {
        // Midnight today in the default zone, minus the days, plus twelve hours; noon(2) is two
        // days ago at 12:00 local, formatted with the local offset so its first ten characters are
        // that local date.
        DateTime day = DateTime.today(TimeZone.getDefault()).minusDays(daysAgo).plus(0, 0, 0, 12, 0, 0, 0, DateTime.DayOverflow.Spillover);
        return ISO8601Utils.format(new Date(day.getMilliseconds(TimeZone.getDefault())), true, TimeZone.getDefault());
    }

    /**
     * Posts pass id 0 and read the server's ids from its reply; seeded responses use fixed ids in
     * the 9000s.
     */
    private static String response(long id, long questId, int daysAgo, String entry) {
        return "{\"id\":" + id + ",\"quest_id\":" + questId + ",\"is_visible\":true,\"measured_at\":\"" + noon(daysAgo)
                + "\",\"entries\":[" + entry + "]}";
    }

    private static String moodEntry(long answerId) {
        // The answer id doubles as value and text, and one answer with that id is attached.
        return "{\"type\":\"MultipleChoiceEntry\",\"objective_id\":101,\"value\":" + answerId + ",\"text\":\"" + answerId
                + "\",\"answers\":[{\"id\":" + answerId + "}]}";
    }

    private void seed(String responseJson) {
        // Parses with the app's own Gson, converts to a Response and inserts it with its entries
        // and answers straight into the provider, without the server.
        HSContentProviderTablesTool.insertResponseEntryAnswers(mApp, QuestsRequest.GSON.fromJson(responseJson, ResponseJSON.class).convertToResponse());
    }
}
