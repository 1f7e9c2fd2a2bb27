/*
 * Pairs one Entry with the symptom name as a dialog list data item whose type is symptom, which
 * SymptomDialogListItem.bind requires before it reads the entry.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.symptom;

import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Entry;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.StorylinesDialogListDataItem;

public class SymptomDialogListDataItem extends StorylinesDialogListDataItem {
    private final Entry mEntry;
    private final String mSymptomName;

    public SymptomDialogListDataItem(final Entry entry, final String symptomName) {
        mEntry = entry;
        mSymptomName = symptomName;
    }

    public Entry getEntry() {
        return mEntry;
    }

    public String getSymptomName() {
        return mSymptomName;
    }

    @Override
    public Type getType() {
        return Type.symptom;
    }

}
