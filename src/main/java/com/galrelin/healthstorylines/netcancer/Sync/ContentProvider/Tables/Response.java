/*
 * Models one response row and the stack of Entry objects attached to it. setId and setRemote_id
 * push the parent's ids into every entry held at that moment. toContentValue and fromCursor
 * convert to and from a row laid out by the nested COLUMNS enum, and neither touches the entries.
 * updateWith copies a fixed subset of fields from another response onto this one.
 */
package com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.List;
import java.util.Stack;

public class Response extends TableEntry {
    public static final String TAG = "Response";

    /**
     * remote_id, quest_remote_id and healthy_moment_id start at -1 until set; conversation_id and
     * user_id start at 0.
     */
    private long remote_id = -1;
    private long quest_remote_id = -1;
    private boolean is_visible;
    private String measured_at;
    private String created_at;
    private long conversation_id;
    private long user_id;
    private long healthy_moment_id = -1;

    /**
     * A Stack, so popEntry returns the most recently added entry. The field is package-visible and
     * is handed out live by getEntries.
     */
    Stack<Entry> entries;

    public Response() {
        entries = new Stack<>();
    }

    /**
     * Stores the local id and rewrites response_id on every entry held now. Entries added later
     * through addEntry are not stamped, so they only carry the id if setId runs after they are
     * added.
     */
    @Override
    public void setId(long id) {
        this.id = id;
        for (Entry e : entries) {
            e.setResponse_id(id);
        }
    }

    public long getRemote_id() {
        return remote_id;
    }

    /**
     * Does the same for the remote id: each entry held now gets it, while entries added afterwards
     * do not.
     */
    public Response setRemote_id(long remote_id) {
        this.remote_id = remote_id;
        for (Entry e : entries) {
            e.setResponse_remote_id(remote_id);
        }
        return this;
    }

    public long getQuest_remote_id() {
        return quest_remote_id;
    }

    public Response setQuest_remote_id(long quest_remote_id) {
        this.quest_remote_id = quest_remote_id;
        return this;
    }

    public boolean isIs_visible() {
        return is_visible;
    }

    public Response setIs_visible(boolean is_visible) {
        this.is_visible = is_visible;
        return this;
    }

    public String getMeasured_at() {
        return measured_at;
    }

    public Response setMeasured_at(String measured_at) {
        this.measured_at = measured_at;
        return this;
    }

    public String getCreated_at() {
        return created_at;
    }

    public Response setCreated_at(String created_at) {
        this.created_at = created_at;
        return this;
    }

    public long getConversation_id() {
        return conversation_id;
    }

    public Response setConversation_id(long conversation_id) {
        this.conversation_id = conversation_id;
        return this;
    }

    public long getUser_id() {
        return user_id;
    }

    public Response setUser_id(long user_id) {
        this.user_id = user_id;
        return this;
    }

    public long getHealthy_moment_id() {
        return healthy_moment_id;
    }

    public Response setHealthy_moment_id(long healthy_moment_id) {
        this.healthy_moment_id = healthy_moment_id;
        return this;
    }

    /**
     * Returns the Stack itself, typed as List, so changes made through it change this response's
     * entries.
     */
    public List<Entry> getEntries() {
        return entries;
    }

    /**
     * Null entries are ignored; any other entry goes on top of the stack without any id stamping.
     */
    public Response addEntry(Entry entry) {
        if (entry != null) {
            entries.add(entry);
        }
        return this;
    }

    /**
     * Removes and returns the top entry. It throws EmptyStackException when there are none, so
     * check hasEntries first.
     */
    public Entry popEntry() {
        return entries.pop();
    }

    public boolean hasEntries() {
        return !entries.isEmpty();
    }

    /**
     * Writes id, remote ids, timestamps and healthy_moment_id, then each entry's own toString
     * under the "Objectives" label, from bottom of the stack to top. is_visible, conversation_id
     * and user_id are not included.
     */
    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Response {");
        b.append("id:").append(id);
        b.append(",");
        b.append("remote_id:").append(remote_id);
        b.append(",");
        b.append("quest_remote_id:").append(quest_remote_id);
        b.append(",");
        b.append("measured_at:").append(measured_at);
        b.append(",");
        b.append("created_at:").append(created_at);
        b.append(",");
        b.append("healthy_moment_id:").append(healthy_moment_id);
        b.append(",");
        b.append("Objectives:[");
        for (Entry e : entries) {
            b.append(e.toString());
        }
        b.append("]");
        b.append("}");
        return b.toString();
    }

    /**
     * Omits _id so the database assigns the row id. is_visible goes in as a Boolean stored as 1 or
     * 0, and entries are not written.
     */
    @Override
    public ContentValues toContentValue() {
        ContentValues cv = new ContentValues();
        cv.put(COLUMNS.remote_id.name(), remote_id);
        cv.put(COLUMNS.status.name(), mStatus.name());
        cv.put(COLUMNS.quest_remote_id.name(), quest_remote_id);
        cv.put(COLUMNS.is_visible.name(), is_visible);
        cv.put(COLUMNS.measured_at.name(), measured_at);
        cv.put(COLUMNS.created_at.name(), created_at);
        cv.put(COLUMNS.conversation_id.name(), conversation_id);
        cv.put(COLUMNS.user_id.name(), user_id);
        cv.put(COLUMNS.healthy_moment_id.name(), healthy_moment_id);
        return cv;
    }

    /**
     * Reads by COLUMNS ordinal, so the cursor must use the enum's column order, as valuesAsStrings
     * gives it. Returns null when the status is null or names no STATUS constant. The fresh
     * response has no entries, so the id propagation in its setters reaches nothing.
     */
    public static Response fromCursor(Cursor c) {
        Response response = null;
        try {
            TableEntry.STATUS status = TableEntry.STATUS.valueOf(c.getString(COLUMNS.status.ordinal()));
            long id = c.getLong(COLUMNS._id.ordinal());
            long remote_id = c.getLong(COLUMNS.remote_id.ordinal());
            long quest_remote_id = c.getLong(COLUMNS.quest_remote_id.ordinal());
            // Any positive integer reads as visible, and 0 as not visible.
            boolean is_visible = c.getInt(COLUMNS.is_visible.ordinal()) > 0;
            String measured_at = c.getString(COLUMNS.measured_at.ordinal());
            String created_at = c.getString(COLUMNS.created_at.ordinal());
            long conversation_id = c.getLong(COLUMNS.conversation_id.ordinal());
            long user_id = c.getLong(COLUMNS.user_id.ordinal());
            long healthy_moment_id = c.getLong(COLUMNS.healthy_moment_id.ordinal());

            response = new Response();
            response.setStatus(status);
            response.setId(id);
            response.setRemote_id(remote_id)
                    .setQuest_remote_id(quest_remote_id)
                    .setIs_visible(is_visible)
                    .setMeasured_at(measured_at)
                    .setCreated_at(created_at)
                    .setConversation_id(conversation_id)
                    .setUser_id(user_id)
                    .setHealthy_moment_id(healthy_moment_id);
        } catch (IllegalArgumentException e) {
            // Unknown status value
        } catch (NullPointerException e) {
            // Empty column
        }
        return response;
    }

    /**
     * Copies remote id, visibility, conversation id, creation time and user id from the other
     * response; setRemote_id also restamps every entry held here. Local id, status,
     * quest_remote_id, measured_at, healthy_moment_id and entries keep their current values.
     */
    public void updateWith(Response another) {

        this.setRemote_id(another.getRemote_id());
        this.setIs_visible(another.isIs_visible());
        this.setConversation_id(another.getConversation_id());
        this.setCreated_at(another.getCreated_at());
        this.setUser_id(another.getUser_id());
    }

    /**
     * Constant order fixes both the cursor indexes fromCursor reads and the slots of
     * valuesAsStrings, so reordering or inserting constants shifts which column each getter sees.
     */
    public enum COLUMNS {
        _id("integer primary key"),
        remote_id("integer"),
        status("text"),
        quest_remote_id("integer"),
        is_visible("boolean"),
        measured_at("datetime"),
        created_at("datetime"),
        conversation_id("integer"),
        user_id("integer"),
        healthy_moment_id("integer");

        private String mSQLType;

        COLUMNS(String type) {
            mSQLType = type;
        }

        /**
         * Yields a fragment such as "measured_at datetime".
         */
        public String asSqlColumn() {
            return String.format("%s %s", name(), mSQLType);
        }

        /**
         * Slot i gets the name of the constant with ordinal i, which gives a projection in the
         * order fromCursor expects.
         */
        public static String[] valuesAsStrings() {
            String[] vals = new String[values().length];
            for (COLUMNS col : values()) {
                vals[col.ordinal()] = col.name();
            }
            return vals;
        }
    }
}
