/*
 * Shows CardsFragment in a plain AppCompatActivity through ScreensExample, against the local
 * server and the content provider. Before each test, the JVM's default zone is moved so that local
 * time is about 14:45, and a sync account is added. Each test then pulls the cards and checks
 * several things: what the screen shows, the rows it writes to the provider, and the alarms,
 * notifications and broadcasts it leaves behind. Shared helpers walk the view tree by text or id,
 * tap views as a user would, and copy provider rows into ContentValues for the assertions.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;

import com.galrelin.healthstorylines.netcancer.MainApplication;
import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.HSContentProviderContract;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.NotificationAlarms.CardsSyncHelper;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.NotificationAlarms.ReminderAlarmReceiver;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.NotificationAlarms.ReminderLocalStorage;
import com.galrelin.healthstorylines.netcancer.TestSupport;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.ScrollableCardLayout.Card;
import com.galrelin.healthstorylines.netcancer.Ui.ScreensExample;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

/**
 * The cards screen hosted as ScreensExample hosts it, against the local server and the provider.
 * The device's zone is chosen so that it is 14:45 there: the 9:00 reminder (501, Aspirin) is past,
 * the 20:30 one (502, Vitamin D) still to come.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1000dp-h1600dp")
public class CardsFragmentTest {

    /**
     * Cast so the tests can call setSession and read HS_URL_APP; under the test application it
     * already points at the local server.
     */
    private final MainApplication mApp = (MainApplication) RuntimeEnvironment.getApplication();
    /**
     * Added to AccountManager in setUp, so ShadowContentResolver can count the sync requests made
     * for this account and the provider's authority.
     */
    private final Account mAccount = new Account(HSContentProviderContract.ACCOUNT, HSContentProviderContract.ACCOUNT_TYPE);
    /**
     * The zone in force before setUp changes it; TimeZone.setDefault is JVM-wide, so tearDown must
     * put this back or later tests would see the shifted clock.
     */
    private TimeZone mZone;
    private CardsFragment mCards;

    @Before
    public void setUp() {
        // Saved before the shift below.
        mZone = TimeZone.getDefault();
        // Minutes since midnight UTC, from 0 to 1439; the seconds are dropped, so local time ends
        // up somewhere within 14:45:00 to 14:45:59.
        int utcMinutes = LocalTime.now(ZoneOffset.UTC).toSecondOfDay() / 60;
        // The offset is 885 minutes (14:45) minus now, wrapped into -720..719. Example: at 10:00
        // UTC (600), 885-600+720=1005, floorMod keeps 1005, minus 720 gives +285, so UTC+4:45 and
        // 14:45 local. At 23:00 UTC (1380) the result is -495, so UTC-8:15.
        int offset = Math.floorMod(14 * 60 + 45 - utcMinutes + 720, 1440) - 720;
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds(offset * 60)));
        // Without this account there would be nothing for the syncRequests counts in the tests to
        // be read against.
        AccountManager.get(mApp).addAccountExplicitly(mAccount, null, null);
        mApp.setSession(ScreensExample.SESSION, false);
        // setup() takes the host through create, start, resume and visible before the fragment is
        // added, so its views have a window.
        mCards = ScreensExample.showCards(Robolectric.buildActivity(AppCompatActivity.class).setup().get());
    }

    @After
    public void tearDown() {
        // Must run even when a test fails, since the zone is shared by the whole JVM.
        TimeZone.setDefault(mZone);
    }

    @Test
    public void firstOpenShowsTheSignInMessageAndTheCardsSyncLoadsTheCards() throws IOException {
        // Tracked today on another device: the sync brings it in as today's progress.
        String now = Instant.now().truncatedTo(ChronoUnit.MILLIS).toString();
        // Tracked today on another device: quest 30, objective 301, value 4, timestamp now in
        // ISO-8601 form to the millisecond.
        TestSupport.serverRequest("POST", "responses", "{\"quest_id\":30,\"measured_at\":\"" + now + "\",\"entries\":[{\"type\":\"SymptomEntry\","
                + "\"value\":4,\"objective_id\":301,\"created_at\":\"" + now + "\"}]}");

        // Before any sync the screen shows only the sign-in progress dialog.
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(mApp.getString(R.string.card_sign_in_message), shadowOf(dialog).getMessage());
        List<Intent> sent = shadowOf(mApp).getBroadcastIntents();
        // The last broadcast sent must be the cards sync request.
        assertEquals(CardsSyncHelper.ACTION_CARDS_SYNC, sent.get(sent.size() - 1).getAction());

        ScreensExample.pullCards(mApp);

        // The two Medication containers are Aspirin's past 9:00 reminder and Vitamin D's 20:30 one
        // to come, with Symptoms and Mood between them, as the names below show.
        assertEquals(Arrays.asList("Medication", "Symptoms", "Mood", "Medication"), texts(R.id.containerTypeName));
        assertEquals(Arrays.asList("Aspirin", "Fatigue", "Nausea", "Vitamin D"), cardNames());
        assertEquals(Arrays.asList("Symptom Tracker", "Medication Tracker", "Daily Moods", "Vitals Tracker",
                mApp.getString(R.string.add_tools), mApp.getString(R.string.remove_tools)),
                ScreensExample.texts(mCards.getView().findViewById(R.id.toolsView)));
        // A single progress text; one tracked item reads 20% here and in the symptom and mood
        // tests, and two give 40% in the medication test.
        assertEquals(Arrays.asList("20%"), texts(R.id.progressText));
        assertEquals(View.GONE, mCards.getView().findViewById(R.id.emptyView).getVisibility());

        // Opening the symptoms header lists the day's progress, where the entry posted above shows
        // Fatigue with its value 4.
        mCards.getView().findViewById(R.id.symptoms_slider_header).performClick();
        idle();
        List<String> progress = ScreensExample.texts(mCards.getView().findViewById(R.id.progressListView));
        assertTrue(progress.toString(), progress.containsAll(Arrays.asList("Fatigue", "4")));
    }

    @Test
    public void cardsAndProgressLoadAgainWhenTheViewIsRecreated() throws IOException {
        String now = Instant.now().truncatedTo(ChronoUnit.MILLIS).toString();
        TestSupport.serverRequest("POST", "responses", "{\"quest_id\":30,\"measured_at\":\"" + now + "\",\"entries\":[{\"type\":\"SymptomEntry\","
                + "\"value\":4,\"objective_id\":301,\"created_at\":\"" + now + "\"}]}");
        ScreensExample.pullCards(mApp);

        // Back from another screen: the view is destroyed and created again, and the cards reload.
        mCards.getParentFragmentManager().beginTransaction().detach(mCards).commitNow();
        // Detaching and attaching again destroys the fragment's view and creates a new one, as
        // happens on coming back from another screen.
        mCards.getParentFragmentManager().beginTransaction().attach(mCards).commitNow();
        // The cards reload off the main thread, so the test waits for the progress text instead of
        // asserting at once.
        TestSupport.waitFor(() -> texts(R.id.progressText).equals(Arrays.asList("20%")));
        assertEquals(Arrays.asList("Aspirin", "Fatigue", "Nausea", "Vitamin D"), cardNames());
    }

    @Test
    public void syncedCardsLoadIntoAScreenNotYetShown() {
        // The cards are pulled first, so the second fragment finds them already stored.
        ScreensExample.pullCards(mApp);
        // Its host is created and started but not yet shown, so the screen's views have no window.
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class).create().start();
        // Shown in a host that is only created and started, so its views have no window yet.
        CardsFragment notShown = ScreensExample.showCards(host.get());

        // hasContent is read straight from the fragment; it turns true once loading has finished
        // even without a window.
        TestSupport.waitFor(() -> notShown.hasContent);
        // Only now does the host get a window; the tools must then be laid out from the content
        // already loaded.
        host.resume().visible();
        idle();

        assertEquals(Arrays.asList("Symptom Tracker", "Medication Tracker", "Daily Moods", "Vitals Tracker",
                mApp.getString(R.string.add_tools), mApp.getString(R.string.remove_tools)),
                ScreensExample.texts(notShown.getView().findViewById(R.id.toolsView)));
    }

    @Test
    public void emptyViewShowsWhenThereIsNothingToTrack() throws IOException {
        // With quests 10, 20 and 30 gone on the server, only the Vitals Tracker tool is left and
        // there are no cards.
        for (String quest : new String[] {"10", "20", "30"}) {
            TestSupport.serverRequest("DELETE", "quests/" + quest, null);
        }
        ScreensExample.pullCards(mApp);

        assertEquals(View.VISIBLE, mCards.getView().findViewById(R.id.emptyView).getVisibility());
        assertEquals(Arrays.asList("Vitals Tracker", mApp.getString(R.string.add_tools), mApp.getString(R.string.remove_tools)),
                ScreensExample.texts(mCards.getView().findViewById(R.id.toolsView)));
    }

    @Test
    public void symptomValueIsSavedAsTodaysEntry() {
        ScreensExample.pullCards(mApp);

        SeekBar slider = card("Fatigue").findViewById(R.id.symptoms_slider_seek_bar);
        // A progress of 70 is stored as 7.0, one tenth of the slider's position.
        slider.setProgress(70);
        // setProgress does not call onStopTrackingTouch, so releasing the thumb is called by hand;
        // only after it do the assertions find the entry.
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        idle();

        ContentValues entry = newEntry(301);
        assertEquals("SymptomEntry", entry.getAsString("type"));
        assertEquals(7.0, entry.getAsDouble("value"), 0);
        assertTodaysResponseOf(30, entry);
        // Exactly one upload sync is asked for the account.
        assertEquals(1, ShadowContentResolver.getStatus(mAccount, HSContentProviderContract.PROVIDER_AUTHORITY).syncRequests);
        assertEquals(Arrays.asList("20%"), texts(R.id.progressText));
        // Once tracked, Fatigue drops out of the cards.
        assertEquals(Arrays.asList("Aspirin", "Nausea", "Vitamin D"), cardNames());
    }

    @Test
    public void moodIsSavedWithItsComment() {
        ScreensExample.pullCards(mApp);

        // Tapping Good on the mood card opens a dialog, and the choice is made again inside it.
        click(mCards.getView(), "Good");
        idle();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        click(dialog, "Good");
        ((EditText) dialog.findViewById(R.id.comment)).setText("Slept well");
        // Done saves the choice and the comment together.
        dialog.findViewById(R.id.done).performClick();
        idle();

        ContentValues mood = newEntry(101);
        assertEquals("MultipleChoiceEntry", mood.getAsString("type"));
        // 1001 is what the dialog's Good choice stores as the entry's value.
        assertEquals(1001.0, mood.getAsDouble("value"), 0);
        // Exactly one answer row is linked to the mood entry through its _id.
        assertEquals(1, rows(HSContentProviderContract.URI_ENTRY_ANSWERS, "entry_id = ?", mood.getAsString("_id")).size());
        // The comment is saved as its own new entry, on objective 102, in its text column.
        assertEquals("Slept well", newEntry(102).getAsString("text"));
        assertTodaysResponseOf(10, mood);
        // Once answered, the Mood container disappears.
        assertEquals(Arrays.asList("Medication", "Symptoms", "Medication"), texts(R.id.containerTypeName));
        assertEquals(Arrays.asList("20%"), texts(R.id.progressText));
    }

    @Test
    public void medicationTakenClearsTheNotificationAndMissedRecordsTheOccurrenceTaken() {
        NotificationManager notifications = mApp.getSystemService(NotificationManager.class);
        // The tap on taken below must cancel this notification, id 2501.
        notifications.notify(2501, new NotificationCompat.Builder(mApp, MainApplication.CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_dialog_info).build());
        ScreensExample.pullCards(mApp);

        card("Aspirin").findViewById(R.id.taken).performClick();
        idle();
        ContentValues taken = newEntry(201);
        // Taken is stored as 0; the missed case below stores 2 together with its reason.
        assertEquals(0.0, taken.getAsDouble("value"), 0);
        // The entry keeps the occurrence it answers, today's 9:00 reminder.
        assertTrue(taken.getAsString("reminder_time"), taken.getAsString("reminder_time").contains("T09:00:00"));
        assertTodaysResponseOf(20, taken);
        assertNull(shadowOf(notifications).getNotification(2501));

        // The 20:30 container is headed "8:30 PM"; its header is tapped to open it so Vitamin D's
        // buttons can be reached.
        ancestor(view(mCards.getView(), "8:30 PM"), R.id.header).performClick();
        idle();
        card("Vitamin D").findViewById(R.id.miss).performClick();
        idle();
        // Tapping the reason in the dialog saves the missed entry.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Ran out");
        idle();
        ContentValues missed = newEntry(202);
        assertEquals(2.0, missed.getAsDouble("value"), 0);
        assertEquals("Ran out", missed.getAsString("text"));
        // Today's 20:30 in the shifted zone, in epoch milliseconds, the occurrence key the local
        // store is asked about.
        long today2030 = LocalDate.now(TimeZone.getDefault().toZoneId()).atTime(20, 30)
                .atZone(TimeZone.getDefault().toZoneId()).toInstant().toEpochMilli();
        // A missed dose still marks reminder 502's occurrence as dealt with in
        // ReminderLocalStorage.
        assertTrue(ReminderLocalStorage.isLastReminderTaken(mApp, 502, today2030));
        // Two tracked items bring progress to 40%.
        assertEquals(Arrays.asList("40%"), texts(R.id.progressText));
    }

    @Test
    public void medicationPostponedSetsAOneOffAlarm() {
        ScreensExample.pullCards(mApp);

        card("Aspirin").findViewById(R.id.remind).performClick();
        // Chooses the 30-minute postponement.
        ShadowDialog.getLatestDialog().findViewById(R.id.min30).performClick();
        // Read right after the tap, so the alarm should be close to 30 minutes later.
        long postponed = System.currentTimeMillis();
        idle();

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(mApp.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        // A one-minute tolerance absorbs the time between the tap and this reading.
        assertEquals(postponed + 30 * 60000, alarm.getTriggerAtMs(), 60000);
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(ReminderAlarmReceiver.class.getName(), intent.getComponent().getClassName());
        // The alarm is for reminder 501 (Aspirin).
        assertEquals(501, intent.getIntExtra(mApp.getString(R.string.notifications_action_extra_reminder_id), 0));
        // It is marked REMINDER_NO_REPEAT, unlike the daily reminder.
        assertTrue(intent.getBooleanExtra(ReminderAlarmReceiver.REMINDER_NO_REPEAT, false));
        // The postponed medication leaves the cards.
        assertEquals(Arrays.asList("Fatigue", "Nausea", "Vitamin D"), cardNames());
    }

    @Test
    public void toolTapSendsTheOpenUrlBroadcast() {
        ScreensExample.pullCards(mApp);

        click(mCards.getView().findViewById(R.id.toolsView), "Symptom Tracker");

        List<Intent> sent = shadowOf(mApp).getBroadcastIntents();
        Intent open = sent.get(sent.size() - 1);
        assertEquals(mApp.getString(R.string.action_open_url), open.getAction());
        // The URL is the app's base URL followed by the quest's type and id.
        assertEquals(mApp.HS_URL_APP + "quest/Symptom/30", open.getStringExtra(mApp.getString(R.string.extra_webview_url)));
    }

    @Test
    public void toolTilesTakeTheStoredThemesColors() {
        ScreensExample.pullCards(mApp);

        TextView symptoms = (TextView) view(mCards.getView().findViewById(R.id.toolsView), "Symptom Tracker");
        // The color comes from the theme data synced from the server.
        assertEquals(Color.parseColor("#2a6f97"), symptoms.getCurrentTextColor());
    }

    @Test
    public void removingAToolDeletesItsQuestOnTheServerAndLocally() throws IOException {
        ScreensExample.pullCards(mApp);
        View tools = mCards.getView().findViewById(R.id.toolsView);

        // Switches the tools into remove mode, where a tap on a tool asks for confirmation.
        click(tools, mApp.getString(R.string.remove_tools));
        idle();
        click(tools, "Symptom Tracker");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The removal goes through the server first, so the test waits until the Symptoms
        // container is gone.
        TestSupport.waitFor(() -> texts(R.id.containerTypeName).equals(Arrays.asList("Medication", "Mood", "Medication")));

        // The server's quest list must no longer contain quest 30.
        for (JsonElement quest : JsonParser.parseString(TestSupport.serverRequest("GET", "quests", null)).getAsJsonArray()) {
            assertTrue(quest.getAsJsonObject().get("id").getAsLong() != 30);
        }
        // The local quest row is deleted as well.
        assertTrue(rows(HSContentProviderContract.URI_QUESTS, "remote_id = ?", "30").isEmpty());
        assertFalse(ScreensExample.texts(tools).contains("Symptom Tracker"));
    }

    @Test
    public void profileImageLoadsThroughVolleyFromTheServer() {
        ImageView image = mCards.getView().findViewById(R.id.profileImage);
        // ImageLoader hands its responses over in batches, 100 ms after the first one.
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The server's profile image is 8 pixels wide; any other width means it has not loaded
            // yet.
            return ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 8;
        });
    }

    /**
     * The one entry saved locally for the objective, not yet uploaded.
     */
    private ContentValues newEntry(long objectiveId) {
        // Only entries still marked NEW, that is, saved on the device and not yet uploaded.
        List<ContentValues> entries = rows(HSContentProviderContract.URI_ENTRIES,
                "objective_remote_id = ? AND status = ?", String.valueOf(objectiveId), "NEW");
        // Saving twice, or not at all, fails here.
        assertEquals(1, entries.size());
        return entries.get(0);
    }

    private void assertTodaysResponseOf(long questId, ContentValues entry) {
        // The entry's response is found through its response_id.
        ContentValues response = rows(HSContentProviderContract.URI_RESPONSES, "_id = ?", entry.getAsString("response_id")).get(0);
        assertEquals(questId, (long) response.getAsLong("quest_remote_id"));
        // measured_at must start with today's date in the shifted zone, written as yyyy-MM-dd.
        assertTrue(response.getAsString("measured_at").startsWith(LocalDate.now(TimeZone.getDefault().toZoneId()).toString()));
    }

    private List<ContentValues> rows(Uri uri, String where, String... args) {
        List<ContentValues> rows = new ArrayList<>();
        // Each row is copied into its own ContentValues before the cursor closes; no match gives
        // an empty list.
        try (Cursor cursor = mApp.getContentResolver().query(uri, null, where, args, null)) {
            while (cursor.moveToNext()) {
                ContentValues row = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(cursor, row);
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * The names of the cards in the containers, shown or collapsed.
     */
    private List<String> cardNames() {
        List<String> names = new ArrayList<>();
        for (View card : all(mCards.getView())) {
            // Only Cards with a content description count, including those in collapsed
            // containers.
            if (card instanceof Card && card.getContentDescription() != null && card.getParent() != null) {
                names.add(card.getContentDescription().toString());
            }
        }
        return names;
    }

    private Card card(String name) {
        // Walks up from the view showing the name to the nearest Card.
        return (Card) ancestor(view(mCards.getView(), name), View.NO_ID);
    }

    private List<String> texts(int id) {
        List<String> texts = new ArrayList<>();
        for (View view : all(mCards.getView())) {
            // Every view with this id must be a TextView, or the cast fails.
            if (view.getId() == id) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        return texts;
    }

    private static List<View> all(View view) {
        // Depth-first, root first, so the order of the results follows the screen's layout order.
        List<View> views = new ArrayList<>();
        views.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views.addAll(all(((ViewGroup) view).getChildAt(i)));
            }
        }
        return views;
    }

    private static View view(View root, String text) {
        for (View view : all(root)) {
            // contentEquals compares the characters, so a styled CharSequence still matches plain
            // text.
            if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
                return view;
            }
        }
        // Fails the test with the missing text, instead of returning null.
        throw new AssertionError(text + " not shown");
    }

    /**
     * The nearest ancestor with that id, or (NO_ID) the nearest card.
     */
    private static View ancestor(View view, int id) {
        // With NO_ID the loop stops at the first Card; otherwise it stops at the first view
        // carrying the given id.
        while (id == View.NO_ID ? !(view instanceof Card) : view.getId() != id) {
            view = (View) view.getParent();
        }
        return view;
    }

    /**
     * Taps the text as a user would: the tap goes to the nearest view that listens for it.
     */
    private static void click(View root, String text) {
        View view = view(root, text);
        // Climbs until a view has a click listener, since the text view itself often has none.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static void idle() {
        // Moves the main looper's clock ahead one second, running everything due by then,
        // including delayed posts and animations.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
