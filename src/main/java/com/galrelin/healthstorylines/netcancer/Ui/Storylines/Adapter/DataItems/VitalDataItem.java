/*
 * Vital row combining an Objective, a boolean flag, a unit from HSAPIUnitTools.UNITS and nested
 * lists of Entry values. The constructor stores each argument and the getters return them
 * unchanged.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter.DataItems;

import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Entry;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Objective;
import com.galrelin.healthstorylines.netcancer.Sync.HSAPIUnitTools;

import java.util.List;

public class VitalDataItem extends BaseDataItem {

    private final Objective mObjective;
    private final boolean mIsBlue;
    /**
     * No null check is made on this or any other argument, so a null unit is stored and returned
     * as given.
     */
    private final HSAPIUnitTools.UNITS mUnit;
    /**
     * Outer and inner lists are held by reference without copying, so later edits by the caller
     * are visible through getEntriesMultiple.
     */
    private final List<List<Entry>> mEntriesMultiple;

    public VitalDataItem(Objective objective, boolean isBlue, HSAPIUnitTools.UNITS unit, List<List<Entry>> entriesMultiple) {
        this.mObjective = objective;
        this.mIsBlue = isBlue;
        this.mUnit = unit;
        this.mEntriesMultiple = entriesMultiple;
    }

    @Override
    public BaseItemType getBaseItemType() {
        return BaseItemType.vital;
    }

    public Objective getObjective() {
        return mObjective;
    }

    public boolean isBlue() {
        return mIsBlue;
    }

    public HSAPIUnitTools.UNITS getUnit() {
        return mUnit;
    }

    public List<List<Entry>> getEntriesMultiple() {
        return mEntriesMultiple;
    }
}
