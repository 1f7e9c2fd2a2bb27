/*
 * Holds one objective together with its answers and moves it between memory, the database and
 * JSON. Answers are kept in a map keyed by their remote id. setId, setRemote_id and addAnswer each
 * push the objective's local and remote ids into the answers, so children stay linked whichever
 * call comes first. toContentValue and fromCursor convert the scalar fields to and from a table
 * row by COLUMNS ordinal, but they neither write nor read answers. compareTo orders objectives by
 * detail name, falling back to creation time, and image downloading is handed to the answers.
 */
package com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.google.gson.Gson;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.HSImageTreeNode;
import com.galrelin.healthstorylines.netcancer.Sync.ISO8601Utils;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Objective extends TableEntry implements HSImageTreeNode, Comparable<Objective> {


    public static final String  TABLE_NAME  = "Objectives";
    /**
     * Formatted with remote_id in getAssociatedImageFileName, so a remote id of 42 gives
     * Quest_42.jpg and an unset id of -1 gives Quest_-1.jpg.
     */
    public static final String  IMAGE_FILE_NAME_TEMPLATE = "Quest_%d.jpg";

    /**
     * One shared Gson instance serves every toString call.
     */
    public static final Gson GSON = new Gson();

    /**
     * Holds -1 until setRemote_id runs; quest_id and quest_remote_id below use the same default.
     */
    private long                remote_id = -1;
    private long                quest_id = -1;
    private long                quest_remote_id = -1;
    private String              name;
    private String              description;
    private String              type;
    private String              created_at;
    private String              updated_at;
    /**
     * Stored in the objective_order column rather than in a column named after the field.
     */
    private int                 order;
    /**
     * Stored in the required_objective column.
     */
    private boolean             required;
    private boolean             visualize;
    private boolean             multiselect;
    private boolean             stick_to_top;
    private boolean             stick_to_bottom;
    private int                 healthy_dose_category_id;
    private boolean             has_image;
    private boolean             simple;
    private String              detail_name;
    private String              detail_display_name;
    private String              storage_unit;
    private String              units;

    /**
     * Keyed by each answer's remote id, so adding a second answer with the same remote id replaces
     * the first.
     */
    private Map<Long, Answer>   answers = new HashMap<>();

    /**
     * Overrides the inherited setter so it also copies the new local id into every answer already
     * added. It returns void, so it cannot sit in a setter chain.
     */
    @Override
    public void     setId(long id) {
        this.id = id;
        for (Answer      answer : answers.values()) {
            answer.setObjective_id(id);
        }
    }

    public long getQuest_id() {
        return quest_id;
    }

    /**
     * Unlike setId and setRemote_id, this value is not pushed into the answers.
     */
    public Objective setQuest_id(long quest_id) {
        this.quest_id = quest_id;
        return this;
    }

    public long getQuest_remote_id() {
        return quest_remote_id;
    }

    public Objective    setQuest_remote_id(long quest_remote_id) {
        this.quest_remote_id = quest_remote_id;
        return this;
    }

    public long getRemote_id() {
        return remote_id;
    }

    /**
     * Besides storing the value, rewrites objective_remote_id on every held answer so they keep
     * pointing at this objective.
     */
    public Objective  setRemote_id(long remote_id) {
        this.remote_id = remote_id;
        for (Answer      answer : answers.values()) {
            answer.setObjective_remote_id(remote_id);
        }
        return this;
    }

    public String getName() {
        return name;
    }

    public Objective setName(String name) {
        this.name = name;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public Objective setDescription(String description) {
        this.description = description;
        return this;
    }

    public String getType() {
        return type;
    }

    public Objective setType(String type) {
        this.type = type;
        return this;
    }

    public String getCreated_at() {
        return created_at;
    }

    public Objective setCreated_at(String created_at) {
        this.created_at = created_at;
        return this;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public Objective setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
        return this;
    }

    public int getOrder() {
        return order;
    }

    public Objective setOrder(int order) {
        this.order = order;
        return this;
    }

    public boolean isRequired() {
        return required;
    }

    public Objective setRequired(boolean required) {
        this.required = required;
        return this;
    }

    public boolean isVisualize() {
        return visualize;
    }

    public Objective setVisualize(boolean visualize) {
        this.visualize = visualize;
        return this;
    }

    public boolean isMultiselect() {
        return multiselect;
    }

    public Objective setMultiselect(boolean multiselect) {
        this.multiselect = multiselect;
        return this;
    }

    public boolean isStick_to_top() {
        return stick_to_top;
    }

    public Objective setStick_to_top(boolean stick_to_top) {
        this.stick_to_top = stick_to_top;
        return this;
    }

    public boolean isStick_to_bottom() {
        return stick_to_bottom;
    }

    public Objective setStick_to_bottom(boolean stick_to_bottom) {
        this.stick_to_bottom = stick_to_bottom;
        return this;
    }

    public int getHealthy_dose_category_id() {
        return healthy_dose_category_id;
    }

    public Objective setHealthy_dose_category_id(int healthy_dose_category_id) {
        this.healthy_dose_category_id = healthy_dose_category_id;
        return this;
    }

    public boolean isHas_image() {
        return has_image;
    }

    public Objective setHas_image(boolean has_image) {
        this.has_image = has_image;
        return this;
    }

    public boolean isSimple() {
        return simple;
    }

    public Objective setSimple(boolean simple) {
        this.simple = simple;
        return this;
    }

    public String getDetail_name() {
        return detail_name;
    }

    public Objective setDetail_name(String detail_name) {
        this.detail_name = detail_name;
        return this;
    }

    public String getDetail_display_name() {
        return detail_display_name;
    }

    public Objective setDetail_display_name(String detail_display_name) {
        this.detail_display_name = detail_display_name;
        return this;
    }

    public String getStorage_unit() {
        return storage_unit;
    }

    public Objective setStorage_unit(String storage_unit) {
        this.storage_unit = storage_unit;
        return this;
    }

    public String getUnits() {
        return units;
    }

    public Objective setUnits(String units) {
        this.units = units;
        return this;
    }

    /**
     * Stamps the answer with the current local and remote ids before storing it. If those ids are
     * still unset, a later setId or setRemote_id call updates the answer.
     */
    public Objective addAnswer(Answer answer) {
        answer.setObjective_id(id);
        answer.setObjective_remote_id(remote_id);
        answers.put(answer.getRemote_id(), answer);
        return this;
    }

    public Answer   getAnswer(long remote_id) {
        return answers.get(remote_id);
    }

    /**
     * Returns the map's values view, so answers added afterwards show up in it. Iteration order
     * follows the HashMap, not insertion order or remote id.
     */
    public Collection<Answer> getAnswers() {
        return answers.values();
    }

    @Override
    public String getAssociatedImageFileName() {
        return String.format(IMAGE_FILE_NAME_TEMPLATE, remote_id);
    }

    /**
     * Downloads nothing for the objective itself here; each answer fetches its own images in turn.
     */
    @Override
    public void   downloadAssociatedImages(Context context) {
        for(Answer   answer : getAnswers()) {
            answer.downloadAssociatedImages(context);
        }
    }

    @Override
    public ImageAsset   asImageAsset() {
        return new ImageAsset();
    }

    /**
     * Serializes the instance's fields, including the answers map, as JSON.
     */
    @Override
    public String toString() {
        return GSON.toJson(this);
    }

    /**
     * Neither the local _id nor the answers are included. Booleans are put as Boolean values,
     * which SQLite stores as integers that fromCursor turns back with a greater-than-zero test.
     * The inherited status must be non-null, since name() is called on it.
     */
    @Override
    public ContentValues toContentValue() {
        ContentValues   values = new ContentValues();

        values.put(COLUMNS.remote_id.name(), remote_id);
        values.put(COLUMNS.quest_id.name(), quest_id);
        values.put(COLUMNS.quest_remote_id.name(), quest_remote_id);
        values.put(COLUMNS.status.name(), mStatus.name());

        values.put(COLUMNS.name.name(), name);
        values.put(COLUMNS.description.name(), description);
        values.put(COLUMNS.type.name(), type);
        values.put(COLUMNS.created_at.name(), created_at);
        values.put(COLUMNS.updated_at.name(), updated_at);
        values.put(COLUMNS.objective_order.name(), order);
        values.put(COLUMNS.required_objective.name(), required);
        values.put(COLUMNS.visualize.name(), visualize);
        values.put(COLUMNS.multiselect.name(), multiselect);
        values.put(COLUMNS.stick_to_top.name(), stick_to_top);
        values.put(COLUMNS.stick_to_bottom.name(), stick_to_bottom);
        values.put(COLUMNS.healthy_dose_category_id.name(), healthy_dose_category_id);
        values.put(COLUMNS.has_image.name(), has_image);
        values.put(COLUMNS.simple.name(), simple);
        values.put(COLUMNS.detail_name.name(), detail_name);
        values.put(COLUMNS.detail_display_name.name(), detail_display_name);
        values.put(COLUMNS.storage_unit.name(), storage_unit);
        values.put(COLUMNS.units.name(), units);
        return  values;
    }

    /**
     * Expects a cursor positioned on a row whose columns appear in COLUMNS declaration order. A
     * null or unknown status string makes valueOf throw; the exception is caught and null is
     * returned. The objective returned always has an empty answers map.
     */
    static public Objective fromCursor(Cursor cursor) {
        Objective   objective = null;
        try {
            STATUS       status = STATUS.valueOf(cursor.getString(COLUMNS.status.ordinal()));
            long         id = cursor.getLong(COLUMNS._id.ordinal());
            long         remote_id = cursor.getLong(COLUMNS.remote_id.ordinal());
            long         quest_id = cursor.getLong(COLUMNS.quest_id.ordinal());
            long         quest_remote_id = cursor.getLong(COLUMNS.quest_remote_id.ordinal());
            String       name = cursor.getString(COLUMNS.name.ordinal());
            String       description = cursor.getString(COLUMNS.description.ordinal());
            String       type = cursor.getString(COLUMNS.type.ordinal());
            String       created_at = cursor.getString(COLUMNS.created_at.ordinal());
            String       updated_at = cursor.getString(COLUMNS.updated_at.ordinal());
            int          order = cursor.getInt(COLUMNS.objective_order.ordinal());
            // Any positive stored integer reads as true, so 1 gives true and 0 gives false.
            boolean      required = (cursor.getInt(COLUMNS.required_objective.ordinal()) > 0);
            boolean      visualize = (cursor.getInt(COLUMNS.visualize.ordinal()) > 0);
            boolean      multiselect = (cursor.getInt(COLUMNS.multiselect.ordinal()) > 0);
            boolean      stick_to_top = (cursor.getInt(COLUMNS.stick_to_top.ordinal()) > 0);
            boolean      stick_to_bottom = (cursor.getInt(COLUMNS.stick_to_bottom.ordinal()) > 0);
            int          healthy_dose_category_id = cursor.getInt(COLUMNS.healthy_dose_category_id.ordinal());
            boolean      has_image = (cursor.getInt(COLUMNS.has_image.ordinal()) > 0);
            boolean      simple = (cursor.getInt(COLUMNS.simple.ordinal()) > 0);
            String       detail_name = cursor.getString(COLUMNS.detail_name.ordinal());
            String       detail_display_name = cursor.getString(COLUMNS.detail_display_name.ordinal());
            String       storage_unit = cursor.getString(COLUMNS.storage_unit.ordinal());
            String       units = cursor.getString(COLUMNS.units.ordinal());

            objective = new Objective();
            // setId is called on its own because it returns void. On this new objective its answer
            // loop has nothing to update.
            objective.setStatus(status);
            objective.setId(id);
            objective.setRemote_id(remote_id)
                        .setQuest_id(quest_id)
                        .setQuest_remote_id(quest_remote_id)
                        .setName(name)
                        .setDescription(description)
                        .setType(type)
                        .setCreated_at(created_at)
                        .setUpdated_at(updated_at)
                        .setOrder(order)
                        .setRequired(required)
                        .setVisualize(visualize)
                        .setMultiselect(multiselect)
                        .setStick_to_top(stick_to_top)
                        .setStick_to_bottom(stick_to_bottom)
                        .setHealthy_dose_category_id(healthy_dose_category_id)
                        .setHas_image(has_image)
                        .setSimple(simple)
                        .setDetail_name(detail_name)
                        .setDetail_display_name(detail_display_name)
                        .setStorage_unit(storage_unit)
                        .setUnits(units);
        }
        catch (IllegalArgumentException | NullPointerException e){

        }
        return objective;
    }

    /**
     * fromCursor indexes cursor columns by these ordinals. Inserting or reordering a constant
     * shifts every later index, and the projection used for the query must match that change.
     */
    public enum COLUMNS {

        // Created locally
        _id                         ("integer primary key"),
        remote_id                   ("integer"),
        quest_id                    ("integer"),
        quest_remote_id             ("integer"),
        status                      ("text"),
        name                        ("text"),
        description                 ("text"),
        type                        ("text"),
        created_at                  ("datetime"),
        updated_at                  ("datetime"),
        objective_order             ("integer"),
        required_objective          ("boolean"),
        visualize                   ("boolean"),
        multiselect                 ("boolean"),
        stick_to_top                ("boolean"),
        stick_to_bottom             ("boolean"),
        healthy_dose_category_id    ("integer"),
        has_image                   ("boolean"),
        simple                      ("boolean"),
        detail_name                 ("text"),
        detail_display_name         ("text"),
        storage_unit                ("text"),
        units                       ("text");

        /**
         * Builds one column definition for table creation; for example, remote_id yields the text
         * remote_id integer.
         */
        public String asSqlColumn() {
            return String.format("%s %s",name(), mSQLType);
        }

        /**
         * Places each name at its ordinal, for example quest_id at index 3, so the array can serve
         * as a projection matching fromCursor's indices.
         */
        public static String[] valuesAsStrings() {
            String[]   values = new String[COLUMNS.values().length];
            for(COLUMNS col : COLUMNS.values()) {
                values[col.ordinal()] = col.name();
            }
            return values;
        }

        private String mSQLType;

        COLUMNS(String SQLType) {
            mSQLType = SQLType;
        }
    }

    /**
     * Compares by detail_name only when both sides have one, so Apple against Banana gives a
     * negative result. If either detail_name is null, it parses both created_at strings and
     * compares their millisecond times. Long.compare is used because it cannot overflow the way
     * subtracting two longs can.
     */
    @Override
    public int compareTo(Objective others) {
        int       result;
        if ((detail_name != null) && (others.getDetail_name() != null)) {
            result = detail_name.compareTo(others.getDetail_name());
        }
        else {
            Date    thisCreatedDate = ISO8601Utils.parse(created_at);
            Date    otherCreatedDate = ISO8601Utils.parse(others.getCreated_at());
            result = Long.compare(thisCreatedDate.getTime(), otherCreatedDate.getTime());
        }
        return result;
    }

}
