/*
 * Callback through which one storyline page reports its scroll position and offset so other pages
 * can follow.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Storylines;

public interface OnPageAdapterScrollPositionSyncListener {
    void onScrollPositionChange(FiveDaysStorylinesFragment fragment,
                                int positionInAdapter,
                                int offset);
}
