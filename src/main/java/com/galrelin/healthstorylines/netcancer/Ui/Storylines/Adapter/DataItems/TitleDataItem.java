/*
 * Immutable title row holding one string; ArchivedTitleDataItem extends it and swaps only the
 * reported type.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter.DataItems;

public class TitleDataItem extends BaseDataItem {
    private final String mTitle;

    public TitleDataItem(String title) {
        this.mTitle = title;
    }

    @Override
    public BaseItemType getBaseItemType() {
        return BaseItemType.title;
    }

    public String getTitle() {
        return mTitle;
    }
}
