/*
 * Models one row of the Entries table together with an in-memory list of EntryAnswer children, and
 * converts between the object, ContentValues and cursor rows indexed by COLUMNS ordinal. setId and
 * setRemote_id push the new ids down to every answer already in the list, but setEntryAnswers and
 * addAnswer do not, so ids must be set after the answers are attached. Server data is merged
 * through updateWith on the object or through updateContentValueWith for a direct row update, and
 * each copies only the server-assigned fields. equals compares content fields rather than ids.
 */
package com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class Entry extends TableEntry {
    public static final String TABLE_NAME = "Entries";
    /**
     * -1 marks an id that has not yet been assigned locally or by the server.
     */
    private long remote_id = -1;
    private long response_id = -1;
    private long response_remote_id = -1;
    private String type;
    private String text;
    /**
     * Numeric reading, stored in the real column named value; equals compares it exactly with ==.
     */
    private double value;
    private long objective_remote_id = -1;
    /**
     * Starts empty rather than null so the loops in setId and setRemote_id can run on a fresh
     * object; the answers are not written by either toContentValue method.
     */
    private List<EntryAnswer> answers = new ArrayList<>();
    private String created_at;
    /**
     * measured_at has no column in COLUMNS and is not written by either toContentValue method, so
     * it does not survive a round trip through the table.
     */
    private String measured_at;
    private String original_unit;
    private String unit;
    private String reminder_time;
    private String updated_at;

    public Entry() {
    }

    /**
     * Copies every field. The answers list is a new ArrayList but holds the same EntryAnswer
     * objects, so changing an answer through the copy also changes the original. Status is taken
     * through getStatus.
     */
    public Entry(Entry other) {
        this.id = other.id;
        this.remote_id = other.remote_id;
        this.response_id = other.response_id;
        this.response_remote_id = other.response_remote_id;
        this.type = other.type;
        this.text = other.text;
        this.value = other.value;
        this.objective_remote_id = other.objective_remote_id;
        this.created_at = other.created_at;
        this.measured_at = other.measured_at;
        this.original_unit = other.original_unit;
        this.unit = other.unit;
        this.reminder_time = other.reminder_time;
        this.answers = new ArrayList<>(other.answers);
        this.mStatus = other.getStatus();
        this.updated_at = other.getUpdated_at();
    }

    /**
     * Declaration order gives the cursor index that fromCursor reads, so new constants must only
     * be appended. The columns lack measured_at and the answers, which the class holds as fields.
     */
    public enum COLUMNS {
        _id("integer primary key"),
        remote_id("integer"),
        response_id("integer"),
        response_remote_id("integer"),
        status("text"),
        type("text"),
        text("text"),
        value("real"),
        objective_remote_id("integer"),
        created_at("datetime"),
        original_unit("text"),
        unit("text"),
        reminder_time("datetime"),
        updated_at("datetime");

        private String mSQLType;
        COLUMNS(String type) {
            mSQLType = type;
        }
        public String asSqlColumn() {
            return String.format("%s %s",name(),mSQLType);
        }
        public static String[] valuesAsStrings() {
            int i = 0;
            String[] names = new String[values().length];
            for(COLUMNS column : COLUMNS.values()) {
                names[i++] = column.name();
            }
            return names;
        }
    }

    /**
     * Besides storing the local id, stamps it into each attached answer as entry_id; answers added
     * later stay unstamped until this is called again.
     */
    @Override
    public void setId(long id) {
        this.id = id;
        for( EntryAnswer a : answers ) {
            a.setEntry_id(id);
        }
    }

    public long getRemote_id() {
        return remote_id;
    }

    /**
     * Propagates like setId, writing the server id into each answer's entry_remote_id.
     */
    public Entry setRemote_id(long remote_id) {
        this.remote_id = remote_id;
        for( EntryAnswer a : answers ) {
            a.setEntry_remote_id(remote_id);
        }
        return this;
    }

    public long getResponse_id() {
        return response_id;
    }

    public Entry setResponse_id(long response_id) {
        this.response_id = response_id;
        return this;
    }

    public long getResponse_remote_id() {
        return response_remote_id;
    }

    public Entry setResponse_remote_id(long response_remote_id) {
        this.response_remote_id = response_remote_id;
        return this;
    }

    public String getType() {
        return type;
    }

    public Entry setType(String type) {
        this.type = type;
        return this;
    }

    public String getText() {
        return text;
    }

    public Entry setText(String text) {
        this.text = text;
        return this;
    }

    public double getValue() {
        return value;
    }

    public Entry setValue(double value) {
        this.value = value;
        return this;
    }

    public long getObjective_remote_id() {
        return objective_remote_id;
    }

    public Entry setObjective_remote_id(long objective_remote_id) {
        this.objective_remote_id = objective_remote_id;
        return this;
    }

    public String getCreated_at() {
        return created_at;
    }

    public Entry setCreated_at(String created_at) {
        this.created_at = created_at;
        return this;
    }

    public String getMeasured_at() {
        return measured_at;
    }

    public Entry setMeasured_at(String measured_at) {
        this.measured_at = measured_at;
        return this;
    }

    public String getOriginal_unit() {
        return original_unit;
    }

    public Entry setOriginal_unit(String original_unit) {
        this.original_unit = original_unit;
        return this;
    }

    public String getUnit() {
        return unit;
    }

    public Entry setUnit(String unit) {
        this.unit = unit;
        return this;
    }

    public String getReminder_time() {
        return reminder_time;
    }

    public Entry setReminder_time(String reminder_time) {
        this.reminder_time = reminder_time;
        return this;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public Entry setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
        return this;
    }

    public List<EntryAnswer> getAnswers() {
        return answers;
    }

    /**
     * Replaces the list as it is, without stamping the current ids into the new answers. The list
     * must not be null, or later calls to setId and setRemote_id throw.
     */
    public Entry setEntryAnswers(List<EntryAnswer> answers) {
        this.answers = answers;
        return this;
    }

    /**
     * Appends without stamping this entry's ids into the answer.
     */
    public Entry addAnswer(EntryAnswer answer) {
        answers.add(answer);
        return this;
    }

    @Override
    public String toString() {
        // Lists the ids, type, text, value, objective id, created_at, reminder_time and
        // updated_at, then the answers' own strings run together with no separator; units,
        // measured_at and status are left out.
        StringBuilder sb = new StringBuilder();
        sb.append("Entry {");
        sb.append("id:");
        sb.append(id);
        sb.append(",");
        sb.append("remote_id:");
        sb.append(remote_id);
        sb.append(",");
        sb.append("response_id:");
        sb.append(response_id);
        sb.append(",");
        sb.append("response_remote_id:");
        sb.append(response_remote_id);
        sb.append(",");
        sb.append("type:");
        sb.append(type);
        sb.append(",");
        sb.append("text:");
        sb.append(text);
        sb.append(",");
        sb.append("value:");
        sb.append(value);
        sb.append(",");
        sb.append("objective_remote_id:");
        sb.append(objective_remote_id);
        sb.append(",");
        sb.append("created_at:");
        sb.append(created_at);
        sb.append(",");
        sb.append("reminder_time:");
        sb.append(reminder_time);
        sb.append(",");
        sb.append("updated_at:");
        sb.append(updated_at);
        sb.append(",");
        sb.append("Answers:[");
        for( Answer a : answers ) {
            sb.append(a.toString());
        }
        sb.append("]");
        sb.append("}");
        return sb.toString();
    }


    @Override
    public ContentValues toContentValue() {
        // Leaves _id out so an insert gets a provider-assigned id. mStatus must be non-null,
        // because its name is stored.
        ContentValues values = new ContentValues();
        values.put(COLUMNS.remote_id.name(), remote_id);
        values.put(COLUMNS.response_id.name(), response_id);
        values.put(COLUMNS.response_remote_id.name(), response_remote_id);
        values.put(COLUMNS.status.name(), mStatus.name());
        values.put(COLUMNS.type.name(), type);
        values.put(COLUMNS.text.name(), text);
        values.put(COLUMNS.value.name(), value);
        values.put(COLUMNS.objective_remote_id.name(), objective_remote_id);
        values.put(COLUMNS.created_at.name(), created_at);
        values.put(COLUMNS.original_unit.name(), original_unit);
        values.put(COLUMNS.unit.name(), unit);
        values.put(COLUMNS.reminder_time.name(), reminder_time);
        values.put(COLUMNS.updated_at.name(), updated_at);
        return values;
    }

    /**
     * Same columns as toContentValue plus _id, so the row is written with this object's existing
     * local id.
     */
    public ContentValues toContentValueWithLocalId() {
        ContentValues values = new ContentValues();
        values.put(COLUMNS._id.name(), id);
        values.put(COLUMNS.remote_id.name(), remote_id);
        values.put(COLUMNS.response_id.name(), response_id);
        values.put(COLUMNS.response_remote_id.name(), response_remote_id);
        values.put(COLUMNS.status.name(), mStatus.name());
        values.put(COLUMNS.type.name(), type);
        values.put(COLUMNS.text.name(), text);
        values.put(COLUMNS.value.name(), value);
        values.put(COLUMNS.objective_remote_id.name(), objective_remote_id);
        values.put(COLUMNS.created_at.name(), created_at);
        values.put(COLUMNS.original_unit.name(), original_unit);
        values.put(COLUMNS.unit.name(), unit);
        values.put(COLUMNS.reminder_time.name(), reminder_time);
        values.put(COLUMNS.updated_at.name(), updated_at);
        return values;
    }

    /**
     * Reads a row fetched with the full COLUMNS projection, indexing by ordinal. Returns null if
     * the status is missing or is not a STATUS name. The resulting entry has no answers, so the
     * setId call below stamps nothing.
     */
    public static Entry fromCursor(Cursor cursor) {
        Entry entry = null;
        try {
            STATUS status = STATUS.valueOf(cursor.getString(COLUMNS.status.ordinal()));
            long localId = cursor.getLong(COLUMNS._id.ordinal());
            long remoteId = cursor.getLong(COLUMNS.remote_id.ordinal());
            long responseId = cursor.getLong(COLUMNS.response_id.ordinal());
            long responseRemoteId = cursor.getLong(COLUMNS.response_remote_id.ordinal());
            String type = cursor.getString(COLUMNS.type.ordinal());
            String text = cursor.getString(COLUMNS.text.ordinal());
            double value = cursor.getDouble(COLUMNS.value.ordinal());
            long objectiveRemoteId = cursor.getLong(COLUMNS.objective_remote_id.ordinal());
            String createdAt = cursor.getString(COLUMNS.created_at.ordinal());
            String originalUnit = cursor.getString(COLUMNS.original_unit.ordinal());
            String unit = cursor.getString(COLUMNS.unit.ordinal());
            String reminderTime = cursor.getString(COLUMNS.reminder_time.ordinal());
            String updatedAt = cursor.getString(COLUMNS.updated_at.ordinal());
            entry = new Entry();
            entry.setId(localId);
            entry.setStatus(status);
            entry.setRemote_id(remoteId)
                    .setResponse_id(responseId)
                    .setResponse_remote_id(responseRemoteId)
                    .setType(type)
                    .setText(text)
                    .setValue(value)
                    .setObjective_remote_id(objectiveRemoteId)
                    .setCreated_at(createdAt)
                    .setOriginal_unit(originalUnit)
                    .setUnit(unit)
                    .setReminder_time(reminderTime)
                    .setUpdated_at(updatedAt);
        } catch(IllegalArgumentException | NullPointerException e) {
            // the row does not hold a valid entry
        }

        return entry;
    }

    /**
     * Takes over only the server-assigned fields: the remote id (also stamped into the answers),
     * the type, both units and both timestamps. Local text, value, the local ids and status stay
     * as they are. Unlike updateContentValueWith, it does not copy response_remote_id.
     */
    public void updateWith(Entry readFromServer) {
        setRemote_id(readFromServer.getRemote_id());
        setType(readFromServer.getType());
        setOriginal_unit(readFromServer.getOriginal_unit());
        setUnit(readFromServer.getUnit());
        setCreated_at(readFromServer.getCreated_at());
        setUpdated_at(readFromServer.getUpdated_at());
    }

    /**
     * Builds a partial update with the same server fields as updateWith plus response_remote_id.
     * When applied as an update, it changes only these columns and leaves the others at their
     * stored values.
     */
    public static ContentValues updateContentValueWith(Entry readFromServer) {
        ContentValues values = new ContentValues();
        values.put(COLUMNS.remote_id.name(), readFromServer.getRemote_id());
        values.put(COLUMNS.type.name(), readFromServer.getType());
        values.put(COLUMNS.original_unit.name(), readFromServer.getOriginal_unit());
        values.put(COLUMNS.unit.name(), readFromServer.getUnit());
        values.put(COLUMNS.created_at.name(), readFromServer.getCreated_at());
        values.put(COLUMNS.updated_at.name(), readFromServer.getUpdated_at());
        values.put(COLUMNS.response_remote_id.name(), readFromServer.getResponse_remote_id());
        return values;
    }

    /**
     * Two entries are equal when response_id, objective_remote_id, type, text and value all match;
     * ids, remote ids, units, timestamps, status and answers are ignored. For example, two entries
     * with response_id 5, objective_remote_id 3, null type and text and value 2.0 are equal even
     * if their local ids are 10 and 11.
     */
    @Override
    public boolean equals(Object o) {
        if( o instanceof Entry ) {
            Entry that = (Entry)o;
            boolean result = (that.getResponse_id() == getResponse_id()) &&
                    (that.getObjective_remote_id() == getObjective_remote_id()) &&
                    (that.getType() == null ? getType() == null : that.getType().equals(getType()));

            // Exactly one null text makes the entries unequal; two null texts leave the earlier
            // result unchanged.
            if((that.getText() == null && getText() != null) || (that.getText() != null && getText() == null)) {
                result = false;
            }else if (that.getText() != null) {
                result = result && that.getText().equals(getText());
            }
            // Value is compared with ==, so 0.1+0.2 and 0.3 differ and NaN never matches. The
            // result is false whenever an earlier check failed.
            if(result && that.getValue() == getValue()) {
                result = true;
            }else {
                result = false;
            }
            return result;
        }
        return false;
    }
}
