/*
 * Opens and maintains the app's local SQLite database, named by DBNAME, through Android's
 * SQLiteOpenHelper. When no database file exists, onCreate builds the schema directly. When the
 * stored version is below DBVERSION, onUpgrade replays the steps in MIGRATION_HISTORY from the
 * stored version up to the new one. Each create...TableSql method turns one table class's COLUMNS
 * enum into a CREATE TABLE IF NOT EXISTS statement, and createTables runs these for fixed table
 * names.
 */
package com.galrelin.healthstorylines.netcancer.Sync.ContentProvider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Answer;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Entry;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.EntryAnswer;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.ImageAsset;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Migrations.Migration;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Migrations.Migration002;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Migrations.Migration003;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Migrations.Migration004;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Migrations.Migration005;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Migrations.Migration006;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Migrations.Migration007;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Objective;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Quest;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Response;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.ResponseTableEntry;

public class HSContentDataBaseHelper extends SQLiteOpenHelper{
    public static final int INITIAL_DBVERSION = 1;
    /**
     * Must stay equal to MIGRATION_HISTORY.length + 1, here 6 + 1 = 7; raising it without
     * appending a migration makes onUpgrade read past the end of the array.
     */
    public static final int DBVERSION = 7;

    public static final String DBNAME = "healthstorylines.sqlite";

    /**
     * Entries must stay in ascending order with exactly one per version step, so Migration002 sits
     * at index 0 and Migration007 at index 5.
     */
    private static final Migration[] MIGRATION_HISTORY = {new Migration002(), new Migration003(),
        new Migration004(), new Migration005(), new Migration006(), new Migration007(),};

    HSContentDataBaseHelper(Context context) {
        // A null cursor factory makes the framework use its default cursors.
        super(context, DBNAME, null, DBVERSION);
    }

    /**
     * The framework records DBVERSION after this returns and runs no migration on a new database,
     * so these two calls together must yield the current schema.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
        Migration006.createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // MIGRATION_HISTORY[i] upgrades the schema from version i + 1 to version i + 2
        for (int index = oldVersion - 1, indexUpperLimit = newVersion - 1; index < indexUpperLimit; index++) {
            // For example, oldVersion 4 and newVersion 7 give indexes 3, 4 and 5, applying
            // Migration005, Migration006 and Migration007 in that order; the framework wraps
            // onUpgrade in a transaction, so a throwing migration leaves the stored version
            // unchanged.
            MIGRATION_HISTORY[index].apply(db);
        }
    }

    /**
     * Called only from onCreate with fixed literal table names; IF NOT EXISTS in each statement
     * leaves any table that already exists untouched.
     */
    @Deprecated
    private void createTables(SQLiteDatabase db) {
        db.execSQL(
            createResponsesMedReminderTableSql("ResponsesMedReminder"));
        db.execSQL(createQuestsTableSql("Quests"));
        db.execSQL(createObjectivesTableSql("Objectives"));
        db.execSQL(createAnswersTableSql("Answers"));
        db.execSQL(createResponsesTableSql("Responses"));
        db.execSQL(createEntriesTableSql("Entries"));
        db.execSQL(createEntryAnswersTableSql("EntryAnswers"));
        db.execSQL(createImageAssetsTableSql("ImageAssets"));
    }

    /**
     * Formats the table name into the opening template, then appends each column definition from
     * asSqlColumn plus a comma, in enum declaration order. It then swaps the final comma for a
     * closing parenthesis, so columns a and b on table T give "CREATE TABLE IF NOT EXISTS T
     * (a,b)". The name is inserted unquoted, so it must be a plain SQL identifier.
     */
    private static String createResponsesMedReminderTableSql(String tableName) {
        String template = "CREATE TABLE IF NOT EXISTS %s (";
        StringBuilder builder = new StringBuilder(String.format(template, tableName));

        for (ResponseTableEntry.COLUMNS column : ResponseTableEntry.COLUMNS.values())
            builder.append(column.asSqlColumn()).append(",");
        builder.deleteCharAt(builder.length() - 1).append(")");
        return builder.toString();
    }

    /**
     * Same construction over Response.COLUMNS; being public, it can be called from outside this
     * class with any table name.
     */
    public static String createResponsesTableSql(String tableName) {
        String template = "CREATE TABLE IF NOT EXISTS %s (";
        StringBuilder builder = new StringBuilder(String.format(template, tableName));

        for (Response.COLUMNS column : Response.COLUMNS.values())
            builder.append(column.asSqlColumn()).append(",");
        builder.deleteCharAt(builder.length() - 1).append(")");
        return builder.toString();
    }

    /**
     * Same construction over Entry.COLUMNS; the column order in the SQL follows the enum order.
     */
    public static String createEntriesTableSql(String tableName) {
        String template = "CREATE TABLE IF NOT EXISTS %s (";
        StringBuilder builder = new StringBuilder(String.format(template, tableName));
        for (Entry.COLUMNS column : Entry.COLUMNS.values())
            builder.append(column.asSqlColumn()).append(",");
        builder.deleteCharAt(builder.length() - 1).append(")");
        return builder.toString();
    }

    /**
     * Same construction over Quest.COLUMNS, used by createTables for "Quests".
     */
    public static String createQuestsTableSql(String tableName) {
        String template = "CREATE TABLE IF NOT EXISTS %s (";
        StringBuilder builder = new StringBuilder(String.format(template, tableName));
        for (Quest.COLUMNS column : Quest.COLUMNS.values())
            builder.append(column.asSqlColumn()).append(",");
        builder.deleteCharAt(builder.length() - 1).append(")");
        return builder.toString();
    }

    /**
     * Same construction over Objective.COLUMNS, used by createTables for "Objectives".
     */
    public static String createObjectivesTableSql(String tableName) {
        String template = "CREATE TABLE IF NOT EXISTS %s (";
        StringBuilder builder = new StringBuilder(String.format(template, tableName));
        for (Objective.COLUMNS column : Objective.COLUMNS.values())
            builder.append(column.asSqlColumn()).append(",");
        builder.deleteCharAt(builder.length() - 1).append(")");
        return builder.toString();
    }

    /**
     * The loop variable's type is written fully qualified, but it is the same imported
     * Answer.COLUMNS enum.
     */
    public static String createAnswersTableSql(String tableName) {
        String template = "CREATE TABLE IF NOT EXISTS %s (";
        StringBuilder builder = new StringBuilder(String.format(template, tableName));
        for (com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Answer.COLUMNS column : Answer.COLUMNS.values())
            builder.append(column.asSqlColumn()).append(",");
        builder.deleteCharAt(builder.length() - 1).append(")");
        return builder.toString();
    }

    /**
     * Same construction over EntryAnswer.COLUMNS, used by createTables for "EntryAnswers".
     */
    public static String createEntryAnswersTableSql(String tableName) {
        String template = "CREATE TABLE IF NOT EXISTS %s (";
        StringBuilder builder = new StringBuilder(String.format(template, tableName));

        for (EntryAnswer.COLUMNS column : EntryAnswer.COLUMNS.values())
            builder.append(column.asSqlColumn()).append(",");
        builder.deleteCharAt(builder.length() - 1).append(")");
        return builder.toString();
    }

    /**
     * Same construction over ImageAsset.COLUMNS; createTables runs it last, for "ImageAssets".
     */
    public static String createImageAssetsTableSql(String tableName) {
        String template = "CREATE TABLE IF NOT EXISTS %s (";
        StringBuilder builder = new StringBuilder(String.format(template, tableName));

        for (ImageAsset.COLUMNS column : ImageAsset.COLUMNS.values())
            builder.append(column.asSqlColumn()).append(",");
        builder.deleteCharAt(builder.length() - 1).append(")");
        return builder.toString();
    }
}
