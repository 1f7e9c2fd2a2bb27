/*
 * Holds a medication quest's id and its array of objectives.
 */
package com.galrelin.healthstorylines.netcancer.Sync.Models.Json;

public class MedicationQuestJSON {
    public long id;
    public MedicationObjectiveJSON[] objectives;
}
