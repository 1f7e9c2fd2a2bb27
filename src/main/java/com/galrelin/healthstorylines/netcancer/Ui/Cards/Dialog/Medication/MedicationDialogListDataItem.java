package com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.Medication;

import com.galrelin.healthstorylines.netcancer.Sync.Models.Native.MedicationEntry;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.StorylinesDialogListDataItem;

/**
 * List row data holding one medication entry. It reports the medication type so the list builds a
 * matching row.
 */
public class MedicationDialogListDataItem extends StorylinesDialogListDataItem {

    private final MedicationEntry mMedicationEntry;

    public MedicationDialogListDataItem(MedicationEntry medicationEntry){
        this.mMedicationEntry = medicationEntry;
    }

    @Override
    public Type getType() {
        return Type.medication;
    }

    public MedicationEntry getMedicationEntry() {
        return mMedicationEntry;
    }
}
