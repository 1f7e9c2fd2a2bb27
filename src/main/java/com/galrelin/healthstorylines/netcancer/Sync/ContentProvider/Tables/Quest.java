/*
 * Models one quest row for a local SQLite-backed table and owns the objectives that belong to it,
 * keyed by each objective's remote id. Setters return the quest, so a row can be built in one
 * chain. setId and setRemote_id push the new ids down into every objective already held, and
 * addObjective stamps the current ids onto each new one, so children agree with the parent
 * whichever order they arrive in. toContentValue and fromCursor convert to and from a row whose
 * column order is fixed by the nested COLUMNS enum, and equality and hashing rest on remote_id
 * alone.
 */
package com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.google.gson.Gson;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.HSImageTreeNode;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class Quest extends TableEntry implements HSImageTreeNode {

    public static final String MOOD_QUEST_TITLE_1 = "Daily Moods";
    public static final String MOOD_QUEST_TITLE_2 = "Daily Mood";
    public static final String IMAGE_FILE_NAME_TEMPLATE = "Quest_%d.jpg";

    /**
     * Starts at -1 until a remote id is set. addObjective copies whatever value is current, so an
     * objective added before the quest has a remote id carries -1 until setRemote_id runs.
     */
    private long remote_id = -1;
    private String title;
    private String description;
    private String start_time;
    private String end_time;
    private int repeat_interval;
    private int visibility;
    private String visualization_method;
    private int number_of_daily_objectives;
    private String created_at;
    private String updated_at;
    private int category_id;
    private String category_name;
    private long creator_id;
    private String label_do;
    private String label_history;
    private String label_description;
    private String label_submit;
    private boolean is_calender;
    private String icon_bg_color;
    private String promo_image_url;

    private String icon;
    private boolean core;

    /**
     * Keyed by Objective.getRemote_id(), so adding a second objective with the same remote id
     * replaces the first. HashMap keeps no set order, so getObjectives, downloadAssociatedImages
     * and toString see objectives in no particular order.
     */
    private Map<Long, Objective> objectives = new HashMap<Long, Objective>();

    /**
     * Besides storing the local row id, rewrites quest_id on every objective currently held,
     * keeping the children linked to this row once its id is known.
     */
    @Override
    public void setId(long id) {
        this.id = id;
        for (Objective o : objectives.values()) {
            o.setQuest_id(id);
        }
    }

    public long getRemote_id() {
        return remote_id;
    }

    /**
     * Does the same for the server id: each held objective gets the new quest remote id, and
     * objectives added later pick it up in addObjective.
     */
    public Quest setRemote_id(long remote_id) {
        this.remote_id = remote_id;
        for (Objective o : objectives.values()) {
            o.setQuest_remote_id(remote_id);
        }
        return this;
    }

    public Quest setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public Quest setDescription(String description) {
        this.description = description;
        return this;
    }

    public String getStart_time() {
        return start_time;
    }

    public Quest setStart_time(String start_time) {
        this.start_time = start_time;
        return this;
    }

    public String getEnd_time() {
        return end_time;
    }

    public Quest setEnd_time(String end_time) {
        this.end_time = end_time;
        return this;
    }

    public int getRepeat_interval() {
        return repeat_interval;
    }

    public Quest setRepeat_interval(int repeat_interval) {
        this.repeat_interval = repeat_interval;
        return this;
    }

    public int getVisibility() {
        return visibility;
    }

    public Quest setVisibility(int visibility) {
        this.visibility = visibility;
        return this;
    }

    public String getVisualization_method() {
        return visualization_method;
    }

    public Quest setVisualization_method(String visualization_method) {
        this.visualization_method = visualization_method;
        return this;
    }

    public int getNumber_of_daily_objectives() {
        return number_of_daily_objectives;
    }

    public Quest setNumber_of_daily_objectives(int number_of_daily_objectives) {
        this.number_of_daily_objectives = number_of_daily_objectives;
        return this;
    }

    public String getCreated_at() {
        return created_at;
    }

    public Quest setCreated_at(String created_at) {
        this.created_at = created_at;
        return this;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public Quest setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
        return this;
    }

    public int getCategory_id() {
        return category_id;
    }

    public Quest setCategory_id(int category_id) {
        this.category_id = category_id;
        return this;
    }

    public String getCategory_name() {
        return category_name;
    }

    public Quest setCategory_name(String category_name) {
        this.category_name = category_name;
        return this;
    }

    public long getCreator_id() {
        return creator_id;
    }

    public Quest setCreator_id(long creator_id) {
        this.creator_id = creator_id;
        return this;
    }


    public String getLabel_do() {
        return label_do;
    }

    public Quest setLabel_do(String label_do) {
        this.label_do = label_do;
        return this;
    }

    public String getLabel_history() {
        return label_history;
    }

    public Quest setLabel_history(String label_history) {
        this.label_history = label_history;
        return this;
    }

    public String getLabel_description() {
        return label_description;
    }

    public Quest setLabel_description(String label_description) {
        this.label_description = label_description;
        return this;
    }

    public String getLabel_submit() {
        return label_submit;
    }

    public Quest setLabel_submit(String label_submit) {
        this.label_submit = label_submit;
        return this;
    }

    public boolean isIs_calender() {
        return is_calender;
    }

    public Quest setIs_calender(boolean is_calender) {
        this.is_calender = is_calender;
        return this;
    }

    public String getIcon_bg_color() {
        return icon_bg_color;
    }

    public Quest setIcon_bg_color(String icon_bg_color) {
        this.icon_bg_color = icon_bg_color;
        return this;
    }

    public String getPromo_image_url() {
        return promo_image_url;
    }

    public Quest setPromo_image_url(String promo_image_url) {
        this.promo_image_url = promo_image_url;
        return this;
    }

    /**
     * Stamps the local id and the remote id as they stand now. If either changes later, setId or
     * setRemote_id updates this objective too, because it is then in the map.
     */
    public Quest addObjective(Objective objective) {
        objective.setQuest_id(id);
        objective.setQuest_remote_id(remote_id);
        objectives.put(objective.getRemote_id(), objective);
        return this;
    }

    /**
     * The int argument is widened to long to match the map's Long keys; an Integer-boxed key would
     * never equal a Long key. Returns null when no objective has that remote id.
     */
    public Objective getObjective(int remoteId) {
        return objectives.get((long) remoteId);
    }

    /**
     * Returns the HashMap's live values view, not a copy: removing through it removes from this
     * quest, and later addObjective calls show up in it.
     */
    public Collection<Objective> getObjectives() {
        return objectives.values();
    }

    public Quest setIcon(String icon) {
        this.icon = icon;
        return this;
    }

    public String getIcon() {
        return icon;
    }

    public Quest setCore(boolean core) {
        this.core = core;
        return this;
    }

    public boolean isCore() {
        return core;
    }

    @Override
    public String getAssociatedImageFileName() {
        // Formats the remote id into IMAGE_FILE_NAME_TEMPLATE. For example, remote id 42 gives
        // "Quest_42.jpg", and a quest still at the default -1 gives "Quest_-1.jpg".
        return String.format(IMAGE_FILE_NAME_TEMPLATE, getRemote_id());
    }

    /**
     * Hands the same context to each held objective's own download; the loop itself fetches
     * nothing for the quest.
     */
    @Override
    public void downloadAssociatedImages(Context context) {
        for (Objective objective : getObjectives()) {
            objective.downloadAssociatedImages(context);
        }
    }

    /**
     * Returns a fresh ImageAsset from its no-argument constructor; no field of this quest is
     * copied into it.
     */
    @Override
    public ImageAsset asImageAsset() {
        return new ImageAsset();
    }

    /**
     * Serialises the object with Gson, so the output includes the objectives map along with the
     * scalar fields and grows with the number of objectives.
     */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    /**
     * Leaves out _id, so on insert the row id comes from the database rather than from this
     * object. is_calender and core are put as Boolean values, which SQLite stores as 1 or 0, and
     * fromCursor reads them back with getInt > 0. Objectives are not written here.
     */
    @Override
    public ContentValues toContentValue() {
        ContentValues cv = new ContentValues();
        cv.put(COLUMNS.remote_id.name(), remote_id);
        cv.put(COLUMNS.status.name(), mStatus.name());
        cv.put(COLUMNS.title.name(), title);
        cv.put(COLUMNS.description.name(), description);
        cv.put(COLUMNS.start_time.name(), start_time);
        cv.put(COLUMNS.end_time.name(), end_time);
        cv.put(COLUMNS.repeat_interval.name(), repeat_interval);
        cv.put(COLUMNS.visibility.name(), visibility);
        cv.put(COLUMNS.visualization_method.name(), visualization_method);
        cv.put(COLUMNS.number_of_daily_objectives.name(), number_of_daily_objectives);
        cv.put(COLUMNS.created_at.name(), created_at);
        cv.put(COLUMNS.updated_at.name(), updated_at);
        cv.put(COLUMNS.category_id.name(), category_id);
        cv.put(COLUMNS.creator_id.name(), creator_id);
        cv.put(COLUMNS.label_do.name(), label_do);
        cv.put(COLUMNS.label_history.name(), label_history);
        cv.put(COLUMNS.label_description.name(), label_description);
        cv.put(COLUMNS.label_submit.name(), label_submit);
        cv.put(COLUMNS.is_calendar.name(), is_calender);
        cv.put(COLUMNS.icon_bg_color.name(), icon_bg_color);
        cv.put(COLUMNS.promo_image_url.name(), promo_image_url);
        cv.put(COLUMNS.category_name.name(), category_name);
        cv.put(COLUMNS.icon.name(), icon);
        cv.put(COLUMNS.core.name(), core);
        return cv;
    }

    /**
     * Reads each column by its COLUMNS ordinal, so the cursor's columns must follow enum order, as
     * a projection from COLUMNS.valuesAsStrings() does. Returns null instead of throwing when the
     * status text names no STATUS constant (IllegalArgumentException), or when the status column
     * is null, since STATUS.valueOf(null) throws NullPointerException. Objectives are not loaded,
     * so the returned quest has an empty map.
     */
    public static Quest fromCursor(Cursor c) {
        Quest quest = null;
        try {
            // Status is read first, so a bad or missing status aborts before any object is built.
            TableEntry.STATUS status = TableEntry.STATUS.valueOf(c.getString(COLUMNS.status.ordinal()));
            long id = c.getLong(COLUMNS._id.ordinal());
            long remote_id = c.getLong(COLUMNS.remote_id.ordinal());
            String title = c.getString(COLUMNS.title.ordinal());
            String description = c.getString(COLUMNS.description.ordinal());
            String start_time = c.getString(COLUMNS.start_time.ordinal());
            String end_time = c.getString(COLUMNS.end_time.ordinal());
            int repeat_interval = c.getInt(COLUMNS.repeat_interval.ordinal());
            int visibility = c.getInt(COLUMNS.visibility.ordinal());
            String visualization_method = c.getString(COLUMNS.visualization_method.ordinal());
            int number_of_daily_objectives = c.getInt(COLUMNS.number_of_daily_objectives.ordinal());
            String created_at = c.getString(COLUMNS.created_at.ordinal());
            String updated_at = c.getString(COLUMNS.updated_at.ordinal());
            int category_id = c.getInt(COLUMNS.category_id.ordinal());
            String category_name = c.getString(COLUMNS.category_name.ordinal());
            long creator_id = c.getLong(COLUMNS.creator_id.ordinal());
            String label_do = c.getString(COLUMNS.label_do.ordinal());
            String label_history = c.getString(COLUMNS.label_history.ordinal());
            String label_description = c.getString(COLUMNS.label_description.ordinal());
            String label_submit = c.getString(COLUMNS.label_submit.ordinal());
            // Booleans come back as integers: any positive value counts as true, and 0 counts as
            // false.
            boolean is_calendar = c.getInt(COLUMNS.is_calendar.ordinal()) > 0;
            String icon_bg_color = c.getString(COLUMNS.icon_bg_color.ordinal());
            String promo_image_url = c.getString(COLUMNS.promo_image_url.ordinal());
            String icon = c.getString(COLUMNS.icon.ordinal());
            boolean core = c.getInt(COLUMNS.core.ordinal()) > 0;

            quest = new Quest();
            // The new quest holds no objectives yet, so the id propagation in setId and
            // setRemote_id has nothing to reach here.
            quest.setStatus(status);
            quest.setId(id);
            quest.setRemote_id(remote_id)
                    .setTitle(title)
                    .setDescription(description)
                    .setStart_time(start_time)
                    .setEnd_time(end_time)
                    .setRepeat_interval(repeat_interval)
                    .setVisibility(visibility)
                    .setVisualization_method(visualization_method)
                    .setNumber_of_daily_objectives(number_of_daily_objectives)
                    .setCreated_at(created_at)
                    .setUpdated_at(updated_at)
                    .setCategory_id(category_id)
                    .setCategory_name(category_name)
                    .setCreator_id(creator_id)
                    .setIcon(icon)
                    .setCore(core)
                    .setLabel_do(label_do)
                    .setLabel_history(label_history)
                    .setLabel_description(label_description)
                    .setLabel_submit(label_submit)
                    .setIs_calender(is_calendar)
                    .setIcon_bg_color(icon_bg_color)
                    .setPromo_image_url(promo_image_url);
        } catch (IllegalArgumentException e) {
            // Unknown status value
        } catch (NullPointerException e) {
            // Empty column
        }
        return quest;
    }

    /**
     * Declaration order matters: ordinal() is the cursor index in fromCursor and the array slot in
     * valuesAsStrings. Inserting or reordering constants therefore shifts which column each read
     * in fromCursor gets.
     */
    public enum COLUMNS {
        _id("integer primary key"),
        remote_id("integer"),
        status("text"),
        title("text"),
        description("text"),
        start_time("datetime"),
        end_time("datetime"),
        repeat_interval("integer"),
        visibility("integer"),
        visualization_method("text"),
        number_of_daily_objectives("integer"),
        created_at("datetime"),
        updated_at("datetime"),
        category_id("integer"),
        creator_id("integer"),
        label_do("text"),
        label_history("text"),
        label_description("text"),
        label_submit("text"),
        is_calendar("boolean"),
        icon_bg_color("text"),
        promo_image_url("text"),
        category_name("text"),
        icon("text"),
        core("integer");

        private String mSQLType;

        COLUMNS(String type) {
            mSQLType = type;
        }

        /**
         * Yields a column definition fragment such as "title text" or "_id integer primary key".
         */
        public String asSqlColumn() {
            return String.format("%s %s", name(), mSQLType);
        }

        /**
         * Builds a projection whose slot i holds the name of the constant with ordinal i, e.g.
         * slot 0 "_id" and slot 1 "remote_id". Querying with it lines the cursor up with the
         * indexes fromCursor expects.
         */
        public static String[] valuesAsStrings() {
            String[] vals = new String[values().length];
            for (COLUMNS col : values()) {
                vals[col.ordinal()] = col.name();
            }
            return vals;
        }
    }

    /**
     * Two quests are equal when their remote ids match, whatever their other fields or objectives
     * hold. Two quests both still at the default -1 therefore compare equal.
     */
    @Override
    public boolean equals(Object another) {
        return another instanceof Quest && ((Quest)another).getRemote_id() == this.getRemote_id();

    }

    /**
     * Folds the 64-bit remote id into 32 bits the way Long.hashCode does, which keeps it
     * consistent with equals. For example, 5 hashes to 5, and -1 folds to 0xFFFFFFFF00000000,
     * which truncates to 0.
     */
    @Override
    public int hashCode() {
        return (int) (remote_id ^ (remote_id >>> 32));
    }

}
