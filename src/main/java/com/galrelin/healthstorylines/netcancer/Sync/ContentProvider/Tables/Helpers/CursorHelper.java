/*
 * Reads nullable typed values from the cursor's current row by column name. Each getter returns
 * null when the cursor is null, the name is null or empty, or the cursor has no such column (index
 * -1). The number getters also return null for a SQL NULL cell. Booleans are read as text and
 * parsed.
 */
package com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Helpers;

import android.database.Cursor;

public class CursorHelper {
    public static Long getLong(String column, Cursor cursor) {
        if (cursor == null || column == null || column.isEmpty()) {
            return null;
        }

        int columnIndex = cursor.getColumnIndex(column);
        if (columnIndex == -1) {
            return null;
        }

        // Checked so that a SQL NULL comes back as null rather than as whatever number the cursor
        // gives for it.
        if (cursor.isNull(columnIndex)) {
            return null;
        }

        return cursor.getLong(columnIndex);
    }

    public static Integer getInteger(String column, Cursor cursor) {
        if (cursor == null || column == null || column.isEmpty()) {
            return null;
        }

        int columnIndex = cursor.getColumnIndex(column);
        if (columnIndex == -1) {
            return null;
        }

        if (cursor.isNull(columnIndex)) {
            return null;
        }

        return cursor.getInt(columnIndex);
    }

    public static String getString(String column, Cursor cursor) {
        if (cursor == null || column == null || column.isEmpty()) {
            return null;
        }

        int columnIndex = cursor.getColumnIndex(column);
        if (columnIndex == -1) {
            return null;
        }

        return cursor.getString(columnIndex);
    }

    public static Boolean getBoolean(String column, Cursor cursor) {
        String value = CursorHelper.getString(column, cursor);
        if (value == null) {
            return null;
        }

        // Only "true", in any letter case, gives TRUE; "1" or any other text gives FALSE.
        return Boolean.valueOf(value);
    }
}
