package com.galrelin.healthstorylines.netcancer.Ui.Storylines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.galrelin.healthstorylines.netcancer.MainActivity;
import com.galrelin.healthstorylines.netcancer.MainApplication;
import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.TestMainApplication;
import com.galrelin.healthstorylines.netcancer.TestSupport;
import com.galrelin.healthstorylines.netcancer.Linking.StorylineViewManager;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.HSContentProviderContract;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.HSContentProviderTablesTool;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Reminders;
import com.galrelin.healthstorylines.netcancer.Sync.ISO8601Utils;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Json.QuestJSONList;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Json.ReminderList;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Json.ResponseJSON;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.NotificationSyncService;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.Robospice.QuestsRequest;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.Robospice.QuestsRequestListener;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.CardsHelper;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter.AdapterItems.BaseItem;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter.AdapterItems.MedicationItem;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter.AdapterItems.MoodItem;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter.AdapterItems.SymptomItem;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter.AdapterItems.TitleItem;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter.AdapterItems.VitalItem;
import com.google.gson.JsonArray;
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
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.TimeZone;

/**
 * The storylines screen as the JavaScript app mounts it (StorylineViewManager's "create" command
 * in MainActivity): the days that fit the screen ending today, one row per tracked objective, its
 * page sync from the server and the add, edit and delete dialogs of its rows.
 */
@RunWith(RobolectricTestRunner.class)
public class StorylinesScreenTest {

    private static final String TAKEN_AT_NINE = "\"reminder_time\":\"" + CardsHelper.getReminderDateString(900) + "\"";

    private final MainApplication mApp = (MainApplication) RuntimeEnvironment.getApplication();
    private final Account mAccount = new Account(HSContentProviderContract.ACCOUNT, HSContentProviderContract.ACCOUNT_TYPE);
    private ServiceController<NotificationSyncService> mService;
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
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/hs-data.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray quests = data.getAsJsonArray("quests");
        quests.get(3).getAsJsonObject().getAsJsonArray("objectives").add(JsonParser.parseString(
                "{\"id\":402,\"type\":\"AddVitalObjective\",\"name\":\"Add vital\",\"answers\":[]}"));
        new QuestsRequestListener<>(mApp).onRequestSuccess(QuestsRequest.GSON.fromJson(quests, QuestJSONList.class));
        // Aspirin keeps its 09:00 reminder; Vitamin D has none, so it is an other medication.
        JsonArray reminders = new JsonArray();
        reminders.add(data.getAsJsonArray("reminders").get(0));
        Reminders.bulkInsertReminders(mApp, QuestsRequest.GSON.fromJson(reminders, ReminderList.class));
        seed(response(9001, 10, 0, moodEntry(1001)));
        seed(response(9002, 30, 2, "{\"id\":9102,\"type\":\"SymptomEntry\",\"objective_id\":301,\"value\":7}"));
        seed(response(9003, 20, 1, "{\"id\":9103,\"type\":\"MedicationEntry\",\"objective_id\":201,\"value\":0," + TAKEN_AT_NINE + "}"));
        seed(response(9004, 20, 3, "{\"id\":9104,\"type\":\"MedicationEntry\",\"objective_id\":201,\"value\":2," + TAKEN_AT_NINE + "}"));
        seed(response(9005, 40, 2, "{\"id\":9105,\"type\":\"VitalEntry\",\"objective_id\":401,\"value\":72.5,\"unit\":\"kgs\",\"original_unit\":\"kgs\"}"));

        mount();

        ViewGroup header = mActivity.findViewById(R.id.fragment_five_days_storylines_dates_header);
        assertEquals(5, header.getChildCount());
        DateTime today = DateTime.today(TimeZone.getDefault());
        for (int column = 0; column < 5; column++) {
            TextView date = header.getChildAt(column).findViewById(R.id.storylines_date_header_day_date);
            assertEquals(today.minusDays(4 - column).format("MMM D", Locale.getDefault()), date.getText().toString());
        }
        View mood = row(MoodItem.class, null);
        assertEquals(View.VISIBLE, day(mood, 4).findViewById(R.id.detail_button).getVisibility());
        assertEquals(View.VISIBLE, day(mood, 3).findViewById(R.id.add_new_button).getVisibility());
        TextView moodText = ((ViewGroup) mood.findViewById(R.id.storylines_daily_moods_text_container)).getChildAt(4).findViewById(R.id.value);
        assertEquals("Good", moodText.getText().toString());
        assertEquals("7", ((TextView) day(row(SymptomItem.class, "Fatigue"), 2).findViewById(R.id.storylines_symptoms_value)).getText().toString());
        assertEquals(View.VISIBLE, day(row(SymptomItem.class, "Nausea"), 2).findViewById(R.id.storylines_symptoms_day_add_new).getVisibility());
        View aspirin = row(MedicationItem.class, "Aspirin 100 mg");
        assertEquals("Skipped", day(aspirin, 1).getContentDescription());
        assertEquals("Taken", day(aspirin, 3).getContentDescription());
        assertEquals(mApp.getString(R.string.my_storylines_add_new), day(aspirin, 4).getContentDescription());
        assertNotNull(row(com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter.AdapterItems.OtherMedicationHeaderItem.class, null));
        View weight = row(VitalItem.class, "Weight");
        View weightValue = ((ViewGroup) weight.findViewById(R.id.storylines_daily_vitals_value_container)).getChildAt(2);
        assertEquals("72.5", ((TextView) weightValue.findViewById(R.id.storylines_daily_vitals_value)).getText().toString());
        assertEquals("Add,Add,Add,Add,Add,Add,Add,72.5/kgs,Add,Add,Add,Add,Add,Add,Add,", weight.getContentDescription());
    }

    /**
     * Mounts the screen as the JavaScript app does: the view manager's view inside MainActivity's
     * React root, then its "create" command; waits for the first rows.
     */
    private void mount() {
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ReactApplicationContext reactContext = new ReactApplicationContext(mApp);
        reactContext.onHostResume(mActivity);
        StorylineViewManager manager = new StorylineViewManager();
        View view = manager.createView(new ThemedReactContext(reactContext, mActivity), null, null, null);
        ((ViewGroup) mActivity.findViewById(android.R.id.content)).addView(view);
        manager.receiveCommand(view, 0, null);
        TestSupport.waitFor(() -> list() != null && list().getAdapter().getItemCount() > 0);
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
            BaseItem row = adapter.createViewHolder(list(), adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            if (row instanceof TitleItem) {
                lastTitle = ((TextView) row.itemView).getText().toString();
            } else if (kind.isInstance(row) && (title == null || title.equals(lastTitle))) {
                return row.itemView;
            }
        }
        throw new AssertionError("no " + kind.getSimpleName() + " row for " + title);
    }

    /**
     * A row's cell for the given column (0 is the oldest day, 4 is today).
     */
    private static View day(View row, int column) {
        int containerId = row.findViewById(R.id.storylines_daily_moods_add_new) != null ? R.id.storylines_daily_moods_add_new
                : row.findViewById(R.id.add_vitals) != null ? R.id.add_vitals : R.id.container;
        return ((ViewGroup) row.findViewById(containerId)).getChildAt(column);
    }

    /**
     * Noon of the day daysAgo before today, as the app writes measured_at.
     */
    private static String noon(int daysAgo) {
        DateTime day = DateTime.today(TimeZone.getDefault()).minusDays(daysAgo).plus(0, 0, 0, 12, 0, 0, 0, DateTime.DayOverflow.Spillover);
        return ISO8601Utils.format(new Date(day.getMilliseconds(TimeZone.getDefault())), true, TimeZone.getDefault());
    }

    private static String response(long id, long questId, int daysAgo, String entry) {
        return "{\"id\":" + id + ",\"quest_id\":" + questId + ",\"is_visible\":true,\"measured_at\":\"" + noon(daysAgo)
                + "\",\"entries\":[" + entry + "]}";
    }

    private static String moodEntry(long answerId) {
        return "{\"type\":\"MultipleChoiceEntry\",\"objective_id\":101,\"value\":" + answerId + ",\"text\":\"" + answerId
                + "\",\"answers\":[{\"id\":" + answerId + "}]}";
    }

    /**
     * Stores a response as the sync stores the ones it pulls.
     */
    private void seed(String responseJson) {
        HSContentProviderTablesTool.insertResponseEntryAnswers(mApp, QuestsRequest.GSON.fromJson(responseJson, ResponseJSON.class).convertToResponse());
    }
}
