/*
 * Static helpers that move reminder models between the Reminders content-provider table and
 * memory. getContentValues turns one Reminder into a row, and bulkInsertReminders sends many such
 * rows through the content resolver. The two read methods query every row back into Reminder
 * objects. deleteAllThenInsert replaces the table's contents directly on a database helper in one
 * transaction. Column names and SQL types come from the nested Columns holder.
 */
package com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.HSContentProviderContract;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Helpers.Column;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Json.Reminder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Reminders {
    public static final String TABLE_NAME = "Reminders";

    /**
     * Content URI built by appending TABLE_NAME to the provider's base URI; every resolver call
     * here targets it.
     */
    public static final Uri URI = Uri.withAppendedPath(HSContentProviderContract.BASE_URI, TABLE_NAME);

    public static class Columns {

        public static final Column ID = new Column("_id", "integer primary key");
        public static final Column QUEST_ID = new Column("quest_id", "integer");
        public static final Column OBJECTIVE_ID = new Column("objective_id", "integer");
        public static final Column NOTE = new Column("note", "text");
        public static final Column TIME = new Column("time", "boolean");
        public static final Column REPEAT = new Column("repeat", "integer");
        public static final Column REPEAT_TYPE = new Column("repeat_type", "text");
        public static final Column START_DATE = new Column("start_date", "datetime");
        public static final Column END_DATE = new Column("end_date", "datetime");
        public static final Column CATEGORY_NAME = new Column("category_name", "integer");
        public static final Column DAY_NUMBER = new Column("day_number", "integer");
        public static final Column DISPLAY_NAME = new Column("display_name", "text");

        /**
         * Gathers every column constant declared above into one array, ID first.
         */
        public static final Column[] COLUMNS = new Column[]{
                ID,
                QUEST_ID,
                OBJECTIVE_ID,
                NOTE,
                TIME,
                REPEAT,
                REPEAT_TYPE,
                START_DATE,
                END_DATE,
                CATEGORY_NAME,
                DAY_NUMBER,
                DISPLAY_NAME
        };
    }

    /**
     * Returns null for a null reminder. The id is written too, so an inserted row keeps the
     * reminder's own id as its primary key. REPEAT alone goes through Column.addToContentValues
     * instead of a direct put.
     */
    public static ContentValues getContentValues(Reminder reminder) {
        if (reminder == null) {
            return null;
        }

        final ContentValues contentValues = new ContentValues();
        contentValues.put(Columns.ID.getName(), reminder.getId());
        contentValues.put(Columns.QUEST_ID.getName(), reminder.getQuestId());
        contentValues.put(Columns.OBJECTIVE_ID.getName(), reminder.getObjectiveId());
        contentValues.put(Columns.NOTE.getName(), reminder.getNote());
        contentValues.put(Columns.TIME.getName(), reminder.getTime());
        contentValues.put(Columns.REPEAT_TYPE.getName(), reminder.getRepeatType());
        contentValues.put(Columns.START_DATE.getName(), reminder.getStartDate());
        contentValues.put(Columns.END_DATE.getName(), reminder.getEndDate());
        contentValues.put(Columns.CATEGORY_NAME.getName(), reminder.getCategoryName());
        contentValues.put(Columns.DAY_NUMBER.getName(), reminder.getDayNumber());
        contentValues.put(Columns.DISPLAY_NAME.getName(), reminder.getDisplayName());
        Column.addToContentValues(contentValues, Columns.REPEAT, reminder.getRepeat());

        return contentValues;
    }

    /**
     * Returns 0 without touching the resolver when the context or the list is null. Null reminders
     * are skipped, so the array handed to bulkInsert can be shorter than the input. The result is
     * the count the resolver reports.
     */
    public static int bulkInsertReminders(Context context, List<Reminder> reminders) {
        int rowsInserted = 0;
        if (context != null && reminders != null) {
            List<ContentValues> contentValuesList = new ArrayList<>();
            for (Reminder reminder : reminders) {
                if(reminder != null) {
                    ContentValues contentValues = Reminders.getContentValues(reminder);
                    if (contentValues != null) {
                        contentValuesList.add(contentValues);
                    }
                }
            }

            // bulkInsert takes a ContentValues[], so the collected list is copied into an array of
            // the same length.
            ContentValues[] contentValuesArray = new ContentValues[contentValuesList.size()];
            for(int i=0; i < contentValuesArray.length; i++){
                contentValuesArray[i] = contentValuesList.get(i);
            }

            rowsInserted = context.getContentResolver().bulkInsert(URI, contentValuesArray);
        }

        return rowsInserted;
    }

    /**
     * Keys each reminder by its id. Reminders with a null id are dropped, and when two share an id
     * the one read later wins: ids [3, null, 3] give a one-entry map holding the second reminder
     * 3.
     */
    public static Map<Long, Reminder> readRemindersMapFromDisk(Context context) {
        List<Reminder> reminders = readAllRemindersFromDisk(context);
        Map<Long, Reminder> remindersMap = new HashMap<>();
        for (Reminder reminder : reminders) {
            Long id = reminder.getId();
            if (id != null) {
                remindersMap.put(id, reminder);
            }
        }
        return remindersMap;
    }

    /**
     * Queries with no projection or selection, so every column of every row comes back. Each row
     * becomes a Reminder through its cursor constructor. The finally block closes the cursor even
     * if that constructor throws, and an empty table gives an empty list.
     */
    public static ArrayList<Reminder> readAllRemindersFromDisk(Context context) {
        Cursor c = context.getContentResolver().query(URI, null, null, null, null);
        ArrayList<Reminder> rems;

        try {
            rems = new ArrayList<>();
            if (c.moveToFirst()) {
                do {
                    Reminder rem = new Reminder(c);
                    rems.add(rem);
                } while (c.moveToNext());
            }
        } finally {
            c.close();
        }

        return rems;
    }

    /**
     * Works on the database directly rather than through the resolver. It deletes every row and
     * then inserts each value inside one transaction. An insert that throws SQLException is
     * skipped and not counted, yet the transaction is still marked successful, so the delete and
     * the other inserts commit together. For example, five values with one failing leave four rows
     * and return 4.
     */
    public static int deleteAllThenInsert(ContentValues[] contents, SQLiteOpenHelper helper) {
        int insertResults = 0;
        SQLiteDatabase database = helper.getWritableDatabase();

        database.beginTransaction();
        database.delete(TABLE_NAME, null, null);
        for (ContentValues values : contents) {
            try {
                if (database.insertOrThrow(TABLE_NAME, null, values) != -1) {
                    insertResults++;
                }
            } catch (SQLException ignore) {
            }
        }
        database.setTransactionSuccessful();
        database.endTransaction();
        return insertResults;
    }

    /**
     * Passes no selection, so the request covers every row under URI.
     */
    public static void deleteAll(Context context) {
        context.getContentResolver().delete(URI, null, null);
    }
}
