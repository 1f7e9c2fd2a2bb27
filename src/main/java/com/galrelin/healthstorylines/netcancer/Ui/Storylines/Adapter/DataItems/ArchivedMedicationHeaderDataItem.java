/*
 * Immutable header row for the archived medication section, holding only a display name and
 * reporting the archivedMedicationHeader type.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter.DataItems;

public class ArchivedMedicationHeaderDataItem extends BaseDataItem {
    /**
     * Set once with no null check, so a null name is stored and returned as given.
     */
    private final String mHeaderName;

    public ArchivedMedicationHeaderDataItem(String headerName) {
        this.mHeaderName = headerName;
    }

    public String getHeaderName() {
        return mHeaderName;
    }

    @Override
    public BaseItemType getBaseItemType() {
        return BaseItemType.archivedMedicationHeader;
    }
}
