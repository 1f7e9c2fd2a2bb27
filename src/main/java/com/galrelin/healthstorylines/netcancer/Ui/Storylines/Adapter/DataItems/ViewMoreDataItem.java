/*
 * Data-free row whose only content is its view_more type.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter.DataItems;

public class ViewMoreDataItem extends BaseDataItem {
    @Override
    public BaseItemType getBaseItemType() {
        return BaseItemType.view_more;
    }
}
