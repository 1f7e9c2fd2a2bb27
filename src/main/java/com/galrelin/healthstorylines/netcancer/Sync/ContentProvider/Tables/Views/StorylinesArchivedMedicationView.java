/*
 * Builds the SQL for a medication listing drawn from Entries instead of Reminders, then loads its
 * rows into the time grouping inherited from StorylinesMedicationView. In SQL, each entry time is
 * converted to the compact hour-minute string that StorylinesMedicationTimeGroup.getHeader parses.
 * Every qualifying objective and time pair becomes one row, and medication objectives without any
 * reminder are added with a null time. query runs the SQL directly, while the read method fetches
 * rows through the content resolver and groups them.
 */
package com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Views;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.HSContentProviderContract;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Entry;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Objective;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Reminders;

public class StorylinesArchivedMedicationView extends StorylinesMedicationView implements Iterable<StorylinesMedicationTimeGroup> {

    /**
     * Hides the parent's NAME, so the URI below gets its own path, separate from
     * StorylinesMedicationView.URI.
     */
    public static String NAME = "StorylinesArchivedMedicationView";
    public static final Uri URI = Uri.withAppendedPath(HSContentProviderContract.BASE_URI, StorylinesArchivedMedicationView.NAME);

    /**
     * Mirrors the parent's projection alias by alias, with NULL in the reminder-only columns, so
     * StorylinesMedication can read rows from either view. The unqualified _id resolves against
     * Objectives, because the joined subquery exposes only two columns; reminder_time is the
     * converted value that subquery produces.
     */
    public static final String OBJECTIVE_PROJECTION =
            StorylinesMedicationView.Projections.ID
                    + ",NULL AS " + StorylinesMedicationView.Projections.REMINDER_ID + ", "
                    + "Objectives" + "." + Objective.COLUMNS.quest_remote_id.name()
                    + " AS " + StorylinesMedicationView.Projections.QUEST_REMOTE_ID + ", "
                    + "Objectives" + "." + Objective.COLUMNS.remote_id.name()
                    + " AS " + StorylinesMedicationView.Projections.OBJECTIVE_REMOTE_ID + ", "
                    + "Objectives" + "." + Objective.COLUMNS.detail_display_name.name() + " AS full_name, "
                    + Entry.COLUMNS.reminder_time.name() + " AS " + StorylinesMedicationView.Projections.TIME + ", "
                    + "NULL AS " + StorylinesMedicationView.Projections.REPEAT + ", "
                    + "NULL AS " + StorylinesMedicationView.Projections.REPEAT_TYPE + ", "
                    + "NULL AS " + StorylinesMedicationView.Projections.START_DATE + ", "
                    + "NULL AS " + StorylinesMedicationView.Projections.END_DATE + ", "
                    + "NULL AS " + StorylinesMedicationView.Projections.CATEGORY_NAME + ", "
                    + "NULL AS " + StorylinesMedicationView.Projections.DAY_NUMBER + ", "
                    + "Objectives" + "." + Objective.COLUMNS.detail_name.name() + " AS " + Projections.DISPLAY_NAME;

    /**
     * Same column order and count as OBJECTIVE_PROJECTION but with a NULL time; both must stay in
     * step, because UNION pairs columns by position.
     */
    public static final String OBJECTIVE_PROJECTION_NO_REMINDERS =
            StorylinesMedicationView.Projections.ID
                    + ",NULL AS " + StorylinesMedicationView.Projections.REMINDER_ID + ", "
                    + "Objectives" + "." + Objective.COLUMNS.quest_remote_id.name()
                    + " AS " + StorylinesMedicationView.Projections.QUEST_REMOTE_ID + ", "
                    + "Objectives" + "." + Objective.COLUMNS.remote_id.name()
                    + " AS " + StorylinesMedicationView.Projections.OBJECTIVE_REMOTE_ID + ", "
                    + "Objectives" + "." + Objective.COLUMNS.detail_display_name.name() + " AS full_name, "
                    + "NULL AS " + StorylinesMedicationView.Projections.TIME + ", "
                    + "NULL AS " + StorylinesMedicationView.Projections.REPEAT + ", "
                    + "NULL AS " + StorylinesMedicationView.Projections.REPEAT_TYPE + ", "
                    + "NULL AS " + StorylinesMedicationView.Projections.START_DATE + ", "
                    + "NULL AS " + StorylinesMedicationView.Projections.END_DATE + ", "
                    + "NULL AS " + StorylinesMedicationView.Projections.CATEGORY_NAME + ", "
                    + "NULL AS " + StorylinesMedicationView.Projections.DAY_NUMBER + ", "
                    + "Objectives" + "." + Objective.COLUMNS.detail_name.name() + " AS " + Projections.DISPLAY_NAME;

    /**
     * time(...,'localtime') gives HH:MM:SS in local time, substr keeps HH:MM, replace drops the
     * colon and ltrim strips leading zeros. So 08:30 becomes 0830 and then 830, 00:05 becomes 5,
     * and 00:00 becomes an empty string.
     */
    public static final String TIME_CONVERSION = " ltrim ( "
                                                    + "replace ( "
                                                        + "substr ( " + "time ( " + "Entries" + "." + Entry.COLUMNS.reminder_time.name() + ",'localtime' ) ,1 ,5 ) "
                                                    + " ,':' " + ",'' ) "
                                                 + ",'0' ) ";

    /**
     * Maps midnight's empty result to '0', the value getHeader treats as midnight; every other
     * time passes through unchanged.
     */
    public static final String CONVERTED_ENTRY_TIME = " CASE WHEN " + TIME_CONVERSION + " = '' THEN "
                                                                                 + " '0' "
                                                                                + " ELSE " + TIME_CONVERSION
                                                               + " END ";

    /**
     * Parenthesised so SQLiteDatabase.query can take it as a table. Since AND binds tighter than
     * OR, an entry qualifies in one of two ways. Either it is a medication entry whose objective
     * has a reminder with a different time, or its objective has no reminder and its converted
     * time is not '0'. GROUP BY keeps one row per objective and converted time. UNION then adds
     * each reminder-less medication objective once with a NULL time and drops exact duplicate
     * rows.
     */
    public static final String QUERY =
        " ( SELECT " + OBJECTIVE_PROJECTION + " FROM Objectives JOIN "
            + " (  SELECT " + Entry.COLUMNS.objective_remote_id.name() + ", "
                            + CONVERTED_ENTRY_TIME + " AS " + Entry.COLUMNS.reminder_time.name()
                            + " FROM " + "Entries"
            + " WHERE " +  Entry.COLUMNS.objective_remote_id.name() + " IN "
                            + " (  SELECT " + Reminders.Columns.OBJECTIVE_ID.getName() + " FROM " + Reminders.TABLE_NAME
                                    + " WHERE " + CONVERTED_ENTRY_TIME +  " <> " + Reminders.Columns.TIME.getName() + " ) "
                        + " AND " + Entry.COLUMNS.type.name() + "='" + Values.MEDICATION_ENTRY + "'"
            + " OR " + Entry.COLUMNS.objective_remote_id.name() + " NOT IN "
                            + " (  SELECT " + Reminders.Columns.OBJECTIVE_ID.getName() + " FROM " + Reminders.TABLE_NAME + " ) "
                        + " AND " + CONVERTED_ENTRY_TIME + " <> " + "'0' "
            + " GROUP BY " + Entry.COLUMNS.objective_remote_id.name() + ", " + Entry.COLUMNS.reminder_time.name() + " ) "
         + " ON Objectives." + Objective.COLUMNS.remote_id + "=" + Entry.COLUMNS.objective_remote_id
         + " WHERE " + Objective.COLUMNS.type                  + "='" + Values.MEDICATION_OBJECTIVE + "' "
        + " UNION " + "SELECT " + OBJECTIVE_PROJECTION_NO_REMINDERS
        + " FROM " + "Objectives" + " WHERE " +  Objective.COLUMNS.type.name() + "='" + Values.MEDICATION_OBJECTIVE + "'"
            + " AND " + Objective.COLUMNS.remote_id
                                + " NOT IN (SELECT " + Reminders.Columns.OBJECTIVE_ID.getName() + " FROM " + Reminders.TABLE_NAME + ") ) ";

    /**
     * Hides the parent's MEDICATION_OBJECTIVE with the same value and adds the entry type that
     * QUERY filters on.
     */
    public static class Values extends StorylinesMedicationView.Values {
        public static final String MEDICATION_OBJECTIVE = "MedicationObjective";
        public static final String MEDICATION_ENTRY = "MedicationEntry";
    }

    public StorylinesArchivedMedicationView() {
        super();
    }

    /**
     * Hides the parent's query and uses QUERY as the table, with no grouping; the caller must
     * close the returned cursor.
     */
    public static Cursor query(SQLiteOpenHelper dbHelper, String[] projection, String selection, String[] selectionArgs,
                               String sortOrder) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        return db.query(QUERY, projection, selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * Returns null for a null context or a null cursor, and an empty view when there are no rows.
     * The cursor is closed in finally even if building a row throws.
     */
    public static StorylinesArchivedMedicationView readStorylinesArchivedMedicationViewFromDisk(Context context) {
        if (context == null) {
            return null;
        }
        Cursor cursor = context.getContentResolver().query(URI, null, null, null, null);
        if (cursor == null) {
            return null;
        }
        StorylinesArchivedMedicationView result;
        try {
            result = new StorylinesArchivedMedicationView();
            if (cursor.moveToFirst()) {
                do {
                    StorylinesMedication medication = new StorylinesMedication(cursor);
                    result.add(medication);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return result;
    }

}
