/*
 * Medication row that carries the same data as MedicationDataItem but reports the
 * archivedMedication type. Its view type integer therefore differs, while every getter and field
 * is inherited unchanged.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter.DataItems;

import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Views.StorylinesMedicationObjectiveGroup;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Native.MedicationEntry;

import java.util.List;

public class ArchivedMedicationDataItem extends MedicationDataItem {

    public ArchivedMedicationDataItem(List<List<MedicationEntry>> medicationEntries,
                              StorylinesMedicationObjectiveGroup medicationObjectiveGroup,
                              String reminderTime) {
        super(medicationEntries, medicationObjectiveGroup, reminderTime);
    }

    /**
     * Overriding only the type lets a switch on getBaseItemType or getItemViewtype tell archived
     * rows apart from active medication rows.
     */
    @Override
    public BaseItemType getBaseItemType() {
        return BaseItemType.archivedMedication;
    }
}
