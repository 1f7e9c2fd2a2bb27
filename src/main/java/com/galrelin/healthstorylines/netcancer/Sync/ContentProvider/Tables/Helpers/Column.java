/*
 * Describes one SQLite column by its name and type text, and reads or writes that column's value
 * by name. getSqlColumn joins the two parts into a "name type" definition, which Table puts into a
 * CREATE statement. The typed getters look the column up by name through CursorHelper, so cursor
 * column order does not matter. Each static getter returns null for a null column, and each
 * instance getter just passes this to its static twin.
 */
package com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Helpers;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

public class Column {
    /**
     * Format for one column definition: name "status" with type "text" gives "status text".
     */
    public static final String SQL_COLUMN_FORMAT = "%s %s";

    private final String mName;
    private final String mSqlString;

    public Column(String name, String sqlString) {
        mName = name;
        mSqlString = sqlString;
    }

    public String getName() {
        return mName;
    }

    public String getSqlColumn() {
        return String.format(SQL_COLUMN_FORMAT, mName, mSqlString);
    }

    /**
     * Keeps the array order, so the CREATE statement lists columns in the order given. A null
     * array gives null, not an empty list.
     */
    public static ArrayList<String> getSqlColumns(Column[] columns) {
        if (columns == null) {
            return null;
        }

        ArrayList<String> sqlColumns = new ArrayList<String>(columns.length);
        for (Column column: columns) {
            String sqlColumn = column.getSqlColumn();
            sqlColumns.add(sqlColumn);
        }

        return sqlColumns;
    }

    public Long getLong(Cursor cursor) {
        return Column.getLong(this, cursor);
    }

    public static Long getLong(Column column, Cursor cursor) {
        if (column == null) {
            return null;
        }

        return CursorHelper.getLong(column.getName(), cursor);
    }

    public Integer getInteger(Cursor cursor) {
        return Column.getInteger(this, cursor);
    }

    public static Integer getInteger(Column column, Cursor cursor) {
        if (column == null) {
            return null;
        }

        return CursorHelper.getInteger(column.getName(), cursor);
    }

    public String getString(Cursor cursor) {
        return Column.getString(this, cursor);
    }

    public static String getString(Column column, Cursor cursor) {
        if (column == null) {
            return null;
        }

        return CursorHelper.getString(column.getName(), cursor);
    }

    public Boolean getBoolean(Cursor cursor) {
        return Column.getBoolean(this, cursor);
    }

    public static Boolean getBoolean(Column column, Cursor cursor) {
        if (column == null) {
            return null;
        }

        return CursorHelper.getBoolean(column.getName(), cursor);
    }

    /**
     * Gives "true" or "false", which CursorHelper.getBoolean parses back with Boolean.valueOf.
     */
    public static final String toSqlString(Boolean object) {
        if (object == null) {
            return null;
        }

        return object.toString();
    }

    /**
     * Stores the Boolean as text, not as an integer. A null Boolean is put as a null value. A null
     * map, null column or empty name makes the call do nothing.
     */
    public static final void addToContentValues(ContentValues contentValues, Column column, Boolean object) {
        if (contentValues == null ||
                column == null ||
                column.getName() == null ||
                column.getName().isEmpty()) {
            return;
        }

        String value = Column.toSqlString(object);
        contentValues.put(column.getName(), value);
    }
}
