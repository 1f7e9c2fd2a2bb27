package com.galrelin.healthstorylines.netcancer.Sync.Models.Json;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One quest of a healthy moment: its type ("Moods", "Medication" or "Symptom") picks the moment
 * that handles it, and objective_ids the objectives it asks about.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class HealthyMomentQuestJSON {
    public long quest_id;
    public String type;
    public LongListJSON objective_ids;

    public long getQuest_id() {
        return quest_id;
    }

    public String getType() {
        return type;
    }

    public LongListJSON getObjective_ids() {
        return objective_ids;
    }

    @Override
    public String toString() {
        return "HealthyMomentQuest quest_id " + quest_id + " type " + type + " objective_ids [" + objective_ids + "]";
    }
}
