/*
 * Holds one quest record read from JSON, where unknown keys are skipped, and turns it into a local
 * Quest row. Its public fields are named after the JSON keys and have matching getters and
 * setters. convertToQuest copies the scalar fields into a new Quest marked SYNCED, storing the
 * server id as the remote id. It takes the category name from the nested category object and
 * converts each nested objective in turn. toString gives a one-line summary for logs.
 */
package com.galrelin.healthstorylines.netcancer.Sync.Models.Json;

import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Quest;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.TableEntry;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Keys in the payload that have no matching field are ignored rather than failing the whole
 * deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class QuestJSON {
    /**
     * Server-side id; convertToQuest stores it as the Quest's remote id, not as a local id.
     */
    public long id;
    public String title;
    public String description;
    public String start_time;
    public String end_time;
    public int repeat_interval;
    public int visibility;
    public String visualization_method;
    public int number_of_daily_objectives;
    public String created_at;
    public String updated_at;
    public int category_id;
    public long creator_id;
    public String label_do;
    public String label_history;
    public String label_description;
    public String label_submit;
    public boolean is_calender;
    public boolean core;
    /**
     * current_version_number and created_at_version_number are only held here; convertToQuest does
     * not copy either into the Quest.
     */
    public int current_version_number;
    public int created_at_version_number;

    public String promo_image_url;
    public String icon_bg_color;

    public String icon;
    /**
     * Stays null when the payload has no objectives key; convertToQuest checks for that before
     * iterating.
     */
    public ObjectiveJSONList objectives;

    /**
     * Nested category object; only its name is used, copied into the Quest's category_name.
     */
    public CategoryJSON category;

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return this.id;
    }

    public void setTitle(String title) { this.title = title; }

    public String getTitle() { return this.title; }

    public String getDescription() {return description; }

    public void setDescription(String description) {this.description = description; }

    public String getStart_time() {return start_time; }

    public void setStart_time(String start_time) {this.start_time = start_time; }

    public String getEnd_time() {return end_time; }

    public void setEnd_time(String end_time) {this.end_time = end_time; }

    public int getRepeat_interval() {return repeat_interval; }

    public void setRepeat_interval(int repeat_interval) {this.repeat_interval = repeat_interval; }

    public int getVisibility() {return visibility; }

    public void setVisibility(int visibility) {this.visibility = visibility; }

    public String getVisualization_method() { return visualization_method; }

    public void setVisualization_method(String visualization_method) { this.visualization_method = visualization_method;}

    public int getNumber_of_daily_objectives() {return number_of_daily_objectives;}

    public void setNumber_of_daily_objectives(int number_of_daily_objectives) {this.number_of_daily_objectives = number_of_daily_objectives;}

    public String getCreated_at() {return created_at;}

    public void setCreated_at(String created_at) {this.created_at = created_at;}

    public String getUpdated_at() {return updated_at;}

    public void setUpdated_at(String updated_at) {this.updated_at = updated_at;}

    public int getCategory_id() {return category_id;}

    public void setCategory_id(int category_id) {this.category_id = category_id;}

    public long getCreator_id() {return creator_id;}

    public void setCreator_id(long creator_id) {this.creator_id = creator_id;}

    public String getLabel_do() {return label_do;}

    public void setLabel_do(String label_do) {this.label_do = label_do;}

    public String getLabel_history() {return label_history; }

    public void setLabel_history(String label_history) {this.label_history = label_history; }

    public String getLabel_description() {return label_description;  }

    public void setLabel_description(String label_description) {this.label_description = label_description;   }

    public String getLabel_submit() { return label_submit; }

    public void setLabel_submit(String label_submit) { this.label_submit = label_submit; }

    public int getCurrent_version_number() { return current_version_number; }

    public void setCurrent_version_number(int current_version_number) { this.current_version_number = current_version_number; }

    public int getCreated_at_version_number() {return created_at_version_number;}

    public void setCreated_at_version_number(int created_at_version_number) {this.created_at_version_number = created_at_version_number; }

    public boolean isIs_calender() { return is_calender; }

    public void setIs_calender(boolean is_calender) { this.is_calender = is_calender; }

    public String getIcon_bg_color() { return icon_bg_color; }

    public void setIcon_bg_color(String icon_bg_color) { this.icon_bg_color = icon_bg_color; }

    public String getPromo_image_url() { return promo_image_url; }

    public void setPromo_image_url(String promo_image_url) { this.promo_image_url = promo_image_url; }

    public void setObjectives(ObjectiveJSONList objectives) {
        this.objectives = objectives;
    }

    public ObjectiveJSONList getObjectives() {
        return this.objectives;
    }


    /**
     * Each call builds a fresh Quest, so changes to the result never reach this object. The
     * chained setters each return the Quest, which lets the fields be copied in one expression.
     */
    public Quest convertToQuest() {
        Quest quest = new Quest();
        // Status is set in its own statement, before the chain, and is always SYNCED regardless of
        // the field values.
        quest.setStatus(TableEntry.STATUS.SYNCED);
        quest.setRemote_id(id)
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
                .setCreator_id(creator_id)
                .setLabel_do(label_do)
                .setLabel_history(label_history)
                .setLabel_description(label_description)
                .setLabel_submit(label_submit)
                .setIs_calender(is_calender)
                .setCore(core)
                .setIcon(icon)
                .setIcon_bg_color(icon_bg_color)
                .setPromo_image_url(promo_image_url);

        // With no nested category, category_name stays unset, while the numeric category_id is
        // still copied by the chain above.
        if (null != category) {
            quest.setCategory_name(category.getName());
        }

        // Objectives are converted one by one and added in list order; a null list leaves the
        // Quest with none added.
        if (null != objectives) {
            for (ObjectiveJSON objective: objectives) {
                quest.addObjective(objective.convertToObjective());
            }
        }

        return quest;
    }

    /**
     * Example output for id 5, title Walk, category_id 2 and category name Exercise: "Quest { id:
     * 5 title: Walk category 2 Exercise}". When category is null the last word is "null".
     */
    public String toString() {
        String str = "";
        str += "Quest {" + " id: " + id +
                " title: " + title +
                " category " + category_id + " "
                + (category == null ? "null" : category.getName()) + "}";
        return str;
    }

}
