/*
 * Adds a reminder_time datetime column to Entries. An SQLiteException is printed and swallowed, so
 * apply does not fail if the statement is rejected.
 */
package com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Migrations;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

public class Migration005 extends Migration {

    private final String TABLE_NAME_ENTRIES = "Entries";
    private final String REMINDER_TIME_COLUMN = "reminder_time datetime";

    @Override
    public void apply(SQLiteDatabase sqLiteDatabase) {
        try {
            sqLiteDatabase.execSQL("ALTER TABLE " + TABLE_NAME_ENTRIES + " ADD COLUMN " + REMINDER_TIME_COLUMN);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }
}
