/*
 * Header row with no data of its own; only its otherMedicationHeader type distinguishes it.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter.DataItems;

public class OtherMedicationHeaderDataItem extends BaseDataItem {
    @Override
    public BaseItemType getBaseItemType() {
        return BaseItemType.otherMedicationHeader;
    }
}
