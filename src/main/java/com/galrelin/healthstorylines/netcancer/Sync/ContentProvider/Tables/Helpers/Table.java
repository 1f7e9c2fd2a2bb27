/*
 * Builds a CREATE TABLE IF NOT EXISTS statement from a table name and a Column array. The column
 * definitions are joined with bare commas, so table "T" with "a text" and "b integer" gives
 * "CREATE TABLE IF NOT EXISTS T ( a text,b integer )". A null name or array gives null.
 */
package com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Helpers;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class Table {
    public static final String CREATE_TABLE_IF_NOT_EXISTS = "CREATE TABLE IF NOT EXISTS %s ( %s )";
    public static final char SQL_COLUMN_SEPERATOR = ',';

    public static String createTableSql(String tableName , Column[] columns) {
        if (columns == null || tableName == null) {
            return null;
        }

        ArrayList<String> sqlColumns = Column.getSqlColumns(columns);
        if (sqlColumns == null) {
            return null;
        }

        return String.format(CREATE_TABLE_IF_NOT_EXISTS, tableName, StringUtils.join(sqlColumns, SQL_COLUMN_SEPERATOR));
    }
}
