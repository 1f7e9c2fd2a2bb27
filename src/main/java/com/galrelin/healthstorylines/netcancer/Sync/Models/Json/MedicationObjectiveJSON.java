/*
 * Holds a medication objective: medication, note, reminders, chosen frequency, search text and
 * order.
 */
package com.galrelin.healthstorylines.netcancer.Sync.Models.Json;

public class MedicationObjectiveJSON {
    public String type;
    /**
     * Boxed, so id can be null, unlike medication_id.
     */
    public Long id;
    public String note;
    public long medication_id;
    public Reminder[] reminders;
    public MedicationJSON medication;
    public int selectedFrequency;
    public String search;
    public int order;
}
