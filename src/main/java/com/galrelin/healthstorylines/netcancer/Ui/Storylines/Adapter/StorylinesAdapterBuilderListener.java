/*
 * Callback that receives a finished list of storyline data items and a map from string keys to
 * lists of Objective, for the implementer to apply to its UI.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter;

import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Objective;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter.DataItems.BaseDataItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface StorylinesAdapterBuilderListener {
    public void updateUi(ArrayList<BaseDataItem> dataItems, Map<String, List<Objective>> idToObjectivesMap);
}
