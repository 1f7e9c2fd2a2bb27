/*
 * Creates the Reminders table from its Column definitions through Table.createTableSql.
 * createTables is public and static, so the same statement can run without a Migration instance,
 * and IF NOT EXISTS makes a rerun harmless.
 */
package com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Migrations;

import android.database.sqlite.SQLiteDatabase;

import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Helpers.Table;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Reminders;

public class Migration006 extends Migration {
    @Override
    public void apply(SQLiteDatabase sqLiteDatabase) {
        createTables(sqLiteDatabase);
    }

    public static void createTables(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(Table.createTableSql(Reminders.TABLE_NAME, Reminders.Columns.COLUMNS));
    }
}
