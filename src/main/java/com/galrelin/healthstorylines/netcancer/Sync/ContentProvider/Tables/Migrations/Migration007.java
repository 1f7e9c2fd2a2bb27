/*
 * Adds an updated_at datetime column to Entries. Any SQLiteException, for example when the column
 * already exists, is printed and ignored.
 */
package com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Migrations;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

public class Migration007 extends Migration {

    private final String TABLE_NAME_ENTRIES = "Entries";
    private final String UPDATED_AT_COLUMN = "updated_at datetime";

    @Override
    public void apply(SQLiteDatabase sqLiteDatabase) {
        try {
            sqLiteDatabase.execSQL("ALTER TABLE " + TABLE_NAME_ENTRIES + " ADD COLUMN " + UPDATED_AT_COLUMN);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }
}
