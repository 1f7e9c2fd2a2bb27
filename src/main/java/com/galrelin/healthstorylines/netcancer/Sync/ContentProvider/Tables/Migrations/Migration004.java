/*
 * Adds icon and core columns to Quests; existing rows get core 1 by default. Both statements share
 * one try, so if the first throws, the second is skipped and the exception is only printed.
 */
package com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Migrations;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

public class Migration004 extends Migration {

    private final String TABLE_NAME_QUESTS = "Quests";
    private final String ICON_COLUMN = "icon text";
    private final String CORE_COLUMN = "core integer default 1";

    @Override
    public void apply(SQLiteDatabase sqLiteDatabase) {
        try {
            sqLiteDatabase.execSQL("ALTER TABLE "+ TABLE_NAME_QUESTS +" ADD COLUMN " + ICON_COLUMN);
            sqLiteDatabase.execSQL("ALTER TABLE "+ TABLE_NAME_QUESTS +" ADD COLUMN " + CORE_COLUMN);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }
}
