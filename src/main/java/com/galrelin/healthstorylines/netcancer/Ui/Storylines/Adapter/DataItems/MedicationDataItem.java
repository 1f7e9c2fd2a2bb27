/*
 * Medication row bundling nested lists of medication entries, the medication objective group they
 * belong to and a reminder time string. The constructor stores all three and the getters hand them
 * back. ArchivedMedicationDataItem extends it and changes only the reported type.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter.DataItems;

import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Views.StorylinesMedicationObjectiveGroup;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Native.MedicationEntry;

import java.util.List;

public class MedicationDataItem extends BaseDataItem {

    /**
     * Outer and inner lists are kept by reference, not copied, so a caller that later modifies the
     * list it passed in also changes what this row returns.
     */
    private final List<List<MedicationEntry>> mMedicationEntries;
    private final StorylinesMedicationObjectiveGroup mMedicationObjectiveGroup;
    /**
     * Kept as the string the caller supplied; no parsing or format check happens here.
     */
    private final String mReminderTime;

    public MedicationDataItem(List<List<MedicationEntry>> medicationEntries,
                              StorylinesMedicationObjectiveGroup medicationObjectiveGroup,
                              String reminderTime) {
        this.mMedicationEntries = medicationEntries;
        this.mMedicationObjectiveGroup = medicationObjectiveGroup;
        this.mReminderTime = reminderTime;
    }

    @Override
    public BaseItemType getBaseItemType() {
        return BaseItemType.medication;
    }

    public List<List<MedicationEntry>> getMedicationEntries() {
        return mMedicationEntries;
    }

    public StorylinesMedicationObjectiveGroup getmMedicationObjectiveGroup() {
        return mMedicationObjectiveGroup;
    }

    public String getReminderTime() {
        return mReminderTime;
    }
}
