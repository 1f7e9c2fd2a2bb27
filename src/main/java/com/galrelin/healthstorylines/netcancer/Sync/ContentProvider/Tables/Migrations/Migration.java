/*
 * Base for one schema step; each subclass changes the given database in apply.
 */
package com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Migrations;

import android.database.sqlite.SQLiteDatabase;

public abstract class Migration {
    public abstract void apply(SQLiteDatabase sqLiteDatabase);
}
