/*
 * Renames the old Responses table to ResponsesMedReminder. It then creates the Quests, Objectives,
 * Answers, Responses, Entries, EntryAnswers and ImageAssets tables from the SQL builders in
 * HSContentDataBaseHelper. No SQLiteException is caught here, so a failing statement propagates
 * out of apply and the later statements do not run.
 */
package com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Migrations;

import android.database.sqlite.SQLiteDatabase;

import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.HSContentDataBaseHelper;

public class Migration002 extends Migration {

    /**
     * Holds the same text as TABLE_NAME_RESPONSES. The rename must run before the new Responses
     * table is created so that the name is free.
     */
    private final String TABLE_NAME_RESPONSES_MED_REMINDER_OLD = "Responses";
    private final String TABLE_NAME_RESPONSES_MED_REMINDER = "ResponsesMedReminder";
    private final String TABLE_NAME_RESPONSES = "Responses";
    private final String TABLE_NAME_ENTRIES = "Entries";
    private final String TABLE_NAME_ENTRY_ANSWERS = "EntryAnswers";

    @Override
    public void apply(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("ALTER TABLE " + TABLE_NAME_RESPONSES_MED_REMINDER_OLD + " RENAME TO "
                + TABLE_NAME_RESPONSES_MED_REMINDER);
        sqLiteDatabase.execSQL(HSContentDataBaseHelper.createQuestsTableSql("Quests"));
        sqLiteDatabase.execSQL(HSContentDataBaseHelper.createObjectivesTableSql("Objectives"));
        sqLiteDatabase.execSQL(HSContentDataBaseHelper.createAnswersTableSql("Answers"));
        sqLiteDatabase.execSQL(HSContentDataBaseHelper.createResponsesTableSql(TABLE_NAME_RESPONSES));
        sqLiteDatabase.execSQL(HSContentDataBaseHelper.createEntriesTableSql(TABLE_NAME_ENTRIES));
        sqLiteDatabase.execSQL(HSContentDataBaseHelper.createEntryAnswersTableSql(TABLE_NAME_ENTRY_ANSWERS));
        sqLiteDatabase.execSQL(HSContentDataBaseHelper.createImageAssetsTableSql("ImageAssets"));
    }
}
