/*
 * Exercises HSContentProvider through the application's ContentResolver, the way the sync code
 * calls it, and its database helper directly. The first test runs the same insert, query, update
 * and delete sequence on each table URI, relying on a single-row URI overriding the caller's
 * selection. The second covers bulk inserts, the reminder and image asset rules, join and view
 * URIs, and the clear-all call. The third builds version 7 fresh, records its schema, then
 * rebuilds it from a hand-made version 1 and a trimmed version 3 and compares the results. Within
 * a test, rows persist, so later counts depend on earlier steps.
 */
package com.galrelin.healthstorylines.netcancer.Sync.ContentProvider;

import static com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.HSContentProviderContract.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Reminders;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Views.StorylinesArchivedMedicationView;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Views.StorylinesMedicationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * HSContentProvider's URIs as the sync code uses them, and its database at version 7, created
 * fresh or upgraded through the migrations.
 */
@RunWith(RobolectricTestRunner.class)
public class HSContentProviderTest {

    /**
     * These eight URIs are the ones that accept a status column and can all run through the same
     * sequence.
     */
    private static final Uri[] TABLES = {URI_RESPONSES_MED_REMINDER, URI_QUESTS, URI_OBJECTIVES, URI_ANSWERS,
            URI_RESPONSES, URI_ENTRIES, URI_ENTRY_ANSWERS, URI_IMAGE_ASSETS};

    private final Context mApp = RuntimeEnvironment.getApplication();
    private final ContentResolver mResolver = mApp.getContentResolver();

    @Test
    public void tableUrisInsertQueryUpdateAndDeleteTheirRows() {
        for (Uri table : TABLES) {
            // Two NEW rows are inserted so that a table-wide change can be told apart from a
            // single-row one.
            Uri first = mResolver.insert(table, values("status", "NEW"));
            mResolver.insert(table, values("status", "NEW"));
            // The returned URI is the table URI followed by the new row's id.
            assertTrue(first.toString().startsWith(table + "/"));
            // The insert must notify observers of the new row's own URI.
            assertTrue(shadowOf(mResolver).getNotifiedUris().stream().anyMatch(n -> n.uri.equals(first)));
            // A single-row URI takes the place of the caller's selection.
            assertEquals(table.toString(), 1, count(first, "status = ?", "none"));
            // Worked through: rows A (first) and B start as NEW. A becomes SYNCED, so the update
            // on status NEW changes only B to UPDATED. Deleting first with a selection that
            // matches nothing still removes A, which leaves B alone as UPDATED, and a null
            // selection then removes it.
            assertEquals(1, mResolver.update(first, values("status", "SYNCED"), null, null));
            assertEquals(1, mResolver.update(table, values("status", "UPDATED"), "status = ?", new String[] {"NEW"}));
            assertEquals(1, mResolver.delete(first, "status = ?", new String[] {"none"}));
            assertEquals(1, count(table, "status = ?", "UPDATED"));
            assertEquals(1, mResolver.delete(table, null, null));
            assertEquals(0, count(table, null));
        }
        // A path the provider does not know makes query throw IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> mResolver.query(Uri.withAppendedPath(BASE_URI, "Unknown"), null, null, null, null));
    }

    @Test
    public void bulkInsertsJoinsViewsAndClearAll() {
        // bulkInsert returns the number of rows it actually wrote.
        assertEquals(2, mResolver.bulkInsert(URI_QUESTS, new ContentValues[] {values("remote_id", "10"), values("remote_id", "20")}));
        assertEquals(1, mResolver.bulkInsert(URI_OBJECTIVES, new ContentValues[] {values("remote_id", "101")}));
        assertEquals(1, mResolver.bulkInsert(URI_ANSWERS, new ContentValues[] {values("remote_id", "1001")}));
        // The expected count for responses is 0, so a bulk insert on this URI is expected not to
        // add the row.
        assertEquals(0, mResolver.bulkInsert(URI_RESPONSES, new ContentValues[] {values("remote_id", "601")}));
        // Reminders are replaced as a whole, and are never updated.
        assertEquals(2, mResolver.bulkInsert(Reminders.URI, new ContentValues[] {values("_id", "501"), values("_id", "502")}));
        // After the second bulk insert only row 503 remains, because 501 and 502 were replaced.
        assertEquals(1, mResolver.bulkInsert(Reminders.URI, new ContentValues[] {values("_id", "503")}));
        assertEquals(1, count(Reminders.URI, "_id = ?", "503"));
        assertThrows(IllegalArgumentException.class, () -> mResolver.update(Reminders.URI, values("note", "x"), null, null));
        // One image asset per answer: a second one replaces the first.
        mResolver.insert(URI_IMAGE_ASSETS, values("parent_remote_id", "1001"));
        mResolver.insert(URI_IMAGE_ASSETS, values("parent_remote_id", "1001"));
        // The answer image join URI shows a single row for answer 1001.
        assertEquals(1, count(URI_ANSWER_IMAGE_ASSETS, null));
        // Both medication views are expected to be empty with only these rows in place.
        assertEquals(0, count(StorylinesMedicationView.URI, null) + count(StorylinesArchivedMedicationView.URI, null));

        // Quests, objectives and answers already hold rows from above, so these four tables get a
        // row each so that clear-all has something to remove in every table.
        for (Uri table : new Uri[] {URI_RESPONSES_MED_REMINDER, URI_RESPONSES, URI_ENTRIES, URI_ENTRY_ANSWERS}) {
            mResolver.insert(table, values("status", "NEW"));
        }
        mResolver.call(BASE_URI, HSContentProviderContract.METHOD_CLEAR_ALL, null, null);
        for (Uri table : TABLES) {
            // Clear-all must empty every table in the list except the image assets table, which
            // keeps its one row.
            assertEquals(table.toString(), table == URI_IMAGE_ASSETS ? 1 : 0, count(table, null));
        }
        // The reminder row 503 also survives clear-all.
        assertEquals(1, count(Reminders.URI, null));
    }

    @Test
    public void databaseIsCreatedAtVersion7AndUpgradedToTheSameSchema() {
        // Opening through the helper with no file present runs its create path, and the schema
        // read here is the reference.
        SQLiteDatabase created = new HSContentDataBaseHelper(mApp).getWritableDatabase();
        assertEquals(7, created.getVersion());
        Map<String, List<String>> schema = schema(created);
        created.close();
        // Deleting the file means the next open through the helper finds the hand-made old
        // database instead.
        mApp.deleteDatabase(HSContentDataBaseHelper.DBNAME);

        // Version 1 held the medication reminder responses in a table named Responses.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(mApp.getDatabasePath(HSContentDataBaseHelper.DBNAME), null);
        old.execSQL("CREATE TABLE Responses (_id integer primary key, response_content string, status string)");
        old.execSQL("INSERT INTO Responses (response_content, status) VALUES ('{\"quest_id\":20}', 'NEW')");
        // Marking the file as version 1 makes the helper run every upgrade step from 1 to 7 on the
        // next open.
        old.setVersion(1);
        old.close();

        SQLiteDatabase upgraded = new HSContentDataBaseHelper(mApp).getWritableDatabase();
        assertEquals(7, upgraded.getVersion());
        // An upgraded database must match the fresh one table by table, including the order of
        // columns.
        assertEquals(schema, schema(upgraded));
        // The NEW row written under version 1 must still be present in ResponsesMedReminder with
        // its content unchanged.
        try (Cursor kept = upgraded.rawQuery("SELECT response_content FROM ResponsesMedReminder WHERE status = ?", new String[] {"NEW"})) {
            assertTrue(kept.moveToFirst());
            assertEquals("{\"quest_id\":20}", kept.getString(0));
        }

        // Version 3 lacked what migrations 004 to 007 add.
        for (String change : new String[] {"ALTER TABLE Quests DROP COLUMN icon", "ALTER TABLE Quests DROP COLUMN core",
                "ALTER TABLE Entries DROP COLUMN reminder_time", "ALTER TABLE Entries DROP COLUMN updated_at", "DROP TABLE Reminders"}) {
            // Removes from the version 7 database what the later migrations add, so that the file
            // matches version 3.
            upgraded.execSQL(change);
        }
        // With version 3 set, the next open runs only the steps after 3.
        upgraded.setVersion(3);
        upgraded.close();
        SQLiteDatabase fromVersion3 = new HSContentDataBaseHelper(mApp).getWritableDatabase();
        assertEquals(schema, schema(fromVersion3));
        fromVersion3.close();
    }

    private static ContentValues values(String column, String value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        return values;
    }

    /**
     * Returns the number of rows a query gives, with the cursor closed by try-with-resources; when
     * no arguments follow where, args is an empty array rather than null.
     */
    private int count(Uri uri, String where, String... args) {
        try (Cursor cursor = mResolver.query(uri, null, where, args, null)) {
            return cursor.getCount();
        }
    }

    /**
     * Each table's column names, in order.
     */
    private static Map<String, List<String>> schema(SQLiteDatabase db) {
        // The TreeMap orders tables by name, so two databases compare equal whatever order
        // sqlite_master lists them in.
        Map<String, List<String>> schema = new TreeMap<>();
        // Only entries of type table are read, so views are left out, and the name pattern skips
        // SQLite's internal tables.
        try (Cursor tables = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ? AND name NOT LIKE ?", new String[] {"table", "%sqlite%"})) {
            while (tables.moveToNext()) {
                List<String> columns = new ArrayList<>();
                try (Cursor info = db.rawQuery("SELECT name FROM pragma_table_info(?)", new String[] {tables.getString(0)})) {
                    while (info.moveToNext()) {
                        columns.add(info.getString(0));
                    }
                }
                schema.put(tables.getString(0), columns);
            }
        }
        return schema;
    }
}
