/*
 * Reads the reminders that belong to medication objectives and arranges them as time groups, each
 * split into objective groups. StorylinesArchivedMedicationView reuses the SQL pieces, Projections
 * aliases and Values here, supplying its own rows but the same grouping. Each cursor row becomes a
 * StorylinesMedication and is filed by its time into a sorted map of
 * StorylinesMedicationTimeGroup. Iteration then returns the groups in the comparator's order.
 */
package com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Views;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.HSContentProviderContract;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Helpers.StorylinesMedicationTimeComparator;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Objective;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Reminders;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public class StorylinesMedicationView implements Iterable<StorylinesMedicationTimeGroup> {

    public static String NAME = "StorylinesMedicationView";
    public static final Uri URI = Uri.withAppendedPath(HSContentProviderContract.BASE_URI, StorylinesMedicationView.NAME);

    /**
     * Aliases the Reminders columns to the Projections names that StorylinesMedication reads; the
     * unqualified _id resolves against Reminders, the only table in this FROM clause.
     */
    public static final String REMINDERS_PROJECTION = Projections.ID + ","
            + Reminders.TABLE_NAME + "." + Reminders.Columns.ID.getName() + " AS " + Projections.REMINDER_ID + ", "
            + Reminders.TABLE_NAME + "." + Reminders.Columns.QUEST_ID.getName() + " AS " + Projections.QUEST_REMOTE_ID + ", "
            + Reminders.TABLE_NAME + "." + Reminders.Columns.OBJECTIVE_ID.getName() + " AS " + Projections.OBJECTIVE_REMOTE_ID + ", "
            + Reminders.TABLE_NAME + "." + Reminders.Columns.NOTE.getName() + " AS " + Projections.FULL_NAME + ", "
            + Reminders.TABLE_NAME + "." + Reminders.Columns.TIME.getName() + " AS " + Projections.TIME + ", "
            + Reminders.TABLE_NAME + "." + Reminders.Columns.REPEAT.getName() + " AS " + Projections.REPEAT + ", "
            + Reminders.TABLE_NAME + "." + Reminders.Columns.REPEAT_TYPE.getName() + " AS " + Projections.REPEAT_TYPE + ", "
            + Reminders.TABLE_NAME + "." + Reminders.Columns.START_DATE.getName() + " AS " + Projections.START_DATE + ", "
            + Reminders.TABLE_NAME + "." + Reminders.Columns.END_DATE.getName() + " AS " + Projections.END_DATE + ", "
            + Reminders.TABLE_NAME + "." + Reminders.Columns.CATEGORY_NAME.getName() + " AS " + Projections.CATEGORY_NAME + ", "
            + Reminders.TABLE_NAME + "." + Reminders.Columns.DAY_NUMBER.getName() + " AS " + Projections.DAY_NUMBER + ", "
            + Reminders.TABLE_NAME + "." + Reminders.Columns.DISPLAY_NAME.getName() + " AS " + Projections.DISPLAY_NAME;

    /**
     * A parenthesised subquery that SQLiteDatabase.query takes as its table, keeping only
     * reminders whose objective id matches the remote_id of a MedicationObjective.
     */
    public static final String TABLES = "("
            + "SELECT "
            + REMINDERS_PROJECTION
            + " FROM "
            + Reminders.TABLE_NAME
            + " WHERE "
            + Reminders.Columns.OBJECTIVE_ID.getName() + " IN "
            + "(SELECT " + Objective.COLUMNS.remote_id.name() + " FROM Objectives"
            + " WHERE " + Objective.COLUMNS.type.name() + "='" + Values.MEDICATION_OBJECTIVE + "'"
            + ")"
            + ")";

    public static class Values {
        public static final String MEDICATION_OBJECTIVE = "MedicationObjective";
    }

    /**
     * These column names are shared by both views' SQL and by the StorylinesMedication cursor
     * constructor, so renaming one means changing every query that aliases to it. The remote-id,
     * time and reminder aliases reuse the Reminders column names, so in REMINDERS_PROJECTION they
     * match their sources.
     */
    public static class Projections {

        public static final String ID = "_id";

        public static final String REMINDER_ID = "reminder_id";

        public static final String QUEST_REMOTE_ID = Reminders.Columns.QUEST_ID.getName();
        public static final String OBJECTIVE_REMOTE_ID = Reminders.Columns.OBJECTIVE_ID.getName();

        public static final String FULL_NAME = "full_name";

        public static final String TIME = Reminders.Columns.TIME.getName();

        public static final String REPEAT = Reminders.Columns.REPEAT.getName();
        public static final String REPEAT_TYPE = Reminders.Columns.REPEAT_TYPE.getName();
        public static final String START_DATE = Reminders.Columns.START_DATE.getName();
        public static final String END_DATE = Reminders.Columns.END_DATE.getName();

        public static final String CATEGORY_NAME = Reminders.Columns.CATEGORY_NAME.getName();
        public static final String DAY_NUMBER = Reminders.Columns.DAY_NUMBER.getName();
        public static final String DISPLAY_NAME = Reminders.Columns.DISPLAY_NAME.getName();
    }

    /**
     * Ordered by StorylinesMedicationTimeComparator; containsKey, get and put use that comparator
     * rather than equals, so times it treats as equal share one group.
     */
    private final SortedMap<String, StorylinesMedicationTimeGroup> mStorylinesMedicationViewMap = new TreeMap<>(new StorylinesMedicationTimeComparator());

    public StorylinesMedicationView() {
    }

    /**
     * Package-private and used while reading a cursor; the row's time picks or creates its group.
     */
    void add(final StorylinesMedication storylinesMedication) {
        getStorylinesMedicationGroup(storylinesMedication.getTime()).add(storylinesMedication);
    }

    /**
     * Get-or-create: asking for an unseen time inserts an empty group, so even a plain lookup adds
     * a key that iteration will later return.
     */
    public StorylinesMedicationTimeGroup getStorylinesMedicationGroup(final String time) {
        if (mStorylinesMedicationViewMap.containsKey(time)) {
            return mStorylinesMedicationViewMap.get(time);
        } else {
            StorylinesMedicationTimeGroup storylinesMedication = new StorylinesMedicationTimeGroup(time);
            mStorylinesMedicationViewMap.put(time, storylinesMedication);
            return storylinesMedication;
        }
    }

    public static Cursor query(SQLiteOpenHelper dbHelper, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        return db.query(TABLES, projection, selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * Loads rows the same way as the archived view: a null context or cursor gives null, no rows
     * gives an empty view, and the cursor is closed in finally.
     */
    public static StorylinesMedicationView readStorylinesMedicationViewFromDisk(Context context) {
        if (context == null) {
            return null;
        }
        Cursor cursor = context.getContentResolver().query(URI, null, null, null, null);
        if (cursor == null) {
            return null;
        }
        StorylinesMedicationView result;
        try {
            result = new StorylinesMedicationView();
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

    /**
     * Snapshots the groups into a list in the map's key order, so later adds don't affect an
     * iterator already returned.
     */
    @Override
    public Iterator<StorylinesMedicationTimeGroup> iterator() {
        List<StorylinesMedicationTimeGroup> list = new ArrayList<>();
        Set<String> strings = mStorylinesMedicationViewMap.keySet();
        for (String timeKey : strings) {
            StorylinesMedicationTimeGroup timeGroup = mStorylinesMedicationViewMap.get(timeKey);
            list.add(timeGroup);
        }

        return list.iterator();
    }

}
