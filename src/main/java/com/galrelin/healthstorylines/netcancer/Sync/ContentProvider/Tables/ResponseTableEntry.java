/*
 * Holds one stored response text with its id and sync status, and maps it to and from table rows.
 * The COLUMNS enum defines the schema. fromCursor reads columns by enum ordinal, so it expects the
 * cursor's columns in exactly that order, as in a query that uses valuesAsStrings as its
 * projection.
 */
package com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables;

import android.content.ContentValues;
import android.database.Cursor;

public class ResponseTableEntry extends TableEntry{

    public enum COLUMNS{
        /**
         * Declaration order fixes the ordinals 0, 1 and 2 used by both valuesAsStrings and
         * fromCursor. Reordering the constants changes which cursor column each field is read
         * from.
         */
        _id("integer primary key"), response_content("string"), status("string");

        private String mSQLType;

        private COLUMNS(String type){
            mSQLType = type;
        }

        public String asSqlColumn(){
            return String.format("%s %s", name(), mSQLType);
        }

        /**
         * Indexes the array by ordinal, so it always returns "_id", "response_content", "status"
         * in that order.
         */
        public static String[] valuesAsStrings(){
            String[] stringNames = new String[values().length];
            for (COLUMNS columns : values()) {
                stringNames[columns.ordinal()] = columns.name();
            }
            return stringNames;
        }
    }

    private String mResponse;

    public ResponseTableEntry setResponseContent(String response){
        mResponse = response;
        return this;
    }

    public String getResponseContent(){
        return mResponse;
    }

    @Override
    public String toString() {
        return "ResponseTableEntry {id: " + getId() + ", response: " + mResponse + ", status: " + mStatus.name() +"}";
    }

    @Override
    public ContentValues toContentValue() {
        ContentValues cv = new ContentValues();
        cv.put(COLUMNS.response_content.name(), mResponse);
        cv.put(COLUMNS.status.name(), mStatus.name());
        return cv;
    }

    /**
     * Returns null instead of throwing when the status text is null or is not a STATUS name,
     * because valueOf throws in both cases and the catch swallows the exception.
     */
    public static ResponseTableEntry fromCursor(Cursor cursor){
        ResponseTableEntry responseTableEntry = null;
        try {
            STATUS status = STATUS.valueOf(cursor.getString(COLUMNS.status.ordinal()));
            String response_content = cursor.getString(COLUMNS.response_content.ordinal());
            int _id = cursor.getInt(COLUMNS._id.ordinal());
            responseTableEntry = new ResponseTableEntry();
            responseTableEntry.setStatus(status);
            responseTableEntry.setResponseContent(response_content);
            responseTableEntry.setId(_id);
        }
        catch(IllegalArgumentException | NullPointerException ex){
            // Do nothing
        }
        return responseTableEntry;
    }
}
