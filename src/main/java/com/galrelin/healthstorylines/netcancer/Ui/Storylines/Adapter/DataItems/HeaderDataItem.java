/*
 * Immutable section header row pairing a display name with an int color value, reported as the
 * header type.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter.DataItems;

public class HeaderDataItem extends BaseDataItem {

    private final String mHeaderName;
    /**
     * Passed through unchanged: the getter returns exactly what the constructor received, with no
     * range or validity check.
     */
    private final int mColorResource;

    public HeaderDataItem(String headerName, int colorResource) {
        this.mHeaderName = headerName;
        this.mColorResource = colorResource;
    }

    public String getHeaderName() {
        return mHeaderName;
    }

    public int getColorResource() {
        return mColorResource;
    }

    @Override
    public BaseItemType getBaseItemType() {
        return BaseItemType.header;
    }
}
