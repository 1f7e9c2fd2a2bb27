/*
 * Entry subtype for a medication dose that stores its status as the inherited numeric value: taken
 * is 0, skipped is 2 and cleared is -1. The setters return this so calls can be chained. The
 * status checks compare the stored double against each code within a small tolerance.
 */
package com.galrelin.healthstorylines.netcancer.Sync.Models.Native;

import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Entry;

public class MedicationEntry extends Entry {

    public static final String TYPE = "MedicationEntry";

    public enum MedicationEntryStatus {
        TAKEN(0),
        SKIPPED(2);

        private final int value;

        MedicationEntryStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Largest gap between the stored value and a status code that still counts as a match, so a
     * value of 1.995 still reads as skipped.
     */
    public static final double ROUNDING_ERROR_TOLLERANCE = 0.01;

    /**
     * Set only through setStatus or clear. The stored status that matters is the inherited value.
     */
    private MedicationEntryStatus mStatus;

    public MedicationEntry(long objectiveRemoteId) {
        setObjective_remote_id(objectiveRemoteId);
        setType(TYPE);
    }

    public MedicationEntry(long objectiveRemoteId, MedicationEntryStatus status, String text, String reminderTime) {
        setObjective_remote_id(objectiveRemoteId);
        setType(TYPE);
        setStatus(status);
        // Null or empty text leaves the inherited text unchanged.
        if (text != null && !text.isEmpty()) {
            setText(text);
        }
        setReminder_time(reminderTime);
    }

    public MedicationEntry(Entry entry) {
        super(entry);
        setType(TYPE);
    }

    public MedicationEntry setObjectiveRemoteId(long objectiveRemoteId) {
        setObjective_remote_id(objectiveRemoteId);
        return this;
    }

    @Override
    public MedicationEntry setText(String text) {
        super.setText(text);
        return this;
    }

    public MedicationEntry setStatus(MedicationEntryStatus status) {
        this.mStatus = status;
        // status must be non-null, because its code is read here.
        setValue(mStatus.getValue());
        return this;
    }

    @Override
    public MedicationEntry setReminder_time(String reminder_time) {
        super.setReminder_time(reminder_time);
        return this;
    }

    public MedicationEntry clear() {
        mStatus = null;
        super.setText(null);
        // -1 matches neither code, so after clearing, isTaken and isSkipped both return false.
        setValue(-1.0);
        return this;
    }

    public boolean isSkipped() {
        return Math.abs(getValue() - MedicationEntryStatus.SKIPPED.getValue()) <= ROUNDING_ERROR_TOLLERANCE;
    }

    public boolean isTaken() {
        return Math.abs(getValue() - MedicationEntryStatus.TAKEN.getValue()) <= ROUNDING_ERROR_TOLLERANCE;
    }
}
