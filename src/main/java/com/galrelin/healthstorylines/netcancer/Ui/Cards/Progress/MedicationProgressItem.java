/*
 * Progress item for a medication objective that also carries a reminder time and maps its entry's
 * value to a taken or skipped status.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Cards.Progress;

import com.galrelin.healthstorylines.netcancer.Sync.Models.Native.MedicationEntry;

public class MedicationProgressItem extends ProgressItem {

    private int mReminderTime;

    public void setReminderTime(int reminderTime) {
        mReminderTime = reminderTime;
    }

    public int getMedicationTime() {
        return mReminderTime;
    }

    /**
     * Needs an entry set first; it compares the entry's value with TAKEN's numeric value.
     */
    public MedicationEntry.MedicationEntryStatus getMedicationStatus() {
        if(getEntry().getValue() == MedicationEntry.MedicationEntryStatus.TAKEN.getValue()) {
            return MedicationEntry.MedicationEntryStatus.TAKEN;
        }

        // any value other than TAKEN counts as skipped
        return MedicationEntry.MedicationEntryStatus.SKIPPED;
    }
}
