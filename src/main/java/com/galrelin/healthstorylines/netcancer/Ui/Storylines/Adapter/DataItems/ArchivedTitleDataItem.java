/*
 * Title row that reuses TitleDataItem's stored text but reports archivedTitle, giving it a
 * distinct view type.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter.DataItems;

public class ArchivedTitleDataItem extends TitleDataItem {

    public ArchivedTitleDataItem(String title) {
        super(title);
    }

    @Override
    public BaseItemType getBaseItemType() {
        return BaseItemType.archivedTitle;
    }
}
