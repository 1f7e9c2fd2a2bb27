package com.galrelin.healthstorylines.netcancer.Sync.Models.Json;

import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Objective;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.TableEntry;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Wire form of one objective of a quest, with its answers. message and reminders are not stored in
 * the Objectives table: the medication reminders module fills them for as-needed and postponed
 * reminders.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ObjectiveJSON {
    public long id;
    public String name;
    public String description;
    public String type;
    public String created_at;
    public String updated_at;
    public int order;
    public boolean required;
    public boolean visualize;
    public boolean multiselect;
    public boolean stick_to_top;
    public boolean stick_to_bottom;
    public int healthy_dose_category_id;
    public boolean has_image;
    public boolean simple;
    public String detail_name;
    public String detail_display_name;
    public String storage_unit;
    /**
     * Comma-separated unit names; the vital dialog splits them at ",".
     */
    public String units;
    public AnswerJSONList answers;
    public String message;
    public ReminderList reminders;

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setReminders(ReminderList reminders) {
        this.reminders = reminders;
    }

    public ReminderList getReminders() {
        return reminders;
    }

    /**
     * Builds an Objective marked SYNCED, because its data came from the server. The JSON id
     * becomes remote_id. The quest link is set when the quest adds it; message and reminders are
     * not copied.
     */
    public Objective convertToObjective() {
        Objective objective = new Objective();
        objective.setStatus(TableEntry.STATUS.SYNCED);
        objective.setRemote_id(id)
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

        // A missing answers array gives an objective with no answers.
        if (null != answers) {
            for (AnswerJSON answer : answers) {
                objective.addAnswer(answer.convertToAnswer());
            }
        }

        return objective;
    }
}
