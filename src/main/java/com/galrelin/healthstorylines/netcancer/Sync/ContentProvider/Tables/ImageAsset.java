/*
 * Maps one image-asset row between a Java object and a database table. toContentValue flattens the
 * fields into ContentValues for writing, and fromCursor rebuilds an instance by reading each
 * column at the index equal to its COLUMNS ordinal. COLUMNS supplies each column's SQL definition
 * through asSqlColumn and the ordered name list through valuesAsStrings. A query that projects
 * those names therefore yields positions that match what fromCursor reads. IMAGE_CATEGORY names
 * which kind of parent the asset belongs to.
 */
package com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables;

import android.content.ContentValues;
import android.database.Cursor;

public class ImageAsset extends TableEntry {

    private IMAGE_CATEGORY      parent_category;
    /**
     * Holds -1 until setParent_remote_id assigns a value.
     */
    private long                parent_remote_id         = -1;
    private String updated_at;

    public IMAGE_CATEGORY getParent_category() { return parent_category; }
    public ImageAsset setParent_category(IMAGE_CATEGORY parent_category) {
        this.parent_category = parent_category;
        return this;
    }

    public long getParent_remote_id() { return parent_remote_id; }
    public ImageAsset setParent_remote_id(long parent_remote_id) {
        this.parent_remote_id = parent_remote_id;
        return this;
    }

    public String getUpdated_at() { return updated_at; }
    public ImageAsset setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
        return this;
    }

    /**
     * _id is not written, so the database assigns it on insert. parent_category and the inherited
     * status must both be non-null, because name() is called on each of them.
     */
    @Override
    public ContentValues toContentValue() {
        ContentValues   values = new ContentValues();

        values.put(COLUMNS.parent_category.name(), parent_category.name());
        values.put(COLUMNS.parent_remote_id.name(), parent_remote_id);
        values.put(COLUMNS.updated_at.name(), updated_at);
        values.put(COLUMNS.status.name(), mStatus.name());
        return  values;
    }

    /**
     * Returns null instead of throwing when the status or category text is null or is not a
     * constant name. In those cases valueOf throws NullPointerException or
     * IllegalArgumentException, and both are caught.
     */
    static public ImageAsset fromCursor(Cursor cursor) {
        ImageAsset  imageAsset = null;
        try {
            STATUS status = STATUS.valueOf(cursor.getString(COLUMNS.status.ordinal()));
            long localId = cursor.getLong(COLUMNS._id.ordinal());
            IMAGE_CATEGORY parent_category = IMAGE_CATEGORY.valueOf(cursor.getString(COLUMNS.parent_category.ordinal()));
            long parent_remote_id = cursor.getLong(COLUMNS.parent_remote_id.ordinal());
            String updated_at = cursor.getString(COLUMNS.updated_at.ordinal());

            imageAsset = new ImageAsset();
            imageAsset.setId(localId);
            imageAsset.setParent_category(parent_category)
                        .setParent_remote_id(parent_remote_id)
                        .setUpdated_at(updated_at)
                        .setStatus(status);
        }
        catch (IllegalArgumentException | NullPointerException e){

        }
        return imageAsset;
    }

    public enum COLUMNS {
        _id      ("integer primary key"),
        parent_category     ("text"),
        /**
         * With this constraint, inserting a row whose parent_remote_id already exists replaces the
         * old row rather than failing.
         */
        parent_remote_id    ("integer unique on conflict replace"),
        updated_at          ("datetime"),
        status              ("string");

        private String mSQLType;

        COLUMNS(String SQLType) {
            mSQLType = SQLType;
        }

        public String asSqlColumn() {
            return String.format("%s %s",name(), mSQLType);
        }

        /**
         * Each name is stored at its ordinal, so the array keeps declaration order. For example,
         * parent_category sits at index 1, matching COLUMNS.parent_category.ordinal() in
         * fromCursor.
         */
        public static String[] valuesAsStrings() {
            String[]   values = new String[COLUMNS.values().length];
            for(COLUMNS col : COLUMNS.values()) {
                values[col.ordinal()] = col.name();
            }
            return values;
        }
    }

    public enum IMAGE_CATEGORY {
        QUEST,      // One per Quest
        OBJECTIVE,  // Multiple Objectives per Quest
        ANSWER          // Multiple Answers per Objective
    }
}
