/*
 * EntryAnswer extends Answer with two links to an entry: a local id and a remote id.
 * toContentValue adds both links to the values the base class builds. fromCursor rebuilds an
 * instance from one row and reads each column at its COLUMNS ordinal, so the cursor's projection
 * must list the columns in enum order, as valuesAsStrings does. updateWith copies selected answer
 * fields from another instance.
 */
package com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;

public class EntryAnswer extends Answer {

    /**
     * Both link ids stay -1 until set, and toContentValue writes -1 as it is if they are never
     * set.
     */
    private long entry_id = -1 ;
    private long entry_remote_id = -1 ;

    public EntryAnswer() {
    }

    public long getEntry_id() {
        return entry_id;
    }

    public void setEntry_id(long entry_id) {
        this.entry_id = entry_id;
    }

    public long getEntry_remote_id() {
        return entry_remote_id;
    }

    public void setEntry_remote_id(long entry_remote_id) {
        this.entry_remote_id = entry_remote_id;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this) ;
    }
    /**
     * Declaration order is a contract: fromCursor reads each column at its ordinal, and
     * valuesAsStrings builds the projection in that order, so reordering or inserting a constant
     * shifts both.
     */
    public enum COLUMNS {
        _id("integer primary key"),
        remote_id("integer"),
        objective_id("integer"),
        objective_remote_id("integer"),
        entry_id("integer"),
        entry_remote_id("integer"),
        status("text"),
        answer_text("text"), is_correct("boolean"), answer_order("integer"),
        created_at("datetime"), updated_at("datetime"), answer_explanation("text"),
        has_image("boolean");

        private String mSQLType;

        COLUMNS(String sqlType) {
            mSQLType = sqlType;
        }

        /**
         * Builds one column definition for a CREATE TABLE statement, for example entry_id becomes
         * "entry_id integer".
         */
        public String asSqlColumn() {
            return String.format("%s %s",  name(), mSQLType);
        }

        public static String[] valuesAsStrings() {
            String array[] = new String[COLUMNS.values().length];
            for (COLUMNS columns : values()) {
                // Indexing by ordinal makes the array order equal the declaration order.
                array[columns.ordinal()] = columns.name();
            }
            return array;
        }
    }

    @Override
    public ContentValues toContentValue() {
        ContentValues cv = super.toContentValue() ;
        // Adds the two link columns after the columns the base class fills.
        cv.put(EntryAnswer.COLUMNS.entry_id.name(), entry_id);
        cv.put(EntryAnswer.COLUMNS.entry_remote_id.name(), entry_remote_id);
        return cv ;
    }

    public static EntryAnswer fromCursor(Cursor cursor){
        EntryAnswer entryAnswer = null ;
        try {
            // Status is parsed first. Unknown text makes valueOf throw IllegalArgumentException,
            // and a null value makes it throw NullPointerException. Both are caught below.
            TableEntry.STATUS status = TableEntry.STATUS.valueOf(cursor.getString(EntryAnswer.COLUMNS.status.ordinal()));
            long _id = cursor.getLong(EntryAnswer.COLUMNS._id.ordinal());
            long remote_id = cursor.getLong(EntryAnswer.COLUMNS.remote_id.ordinal());
            long objective_id = cursor.getLong(EntryAnswer.COLUMNS.objective_id.ordinal());
            long objective_remote_id = cursor.getLong(EntryAnswer.COLUMNS.objective_remote_id.ordinal());
            String answer_text = cursor.getString(EntryAnswer.COLUMNS.answer_text.ordinal());
            // Booleans are stored as integers, so any positive value reads as true and 0 reads as
            // false.
            boolean is_correct = cursor.getInt(EntryAnswer.COLUMNS.is_correct.ordinal()) > 0;
            int order = cursor.getInt(EntryAnswer.COLUMNS.answer_order.ordinal());
            String created_at = cursor.getString(EntryAnswer.COLUMNS.created_at.ordinal());
            String updated_at = cursor.getString(EntryAnswer.COLUMNS.updated_at.ordinal());
            String answer_explanation = cursor.getString(EntryAnswer.COLUMNS.answer_explanation.ordinal());
            boolean has_image = cursor.getInt(EntryAnswer.COLUMNS.has_image.ordinal()) > 0;
            long entry_id_ = cursor.getLong(EntryAnswer.COLUMNS.entry_id.ordinal());
            long entry_remote_id_ = cursor.getLong(EntryAnswer.COLUMNS.entry_remote_id.ordinal());
            entryAnswer = new EntryAnswer();
            entryAnswer.setStatus(status);
            entryAnswer.setId(_id);
            entryAnswer.setRemote_id(remote_id).setObjective_id(objective_id).setObjective_remote_id(objective_remote_id).setAnswer_text(answer_text).setIs_correct(is_correct)
            .setOrder(order).setCreated_at(created_at).setUpdated_at(updated_at).setAnswer_explanation(answer_explanation).setHas_image(has_image);
            entryAnswer.setEntry_id(entry_id_);
            entryAnswer.setEntry_remote_id(entry_remote_id_);
        }
        catch (IllegalArgumentException e) {
        }
        catch (NullPointerException e) {
        }
        // Null when the status could not be parsed; otherwise a fully populated instance.
        return entryAnswer ;
    }

    // update important values from the given @answer
    public void updateWith(EntryAnswer answer){
        // The local id, status, order, objective ids and entry links stay as they are on this
        // instance.
        this.setRemote_id(answer.getRemote_id());
        this.setIs_correct(answer.getIs_correct());
        this.setHas_image(answer.getHas_image());
        this.setAnswer_text(answer.getAnswer_text());
        this.setAnswer_explanation(answer.getAnswer_explanation());
        this.setCreated_at(answer.getCreated_at());
        this.setUpdated_at(answer.getUpdated_at());
    }
}
