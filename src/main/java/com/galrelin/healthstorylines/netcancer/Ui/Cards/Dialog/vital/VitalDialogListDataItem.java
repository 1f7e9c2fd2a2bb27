/*
 * List row data for one vital entry, pairing the entry with the unit its value is displayed in and
 * reporting the vital row type to the dialog list.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.vital;

import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Entry;
import com.galrelin.healthstorylines.netcancer.Sync.HSAPIUnitTools;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.StorylinesDialogListDataItem;

public class VitalDialogListDataItem extends StorylinesDialogListDataItem {

    private final Entry mEntry;
    /**
     * May be null; the row then shows the stored value rounded.
     */
    private final HSAPIUnitTools.UNITS mSelectedUnit;

    public VitalDialogListDataItem(Entry entry, HSAPIUnitTools.UNITS selectedUnit){
        mEntry = entry;
        mSelectedUnit = selectedUnit;
    }

    @Override
    public Type getType() {
        return Type.vital;
    }

    public Entry getEntry(){
        return mEntry;
    }

    public HSAPIUnitTools.UNITS getSelectedUnit() {
        return mSelectedUnit;
    }
}
