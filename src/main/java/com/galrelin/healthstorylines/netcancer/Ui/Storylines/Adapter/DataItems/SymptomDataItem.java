/*
 * Immutable symptom row holding an Objective, a display name and nested lists of Entry values, all
 * fixed at construction and exposed through getters with no copying or validation.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter.DataItems;

import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Entry;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Objective;

import java.util.List;

public class SymptomDataItem extends BaseDataItem {

    private final Objective mSymptomObjective;
    private final String mSymptomName;
    /**
     * Shared by reference with the caller; an empty outer list or a null is stored as given, so
     * readers of getEntries must handle both.
     */
    private final List<List<Entry>> mEntries;

    public SymptomDataItem(Objective symptomObjective, String symptomName, List<List<Entry>> entries) {
        this.mSymptomObjective = symptomObjective;
        this.mSymptomName = symptomName;
        this.mEntries = entries;
    }

    @Override
    public BaseItemType getBaseItemType() {
        return BaseItemType.symptom;
    }

    public Objective getSymptomObjective() {
        return mSymptomObjective;
    }

    public String getSymptomName() {
        return mSymptomName;
    }

    public List<List<Entry>> getEntries() {
        return mEntries;
    }
}
